/*
 * A full-screen brushes panel. Opening it attaches the view, with a callback that reports onClose
 * to the listener. It fills a grid of brush buttons and sets up the width and opacity sliders.
 * Both sliders use BrushesMenuSeekBarListener, which reads this menu's widthValues and mSurface.
 * The width bar moves by index into widthValues, and the opacity bar by percent. BrushesAdapter
 * gives one SImageButton per brush id. A tap applies that brush through the activity and then
 * closes the menu through the listener.
 */
package org.privetro

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.FrameLayout
import android.widget.GridView
import android.widget.SeekBar
import android.widget.TextView
import java.util.Locale
import org.privetro.style.StylesFactory
import org.privetro.surface.Surface
import org.privetro.util.Tools
import org.privetro.widget.SImageButton

/** Brushes menu: brush grid, width and opacity sliders. */
class BrushesMenu(val activity: MainActivity) : FrameLayout(activity) {
    var listener: AdsListener? = null
    var mSurface: Surface = activity.mSurface
    var mContext: MainActivity = activity
    /**
     * The width slider's listener uses its progress as an index into this array.
     */
    var widthValues: IntArray = activity.resources.getIntArray(R.array.brush_width_value)

    init {
        layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
        )
        LayoutInflater.from(activity).inflate(R.layout.brushes_menu, this)
    }

    fun open(anchor: View) {
        attach { listener?.onClose() }
        findViewById<TextView>(R.id.tv_brushes_count).text =
            resources.getString(R.string.brushes_count, StylesFactory.BRUSHES.size - 1)
        findViewById<GridView>(R.id.brushes).adapter = BrushesAdapter(this)
        findViewById<View>(R.id.brushes_scrim).setOnClickListener { listener?.onClose() }
        val widthBar = findViewById<SeekBar>(R.id.sb_brush_width)
        val widthValue = findViewById<TextView>(R.id.tv_width_value)
        // The seek bar works on indices into widthValues. Its max is the last index, and the
        // label shows widthValues[progress]. With no stored width, 8.0 is matched.
        val nearestIndex = Tools.nearestIndex(widthValues,
            Prefs.instance.sharedPreferences.getFloat("paint.stroke.width", 8.0f))
        widthBar.max = widthValues.size - 1
        widthBar.progress = nearestIndex
        widthValue.text = String.format(Locale.getDefault(), "%d px", widthValues[nearestIndex])
        widthBar.setOnSeekBarChangeListener(BrushesMenuSeekBarListener(this, widthValue, 0))
        val alphaBar = findViewById<SeekBar>(R.id.sb_brush_alpha)
        val alphaValue = findViewById<TextView>(R.id.tv_alpha_value)
        // Alpha 0–255 becomes a percent: 128 gives 50.2, which rounds to 50, and 255 gives 100.
        val alphaPercent = Math.round(mSurface.paint.alpha * 100 / 255.0f)
        alphaBar.progress = alphaPercent
        alphaValue.text = String.format(Locale.getDefault(), "%d %%", alphaPercent)
        alphaBar.setOnSeekBarChangeListener(BrushesMenuSeekBarListener(this, alphaValue, 1))
    }

    /** The brushes of StylesFactory but the eraser (it has its own dock button). */
    class BrushesAdapter(val menu: BrushesMenu) : BaseAdapter() {
        /**
         * Grid positions map to this filtered list, so position i shows style id brushes[i], not
         * StylesFactory's i-th entry.
         */
        val brushes = StylesFactory.BRUSHES.filter { it != 18 }

        override fun getCount() = brushes.size

        /**
         * The grid works from positions alone, so items and ids are not used.
         */
        override fun getItem(i: Int): Any? = null

        override fun getItemId(i: Int) = 0L

        override fun getView(i: Int, convertView: View?, parent: ViewGroup): View {
            // A recycled SImageButton is reused as is. The text appearance is set only when a new
            // button is created.
            val b = convertView as? SImageButton ?: SImageButton(menu.context).also {
                it.setTextAppearance(R.style.SButton)
            }
            val brush = brushes[i]
            // The active mark is recomputed on every bind, so a recycled button never keeps
            // another brush's highlight.
            b.setActive(menu.mSurface.currentStyleId == brush)
            b.setImage(StylesFactory.BRUSH_ICONS.get(brush))
            b.text = menu.context.getString(StylesFactory.BRUSHES_NAMES.get(brush))
                .lowercase(Locale.getDefault())
            b.contentDescription = menu.context.getString(StylesFactory.BRUSHES_NAMES.get(brush))
            b.setOnClickListener {
                // The brush is applied before the menu closes. Without a listener, the menu stays
                // open.
                menu.activity.applyBrush(brush)
                menu.listener?.onClose()
            }
            return b
        }
    }
}
