/*
 * Writes a heap dump when an uncaught exception has an OutOfMemoryError anywhere in its cause
 * chain. The dump and its JSON metadata are first written as temporary files in a per-process
 * folder under the cache directory, and are then renamed over any previous pair, so dump.hprof and
 * dump-meta.json only appear once complete. HeapDumps.canDump lets only the first handler call
 * that reaches it dump while the flag stays false.
 */
package ru.ok.tracer.heap.dumps

import android.content.Context
import android.net.Uri
import android.os.Debug
import java.io.File
import org.json.JSONObject
import ru.ok.tracer.Tracer

internal class HeapDumpUncaughtExceptionHandler : Thread.UncaughtExceptionHandler {

    override fun uncaughtException(t: Thread, e: Throwable) {
        var cause = e
        var hasOutOfMemoryError = false
        // Walks the cause chain, stopping at its end or at a throwable that names itself as its
        // own cause.
        while (true) {
            if (cause is OutOfMemoryError) {
                hasOutOfMemoryError = true
                break
            }
            val nextCause = cause.cause
            if (nextCause == null || nextCause === cause) {
                break
            }
            cause = nextCause
        }
        if (!hasOutOfMemoryError) {
            return
        }

        if (Tracer.isDisabled) {
            return
        }

        val context = HeapDumps.context ?: return

        // getAndSet claims the dump atomically, so two threads crashing together cannot both dump.
        if (!HeapDumps.canDump.getAndSet(false)) {
            return
        }

        val buildUuid = Tracer.applicationInfo.buildUuid

        val processName = context.getProcessName()
        // Example: the main process "com.app" uses "tracer", while "com.app:bg" gets
        // "tracer-com.app-bg" after the colon is replaced.
        val dumpFolderName = if (processName == context.packageName) {
            "tracer"
        } else {
            "tracer-${Uri.encode(processName!!.replace(':', '-'))}"
        }

        val root = File(context.cacheDir, dumpFolderName)

        // we dump first into "dump-tmp.hprof", then rename that into "dump.hprof".
        val tmpDumpFile = root.resolve("dump-tmp.hprof")
        val tmpDumpMetaFile = root.resolve("dump-tmp-meta.json")
        try {
            root.mkdirsChecked()

            Debug.dumpHprofData(tmpDumpFile.absolutePath)

            tmpDumpMetaFile.writeText(
                JSONObject().apply {
                    put("buildUuid", buildUuid)
                    put("tag", null)
                }.toString()
            )
        } catch (ignored: Exception) {
            // On failure both temp files are removed and the earlier dump, if any, is kept, so no
            // partial dump is published.
            HeapDumps.cleanupFile(tmpDumpFile)
            HeapDumps.cleanupFile(tmpDumpMetaFile)
            return
        }

        // move dump
        val dumpFile = root.resolve("dump.hprof")
        val dumpMetaFile = root.resolve("dump-meta.json")
        try {
            // Existing published files are deleted first so the renames can take their names.
            if (dumpFile.exists()) {
                dumpFile.deleteChecked()
            }
            if (dumpMetaFile.exists()) {
                dumpMetaFile.deleteChecked()
            }

            tmpDumpFile.renameToChecked(dumpFile)
            tmpDumpMetaFile.renameToChecked(dumpMetaFile)
        } catch (ignored: Exception) {
            HeapDumps.cleanupFile(dumpFile)
            HeapDumps.cleanupFile(dumpMetaFile)
        }
    }
}
