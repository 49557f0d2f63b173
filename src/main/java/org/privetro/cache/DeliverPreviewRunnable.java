package org.privetro.cache;

import android.graphics.Bitmap;
import android.net.Uri;

import java.io.File;

import org.privetro.PreviewThreadListener;
import org.privetro.adapter.ProjectsAdapter;

/**
 * Delivers a preview made on the preview thread to its project card, on the main thread.
 * classId 0 is the only branch, and the four fields hold its arguments.
 */
public final class DeliverPreviewRunnable implements Runnable {
    public final int classId;
    public final Object target;
    public final String filePath;
    public final Bitmap bitmap;
    public final PreviewThread thread;

    /**
     * Stores arguments in the order thread, target, filePath, bitmap.
     */
    public DeliverPreviewRunnable(PreviewThread thread, Object target, String filePath, Bitmap bitmap, int classId) {
        this.classId = classId;
        this.thread = thread;
        this.target = target;
        this.filePath = filePath;
        this.bitmap = bitmap;
    }

    @Override
    public final void run() {
        switch (classId) {
            case 0:
                String requestedPath = (String) thread.mRequestMap.get(target);
                // Delivers only if the target still asks for this same path and a listener is set.
                // Otherwise the bitmap is dropped and the map entry kept, so a holder rebound to
                // another project never shows a stale preview.
                PreviewThreadListener listener = thread.mPreviewThreadListener;
                if (requestedPath != null && requestedPath.equals(filePath) && listener != null) {
                    // Removing the entry ends the request. A later message for this target then
                    // finds no path and does nothing.
                    thread.mRequestMap.remove(target);
                    ProjectsAdapter.ProjectHolder holder = (ProjectsAdapter.ProjectHolder) target;
                    holder.ivPreview.setImageBitmap(bitmap);
                    listener.onPreviewReady(Uri.fromFile(new File(filePath)));
                    return;
                }
                return;
            default:
                return;
        }
    }
}
