@file:JvmName("AdsUtilsKt")

package org.privetro.ads

import android.content.SharedPreferences
import java.io.File
import java.io.IOException
import java.security.KeyStore
import java.security.KeyStoreException
import java.security.NoSuchAlgorithmException
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager
import org.privetro.Prefs
import org.privetro.util.Tools
import ru.ok.tracer.manifest.TracerLiteManifest
import ru.ok.tracer.utils.SimpleFileKeyValueStorage

// Filled on first use by createSystemState
@JvmField
@Volatile
var tracerLiteManifests: Set<TracerLiteManifest>? = null

fun putSessionStates(storage: SimpleFileKeyValueStorage, states: List<*>) {
    storage.putInternal(Tools.toJsonArray(states).toString(), "session_states")
}

@Throws(IOException::class)
fun writeTags(file: File, list: List<String>) {
    // The writer replaces any existing content of the file, and it is closed even if a write
    // throws.
    file.writer(Charsets.UTF_8).use { writer ->
        for (tag in list) {
            writer.write(tag)
            // Code 10 is a line feed, so every tag ends with a newline, the last one included. An
            // empty list leaves an empty file.
            writer.write(10)
        }
    }
}

fun isCannotLoadAd(): Boolean {
    // The removal flag is read, but ads are never loaded either way.
    (Prefs.instance.sharedPreferences as SharedPreferences).getBoolean("AD_REMOVED", false)
    return true
}

@Throws(NoSuchAlgorithmException::class, KeyStoreException::class)
fun createTrustManager(store: KeyStore): X509TrustManager {
    val tmfAlgorithm = KeyManagerFactory.getDefaultAlgorithm()
    val tmf = TrustManagerFactory.getInstance(tmfAlgorithm)
    tmf.init(store)
    return tmf.trustManagers.first() as X509TrustManager
}
