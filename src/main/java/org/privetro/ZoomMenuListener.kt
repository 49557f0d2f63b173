package org.privetro

import android.view.View

/** The zoom menu's buttons: classId 0 shows the sheet at 100%, any other fits it to the window. */
class ZoomMenuListener(
        private val menu: ZoomMenu,
        private val classId: Int,
) : View.OnClickListener {
    override fun onClick(view: View) {
        if (classId == 0) {
            menu.mSurface.panZoomHelper.view100()
        } else {
            menu.mSurface.panZoomHelper.fitToWindow()
        }
        menu.mContext.updateZoomChip()
        menu.mContext.closeZoomMenu()
    }
}
