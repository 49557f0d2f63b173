package org.privetro

import android.widget.FrameLayout

/** Actions menu of the canvas: open, background colour and image, save, send, settings, clear. */
class ActionsMenu(val activity: MainActivity) : FrameLayout(activity) {
    var listener: AdsListener? = null

    interface ViewListener

    fun open() {
    }

    fun close(after: () -> Unit) {
        after()
    }
}
