package org.privetro

import android.view.View
import android.widget.FrameLayout

/** Brushes menu: brush grid, width and opacity sliders. */
class BrushesMenu(val activity: MainActivity) : FrameLayout(activity) {
    var listener: AdsListener? = null

    fun open(anchor: View) {
    }

    fun close(after: () -> Unit) {
        after()
    }
}
