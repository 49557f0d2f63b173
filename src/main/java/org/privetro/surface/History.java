package org.privetro.surface;

import org.privetro.OutOfMemoryException;
import org.privetro.util.CircularQueue;

/** Undo/redo steps of the surface, kept in a CircularQueue of HistoryStates. */
public class History {

    public static final int SIZE = 20;

    private final Surface mSurface;

    final CircularQueue<HistoryState> queue = new CircularQueue<>(SIZE);

    public History(Surface surface) {
        mSurface = surface;
    }

    /** -1 while there is no step. */
    public int getPointer() {
        return queue.isEmpty() ? -1 : queue.getCurrentIndex();
    }

    public HistoryState getCurrentState() {
        return queue.isEmpty() ? null : queue.current();
    }

    /** Every slot of the ring; empty slots are null. */
    public HistoryState[] getHistory() {
        HistoryState[] all = new HistoryState[SIZE];
        for (int i = 0; i < SIZE; i++) all[i] = queue.get(i);
        return all;
    }

    public boolean getCanUndo() {
        return queue.isPrevAvailable();
    }

    public boolean getCanRedo() {
        return queue.isNextAvailable();
    }

    public void undo() {
        if (!queue.isPrevAvailable()) return;
        restoreState(queue.prev());
    }

    public void redo() {
        if (!queue.isNextAvailable()) return;
        restoreState(queue.next());
    }

    /** Pushes the surface's current drawing as a new step. */
    public void saveState() {
        mSurface.historyHelper.saveState();
    }

    void push(HistoryState state) {
        if (!queue.isEmpty() && queue.current() == state) return;
        queue.push(state);
        mSurface.onHistoryChanged();
    }

    /** Puts the state on the surface. */
    public void restoreState(HistoryState state) {
        try {
            mSurface.restoreState(state);
        } catch (OutOfMemoryException e) {
            throw (OutOfMemoryError) e.getCause();
        }
        mSurface.onHistoryChanged();
    }

    public void clear() {
        queue.clear();
        mSurface.onHistoryChanged();
    }
}
