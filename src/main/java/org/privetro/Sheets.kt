package org.privetro

import android.view.View
import android.view.ViewGroup
import org.privetro.widget.SheetLayout

/**
 * Slide-in/out helpers of the menus and dialogs. A menu is a SheetLayout, or a view holding one
 * (its layout inflated into it).
 */
fun sheetOf(view: View?): SheetLayout? {
    if (view is SheetLayout) return view
    if (view is ViewGroup) {
        for (i in 0 until view.childCount) {
            val child = view.getChildAt(i)
            if (child is SheetLayout) return child
        }
    }
    return null
}

/** Runs [onDismiss] when the user drags the sheet away. */
fun View?.attach(onDismiss: Runnable) {
    sheetOf(this)?.setOnDismissRequest(onDismiss)
}

/** Slides the sheet out, then runs [onDone]; without a sheet it runs at once. */
fun View?.close(onDone: Runnable) {
    val sheet = sheetOf(this)
    if (sheet != null) sheet.hide(onDone) else onDone.run()
}
