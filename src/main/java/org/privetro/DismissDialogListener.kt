package org.privetro

import android.content.DialogInterface

/**
 * All the dialog buttons simply close said dialog
 */
class DismissDialogListener(private val classId: Int) : DialogInterface.OnClickListener {
    /**
     * Both branches only dismiss, so classId makes no difference here.
     */
    override fun onClick(di: DialogInterface, i: Int) {
        when (classId) {
            0 -> {
                di.dismiss()
            }
            else -> {
                di.dismiss()
            }
        }
    }
}
