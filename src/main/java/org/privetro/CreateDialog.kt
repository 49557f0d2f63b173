package org.privetro

import android.widget.FrameLayout
import org.privetro.surface.Surface

/** The new-drawing dialog: a blank canvas of the configured size and orientation. */
class CreateDialog(val activity: MainActivity) : FrameLayout(activity) {
    enum class Mode { BLANK }

    interface ViewListener

    var mode = Mode.BLANK
    var portrait = true
    var sizeIndex = 0
    private var listener: ViewListener? = null

    fun setListener(listener: ViewListener?) {
        this.listener = listener
    }

    fun start(activity: MainActivity, surface: Surface) {
    }

    fun close(after: () -> Unit) {
        after()
    }
}
