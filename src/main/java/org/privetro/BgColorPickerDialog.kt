package org.privetro

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Paint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView

/** Colour picker for the sheet's background, with presets and an alpha slider. */
class BgColorPickerDialog(val activity: MainActivity) : RelativeLayout(activity) {
    var listener: AdsListener? = null
    @JvmField
    var selectedAlpha = 255

    interface ViewListener

    init {
        layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
        )
        LayoutInflater.from(activity).inflate(R.layout.color_picker, this)
    }

    fun open(paint: Paint, onClose: () -> Unit) {
        findViewById<TextView>(R.id.tv_picker_title).setText(R.string.background_color)
        selectedAlpha = paint.alpha
        val preview = findViewById<View>(R.id.v_picker_preview)
        val presetName = findViewById<TextView>(R.id.tv_bg_preset_name)
        presetName.visibility = View.VISIBLE
        val sliders = ColorSliders(this) {
            preview.backgroundTintList = ColorStateList.valueOf(it)
            presetName.text = colorName(context, it)
        }
        // Presets: one swatch each; a tap moves the sliders to it.
        val presets = resources.getIntArray(R.array.bgColorPresets)
        val names = resources.getStringArray(R.array.bgColorPresetNames)
        val row = findViewById<LinearLayout>(R.id.bg_presets)
        row.visibility = View.VISIBLE
        val size = resources.getDimensionPixelSize(R.dimen.dock_button)
        for (i in 0 until minOf(presets.size, names.size)) {
            val swatch = View(context)
            swatch.setBackgroundResource(R.drawable.bg_swatch)
            swatch.backgroundTintList = ColorStateList.valueOf(presets[i])
            swatch.contentDescription = names[i]
            swatch.setOnClickListener { sliders.set(presets[i]) }
            val lp = LinearLayout.LayoutParams(size, size)
            lp.marginEnd = resources.getDimensionPixelSize(R.dimen.space_sm)
            row.addView(swatch, lp)
        }
        sliders.set(paint.color)
        // The alpha slider shows only when the settings switch allows it.
        if (Prefs.instance.sharedPreferences.getBoolean("PREF_SHOW_BG_ALPHA", false)) {
            findViewById<View>(R.id.bg_alpha_block).visibility = View.VISIBLE
            val alphaBar = findViewById<SeekBar>(R.id.sb_bg_alpha)
            alphaBar.progress = Math.round(selectedAlpha * 100 / 255f)
            alphaBar.setOnSeekBarChangeListener(LayersMenuSeekListener(this, 1))
        }
        updateAlphaLabel()
        val dismiss = View.OnClickListener {
            close { (parent as? ViewGroup)?.removeView(this); onClose() }
        }
        findViewById<View>(R.id.picker_scrim).setOnClickListener(dismiss)
        findViewById<View>(R.id.btn_picker_cancel).setOnClickListener(dismiss)
        findViewById<View>(R.id.btn_picker_apply).setOnClickListener {
            listener?.onColorApply((selectedAlpha shl 24) or (sliders.color and 0xffffff))
            dismiss.onClick(it)
        }
    }

    fun updateAlphaLabel() {
        findViewById<TextView>(R.id.tv_bg_alpha_value).text = context.getString(
            R.string.layers_opacity_value, Math.round(selectedAlpha * 100 / 255f))
    }

    companion object {
        /** The preset name of a background colour, or its "#RRGGBB"; alpha is ignored. */
        @JvmStatic
        fun colorName(context: Context, color: Int): String {
            val presets = context.resources.getIntArray(R.array.bgColorPresets)
            val presetNames = context.resources.getStringArray(R.array.bgColorPresetNames)
            for (index in 0 until minOf(presets.size, presetNames.size)) {
                if ((presets[index] and 0xffffff) == (color and 0xffffff)) return presetNames[index]
            }
            return String.format("#%06X", color and 0xffffff)
        }
    }
}
