/*
 * Keeps a shared manifest set that may be null, and saves session states as one JSON array under a
 * single key and tags as UTF-8 text.
 */
package ru.ok.tracer.session

import java.io.File
import java.io.FileOutputStream
import java.io.OutputStreamWriter
import ru.ok.tracer.base.io.FileUtils
import ru.ok.tracer.manifest.TracerLiteManifest
import ru.ok.tracer.utils.SimpleFileKeyValueStorage

@Volatile
var tracerLiteManifests: Set<TracerLiteManifest>? = null

private fun putSessionStates(storage: SimpleFileKeyValueStorage, states: List<String>) {
    storage.putInternal(FileUtils.toJsonArray(states).toString(), "session_states")
}

// Writes one tag per line.
private fun writeTags(file: File, tags: List<String>) {
    // FileOutputStream(file) replaces any earlier contents, and use closes the stream even if a
    // write throws.
    OutputStreamWriter(FileOutputStream(file), Charsets.UTF_8).use { writer ->
        for (tag in tags) {
            writer.write(tag)
            writer.write('\n'.code)
        }
    }
}
