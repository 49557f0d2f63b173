package org.privetro.util;

import android.view.MotionEvent;

/**
 * Stand-in for the multi-touch controller library the app used (no registry serves it): a small
 * replacement written from its one caller, MultiTouchImpl. One pointer drags the object (x/y
 * offsets follow the pointer); two or more pointers also scale it by the change of their span,
 * reported at their midpoint. Each change of the pointer count starts the gesture again from the
 * object's current position and scale.
 */
public class MultiTouchController<T> {

    public static boolean multiTouchSupported = true;

    /** The object that the controller moves and scales. */
    public interface MultiTouchObjectCanvas<T> {
        T getDraggableObjectAtPoint(PointInfo touchPoint);

        void getPositionAndScale(T obj, PositionAndScale objPosAndScaleOut);

        boolean setPositionAndScale(T obj, PositionAndScale newObjPosAndScale, PointInfo touchPoint);

        void selectObject(T obj, PointInfo touchPoint);
    }

    /** Where the gesture is: the pointer, or the midpoint of the pointers. */
    public static class PointInfo {
        private float x, y, span;
        private int count;

        public float getX() {
            return x;
        }

        public float getY() {
            return y;
        }

        public boolean isMultiTouch() {
            return count > 1;
        }

        void set(MotionEvent event, int skip) {
            float sx = 0, sy = 0;
            int n = 0;
            for (int i = 0; i < event.getPointerCount(); i++) {
                if (i == skip) continue;
                sx += event.getX(i);
                sy += event.getY(i);
                n++;
            }
            count = n;
            x = n > 0 ? sx / n : 0;
            y = n > 0 ? sy / n : 0;
            span = 0;
            if (n > 1) {
                for (int i = 0; i < event.getPointerCount(); i++) {
                    if (i == skip) continue;
                    span += (float) Math.hypot(event.getX(i) - x, event.getY(i) - y);
                }
                span /= n;
            }
        }
    }

    /** Offsets and scale of the object. */
    public static class PositionAndScale {
        private float xOff, yOff, scale = 1f;

        public void set(float xOff, float yOff, boolean updateScale, float scale,
                        boolean updateScaleXY, float scaleX, float scaleY,
                        boolean updateAngle, float angle) {
            this.xOff = xOff;
            this.yOff = yOff;
            this.scale = scale == 0f ? 1f : scale;
        }

        public float getXOff() {
            return xOff;
        }

        public float getYOff() {
            return yOff;
        }

        public float getScale() {
            return scale;
        }
    }

    private final MultiTouchObjectCanvas<T> objectCanvas;
    private final PointInfo current = new PointInfo();
    private final PositionAndScale start = new PositionAndScale();
    private final PositionAndScale next = new PositionAndScale();
    private T selected;
    private float startX, startY, startSpan;

    public MultiTouchController(MultiTouchObjectCanvas<T> objectCanvas) {
        this.objectCanvas = objectCanvas;
    }

    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                begin(event, -1);
                return true;
            case MotionEvent.ACTION_POINTER_UP:
                begin(event, event.getActionIndex());
                return true;
            case MotionEvent.ACTION_MOVE:
                if (selected == null) begin(event, -1);
                current.set(event, -1);
                float scale = start.getScale();
                if (current.isMultiTouch() && startSpan > 0f) {
                    scale = start.getScale() * current.span / startSpan;
                }
                next.set(start.getXOff() + current.x - startX, start.getYOff() + current.y - startY,
                        true, scale, false, 1f, 1f, false, 0f);
                objectCanvas.setPositionAndScale(selected, next, current);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                current.set(event, -1);
                selected = null;
                objectCanvas.selectObject(null, current);
                return true;
            default:
                return false;
        }
    }

    private void begin(MotionEvent event, int skip) {
        current.set(event, skip);
        selected = objectCanvas.getDraggableObjectAtPoint(current);
        objectCanvas.getPositionAndScale(selected, start);
        startX = current.x;
        startY = current.y;
        startSpan = current.span;
        objectCanvas.selectObject(selected, current);
    }
}
