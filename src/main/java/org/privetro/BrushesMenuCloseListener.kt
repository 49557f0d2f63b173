package org.privetro

/** The brushes menu's host callback (classId 5): closing it refreshes the dock and removes the menu. */
class BrushesMenuCloseListener(
        private val activity: MainActivity,
        private val classId: Int,
) : AdsListener {
    override fun onClose() {
        if (classId == 5) {
            activity.updateDockState()
            activity.closeBrushesMenu()
        }
    }
}
