package org.privetro

import android.graphics.Paint
import android.widget.FrameLayout

/** Colour picker for the brush. */
class BrushesColorPickerDialog(val activity: MainActivity) : FrameLayout(activity) {
    fun attach(onOutside: () -> Unit) {
    }

    fun open(activity: MainActivity, paint: Paint, listener: AdsListener) {
    }

    fun close(after: () -> Unit) {
        after()
    }
}
