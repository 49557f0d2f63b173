/*
 * Binds a list of project files to card views in a RecyclerView and queues a preview request for
 * each bound card. onBindViewHolder sets the name, the relative date and the click handlers. It
 * then records the holder and path pair in the PreviewThread's request map and posts a
 * MESSAGE_PREVIEW message carrying the holder to that thread's handler. The holder is the map key,
 * so rebinding a recycled holder replaces its earlier path.
 */
package org.privetro.adapter;

import android.os.Handler;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

import org.privetro.R;
import org.privetro.cache.PreviewThread;
import org.privetro.screen.ProjectsScreen;

public final class ProjectsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public final PreviewThread previewThread;
    public final ArrayList<File> list;
    public final ProjectsScreen listener;

    public ProjectsAdapter(@NonNull PreviewThread previewThread, @NonNull ArrayList<File> files, @Nullable ProjectsScreen listener) {
        this.previewThread = previewThread;
        // Copies the given list, so later changes to the caller's list do not reach the adapter.
        this.list = new ArrayList<>(files);
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        ProjectHolder holder = (ProjectHolder) viewHolder;
        File file = list.get(position);
        View itemView = holder.itemView;
        // Clears the image first so a recycled holder does not show the previous file's preview
        // while the new request is pending.
        holder.ivPreview.setImageBitmap(null);
        String name = file.getName();
        int dotIndex = name.lastIndexOf('.');
        // Drops the extension only when the dot is past index 0, removes every "image_" and trims:
        // "image_sketch.png" gives "sketch", while ".png" stays ".png".
        holder.tvName.setText((dotIndex > 0 ? name.substring(0, dotIndex) : name).replace("image_", "").trim());
        holder.tvDate.setText(DateUtils.getRelativeTimeSpanString(file.lastModified(), System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS));
        // Card taps use classId 0, which opens the file, and the more button uses classId 1, which
        // shows the menu.
        itemView.setOnClickListener(new ProjectCardClickListener(listener, file, 0));
        itemView.setOnLongClickListener(new ProjectCardLongClickListener(listener, file));
        holder.btnMore.setOnClickListener(new ProjectCardClickListener(listener, file, 1));

        String path = file.getAbsolutePath();
        ConcurrentHashMap mRequestMap = previewThread.mRequestMap;
        if (path == null) {
            mRequestMap.remove(holder);
            return;
        }

        Handler handler = previewThread.requestHandler();
        if (handler == null) {
            // Without a handler nothing is queued, and the map entry for this holder is left as it
            // was.
            return;
        }

        mRequestMap.put(holder, path);
        handler.obtainMessage(PreviewThread.MESSAGE_PREVIEW, holder).sendToTarget();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ProjectHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_project, parent, false));
    }

    public static final class ProjectHolder extends RecyclerView.ViewHolder {
        public final ImageView btnMore;
        public final ImageView ivPreview;
        public final TextView tvDate;
        public final TextView tvName;

        public ProjectHolder(@NonNull View itemView) {
            super(itemView);
            this.ivPreview = (ImageView) itemView.findViewById(R.id.iv_project_preview);
            this.btnMore = (ImageView) itemView.findViewById(R.id.btn_project_more);
            this.tvName = (TextView) itemView.findViewById(R.id.tv_project_name);
            this.tvDate = (TextView) itemView.findViewById(R.id.tv_project_date);
        }
    }
}
