/*
 * Routes clicks from the canvas screen's toolbar buttons to actions on MainActivity, and classId
 * picks the action for the button that owns each instance. Three branches toggle an overlay menu:
 * zoom, actions or brushes. Each of them hides the quick brush row, stops while a create dialog is
 * open or permission is missing, and closes the other menus and any background colour dialog. It
 * then either builds and attaches its menu or removes the open one. Other branches step the
 * surface history, swap to and from the eraser, rebuild the quick brush row or collapse the layers
 * rail.
 */
package org.privetro

import android.content.res.ColorStateList
import android.util.Log
import android.view.View
import android.widget.GridView
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast

import java.util.Locale

import org.privetro.style.StylesFactory
import org.privetro.surface.NotSupportedException
import org.privetro.surface.Surface
import org.privetro.util.Tools

/**
 * Each instance serves one button. classId is fixed at construction, so only the when branch it
 * selects ever runs for that button.
 */
class CanvasButtonClickListener(
        private val activity: MainActivity,
        private val classId: Int,
) : View.OnClickListener {
    override fun onClick(view: View) {
        when (classId) {
            0 -> {
                activity.showColorPickerMenu()
            }
            1 -> {
                activity.showLayersMenu()
            }
            2 -> {
                activity.hideQuickBrushes()
                // The quick brush row is hidden before this check, so it closes even when the zoom
                // menu is then refused.
                if (activity.createDialog != null || !activity.permissionGranted) return
                activity.closeBrushesMenu()
                activity.closeColorPickerMenu()
                activity.closeActionsMenu()
                // The dialog's listener is cleared before the view is removed, so the detached
                // dialog keeps no callback into the activity.
                activity.bgColorPickerDialog?.let {
                    it.listener = null
                    activity.parentLayout.removeView(activity.bgColorPickerDialog)
                    activity.bgColorPickerDialog = null
                }
                val zoomMenu = activity.zoomMenu
                // A null zoomMenu means none is shown, so one is built and attached here.
                // Otherwise the else branch closes the open menu.
                if (zoomMenu == null) {
                    val menu = ZoomMenu(activity)
                    menu.mMultiTouchImpl = null
                    activity.zoomMenu = menu
                    activity.parentLayout.addView(menu)
                    menu.mContext = activity
                    menu.mSurface = activity.mSurface
                    val zoom100 = menu.findViewById<View>(R.id.btn_zoom_100)
                    val zoomAll = menu.findViewById<View>(R.id.btn_zoom_all)
                    zoom100.setOnClickListener(ZoomMenuListener(menu, 0))
                    zoomAll.setOnClickListener(ZoomMenuListener(menu, 1))
                    // An unknown stored touch method falls back to multitouch
                    val defaultMethod = TouchImpl.TouchMethod.MULTI
                    // The stored name must match an enum constant exactly. valueOf throws
                    // IllegalArgumentException for anything else, and the catch below turns that
                    // into the multitouch default.
                    val savedMethod = Prefs.instance.sharedPreferences.getString("zoom_method", "MULTI")
                    val method = try {
                        TouchImpl.TouchMethod.valueOf(savedMethod!!)
                    } catch (e: IllegalArgumentException) {
                        Log.w("Privetro", e)
                        defaultMethod
                    }
                    // mMultiTouchImpl was set to null above, so for a new menu this test always
                    // passes and a touch handler is always chosen.
                    val touchImpl = menu.mMultiTouchImpl
                    if (touchImpl == null || touchImpl.touchMethod != method) {
                        val ordinal = method.ordinal
                        // Ordinal 0 gets a SingleTouchImpl straight away. Any other ordinal tries
                        // MultiTouchImpl first.
                        if (ordinal != 0) {
                            if (ordinal == 1) {
                                Log.d("Privetro", "Restoring touch method from settings")
                            }
                            try {
                                val surface: Surface = menu.mSurface
                                menu.mMultiTouchImpl = MultiTouchImpl(surface, surface.panZoomHelper)
                                if (method != defaultMethod) {
                                    Prefs.instance.setValue("zoom_method", "MULTI")
                                }
                            } catch (e: NotSupportedException) {
                                // When the surface cannot do multitouch, single-touch is used
                                // instead and "SINGLE" is stored under zoom_method for later
                                // openings to read.
                                Log.d("Privetro",
                                        "Multitouch is not supported. Falling back to one-touch pan/zooming")
                                val surface: Surface = menu.mSurface
                                menu.mMultiTouchImpl = SingleTouchImpl(surface, surface.panZoomHelper)
                                Prefs.instance.setValue("zoom_method", "SINGLE")
                            }
                        } else {
                            Log.d("Privetro", "Restoring touch method from settings")
                            val surface: Surface = menu.mSurface
                            menu.mMultiTouchImpl = SingleTouchImpl(surface, surface.panZoomHelper)
                        }
                    }
                    // Every branch above assigns mMultiTouchImpl, so the !! holds. The toast shows
                    // the chosen handler's help text.
                    Toast.makeText(activity, menu.mMultiTouchImpl!!.helpTopicId, Toast.LENGTH_SHORT).show()
                } else {
                    activity.parentLayout.removeView(zoomMenu)
                    activity.zoomMenu = null
                }
            }
            3 -> {
                activity.hideQuickBrushes()
                // This is the same guard as the zoom branch: no actions menu opens while a create
                // dialog is up or permission is missing.
                if (activity.createDialog != null || !activity.permissionGranted) return
                activity.closeBrushesMenu()
                activity.closeZoomMenu()
                activity.closeColorPickerMenu()
                activity.bgColorPickerDialog?.let {
                    it.listener = null
                    activity.parentLayout.removeView(activity.bgColorPickerDialog)
                    activity.bgColorPickerDialog = null
                }
                if (activity.actionsMenu == null) {
                    val menu = ActionsMenu(activity)
                    activity.actionsMenu = menu
                    menu.listener = MainActivityListener(activity)
                    activity.parentLayout.addView(activity.actionsMenu)
                    activity.actionsMenu.attach(
                            MenuDismissRunnable(activity, 0))
                    // mContext must be set before the background colour lookup below, which
                    // reaches the surface through it.
                    menu.mContext = activity
                    menu.findViewById<View>(R.id.button_save)
                            .setOnClickListener(ActionsMenuListener(menu, 0))
                    menu.findViewById<View>(R.id.button_open)
                            .setOnClickListener(ActionsMenuListener(menu, 1))
                    menu.findViewById<View>(R.id.button_send)
                            .setOnClickListener(ActionsMenuListener(menu, 2))
                    val bgColorValue = menu.findViewById<TextView>(R.id.background_color_value)
                    val bgColor = menu.mContext.mSurface.backgroundColor
                    val presets = menu.resources.getIntArray(R.array.bgColorPresets)
                    val presetNames = menu.resources.getStringArray(R.array.bgColorPresetNames)
                    // Show the preset name if the colour matches one, else its hex value
                    var bgColorText: String? = null
                    // The loop stops at the shorter of the two arrays, so no index runs past
                    // either one, and the first matching preset wins.
                    for (index in 0 until minOf(presets.size, presetNames.size)) {
                        // Only the low 24 bits are compared, so alpha is ignored. For example,
                        // 0x80FFFFFF matches a preset of 0xFFFFFFFF.
                        if ((presets[index] and 0xffffff) == (bgColor and 0xffffff)) {
                            bgColorText = presetNames[index]
                            break
                        }
                    }
                    // With no match, the colour prints as six hex digits without alpha. For
                    // example, 0xFF336699 becomes "#336699".
                    bgColorValue.text = bgColorText ?: String.format("#%06X", bgColor and 0xffffff)
                    menu.findViewById<View>(R.id.button_background_color)
                            .setOnClickListener(ActionsMenuListener(menu, 3))
                    menu.findViewById<View>(R.id.button_background_image)
                            .setOnClickListener(ActionsMenuListener(menu, 4))
                    menu.findViewById<View>(R.id.button_preferences)
                            .setOnClickListener(ActionsMenuListener(menu, 5))
                    menu.findViewById<View>(R.id.button_clear_canvas)
                            .setOnClickListener(ActionsMenuListener(menu, 6))
                    menu.findViewById<View>(R.id.actions_scrim)
                            .setOnClickListener(ActionsMenuListener(menu, 7))
                } else {
                    activity.closeActionsMenu()
                }
            }
            4 -> {
                activity.showLayersMenu()
            }
            5 -> {
                // Undo and redo act on the surface history. The buttons are refreshed afterwards
                // so that their state follows the new history position.
                activity.mSurface.history.undo()
                activity.updateUndoRedoButtons()
            }
            6 -> {
                activity.mSurface.history.redo()
                activity.updateUndoRedoButtons()
            }
            7 -> {
                activity.showProjects()
            }
            8 -> {
                activity.hideQuickBrushes()
                // Style 18 is the eraser; toggling it restores the previous brush
                val style = activity.mSurface.currentStyleId
                if (style == 18) {
                    val prev = Prefs.instance.sharedPreferences
                        .getInt("brush_before_eraser", 1)
                    activity.applyBrush(prev)
                } else {
                    Prefs.instance.setValue("brush_before_eraser", style)
                    activity.applyBrush(18)
                }
            }
            9 -> {
                // A visible row turns this click into a close. Otherwise the row is rebuilt from
                // scratch each time, so it always shows the current recent list.
                if (activity.quickBrushRow!!.visibility == View.VISIBLE) {
                    activity.hideQuickBrushes()
                    return
                }
                activity.quickBrushItems!!.removeAllViews()
                val current = activity.mSurface.currentStyleId
                for (styleId in MainActivity.recentBrushes()) {
                    val item = activity.layoutInflater.inflate(
                            R.layout.item_brush_quick, activity.quickBrushItems, false)
                    val icon = item.findViewById<ImageView>(R.id.iv_brush_quick)
                    // Style ids from recentBrushes index BRUSH_ICONS and BRUSHES_NAMES directly,
                    // so each id must be a valid index into both arrays.
                    icon.setImageResource(StylesFactory.BRUSH_ICONS[styleId])
                    icon.imageTintList = ColorStateList.valueOf(
                            activity.getColor(R.color.m3_on_surface))
                    // Activated marks the brush the surface is currently using.
                    item.isActivated = styleId == current
                    item.contentDescription = activity.getString(
                            StylesFactory.BRUSHES_NAMES[styleId])
                    item.setOnClickListener(QuickBrushClickListener(activity, styleId, 1))
                    activity.quickBrushItems!!.addView(item)
                }
                activity.quickBrushRow!!.visibility = View.VISIBLE
            }
            10 -> {
                activity.hideQuickBrushes()
                if (activity.createDialog != null || !activity.permissionGranted) return
                // Unlike the other menu branches, this one does not close the brushes menu up
                // front, because the brushes menu is the one it toggles.
                activity.closeZoomMenu()
                activity.closeColorPickerMenu()
                activity.closeActionsMenu()
                activity.bgColorPickerDialog?.let {
                    it.listener = null
                    activity.parentLayout.removeView(activity.bgColorPickerDialog)
                    activity.bgColorPickerDialog = null
                }
                if (activity.brushesMenu == null) {
                    val menu = BrushesMenu(activity)
                    menu.listener = null
                    activity.brushesMenu = menu
                    menu.listener = BrushesMenuCloseListener(activity, 5)
                    activity.parentLayout.addView(activity.brushesMenu)
                    activity.brushesMenu.attach(
                            MenuDismissRunnable(activity, 4))
                    menu.mContext = activity
                    // mSurface must be set before the alpha readout below, which reads the paint
                    // through it.
                    menu.mSurface = activity.mSurface
                    menu.widthValues = activity.resources.getIntArray(R.array.brush_width_value)
                    menu.findViewById<TextView>(R.id.tv_brushes_count).text =
                            menu.resources.getString(R.string.brushes_count,
                                    StylesFactory.BRUSHES.size - 1)
                    menu.findViewById<GridView>(R.id.brushes).adapter =
                            BrushesMenu.BrushesAdapter(menu)
                    menu.findViewById<View>(R.id.brushes_scrim)
                            .setOnClickListener(BrushesMenuScrimListener(1, menu))
                    val widthBar = menu.findViewById<SeekBar>(R.id.sb_brush_width)
                    val widthValue = menu.findViewById<TextView>(R.id.tv_width_value)
                    // The stored width, 8.0 when unset, is mapped to an index into widthValues.
                    // The bar's max is size - 1, so every progress value names an array entry; for
                    // example, four values give progress 0 to 3.
                    val nearestIndex = Tools.nearestIndex(menu.widthValues,
                            Prefs.instance.sharedPreferences.getFloat("paint.stroke.width", 8.0f))
                    widthBar.max = menu.widthValues.size - 1
                    widthBar.progress = nearestIndex
                    val width = menu.widthValues[nearestIndex]
                    widthValue.text = String.format(Locale.getDefault(), "%d px", width)
                    widthBar.setOnSeekBarChangeListener(BrushesMenuSeekBarListener(menu, widthValue, 0))
                    val alphaBar = menu.findViewById<SeekBar>(R.id.sb_brush_alpha)
                    val alphaValue = menu.findViewById<TextView>(R.id.tv_alpha_value)
                    // Paint alpha (0–255) becomes a rounded percent. For example, alpha 128 gives
                    // 12800 / 255.0 ≈ 50.2, shown as "50 %".
                    val alphaPercent = Math.round(menu.mSurface.paint.alpha * 100 / 255.0f)
                    alphaBar.progress = alphaPercent
                    alphaValue.text = String.format(Locale.getDefault(), "%d %%", alphaPercent)
                    alphaBar.setOnSeekBarChangeListener(BrushesMenuSeekBarListener(menu, alphaValue, 1))
                } else {
                    activity.closeBrushesMenu()
                }
            }
            else -> {
                // Any classId outside 0–10 toggles the layers rail. The icon and content
                // description flip together so they describe the next action, and then the rail
                // offset is reapplied with true.
                activity.layersRailCollapsed = !activity.layersRailCollapsed
                activity.btnLayersRailToggle.setImageResource(
                        if (activity.layersRailCollapsed) R.drawable.ic_chevron_right_vector
                        else R.drawable.ic_chevron_left_vector)
                activity.btnLayersRailToggle.contentDescription = activity.getString(
                        if (activity.layersRailCollapsed) R.string.layers_rail_expand
                        else R.string.layers_rail_collapse)
                activity.applyLayersRailOffset(true)
            }
        }
    }
}
