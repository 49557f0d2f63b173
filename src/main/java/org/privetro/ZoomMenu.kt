package org.privetro

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import org.privetro.surface.Surface

/** Zoom menu under the zoom chip: 100% and fit. */
class ZoomMenu(val activity: MainActivity) : FrameLayout(activity) {
    var mSurface: Surface = activity.mSurface
    var mContext: MainActivity = activity
    var mMultiTouchImpl: TouchImpl? = null

    init {
        layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
        )
        LayoutInflater.from(activity).inflate(R.layout.zoom_menu, this)
    }

    fun open(anchor: View) {
        findViewById<View>(R.id.btn_zoom_100).setOnClickListener(ZoomMenuListener(this, 0))
        findViewById<View>(R.id.btn_zoom_all).setOnClickListener(ZoomMenuListener(this, 1))
        // A tap anywhere else closes the menu.
        findViewById<View>(R.id.zoom_scrim).setOnClickListener { activity.closeZoomMenu() }
        // The panel hangs under the chip (above it when there is no room), centred on it and kept on screen.
        val panel = findViewById<View>(R.id.zoom_panel)
        post {
            val at = IntArray(2)
            val own = IntArray(2)
            anchor.getLocationInWindow(at)
            getLocationInWindow(own)
            val x = at[0] - own[0] + (anchor.width - panel.width) / 2
            panel.translationX = Math.max(0, Math.min(x, width - panel.width)).toFloat()
            val below = at[1] - own[1] + anchor.height
            // A chip at the bottom (compact layout) gets the panel above it.
            panel.translationY = (if (below + panel.height <= height) below
                else at[1] - own[1] - panel.height).toFloat()
        }
    }
}
