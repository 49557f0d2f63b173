/*
 * Holds one canvas layer as a mutable bitmap with a visibility flag and a paint alpha, and builds
 * a fixed-width preview of any bitmap.
 */
package org.privetro.surface;

import android.graphics.Bitmap;

/**
 * Один слой — bitmap + видимость + непрозрачность.
 */
public final class Layer {

    public final String name;
    public boolean visible = true;
    public int alpha = 255;

    public Bitmap bitmap;

    public Layer(Bitmap bitmap, String name) {
        this.bitmap = bitmap;
        this.name = name;
    }

    public static Bitmap thumbnail(Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) return null;
        int w = 96;
        // The height keeps the aspect ratio and is at least 1 px, so a 1080×1920 bitmap gives a
        // 96×171 preview.
        int h = Math.max(1, Math.round(bitmap.getHeight() * (float) w / bitmap.getWidth()));
        try {
            return Bitmap.createScaledBitmap(bitmap, w, h, true);
        } catch (OutOfMemoryError | IllegalArgumentException e) {
            return null;
        }
    }
}
