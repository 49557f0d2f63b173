package org.privetro

import android.view.View
import android.widget.FrameLayout

/** Zoom menu under the zoom chip: 100% and fit. */
class ZoomMenu(val activity: MainActivity) : FrameLayout(activity) {
    fun open(anchor: View) {
    }
}
