/*
 * Dialog button handler whose kind picks one of two actions. Kind 0 formats the payload String
 * into the share text, appends a store link and opens a system share chooser. Any other kind
 * treats the payload as a project File on a ProjectsScreen. It deletes that file and any sibling
 * with the same base name and a .skr or .layers extension. It clears the host's current project
 * name when it matches, then drops the file's row from the adapter and refreshes the empty state.
 */
package org.privetro.screen;

import android.content.DialogInterface;
import android.content.Intent;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

import org.privetro.R;
import org.privetro.adapter.ProjectsAdapter;

public final class ShareOrDeleteClickListener implements DialogInterface.OnClickListener {

    private final int kind;
    private final Screen screen;
    private final Object payload;

    public ShareOrDeleteClickListener(final Screen screen, final Object payload, final int kind) {
        this.kind = kind;
        this.screen = screen;
        this.payload = payload;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (kind) {
            case 0:
                // Kind 0 requires a String payload, which fills the placeholder in
                // sponsor_share_text.
                String text = screen.getContext().getString(R.string.sponsor_share_text, (String) payload) + "\n\nhttps://play.google.com/store/apps/details?id=org.privetro";
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, text);
                screen.getContext().startActivity(Intent.createChooser(intent, screen.getContext().getString(R.string.sponsor_done_share)));
                break;
            default:
                ProjectsScreen ps = (ProjectsScreen) screen;
                File file = (File) payload;

                // If the delete fails, the sibling files, the current project name and the list
                // all stay unchanged.
                if (file.delete()) {
                    String name = file.getName();
                    int lastDot = name.lastIndexOf('.');
                    // Requiring lastDot > 0 skips cleanup for names with no dot or only a leading
                    // dot; for example, "sketch.png" gives the base name "sketch", so sketch.skr
                    // and sketch.layers are removed if they exist.
                    if (lastDot > 0) {
                        String baseName = name.substring(0, lastDot);
                        String[] exts = {".skr", ".layers"};

                        for (String ext : exts) {
                            File related = new File(file.getParentFile(), baseName + ext);
                            if (related.exists()) {
                                related.delete();
                            }
                        }
                        // A deleted open project is no longer saved on pause under its old name.
                        if (ps.host != null && baseName.equals(ps.host.getCurrentProjectName())) {
                            ps.host.setCurrentProjectName(null);
                        }
                    }

                    final ProjectsAdapter adapter = ps.adapter;
                    ArrayList<File> list = adapter.list;
                    int index = -1;
                    // Rows are matched by file name, not by File identity, and only the first
                    // match is removed; its index is read before removal so the adapter can
                    // animate the right position.
                    for (Iterator<File> it = list.iterator(); it.hasNext(); ) {
                        File f = it.next();
                        if (f.getName().equals(file.getName())) {
                            index = list.indexOf(f);
                            it.remove();
                            break;
                        }
                    }
                    // A file missing from the list still gets its empty state refreshed, but no
                    // removal notice is sent.
                    if (index != -1) {
                        adapter.notifyItemRemoved(index);
                    }
                    ps.updateEmptyState();
                }
                break;
        }
    }
}
