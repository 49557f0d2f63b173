package org.privetro.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import org.privetro.R;

/**
 * Looks up the four row views once per inflated item so binds reuse them. Each id must exist in
 * item_project, or its field is null and binding fails.
 */
public final class ProjectsAdapter$ProjectHolder extends RecyclerView.ViewHolder {
    public final ImageView btnMore;
    public final ImageView ivPreview;
    public final TextView tvDate;
    public final TextView tvName;

    public ProjectsAdapter$ProjectHolder(@NonNull View itemView) {
        super(itemView);
        this.ivPreview = (ImageView) itemView.findViewById(R.id.iv_project_preview);
        this.btnMore = (ImageView) itemView.findViewById(R.id.btn_project_more);
        this.tvName = (TextView) itemView.findViewById(R.id.tv_project_name);
        this.tvDate = (TextView) itemView.findViewById(R.id.tv_project_date);
    }
}
