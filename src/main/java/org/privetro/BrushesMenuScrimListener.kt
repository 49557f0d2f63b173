package org.privetro

import android.view.View

/** Closes a menu through its listener; classId 1 is the brushes menu's scrim. */
class BrushesMenuScrimListener(
        private val classId: Int,
        private val menu: BrushesMenu,
) : View.OnClickListener {
    override fun onClick(view: View) {
        if (classId == 1) menu.listener?.onClose()
    }
}
