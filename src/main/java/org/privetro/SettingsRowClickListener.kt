/*
 * Handles clicks on settings rows, with classId choosing the behaviour. Branches 0 and 1 form a
 * two-choice radio pair: the row's own button is checked and the other is unchecked. The shared
 * RadioSelectionRunnable then copies each button's checked state onto its row's selected state.
 * Any other classId opens the paper texture choice from a SettingsMenu, or sends the user to the
 * sponsor screen instead.
 */
package org.privetro

import android.view.View
import android.widget.RadioButton
import android.widget.TextView

import org.privetro.ads.PaperTextureChoiceListener

class SettingsRowClickListener(
        private val view: View,
        private val value: Any?,
        private val extra: Any?,
        private val classId: Int,
) : View.OnClickListener {
    override fun onClick(view: View) {
        when (classId) {
            0 -> {
                val view = this.view as RadioButton
                val rbInfinite = value as RadioButton
                val runnable = extra as RadioSelectionRunnable
                // Unchecking the partner by hand leaves exactly one button of the pair checked
                // before the runnable syncs the rows.
                view.isChecked = true
                rbInfinite.isChecked = false
                runnable.run()
            }
            1 -> {
                val view = this.view as RadioButton
                val rbPreset = value as RadioButton
                val runnable = extra as RadioSelectionRunnable
                view.isChecked = true
                rbPreset.isChecked = false

                runnable.run()
            }
            else -> {
                val view = this.view as SettingsMenu
                val names = value as Array<String>
                val selected = extra as TextView
                // Without the sponsor kit, the settings menu is closed (the activity's listener
                // removes it) and the sponsor screen shown instead of the texture choice.
                if (!SponsorKit.isOpen()) {
                    view.listener?.onClose()
                    view.mContext.showSponsorScreen()
                    return
                }
                // The stored texture index, 0 when unset, is passed as the current choice among
                // names.
                val value = Prefs.instance.sharedPreferences.getInt("paper_texture", 0)
                view.showChoice(R.string.paper_texture, names, value,
                        PaperTextureChoiceListener(5, view, selected, names))
            }
        }
    }
}
