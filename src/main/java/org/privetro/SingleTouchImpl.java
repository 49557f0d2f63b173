/*
 * Turns drags of the first pointer into pans of the PanZoomHelper, measured as fractions of the
 * view's size. The last position of pointer index 0 is kept between events, so each move pans only
 * by its own delta.
 */
package org.privetro;

import android.view.MotionEvent;
import android.view.View;

import org.privetro.surface.PanZoomHelper;

/** Pan with one pointer (the first one down); zoom is left to the zoom menu. */
public class SingleTouchImpl implements TouchImpl {

    private final View mView;

    private final PanZoomHelper mPanZoomHelper;

    private float mLastX;

    private float mLastY;

    public SingleTouchImpl(View view, PanZoomHelper panZoomHelper) {
        mView = view;
        mPanZoomHelper = panZoomHelper;
    }

    public boolean onTouch(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
                // Resetting on any pointer going down or up keeps the next move from jumping when
                // index 0 now holds a different finger.
                mLastX = event.getX(0);
                mLastY = event.getY(0);
                return true;
            case MotionEvent.ACTION_MOVE:
                float x = event.getX(0);
                float y = event.getY(0);
                // A drag 50px to the right on a 1000px wide view pans by -0.05.
                mPanZoomHelper.pan((mLastX - x) / mView.getWidth(), (mLastY - y) / mView.getHeight());
                mLastX = x;
                mLastY = y;
                return true;
            default:
                return true;
        }
    }

    public int getHelpTopicId() {
        return R.string.help_topic_singletouch;
    }

    public TouchMethod getTouchMethod() {
        return TouchMethod.SINGLE;
    }
}
