/*
 * Writes each slider change both to Prefs and to the menu's surface, whether or not the change
 * came from the user. It takes widthValues and mSurface from the menu.
 */
package org.privetro

import android.widget.SeekBar
import android.widget.TextView
import java.util.Locale

/** The brushes menu's sliders: classId 0 sets the width (an index into widthValues), 1 the opacity in percent. */
class BrushesMenuSeekBarListener(
        private val menu: BrushesMenu,
        private val valueView: TextView,
        private val classId: Int,
) : SeekBar.OnSeekBarChangeListener {
    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
        if (classId == 0) {
            // Progress is an index. With widthValues [2, 4, 8, 16], progress 2 gives 8 px, stored
            // as 8.0f.
            val width = menu.widthValues[progress]
            valueView.text = String.format(Locale.getDefault(), "%d px", width)
            Prefs.instance.setValue("paint.stroke.width", width.toFloat())
            menu.mSurface.setBrush("paint.stroke.width", width)
            // The dock dot follows the width.
            menu.mContext.updateDockState()
        } else {
            // Percent back to 0–255: 50 gives 127.5, which rounds to 128, and 100 gives 255.
            val alpha = Math.round(progress * 255 / 100.0f)
            valueView.text = String.format(Locale.getDefault(), "%d %%", progress)
            Prefs.instance.setValue("paint.alpha", alpha)
            menu.mSurface.setBrush("paint.alpha", alpha)
        }
    }

    override fun onStartTrackingTouch(seekBar: SeekBar) {}

    override fun onStopTrackingTouch(seekBar: SeekBar) {}
}
