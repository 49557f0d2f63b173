/*
 * Keeps an ordered stack of equal-sized ARGB layers, with list index 0 at the bottom, and
 * composites, duplicates and merges them. updateLimit sizes plannedLimit from the canvas area and
 * a cached heap budget, and a failed copy lowers provenLimit; canAdd checks both limits. acquire
 * hands out Snapshot copies of the layer list that share the live bitmaps. While any snapshot is
 * open, recycle parks bitmaps in pendingRecycle instead of freeing them, and the last close frees
 * them. restore replaces the whole stack and recomputes the limits itself.
 */
package org.privetro.surface;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.privetro.App;

/**
 * Слоёный холст. Каждый слой — свой ARGB bitmap полного размера.
 * Размеры слоёв совпадают. Активный слой — куда рисуем.
 */
public final class LayerStack {

    // Кэш бюджета памяти под слои (байты), считается один раз.
    public static long budget;

    public int height;
    public int width;
    public final ArrayList<Layer> layers = new ArrayList<>();
    /**
     * Read through getActive, which clamps it to the top layer.
     */
    public int activeIndex = 0;

    // Сколько bitmap'ов слоёв реально уместится в heap. Считается от размера холста;
    // снижается, когда выделение вылетает в OOM.
    public int plannedLimit = 2;
    /**
     * Cap learned from a failed copy; updateLimit resets it to 24.
     */
    public int provenLimit = 24;

    // Пока есть открытые снимки, bitmap'ы не освобождаются, а копятся здесь.
    public int readers = 0;
    /**
     * Bitmaps removed while readers was above zero; guarded by this stack's monitor and emptied by
     * the last Snapshot.close.
     */
    public final ArrayList<Bitmap> pendingRecycle = new ArrayList<>();

    /**
     * View of the layers at acquire time: each Layer is a fresh object but points at the live
     * bitmap, so the snapshot must be closed before deferred bitmaps can be freed.
     */
    public static final class Snapshot implements java.io.Closeable {
        public final ArrayList<Layer> snapshot;
        public final int activeIndex;
        public boolean closed;
        public final LayerStack stack;

        public Snapshot(LayerStack s, ArrayList<Layer> snap, int a) {
            stack = s;
            closed = false;
            snapshot = snap;
            activeIndex = a;
        }

        @Override public void close() {
            // A second close does nothing, so readers drops only once per snapshot.
            if (closed) return;
            closed = true;
            ArrayList<Bitmap> toFree = null;
            synchronized (stack) {
                stack.readers = Math.max(0, stack.readers - 1);
                if (stack.readers == 0 && !stack.pendingRecycle.isEmpty()) {
                    toFree = new ArrayList<>(stack.pendingRecycle);
                    stack.pendingRecycle.clear();
                }
            }
            // Recycling runs outside the lock, after the pending list has been taken over.
            if (toFree != null) {
                for (Bitmap b : toFree) {
                    if (b != null && !b.isRecycled()) b.recycle();
                }
            }
        }
    }

    /** Снимок списка слоёв; bitmap'ы общие, поэтому их освобождение откладывается до close(). */
    public Snapshot acquire() {
        synchronized (this) {
            readers++;
        }
        // Name, visibility and alpha are copied, so later edits to the live Layer objects don't
        // show in the snapshot; the bitmaps stay shared.
        ArrayList<Layer> snap = new ArrayList<>(layers.size());
        for (Layer l : layers) {
            Layer c = new Layer(l.bitmap, l.name);
            c.visible = l.visible;
            c.alpha = l.alpha;
            snap.add(c);
        }
        return new Snapshot(this, snap, activeIndex);
    }

    public Layer getActive() {
        if (layers.isEmpty()) return null;
        // A stale activeIndex past the end falls back to the top layer instead of throwing.
        return layers.get(Math.min(activeIndex, layers.size() - 1));
    }
    public Layer get(int i) { return layers.get(i); }
    public boolean canAdd() {
        // The outer max makes the test equal to size < desired: with 19 layers and
        // min(plannedLimit, provenLimit) = 19, no more can be added.
        int desired = Math.min(plannedLimit, provenLimit);
        return layers.size() < Math.max(desired, layers.size());
    }

    public Layer duplicateLayer(int index) {
        // Returns null when the limit is reached, the index is out of range or the copy fails.
        if (!canAdd() || index < 0 || index >= layers.size()) return null;
        Layer src = layers.get(index);
        Bitmap copy;
        try {
            copy = src.bitmap.copy(Bitmap.Config.ARGB_8888, true);
        } catch (OutOfMemoryError e) {
            // After a failed copy the current count becomes the cap, never below 2, until
            // updateLimit runs again.
            provenLimit = Math.max(2, layers.size());
            return null;
        }
        if (copy == null) {
            provenLimit = Math.max(2, layers.size());
            return null;
        }
        Layer dup = new Layer(copy, nextName());
        dup.alpha = src.alpha;
        dup.visible = src.visible;
        // The copy goes directly above its source and becomes the active layer.
        layers.add(index + 1, dup);
        activeIndex = index + 1;
        return dup;
    }

    /**
     * Сводит слои с указанными индексами в один, на место нижнего из них.
     * Возвращает индекс нового слоя или -1.
     */
    public int mergeLayers(List<Integer> indices) {
        if (indices == null || indices.size() < 2) return -1;
        // Sorting a copy leaves the caller's list untouched and fixes the draw order to
        // bottom-to-top.
        ArrayList<Integer> sorted = new ArrayList<>(indices);
        Collections.sort(sorted);
        for (int idx : sorted) {
            if (idx < 0 || idx >= layers.size()) return -1;
        }
        int target = sorted.get(0);
        Bitmap merged;
        try {
            merged = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError e) {
            return -1;
        }
        Canvas c = new Canvas(merged);
        Paint p = new Paint(Paint.FILTER_BITMAP_FLAG);
        for (int idx : sorted) {
            Layer l = layers.get(idx);
            // Hidden or freed layers add no pixels, but they are still removed below.
            if (!l.visible || l.bitmap == null) continue;
            p.setAlpha(l.alpha);
            c.drawBitmap(l.bitmap, 0, 0, p);
        }
        String name = layers.get(target).name;
        // Removing from the highest index down keeps the lower indices valid. For [1,3], index 3
        // is removed and then index 1, and the result takes slot 1 with the bottom layer's name.
        for (int i = sorted.size() - 1; i >= 0; i--) {
            recycle(layers.remove(sorted.get(i).intValue()));
        }
        layers.add(target, new Layer(merged, name));
        activeIndex = target;
        return target;
    }

    public void recycleAll() {
        for (Layer l : layers) recycle(l);
        layers.clear();
        activeIndex = 0;
    }

    public void restore(int a, ArrayList<Layer> src) {
        // An empty list leaves the stack unchanged. Otherwise the stack takes over these Layer
        // objects and their bitmaps, and the size comes from the first one.
        if (src.isEmpty()) return;
        // Old bitmaps go through recycle, so open snapshots defer freeing them.
        recycleAll();
        width = src.get(0).bitmap.getWidth();
        height = src.get(0).bitmap.getHeight();
        layers.addAll(src);
        activeIndex = Math.max(0, Math.min(a, layers.size() - 1));
        updateLimit();
    }

    public void updateLimit() {
        provenLimit = 24;
        if (width <= 0 || height <= 0) {
            plannedLimit = 2;
            return;
        }
        long pixelBytes = (long) width * height * 4L;
        // The heap budget is computed once and kept in the static field.
        long budget = LayerStack.budget;
        if (budget <= 0L) {
            Context ctx;
            // If App.instance is null, the 64 MB fallback is used.
            synchronized (App.class) {
                ctx = App.instance;
            }
            ActivityManager am = ctx == null
                    ? null : (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
            int memoryClass;
            if (am != null) {
                // The memory class is in megabytes; from Android O on, the large-heap figure is
                // used.
                memoryClass = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? am.getLargeMemoryClass() : am.getMemoryClass();
            } else {
                memoryClass = 0;
            }
            budget = (memoryClass <= 0 ? 64 : memoryClass) * 1048576L;
            LayerStack.budget = budget;
        }
        long pixelAware = budget / Math.max(pixelBytes, 1);
        // The result stays within 2..24. For a 1080×1920 canvas (8,294,400 bytes per layer) and a
        // 256 MB budget, 268,435,456 / 8,294,400 = 32, and minus 13 gives 19. With the 64 MB
        // fallback the quotient is 8, so the floor of 2 applies.
        pixelAware = Math.max(2, Math.min(pixelAware - 13, 24));
        plannedLimit = (int) pixelAware;
    }

    public String nextName() {
        int max = 0;
        for (Layer l : layers) {
            // Names that aren't integers are skipped, so "1", "x", "3" yield "4"; with no numeric
            // name the result is "1".
            try { max = Math.max(max, Integer.parseInt(l.name)); } catch (NumberFormatException ignored) { }
        }
        return String.valueOf(max + 1);
    }

    public void recycle(Layer l) {
        if (l == null) return;
        synchronized (this) {
            // The check is done under the lock, so a concurrent close can't take the pending list
            // between the check and the add.
            if (readers > 0) {
                if (l.bitmap != null) pendingRecycle.add(l.bitmap);
                l.bitmap = null;
                return;
            }
        }
        // With no readers the bitmap is freed at once; in either case the Layer's bitmap is
        // cleared so it isn't drawn after freeing.
        if (l.bitmap != null && !l.bitmap.isRecycled()) l.bitmap.recycle();
        l.bitmap = null;
    }

    /** Свести все видимые слои в один bitmap с учётом их alpha/видимости. */
    public Bitmap flatten() {
        if (layers.isEmpty()) return null;
        Bitmap out;
        try {
            // Returns null when the output can't be allocated; the caller owns the new bitmap.
            out = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError e) {
            return null;
        }
        Canvas c = new Canvas(out);
        Paint p = new Paint(Paint.FILTER_BITMAP_FLAG);
        // List order is draw order, so index 0 ends up at the bottom.
        for (Layer l : layers) {
            if (!l.visible || l.bitmap == null) continue;
            p.setAlpha(l.alpha);
            c.drawBitmap(l.bitmap, 0, 0, p);
        }
        return out;
    }
}
