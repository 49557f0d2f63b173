package org.privetro

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.widget.RadioButton
import android.widget.Toast
import androidx.core.content.FileProvider
import androidx.core.view.`DifferentialMotionFlingController$$ExternalSyntheticLambda0`
import org.privetro.surface.HistoryState
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

/**
 * Shares the drawing as a PNG through a FileProvider content URI, using the alpha choice made in
 * the dialog.
 */
class ShareImageClickListener(
    private val activity: MainActivity,
    private val bitmap: Bitmap,
    private val button: RadioButton,
    private val state: HistoryState,
) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
        // A recycled bitmap can no longer be read, so the click does nothing.
        if (bitmap.isRecycled) return
        val c = activity
        // The radio button decides whether the alpha channel is kept in the shared image.
        val withAlphaChannel = button.isChecked
        dialog.dismiss()
        val result = MainActivity.getBitmapFromMemoryFile(state,
            bitmap, withAlphaChannel, false)
        if (result == null) {
            // error loading bitmap
            val context = c.applicationContext
            Toast.makeText(context, R.string.error_share_file, Toast.LENGTH_LONG).show()
            return
        }
        // The file name is fixed, so each share overwrites the previous file in the cache
        // directory.
        val out = File(c.cacheDir, "shared_image.png")
        try {
            // PNG is lossless, so the quality value has no effect; use closes the stream even if
            // compress throws.
            FileOutputStream(out).use { result.compress(Bitmap.CompressFormat.PNG, 100, it) }
        } catch (e: IOException) {
            val context: Context = c.applicationContext
            Toast.makeText(context, R.string.error_share_file, Toast.LENGTH_LONG).show()
            return
        }
        val pathStrategy = FileProvider.getPathStrategy(c, "org.privetro.provider", 0)
        val filePath: String
        filePath = try {
            // The canonical form is what gets matched against the provider root paths below.
            out.canonicalPath
        } catch (e: IOException) {
            `DifferentialMotionFlingController$$ExternalSyntheticLambda0`.`m$1`(
                "Failed to resolve canonical path for ", out)
            return
        }
        // The longest matching root wins: with roots /x/cache and /x/cache/img, a file under img
        // maps to the second. The added "/" stops /x/cachefoo from matching /x/cache.
        var mostSpecific: Map.Entry<String, File>? = null
        for (root in pathStrategy.mRoots.entries) {
            val rootPath = root.value.path
            if (FileProvider.removeTrailingSlash(filePath).startsWith(
                    FileProvider.removeTrailingSlash(rootPath) + "/")
            ) {
                if (mostSpecific == null || rootPath.length > mostSpecific.value.path.length) {
                    mostSpecific = root
                }
            }
        }
        if (mostSpecific == null) {
            `DifferentialMotionFlingController$$ExternalSyntheticLambda0`.`m$1`(
                "Failed to find configured root that contains " +
                filePath)
            return
        }
        val mostSpecificPath = mostSpecific.value.path
        // Drops the root prefix and its separator, e.g. root /x/cache with file
        // /x/cache/shared_image.png gives shared_image.png.
        val path: String = if (mostSpecificPath.endsWith("/")) {
            filePath.substring(mostSpecificPath.length)
        } else {
            filePath.substring(mostSpecificPath.length + 1)
        }
        val encodedPath = Uri.encode(mostSpecific.key) +
            '/'.toString() + Uri.encode(path, "/")
        val shareUri =
            Uri.Builder().scheme("content").authority(pathStrategy.mAuthority).encodedPath(
                    encodedPath
                ).build()
        val intent = Intent(Intent.ACTION_SEND).apply {
            type = "image/png"
            // The read grant lets the receiving app open the URI without its own file access.
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            putExtra(Intent.EXTRA_STREAM, shareUri)
        }
        c.startActivity(
            Intent.createChooser(
                intent, c.getString(R.string.send_image_to))
        )
    }
}
