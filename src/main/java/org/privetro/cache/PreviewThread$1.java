package org.privetro.cache;

import android.graphics.Bitmap;
import android.net.Uri;

import java.io.File;

import org.privetro.PreviewThreadListener;
import org.privetro.adapter.ProjectsAdapter;

/**
 * Delivers a preview made on the preview thread to its project card, on the main thread.
 * $r8$classId 0 is the only branch, and the four Object fields hold its arguments.
 */
public final class PreviewThread$1 implements Runnable {
    public final int $r8$classId;
    public final Object val$target;
    public final Object val$filePath;
    public final Object val$bitmap;
    public final Object this$0;

    /**
     * Stores arguments in the order this$0, val$target, val$filePath, val$bitmap.
     */
    public PreviewThread$1(Object obj, Object obj2, Object obj3, Object obj4, int i) {
        this.$r8$classId = i;
        this.this$0 = obj;
        this.val$target = obj2;
        this.val$filePath = obj3;
        this.val$bitmap = obj4;
    }

    @Override
    public final void run() {
        // The case casts the fields to the types its branch expects.
        switch ($r8$classId) {
            case 0:
                PreviewThread thread = (PreviewThread) this$0;
                String filePath1 = (String) thread.mRequestMap.get(val$target);
                // Delivers only if the target still asks for this same path and a listener is set.
                // Otherwise the bitmap is dropped and the map entry kept, so a holder rebound to
                // another project never shows a stale preview.
                PreviewThreadListener listener = thread.mPreviewThreadListener;
                if (filePath1 != null && filePath1.equals((String) val$filePath) && listener != null) {
                    // Removing the entry ends the request. A later message for this target then
                    // finds no path and does nothing.
                    thread.mRequestMap.remove(val$target);
                    ProjectsAdapter.ProjectHolder hold = (ProjectsAdapter.ProjectHolder) val$target;
                    hold.ivPreview.setImageBitmap((Bitmap) val$bitmap);
                    listener.onPreviewReady(Uri.fromFile(new File((String) val$filePath)));
                    return;
                }
                return;
            default:
                return;
        }
    }
}
