package org.privetro

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.RadioButton
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog

/** Actions menu of the canvas: open, background colour and image, save, send, settings, clear. */
class ActionsMenu(val activity: MainActivity) : FrameLayout(activity) {
    var listener: AdsListener? = null
    var mContext: MainActivity = activity

    interface ViewListener

    init {
        layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
        )
        LayoutInflater.from(activity).inflate(R.layout.actions_menu, this)
    }

    fun open() {
        attach { listener?.onClose() }
        // The background colour row shows the preset name if the colour matches one, else its hex.
        findViewById<TextView>(R.id.background_color_value).text =
            BgColorPickerDialog.colorName(activity, activity.mSurface.backgroundColor)
        // Each row's action is ActionsMenuListener's classId: its index here.
        intArrayOf(
            R.id.button_save, R.id.button_open, R.id.button_send, R.id.button_background_color,
            R.id.button_background_image, R.id.button_preferences, R.id.button_clear_canvas,
            R.id.actions_scrim
        ).forEachIndexed { i, id -> findViewById<View>(id).setOnClickListener(ActionsMenuListener(this, i)) }
    }

    companion object {
        /** Asks with or without background, then shares the drawing as a PNG. */
        @JvmStatic
        fun showShareChoice(activity: MainActivity) {
            val state = activity.mSurface.history.currentState
            val bitmap = activity.mSurface.bitmap
            if (state == null || bitmap == null) {
                Toast.makeText(activity, R.string.error_share_file, Toast.LENGTH_LONG).show()
                return
            }
            val view = LayoutInflater.from(activity).inflate(R.layout.dialog_share, null)
            val withBackground = view.findViewById<RadioButton>(R.id.rb_share_background)
            AlertDialog.Builder(activity)
                .setTitle(R.string.send_image_to)
                .setView(view)
                .setPositiveButton(R.string.action_send,
                    ShareImageClickListener(activity, bitmap, withBackground, state))
                .setNegativeButton(R.string.cancel, null)
                .show()
        }
    }
}
