package org.privetro

import android.view.View
import android.widget.Toast

/**
 * The actions menu's rows by classId: 0 save, 1 open (projects), 2 send, 3 background colour,
 * 4 background image, 5 settings, 6 clear canvas, 7 the scrim (close).
 */
class ActionsMenuListener(
        private val menu: ActionsMenu,
        private val classId: Int,
) : View.OnClickListener {
    override fun onClick(view: View) {
        val activity = menu.mContext
        when (classId) {
            0 -> {
                if (activity.saveCurrentProject()) {
                    Toast.makeText(activity, activity.getString(R.string.successfully_saved_to,
                            activity.currentProjectName), Toast.LENGTH_LONG).show()
                }
                menu.listener?.onClose()
            }
            1 -> {
                menu.listener?.onShowProjects()
                menu.listener?.onClose()
            }
            2 -> {
                menu.listener?.onClose()
                ActionsMenu.showShareChoice(activity)
            }
            3 -> menu.listener?.onBgColorPicker()
            4 -> {
                menu.listener?.onBackground()
                menu.listener?.onClose()
            }
            5 -> {
                menu.listener?.onClose()
                activity.showSettingsMenu()
            }
            6 -> {
                // A blank sheet of the configured size; saving the state makes it an undo step.
                activity.mSurface.clear()
                activity.mSurface.history.saveState()
                activity.updateUndoRedoButtons()
                activity.updateLayersRail()
                menu.listener?.onClose()
            }
            else -> menu.listener?.onClose()
        }
    }
}
