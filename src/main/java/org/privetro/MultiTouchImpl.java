/*
 * Turns MultiTouchController gestures into pan and zoom calls on a PanZoomHelper. Every touch
 * point resolves to one shared object, so each gesture acts on the whole view. The controller
 * reads the current pan offsets and the helper's zoom through getPositionAndScale, then passes its
 * updated values to setPositionAndScale. A pinch becomes a zoom around the touch point and a
 * one-finger drag becomes a pan by the change in offset, both measured as fractions of the view
 * size.
 */
package org.privetro;

import android.view.MotionEvent;
import android.view.View;

import org.privetro.surface.NotSupportedException;
import org.privetro.surface.PanZoomHelper;
import org.privetro.util.MultiTouchController;

public class MultiTouchImpl implements MultiTouchController.MultiTouchObjectCanvas<Object>, TouchImpl {

    /**
     * Single placeholder returned for every touch point, since only the whole canvas is dragged.
     */
    private final static Object O = new Object();

    private float mPanX;

    private float mPanY;

    private final View mView;

    private final MultiTouchController<Object> multiTouchController;

    private final PanZoomHelper mPanZoomHelper;

    /**
     * Throws NotSupportedException when the device lacks multi-touch, so the caller can pick
     * another touch method.
     */
    public MultiTouchImpl(View view, PanZoomHelper panZoomHelper) throws NotSupportedException {

        mView = view;

        multiTouchController = new MultiTouchController<Object>(this);

        if (!MultiTouchController.multiTouchSupported) {
            throw new NotSupportedException();
        }

        mPanZoomHelper = panZoomHelper;
    }

    public Object getDraggableObjectAtPoint(MultiTouchController.PointInfo touchPoint) {
        return O;
    }

    public void getPositionAndScale(Object obj, MultiTouchController.PositionAndScale objPosAndScaleOut) {
        objPosAndScaleOut.set(mPanX, mPanY, true, mPanZoomHelper.getZoom(), false, 0, 0, false, 0);
    }

    public boolean setPositionAndScale(Object obj, MultiTouchController.PositionAndScale newObjPosAndScale, MultiTouchController.PointInfo touchPoint) {


        final float newPanX = newObjPosAndScale.getXOff();
        final float newPanY = newObjPosAndScale.getYOff();
        final float newZoom = newObjPosAndScale.getScale();

        if (touchPoint.isMultiTouch()) {
            // The focus is given as a fraction of the view size: a touch at (400, 300) in an
            // 800x600 view zooms around (0.5, 0.5).
            mPanZoomHelper.zoom(newZoom, touchPoint.getX() / mView.getWidth(), touchPoint.getY() / mView.getHeight());

        } else {
            // The pan delta is the old offset minus the new one, in view fractions: with mPanX
            // going from 100 to 60 on an 800-wide view, the horizontal pan is 0.05.
            mPanZoomHelper.pan((mPanX - newPanX) / mView.getWidth(), (mPanY - newPanY) / mView.getHeight());

        }

        // Stored after every call, zoom gestures included, so the next delta is measured from
        // these values.
        mPanX = newPanX;
        mPanY = newPanY;

        return true;
    }

    public void selectObject(Object obj, MultiTouchController.PointInfo touchPoint) {

    }

    public boolean onTouch(MotionEvent event) {
        return multiTouchController.onTouchEvent(event);
    }

    public int getHelpTopicId() {
        return R.string.help_topic_multitouch;
    }

    public TouchMethod getTouchMethod() {
        return TouchMethod.MULTI;
    }
}
