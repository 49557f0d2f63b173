package org.privetro

import android.graphics.Paint
import android.widget.FrameLayout

/** Colour picker for the sheet's background, with presets and an alpha slider. */
class BgColorPickerDialog(val activity: MainActivity) : FrameLayout(activity) {
    var listener: AdsListener? = null
    @JvmField
    var selectedAlpha = 255

    interface ViewListener

    fun attach(onOutside: () -> Unit) {
    }

    fun open(paint: Paint, onClose: () -> Unit) {
    }

    fun updateAlphaLabel() {
    }
}
