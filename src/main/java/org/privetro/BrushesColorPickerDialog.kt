package org.privetro

import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.Paint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.SeekBar
import android.widget.TextView

/** Colour picker for the brush. */
class BrushesColorPickerDialog(val activity: MainActivity) : FrameLayout(activity) {

    init {
        layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
        )
        LayoutInflater.from(activity).inflate(R.layout.color_picker, this)
    }

    fun open(activity: MainActivity, paint: Paint, listener: AdsListener) {
        findViewById<TextView>(R.id.tv_picker_title).setText(R.string.colour_pick)
        val preview = findViewById<View>(R.id.v_picker_preview)
        val sliders = ColorSliders(this) { preview.backgroundTintList = ColorStateList.valueOf(it) }
        sliders.set(paint.color)
        findViewById<View>(R.id.picker_scrim).setOnClickListener { activity.closeColorPickerMenu() }
        findViewById<View>(R.id.btn_picker_cancel).setOnClickListener { activity.closeColorPickerMenu() }
        findViewById<View>(R.id.btn_picker_apply).setOnClickListener {
            listener.onColorApply(sliders.color)
            activity.closeColorPickerMenu()
        }
    }
}

/** The hue, saturation and brightness sliders of layout color_picker; [color] is opaque. */
class ColorSliders(root: View, val onChange: (Int) -> Unit) : SeekBar.OnSeekBarChangeListener {
    val hue: SeekBar = root.findViewById(R.id.sb_hue)
    val saturation: SeekBar = root.findViewById(R.id.sb_saturation)
    val brightness: SeekBar = root.findViewById(R.id.sb_brightness)
    var color = Color.BLACK
    private var setting = false

    init {
        hue.setOnSeekBarChangeListener(this)
        saturation.setOnSeekBarChangeListener(this)
        brightness.setOnSeekBarChangeListener(this)
    }

    /** Moves the sliders to [c]; the colour keeps its exact RGB. */
    fun set(c: Int) {
        val hsv = FloatArray(3)
        Color.colorToHSV(c, hsv)
        setting = true
        hue.progress = Math.round(hsv[0])
        saturation.progress = Math.round(hsv[1] * 100)
        brightness.progress = Math.round(hsv[2] * 100)
        setting = false
        color = c or Color.BLACK
        onChange(color)
    }

    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
        if (setting) return
        color = Color.HSVToColor(floatArrayOf(
            hue.progress.toFloat(), saturation.progress / 100f, brightness.progress / 100f))
        onChange(color)
    }

    override fun onStartTrackingTouch(seekBar: SeekBar) {}
    override fun onStopTrackingTouch(seekBar: SeekBar) {}
}
