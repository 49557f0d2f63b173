/*
 * Lists saved project images in a grid, newest first, and offers rename and delete through a menu
 * dialog on each card. Attaching builds the adapter from loadFiles and sets the empty state. Each
 * onShown reloads that same list in place. Detaching drops pending preview work before the base
 * class clears the host. Create, support hub and settings requests go to the listener, and every
 * dialog needs a live host.
 */
package org.privetro.screen;

import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

import org.privetro.AdsListener;
import org.privetro.InputDialogListener;
import org.privetro.MainActivity;
import org.privetro.NewestFirstComparator;
import org.privetro.R;
import org.privetro.adapter.ProjectsAdapter;
import org.privetro.cache.PreviewThread;

/**
 * Projects screen holding the project grid, the empty state and the FAB. Host actions go through
 * {@link AdsListener}.
 */
public final class ProjectsScreen extends Screen {

    public RecyclerView rvProjects;
    public LinearLayout emptyState;
    public View fab;

    public ProjectsAdapter adapter;
    public AdsListener listener;

    public ProjectsScreen(Context context) {
        super(context);
    }

    public void setListener(AdsListener listener) {
        this.listener = listener;
    }

    // The buttons do nothing while no listener is set.
    public void openCreate() {
        if (listener != null) listener.onCreate();
    }

    public void openSupportHub() {
        if (listener != null) listener.onOpenSupportHub();
    }

    public void openSettings() {
        if (listener != null) listener.onShowSettings();
    }

    /** The preview thread sets the card's image itself, so there is nothing more to do here. */
    public void onPreviewReady(Uri uri) {
    }

    @Override
    public void onAttached(MainActivity host) {
        super.onAttached(host);
        // The adapter is built here, not in the constructor, because it needs the host's preview
        // thread. Until then adapter is null, which onShown skips and updateEmptyState treats as
        // no projects.
        adapter = new ProjectsAdapter(host.previewThread, loadFiles(), this);
        rvProjects.setAdapter(adapter);
        updateEmptyState();
    }

    @Override
    public void onDetached() {
        // host is null when the screen was never attached or was already detached, which leaves no
        // preview thread to clean.
        if (host != null) {
            // Drop pending preview requests for the project grid.
            PreviewThread previewThread = host.previewThread;
            // Pending requests are dropped and queued preview messages removed, so no previews
            // are made for a grid that is gone.
            previewThread.mRequestMap.clear();
            Handler handler = previewThread.requestHandler();
            if (handler != null) {
                handler.removeMessages(PreviewThread.MESSAGE_PREVIEW);
            }
        }
        // Runs after the cleanup because super clears host, which the cleanup reads.
        super.onDetached();
    }

    @Override
    public void onShown() {
        // onShown before the first attach has no adapter to refresh.
        if (adapter == null) return;
        ArrayList<File> files = loadFiles();
        // The adapter's own list is refilled in place, and notifyDataSetChanged then redraws every
        // card.
        adapter.list.clear();
        adapter.list.addAll(files);
        adapter.notifyDataSetChanged();
        updateEmptyState();
    }

    public final ArrayList<File> loadFiles() {
        var result = new ArrayList<File>();
        // From API 30 (R), projects live in app-private storage; older versions use a privetro
        // folder on shared external storage.
        File dir = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
                ? new File(getContext().getFilesDir(), "privetro")
                : new File(Environment.getExternalStorageDirectory(), "privetro");
        // The mkdirs result is ignored. If the folder still can't be listed, listFiles returns
        // null and the grid stays empty.
        if (!dir.exists()) {
            //noinspection ResultOfMethodCallIgnored
            dir.mkdirs();
        }
        File[] files = dir.listFiles();
        if (files == null) return result;
        for (var file : files) {
            // image_cat.png is listed, but cat.png and image_cat.jpg are not.
            if (file.getName().endsWith(".png") && file.getName().contains("image_")) {
                result.add(file);
            }
        }
        // Newest first.
        Collections.sort(result, new NewestFirstComparator(0));
        return result;
    }

    /** Shows the action menu for a project card. */
    public final void showCardMenu(File file) {
        // Dialogs are built on the host activity, so a detached screen shows nothing.
        if (host == null) return;
        var layout = new LinearLayout(host);
        layout.setOrientation(LinearLayout.VERTICAL);
        var builder = new AlertDialog.Builder(host);
        String fileName = file.getName();
        // A dot counts as an extension only past index 0, so image_cat.png gives image_cat and the
        // title cat, while .png keeps its full name.
        int dotIdx = fileName.lastIndexOf('.');
        String base = dotIdx > 0 ? fileName.substring(0, dotIdx) : fileName;
        builder.setTitle(base.replaceFirst("^image_", ""));
        builder.setView(layout);
        // Created before the rows because each row's listener is given this dialog.
        AlertDialog dialog = builder.create();

        addAction(layout, dialog, R.string.projects_rename, R.drawable.ic_stylus, () -> showRenameDialog(file));

        addAction(layout, dialog, R.string.delete, R.drawable.ic_trash, () -> confirmDelete(file));

        dialog.show();
    }

    /** Builds an action row for a card-menu dialog: the label with its icon on the leading edge. */
    public static void addAction(LinearLayout layout, AlertDialog dialog, int labelRes, int iconRes,
                                 Runnable action) {
        // Inflated against the layout without attaching, so the row gets layout params; addView
        // attaches it.
        var row = (TextView) LayoutInflater.from(layout.getContext())
                .inflate(R.layout.item_dialog_action, layout, false);
        row.setText(labelRes);
        row.setCompoundDrawablesRelativeWithIntrinsicBounds(iconRes, 0, 0, 0);
        row.setOnClickListener(new CoffeeOfferClickListener(dialog, action));
        layout.addView(row);
    }

    /** Opens the shared rename dialog for {@code file}. */
    private void showRenameDialog(File file) {
        if (host == null) return;

        var inflater = LayoutInflater.from(host);
        View dialogView = inflater.inflate(R.layout.dialog_rename, this, false);
        EditText etName = dialogView.findViewById(R.id.et_project_name);

        String currentName = file.getName();
        int dotIdx = currentName.lastIndexOf('.');
        String nameBase = dotIdx > 0 ? currentName.substring(0, dotIdx) : currentName;
        etName.setText(nameBase.replaceFirst("^image_", ""));
        etName.setSelection(etName.getText().length());

        var builder = new AlertDialog.Builder(host);
        builder.setTitle(R.string.projects_rename);
        builder.setView(dialogView);
        // Save has no listener here. After show, getButton can return the button, and its click is
        // replaced by InputDialogListener, which is given the field, file and dialog.
        builder.setPositiveButton(R.string.save, null);
        builder.setNegativeButton(R.string.cancel, null);

        AlertDialog dialog = builder.create();
        dialog.show();

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new InputDialogListener(this, etName, file, dialog, 1));
    }

    /** Confirms and deletes the project file. */
    private void confirmDelete(File file) {
        if (host == null) return;

        var builder = new AlertDialog.Builder(host);
        String fileName = file.getName();
        int dotIdx = fileName.lastIndexOf('.');
        String nameBase = dotIdx > 0 ? fileName.substring(0, dotIdx) : fileName;
        builder.setTitle(getContext().getString(R.string.projects_delete_title, nameBase.replaceFirst("^image_", "")));
        builder.setMessage(builder.getContext().getText(R.string.projects_delete_confirm));
        builder.setNegativeButton(R.string.cancel, null);
        builder.setPositiveButton(R.string.delete, new ShareOrDeleteClickListener(this, file, 1));

        AlertDialog dialog = builder.create();
        dialog.show();
        // The color is set after show because only then does getButton return the button.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getContext().getColor(R.color.m3_error));
    }

    public final void updateEmptyState() {
        // A null adapter counts as empty. Empty shows only the empty state and hides both grid and
        // FAB; otherwise the reverse.
        boolean empty = adapter == null || adapter.list.size() == 0;
        emptyState.setVisibility(empty ? VISIBLE : GONE);
        rvProjects.setVisibility(empty ? GONE : VISIBLE);
        fab.setVisibility(empty ? GONE : VISIBLE);
    }

    /** Host-side actions of the projects screen. */
    public interface Listener {
    }
}
