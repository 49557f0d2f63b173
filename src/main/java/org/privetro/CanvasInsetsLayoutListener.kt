/*
 * Recomputes the pan-zoom insets each time the canvas view is laid out, so the drawable area stays
 * clear of the toolbars. The edges of the top bar, dock and history panel give the insets. They
 * are written to the surface's pan-zoom helper under the surface lock, but only when they changed.
 * The zoom chip is refreshed afterwards in every case.
 */
package org.privetro

import android.view.View

class CanvasInsetsLayoutListener(
    private val activity: MainActivity
) : View.OnLayoutChangeListener {

    override fun onLayoutChange(
        v: View,
        left: Int, top: Int, right: Int, bottom: Int,
        oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int
    ) {
        val activity = activity
        var insetTop = 0
        var top = 0
        var bottom = 0
        if (activity.mSurface == null ||
            activity.parentLayout == null ||
            activity.canvasTopBar == null
        ) return
        val resources = activity.resources

        // Keep the canvas clear of the toolbars: on compact height they sit at the left,
        // otherwise at the top and bottom.
        val safeGap = resources.getDimensionPixelSize(R.dimen.canvas_safe_gap)
        if (activity.compactHeight) {
            val right0 = maxOf(
                activity.canvasTopBar!!.right,
                activity.canvasDock!!.right,
                activity.canvasHistoryPanel!!.right
            )
            // On compact height the left inset (held in insetTop) is the rightmost toolbar edge
            // plus the gap, and top and bottom stay 0.
            insetTop = right0 + safeGap
        } else {
            top = activity.canvasTopBar!!.bottom + safeGap
            // Example: a parent height of 1000, a dock top of 880 and a gap of 16 give a bottom
            // inset of 136.
            bottom = activity.parentLayout!!.height - activity.canvasDock!!.top + safeGap
        }
        val s = activity.mSurface
        synchronized(s) {
            val panHelper = s!!.panZoomHelper
            // Skipping unchanged values keeps onViewSizeChanged from running on every layout pass.
            if (insetTop != panHelper.mInsetLeft ||
                top != panHelper.mInsetTop ||
                bottom != panHelper.mInsetBottom
            ) {
                panHelper.mInsetLeft = insetTop
                panHelper.mInsetTop = top
                panHelper.mInsetBottom = bottom
                panHelper.onViewSizeChanged()
            }
        }
        activity.updateZoomChip()
    }
}
