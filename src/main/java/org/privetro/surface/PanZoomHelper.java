package org.privetro.surface;

import android.graphics.Matrix;

/**
 * Where the sheet sits in the surface. mZoom is relative to the fit scale (1 = whole sheet in the
 * free area between the insets); the sheet point at the area's centre is (mCenterX, mCenterY).
 */
public class PanZoomHelper {

    public static final float MIN_ZOOM = 0.5f;
    /** Largest shown scale (sheet pixels to screen pixels). */
    public static final float MAX_SCALE = 16f;

    private final Surface mSurface;

    public float mZoom = 1f;
    public float mCenterX;
    public float mCenterY;
    public int mInsetLeft;
    public int mInsetTop;
    public int mInsetBottom;

    public PanZoomHelper(Surface surface) {
        mSurface = surface;
    }

    private int sheetWidth() {
        LayerStack layers = mSurface.layers;
        return layers == null ? 0 : layers.width;
    }

    private int sheetHeight() {
        LayerStack layers = mSurface.layers;
        return layers == null ? 0 : layers.height;
    }

    private float areaWidth() {
        return Math.max(1, mSurface.getWidth() - mInsetLeft);
    }

    private float areaHeight() {
        return Math.max(1, mSurface.getHeight() - mInsetTop - mInsetBottom);
    }

    /** The scale at which the whole sheet fits the free area; 0 before layout or without a sheet. */
    public float fitScale() {
        if (sheetWidth() <= 0 || sheetHeight() <= 0 || mSurface.getWidth() <= 0
                || mSurface.getHeight() <= 0) return 0f;
        return Math.min(areaWidth() / sheetWidth(), areaHeight() / sheetHeight());
    }

    public float getZoom() {
        return mZoom;
    }

    /** Sheet pixels to screen pixels. */
    public float getScale() {
        return mZoom * fitScale();
    }

    /** Sets the zoom, keeping the sheet point under (fx, fy) (fractions of the view) in place. */
    public void zoom(float zoom, float fx, float fy) {
        float fit = fitScale();
        if (fit <= 0f) return;
        float sx = fx * mSurface.getWidth();
        float sy = fy * mSurface.getHeight();
        float[] p = {sx, sy};
        toSheet(p);
        mZoom = Math.max(MIN_ZOOM, Math.min(zoom, Math.max(1f, MAX_SCALE / fit)));
        float scale = getScale();
        mCenterX = p[0] - (sx - areaCenterX()) / scale;
        mCenterY = p[1] - (sy - areaCenterY()) / scale;
        changed();
    }

    /** Moves the view by fractions of its size (positive: the sheet moves left/up). */
    public void pan(float dx, float dy) {
        float scale = getScale();
        if (scale <= 0f) return;
        mCenterX += dx * mSurface.getWidth() / scale;
        mCenterY += dy * mSurface.getHeight() / scale;
        changed();
    }

    /** Shows the sheet at its real size (one sheet pixel per screen pixel), centred. */
    public void view100() {
        float fit = fitScale();
        if (fit <= 0f) return;
        mZoom = 1f / fit;
        centre();
    }

    /** Shows the whole sheet, centred. */
    public void fitToWindow() {
        mZoom = 1f;
        centre();
    }

    private void centre() {
        mCenterX = sheetWidth() / 2f;
        mCenterY = sheetHeight() / 2f;
        changed();
    }

    /** After a change of the view size, the insets or the sheet size. */
    public void onViewSizeChanged() {
        changed();
    }

    private float areaCenterX() {
        return mInsetLeft + areaWidth() / 2f;
    }

    private float areaCenterY() {
        return mInsetTop + areaHeight() / 2f;
    }

    private void changed() {
        // The centre stays on the sheet.
        mCenterX = Math.max(0, Math.min(mCenterX, sheetWidth()));
        mCenterY = Math.max(0, Math.min(mCenterY, sheetHeight()));
        mSurface.onPanZoomChanged();
    }

    /** Sheet to screen. */
    public Matrix getMatrix(Matrix out) {
        float scale = getScale();
        out.reset();
        out.postTranslate(-mCenterX, -mCenterY);
        out.postScale(scale, scale);
        out.postTranslate(areaCenterX(), areaCenterY());
        return out;
    }

    /** Screen point to sheet point, in place. */
    public void toSheet(float[] point) {
        float scale = getScale();
        if (scale <= 0f) return;
        point[0] = (point[0] - areaCenterX()) / scale + mCenterX;
        point[1] = (point[1] - areaCenterY()) / scale + mCenterY;
    }
}
