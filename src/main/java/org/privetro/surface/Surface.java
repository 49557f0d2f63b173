package org.privetro.surface;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import androidx.exifinterface.media.ExifInterface;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.privetro.FileHelper;
import org.privetro.MainActivity;
import org.privetro.MultiTouchImpl;
import org.privetro.OutOfMemoryException;
import org.privetro.Prefs;
import org.privetro.R;
import org.privetro.SingleTouchImpl;
import org.privetro.SponsorKit;
import org.privetro.Style;
import org.privetro.TouchImpl;
import org.privetro.style.StylesFactory;
import org.privetro.util.Tools;

/**
 * The canvas: a sheet of layers (LayerStack) shown with pan and zoom. One pointer draws on the
 * active layer with the current Style; two pointers pan/zoom through the TouchImpl chosen by pref
 * "zoom_method". Each finished stroke is a history step. Drawing and layer edits hold the lock of
 * this object.
 */
public class Surface extends View {

    /** Outside the sheet. */
    private static final int DESK_COLOR = 0xFFBDBDBD;

    public LayerStack layers;
    /** Bitmap of the active layer, the one strokes go to. */
    public Bitmap mBitmap;
    private Canvas mCanvas;
    public boolean hasStrokes;

    /** 20 background colour, 29 grid cell size (sheet px), 30 grid colour. */
    public final HashMap<Integer, Object> settings = new HashMap<>();
    public Uri backgroundFilePath;
    private Bitmap mBackgroundBitmap;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mLayerPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private Style mStyle;
    private int mStyleId;

    private final History history;
    public final HistoryHelper historyHelper;
    private final PanZoomHelper panZoomHelper;
    private TouchImpl mTouchImpl;

    private int mDefaultWidth;
    private int mDefaultHeight;
    private boolean mDrawing;
    private boolean mGesture;
    private boolean mPaused;
    private final Matrix mMatrix = new Matrix();
    private final float[] mPoint = new float[2];
    private final Paint mPressedPaint = new Paint();

    public Surface(Context context, AttributeSet attrs) {
        super(context, attrs);
        history = new History(this);
        historyHelper = new HistoryHelper(this);
        panZoomHelper = new PanZoomHelper(this);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        SharedPreferences p = Prefs.instance.sharedPreferences;
        paint.setColor(p.getInt("paint.color", Color.RED));
        paint.setAlpha(p.getInt("paint.alpha", 255));
        paint.setStrokeWidth(p.getFloat("paint.stroke.width", 8f));
        setStyleId(StylesFactory.BRUSHES[0]);
    }

    public History getHistory() {
        return history;
    }

    public LayerStack getLayers() {
        return layers;
    }

    public PanZoomHelper getPanZoomHelper() {
        return panZoomHelper;
    }

    public Paint getPaint() {
        return paint;
    }

    public Style getStyle() {
        return mStyle;
    }

    public int getCurrentStyleId() {
        return mStyleId;
    }

    /** Makes the Style of a brush id (StylesFactory) current. */
    public void setStyleId(int id) {
        Style style = StylesFactory.getStyle(id);
        style.setPaint(paint);
        style.setBackgroundColor();
        synchronized (this) {
            mStyle = style;
            mStyleId = id;
        }
    }

    /** Applies a brush value: "paint.color", "paint.alpha" or "paint.stroke.width". */
    public void setBrush(String prefKey, int value) {
        switch (prefKey) {
            case "paint.color": {
                int alpha = paint.getAlpha();
                paint.setColor(value);
                paint.setAlpha(alpha);
                break;
            }
            case "paint.alpha":
                paint.setAlpha(value);
                break;
            case "paint.stroke.width":
                paint.setStrokeWidth(value);
                break;
            default:
                return;
        }
        mStyle.setPaint(paint);
    }

    /** The paper texture shown under the strokes: pref "paper_texture", sponsors only. */
    public static int paperTexture() {
        if (!SponsorKit.isOpen()) return 0;
        return Prefs.instance.sharedPreferences.getInt("paper_texture", 0);
    }

    /**
     * Reads the size of a new sheet from prefs "canvas_size" ("HxW", 64..4096; first of sizesArray
     * when unset) and "canvas_orientation" ("0" landscape), and makes a blank sheet if there is
     * none yet.
     */
    public void initDefaultCanvasSizeFromConfig() {
        SharedPreferences p = Prefs.instance.sharedPreferences;
        String fallback = getResources().getStringArray(R.array.sizesArray)[0];
        String size = p.getString("canvas_size", "");
        int[] hw = parseSize(size);
        if (hw == null) hw = parseSize(fallback);
        int h = hw[0];
        int w = hw[1];
        boolean landscape = "0".equals(p.getString("canvas_orientation", "1"));
        if (landscape != w > h && w != h) {
            int t = w;
            w = h;
            h = t;
        }
        mDefaultWidth = w;
        mDefaultHeight = h;
        if (layers == null || layers.layers.isEmpty()) {
            newSheet(w, h);
        }
    }

    private static int[] parseSize(String size) {
        String[] parts = size.split("x");
        if (parts.length != 2) return null;
        try {
            int h = Integer.parseInt(parts[0].trim());
            int w = Integer.parseInt(parts[1].trim());
            return new int[]{Math.max(64, Math.min(4096, h)), Math.max(64, Math.min(4096, w))};
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** A blank sheet of the default size with one layer; settings and background stay. */
    public void clear() {
        if (mDefaultWidth <= 0) {
            initDefaultCanvasSizeFromConfig();
        }
        newSheet(mDefaultWidth, mDefaultHeight);
    }

    private void newSheet(int w, int h) {
        ArrayList<Layer> list = new ArrayList<>();
        synchronized (this) {
            if (layers == null) layers = new LayerStack();
            list.add(new Layer(Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888), "1"));
            layers.restore(0, list);
            bindActiveLayer();
            hasStrokes = false;
            mDrawing = false;
        }
        loadBackground();
        panZoomHelper.fitToWindow();
    }

    /** Points the drawing canvas at the active layer, after any change of the stack. */
    public void bindActiveLayer() {
        Layer active = layers == null ? null : layers.getActive();
        mBitmap = active == null ? null : active.bitmap;
        mCanvas = mBitmap == null ? null : new Canvas(mBitmap);
        invalidate();
    }

    /** Makes the layer at index the one strokes go to. */
    public void selectLayer(int index) {
        synchronized (this) {
            if (layers == null || index < 0 || index >= layers.layers.size()) return;
            layers.activeIndex = index;
            bindActiveLayer();
        }
    }

    /** Merges the layers at the indices into the lowest one; a history step when it works. */
    public boolean mergeLayers(List<Integer> indices) {
        synchronized (this) {
            if (layers == null || layers.mergeLayers(indices) < 0) return false;
            bindActiveLayer();
        }
        historyHelper.saveState();
        return true;
    }

    /** Replaces the layers with those read from a project; null keeps the current ones. */
    public void restoreLayers(FileHelper.Pack pack) {
        if (pack == null || pack.layers.isEmpty()) return;
        synchronized (this) {
            if (layers == null) layers = new LayerStack();
            layers.restore(pack.active, pack.layers);
            bindActiveLayer();
        }
        panZoomHelper.onViewSizeChanged();
    }

    /** Copies of the layers for a background save; close() it when done. */
    public LayerStack.Snapshot acquireLayers() {
        return layers.acquire();
    }

    /** A new bitmap of the visible layers, owned by the caller; null without a sheet. */
    public Bitmap getBitmap() {
        synchronized (this) {
            return layers == null || layers.layers.isEmpty() ? null : layers.flatten();
        }
    }

    /** Sheet colour (settings key 20); white, or transparent over a background image, when unset. */
    public int getBackgroundColor() {
        Object color = settings.get(20);
        if (color instanceof Integer) return (Integer) color;
        return backgroundFilePath == null ? Color.WHITE : Color.TRANSPARENT;
    }

    /** Sets the sheet colour (settings key 20), not the view's background. */
    @Override
    public void setBackgroundColor(int color) {
        settings.put(20, color);
        invalidate();
    }

    public void setBackgroundFile(Uri uri) {
        backgroundFilePath = uri;
        loadBackground();
    }

    /** Decodes the background image at the sheet size, turned as its EXIF tag says. */
    private void loadBackground() {
        if (mBackgroundBitmap != null) {
            mBackgroundBitmap.recycle();
            mBackgroundBitmap = null;
        }
        invalidate();
        if (backgroundFilePath == null || layers == null || layers.width <= 0) return;
        String path = backgroundFilePath.getPath();
        try {
            int orientation = new ExifInterface(path).getAttributeInt(
                    ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            Bitmap b = Tools.decodeSampledBitmapFromFile(path, layers.width, layers.height);
            if (b == null) return;
            Matrix m = new Matrix();
            m.preRotate(Tools.exifToDegrees(orientation));
            Bitmap turned = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), m, true);
            mBackgroundBitmap = Bitmap.createScaledBitmap(turned, layers.width, layers.height, true);
        } catch (IOException | OutOfMemoryError e) {
            Log.w("Privetro", "Background image not loaded", e);
        }
    }

    /** Puts a history step on the sheet: size, settings, background and layers. */
    void restoreState(HistoryState state) throws OutOfMemoryException {
        ArrayList<Layer> list = state.getLayers();
        if (list.isEmpty()) {
            try {
                list.add(new Layer(Bitmap.createBitmap(state.size.x, state.size.y,
                        Bitmap.Config.ARGB_8888), "1"));
            } catch (OutOfMemoryError e) {
                throw new OutOfMemoryException(e);
            }
        }
        boolean resized;
        synchronized (this) {
            if (layers == null) layers = new LayerStack();
            resized = layers.width != state.size.x || layers.height != state.size.y;
            layers.restore(state.activeIndex, list);
            settings.clear();
            if (state.settings != null) settings.putAll(state.settings);
            backgroundFilePath = state.backgroundFilePath;
            bindActiveLayer();
            mDrawing = false;
            hasStrokes = true;
        }
        mStyle.restoreState(state);
        loadBackground();
        if (resized) panZoomHelper.fitToWindow();
    }

    public void pause() {
        mPaused = true;
        if (mDrawing) cancelStroke();
    }

    /** Takes up the touch method of pref "zoom_method" (MULTI, falling back to SINGLE). */
    public void resume() {
        mPaused = false;
        TouchImpl.TouchMethod method;
        try {
            method = TouchImpl.TouchMethod.valueOf(
                    Prefs.instance.sharedPreferences.getString("zoom_method", "MULTI"));
        } catch (IllegalArgumentException e) {
            method = TouchImpl.TouchMethod.MULTI;
        }
        if (mTouchImpl != null && mTouchImpl.getTouchMethod() == method) return;
        if (method == TouchImpl.TouchMethod.MULTI) {
            try {
                mTouchImpl = new MultiTouchImpl(this, panZoomHelper);
                return;
            } catch (NotSupportedException e) {
                Prefs.instance.setValue("zoom_method", "SINGLE");
            }
        }
        mTouchImpl = new SingleTouchImpl(this, panZoomHelper);
    }

    /** Called after each change of the history (step saved, undo, redo, restore): the dock follows. */
    void onHistoryChanged() {
        invalidate();
        if (getContext() instanceof MainActivity) {
            ((MainActivity) getContext()).updateUndoRedoButtons();
            ((MainActivity) getContext()).updateLayersRail();
        }
    }

    /** Called after each pan or zoom: the zoom chip follows. */
    void onPanZoomChanged() {
        invalidate();
        if (getContext() instanceof MainActivity) {
            ((MainActivity) getContext()).updateZoomChip();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        panZoomHelper.onViewSizeChanged();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (mGesture || event.getPointerCount() > 1) {
            // A second pointer ends drawing: the stroke so far is taken back and the gesture pans
            // and zooms until every pointer is up.
            if (!mGesture) {
                mGesture = true;
                if (mDrawing) cancelStroke();
            }
            if (mTouchImpl != null) mTouchImpl.onTouch(event);
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                mGesture = false;
            }
            return true;
        }
        if (mPaused || mBitmap == null || mCanvas == null) return true;
        // With pref "stylus_pressure", a stylus sets the stroke width by how hard it presses.
        boolean pressed = event.getToolType(0) == MotionEvent.TOOL_TYPE_STYLUS
                && Prefs.instance.sharedPreferences.getBoolean("stylus_pressure", false);
        if (pressed) {
            mPressedPaint.set(paint);
            mPressedPaint.setStrokeWidth(Math.max(1f, paint.getStrokeWidth() * event.getPressure()));
            mStyle.setPaint(mPressedPaint);
        }
        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                // The first step of a drawing is the sheet before its first stroke.
                if (history.getPointer() == -1) historyHelper.saveState();
                float[] p = toSheet(event.getX(), event.getY());
                synchronized (this) {
                    mStyle.strokeStart(p[0], p[1]);
                    mStyle.stroke(mCanvas, p[0], p[1]);
                    mDrawing = true;
                }
                break;
            }
            case MotionEvent.ACTION_MOVE:
                if (!mDrawing) break;
                synchronized (this) {
                    if (mCanvas == null) break;
                    for (int i = 0; i < event.getHistorySize(); i++) {
                        float[] p = toSheet(event.getHistoricalX(i), event.getHistoricalY(i));
                        mStyle.stroke(mCanvas, p[0], p[1]);
                    }
                    float[] p = toSheet(event.getX(), event.getY());
                    mStyle.stroke(mCanvas, p[0], p[1]);
                }
                break;
            case MotionEvent.ACTION_UP: {
                if (!mDrawing) break;
                float[] p = toSheet(event.getX(), event.getY());
                synchronized (this) {
                    if (mCanvas != null) mStyle.strokeEnd(mCanvas, p[0], p[1]);
                    mDrawing = false;
                    hasStrokes = true;
                }
                historyHelper.saveState();
                break;
            }
            case MotionEvent.ACTION_CANCEL:
                if (mDrawing) cancelStroke();
                break;
            default:
                break;
        }
        if (pressed) mStyle.setPaint(paint);
        invalidate();
        return true;
    }

    /** Takes back the stroke being drawn by putting the last step back on the sheet. */
    private void cancelStroke() {
        mDrawing = false;
        HistoryState state = history.getCurrentState();
        if (state == null) return;
        // The restore marks a drawing; the stroke taken back leaves the mark as it was.
        boolean hadStrokes = hasStrokes;
        try {
            restoreState(state);
            hasStrokes = hadStrokes;
        } catch (OutOfMemoryException e) {
            Log.w("Privetro", "Stroke not taken back", e);
        }
    }

    private float[] toSheet(float x, float y) {
        mPoint[0] = x;
        mPoint[1] = y;
        panZoomHelper.toSheet(mPoint);
        return mPoint;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(DESK_COLOR);
        synchronized (this) {
            if (layers == null || layers.layers.isEmpty() || panZoomHelper.getScale() <= 0f) return;
            int w = layers.width;
            int h = layers.height;
            panZoomHelper.getMatrix(mMatrix);
            canvas.save();
            canvas.concat(mMatrix);
            canvas.clipRect(0, 0, w, h);
            canvas.drawColor(getBackgroundColor());
            PaperTexture.draw(canvas, new Rect(0, 0, w, h), paperTexture());
            if (mBackgroundBitmap != null) canvas.drawBitmap(mBackgroundBitmap, 0, 0, null);
            for (Layer l : layers.layers) {
                if (!l.visible || l.bitmap == null || l.bitmap.isRecycled()) continue;
                mLayerPaint.setAlpha(l.alpha);
                canvas.drawBitmap(l.bitmap, 0, 0, mLayerPaint);
            }
            canvas.restore();
            Object size = settings.get(29);
            Object color = settings.get(30);
            if (size instanceof Integer && color instanceof Integer) {
                RectF screen = new RectF(0, 0, w, h);
                mMatrix.mapRect(screen);
                Rect screenArea = new Rect();
                screen.round(screenArea);
                if (!screenArea.intersect(0, 0, getWidth(), getHeight())) return;
                float[] a = {screenArea.left, screenArea.top};
                float[] b = {screenArea.right, screenArea.bottom};
                panZoomHelper.toSheet(a);
                panZoomHelper.toSheet(b);
                Rect visibleSheet = new Rect(Math.round(a[0]), Math.round(a[1]),
                        Math.round(b[0]), Math.round(b[1]));
                SheetGrid.draw(canvas, visibleSheet, screenArea, (Integer) size, (Integer) color);
            }
        }
    }
}
