package org.privetro

import android.net.Uri

/** Told on the main thread when the preview thread has made a project's thumbnail. */
interface PreviewThreadListener {
    fun onPreviewReady(uri: Uri)
}
