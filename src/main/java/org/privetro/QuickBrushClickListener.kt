package org.privetro

import android.view.View

/** A recent brush in the quick row (classId 1): applies it and hides the row. */
class QuickBrushClickListener(
        private val activity: MainActivity,
        private val styleId: Int,
        private val classId: Int,
) : View.OnClickListener {
    override fun onClick(view: View) {
        if (classId == 1) {
            activity.applyBrush(styleId)
            activity.hideQuickBrushes()
        }
    }
}
