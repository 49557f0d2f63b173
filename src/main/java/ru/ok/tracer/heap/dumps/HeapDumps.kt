/*
 * Shared heap-dump state: the context whose cache directory receives dumps, a one-shot flag that
 * lets a single dump proceed, and a helper that deletes a file only if it exists.
 */
package ru.ok.tracer.heap.dumps

import android.annotation.SuppressLint
import android.content.Context
import java.io.File
import java.util.concurrent.atomic.AtomicBoolean

internal object HeapDumps {

    @SuppressLint("StaticFieldLeak")
    var context: Context? = null

    val canDump = AtomicBoolean(true)

    fun cleanupFile(file: File) {
        if (file.exists()) {
            file.delete()
        }
    }

    data class DumpMeta(val buildUuid: String?, val tag: String?)
}
