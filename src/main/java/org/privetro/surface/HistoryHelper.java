package org.privetro.surface;

import android.graphics.Point;

import java.util.HashMap;

/** Makes history steps from the surface. */
public class HistoryHelper {

    /** The history of the surface made last (the one on screen). */
    private static History current;

    private final Surface mSurface;

    public HistoryHelper(Surface surface) {
        mSurface = surface;
        current = surface.getHistory();
    }

    /** Puts a loaded state on top of the live history, before it is restored. */
    public static void push(HistoryState state) {
        if (current != null) current.push(state);
    }

    /** Stores the surface's layers, settings and background as a new step. */
    public void saveState() {
        HistoryState state;
        synchronized (mSurface) {
            LayerStack layers = mSurface.layers;
            if (layers == null || layers.layers.isEmpty()) return;
            state = new HistoryState();
            state.size = new Point(layers.width, layers.height);
            state.settings = new HashMap<>(mSurface.settings);
            state.backgroundFilePath = mSurface.backgroundFilePath;
            state.setLayers(layers.layers, layers.activeIndex);
            mSurface.getStyle().saveState(state);
        }
        mSurface.getHistory().push(state);
    }
}
