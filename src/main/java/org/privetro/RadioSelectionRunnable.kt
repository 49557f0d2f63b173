package org.privetro

import android.view.View
import android.widget.RadioButton

/**
 * Syncs the selected state of two views with their radio buttons. The public constructor decides
 * classId and how the four untyped slots are cast in run.
 */
class RadioSelectionRunnable private constructor(
        private val classId: Int,
        private val f0: Any?,
        private val f1: Any?,
        private val f2: Any?,
        private val f3: Any?,
) : Runnable {
    constructor(
            view: View, button: RadioButton, view1: View, button1: RadioButton
    ) : this(0, view, button, view1, button1)

    override fun run() {
        when (classId) {
            0 -> {
                val view = f0 as View
                val rbInfinite = f1 as RadioButton
                val view1 = f2 as View
                val rbPreset = f3 as RadioButton
                view.isSelected = rbInfinite.isChecked
                view1.isSelected = rbPreset.isChecked
            }
        }
    }
}
