/*
 * Handles the confirm button of the share dialog. It renders the drawing from the history state,
 * writes it as a PNG into the cache directory and opens a chooser with a send intent that points
 * at that file.
 */
package org.privetro

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.widget.RadioButton
import android.widget.Toast
import androidx.core.content.FileProvider
import org.privetro.surface.HistoryState
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

/**
 * Shares the drawing as a PNG through a FileProvider content URI, using the background choice made
 * in the dialog.
 */
class ShareImageClickListener(
    private val activity: MainActivity,
    private val bitmap: Bitmap,
    private val button: RadioButton,
    private val state: HistoryState,
) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
        // A recycled bitmap can no longer be read, so the click is ignored.
        if (bitmap.isRecycled) return
        val c = activity
        // The radio button decides whether the background is painted or left transparent.
        val withBackground = button.isChecked
        // The background choice is read before the dialog is dismissed.
        dialog.dismiss()
        val result = MainActivity.getBitmapFromMemoryFile(state,
            bitmap, withBackground, false)
        if (result == null) {
            // error loading bitmap
            val context = c.applicationContext
            Toast.makeText(context, R.string.error_share_file, Toast.LENGTH_LONG).show()
            return
        }
        // The fixed file name means each share overwrites the previous one in the cache.
        val out = File(c.cacheDir, "shared_image.png")
        try {
            FileOutputStream(out).use { result.compress(Bitmap.CompressFormat.PNG, 100, it) }
        } catch (e: IOException) {
            val context: Context = c.applicationContext
            Toast.makeText(context, R.string.error_share_file, Toast.LENGTH_LONG).show()
            return
        }
        // The authority must match the FileProvider declared for the app, or getUriForFile throws.
        val shareUri = FileProvider.getUriForFile(c, "org.privetro.provider", out)
        val intent = Intent(Intent.ACTION_SEND).apply {
            type = "image/png"
            // Lets the receiving app read the content URI without broader storage access.
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            putExtra(Intent.EXTRA_STREAM, shareUri)
        }
        c.startActivity(
            Intent.createChooser(
                intent, c.getString(R.string.send_image_to))
        )
    }
}
