package org.privetro

import android.view.View
import android.widget.FrameLayout
import org.privetro.surface.Surface

/** The new-drawing dialog: a blank canvas of the configured size and orientation. */
class CreateDialog(val activity: MainActivity) : FrameLayout(activity) {
    enum class Mode { BLANK }

    interface ViewListener

    var mode = Mode.BLANK
    var portrait = true
    var sizeIndex = 0
    private var listener: AdsListener? = null

    fun setListener(listener: AdsListener?) {
        this.listener = listener
    }

    /** A tap on the scrim around the panel calls [onOutside]. */
    fun attach(onOutside: () -> Unit) {
        setOnClickListener { onOutside() }
    }

    fun start(activity: MainActivity, surface: Surface) {
        findViewById<View>(R.id.btn_create_cancel).setOnClickListener { activity.closeCreateDialog() }
        findViewById<View>(R.id.btn_create).setOnClickListener { create(activity, surface) }
    }

    /** Replaces the drawing with a blank sheet of the size and orientation set in the settings. */
    private fun create(activity: MainActivity, surface: Surface) {
        // The new drawing gets its own name at its first save, so it never overwrites the project
        // opened last.
        activity.currentProjectName = null
        val history = surface.history
        for (state in history.history) {
            state?.clean()
        }
        history.clear()
        surface.initDefaultCanvasSizeFromConfig()
        surface.clear()
        activity.closeCreateDialog()
        // Leaves the projects screen for the canvas.
        activity.screenHost.pop()
        surface.resume()
        activity.updateZoomChip()
        activity.updateLayersRail()
        activity.updateUndoRedoButtons()
    }

    fun close(after: () -> Unit) {
        after()
    }
}
