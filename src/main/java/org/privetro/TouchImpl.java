package org.privetro;

import android.view.MotionEvent;

/** Turns the touches of a pan/zoom gesture on the canvas into PanZoomHelper calls. */
public interface TouchImpl {

    /** Stored in pref "zoom_method" by name. */
    enum TouchMethod {
        SINGLE, MULTI
    }

    boolean onTouch(MotionEvent event);

    int getHelpTopicId();

    TouchMethod getTouchMethod();
}
