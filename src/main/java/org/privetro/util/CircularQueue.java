package org.privetro.util;

/**
 * Queue with fixed size and undo/redo logic
 *
 */
public final class CircularQueue<T> {
    private int pointer = -1;
    private int bottomPointer = 0;
    private int topPointer = 0;
    private final T[] history;

    public CircularQueue(int size) {
        this.history = (T[])new Object[size];
    }

    public void clear() {
        this.pointer = -1;
        this.bottomPointer = 0;
        this.topPointer = 0;
    }

    public boolean isEmpty() {
        return this.pointer == -1;
    }

    /**
     * Revert an action and return state AFTER applying prev step
     *
     * @return	last item behind the current position
     */
    public T prev() {
        this.pointer--;
        return get(this.pointer);
    }

    /**
     * Applies an action and return this state.
     *
     * @return	next item ahead to the current position
     */
    public T next() {
        this.pointer++;
        return get(this.pointer);
    }

    public T get(int pointer) {
        return this.history[pointer % this.history.length];
    }

    private void set(int pointer, T state) {
        this.history[pointer % this.history.length] = state;
    }

    public int getCurrentIndex() {
        return this.pointer % this.history.length;
    }

    /**
     * Increase pointer and shift bound pointers accordingly
     */
    public void push(T item) {
        pointer++;
        set(pointer, item);
        this.topPointer = this.pointer;

        if (this.topPointer - this.bottomPointer + 1 > this.history.length) {
            this.bottomPointer = this.topPointer - this.history.length + 1;
        }
    }

    public boolean isPrevAvailable() {
        return this.pointer > this.bottomPointer;
    }

    public boolean isNextAvailable() {
        return this.pointer >= 0 && this.pointer < this.topPointer;
    }

    public T current() {
        return get(pointer);
    }

}
