package org.privetro

/** Runs when a menu's sheet is dragged away: classId 0 closes the actions menu, 4 the brushes menu. */
class MenuDismissRunnable(
        private val activity: MainActivity,
        private val classId: Int,
) : Runnable {
    override fun run() {
        when (classId) {
            0 -> activity.closeActionsMenu()
            4 -> activity.closeBrushesMenu()
        }
    }
}
