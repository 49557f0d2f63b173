package org.privetro

import android.os.ConditionVariable
import android.util.Log
import android.view.View
import android.widget.RadioButton

import java.net.HttpURLConnection

import kotlin.text.Charsets

import org.privetro.screen.ScreenHost

import com.google.android.gms.internal.ads.zzhdg

import ru.ok.tracer.Tracer
import ru.ok.tracer.crash.report.LogEntry
import ru.ok.tracer.session.SessionStateStorage
import ru.ok.tracer.upload.NetworkResponseHandler

/**
 * Two runnables share one class. The public constructor used decides classId and how the four
 * untyped slots are cast in run.
 */
class MainActivityRunnable private constructor(
        private val classId: Int,
        private val f0: Any?,
        private val f1: Any?,
        private val f2: Any?,
        private val f3: Any?,
) : Runnable {
    constructor(
            view: View, button: RadioButton, view1: View, button1: RadioButton
    ) : this(0, view, button, view1, button1)

    /**
     * Argument order differs from the slot order: list is stored in f1 and sessionState in f2,
     * matching the casts in run.
     */
    constructor(
            host: ScreenHost, sessionState: zzhdg, list: List<*>, variable: ConditionVariable
    ) : this(1, host, list, sessionState, variable)

    override fun run() {
        when (classId) {
            0 -> {
                val view = f0 as View
                val rbInfinite = f1 as RadioButton
                val view1 = f2 as View
                val rbPreset = f3 as RadioButton
                view.isSelected = rbInfinite.isChecked
                view1.isSelected = rbPreset.isChecked
            }
            else -> {
                val httpTraceClient = f0 as ScreenHost
                val sdkInternalLogs = f1 as List<*>
                val sessionState = f2 as zzhdg
                val data = f3 as ConditionVariable
                try {
                    try {
                        // use closes the response whether or not the handling inside throws.
                        Tracer.httpClient.execute(httpTraceClient).use { response ->
                            val responseCode = response.statusCode
                            val response1 = String(response.body.bytes, Charsets.UTF_8)
                            // The body reaches the handler before the status is checked, so
                            // non-200 bodies are handled too.
                            NetworkResponseHandler.universalHandleResponse(response1,
                                    LogEntry.FEATURE_CRASH_FREE.name, null)
                            // Previous session states are consumed only on HTTP 200. Other codes
                            // are logged and leave them in place.
                            if (responseCode != HttpURLConnection.HTTP_OK) {
                                Log.e("Tracer",
                                        "HTTP " + responseCode + ", " + response1)
                            } else {
                                (sessionState.zza as SessionStateStorage).consumePrevSessionStates()
                            }
                        }
                    } catch (e: Exception) {
                        // Any failure in the request or its handling drops the internal logs list.
                        Tracer.getDropManager().drop(sdkInternalLogs)
                    }
                } finally {
                    // The condition is opened in finally so a waiting thread is released on
                    // success and failure alike.
                    data.open()
                }
            }
        }
    }
}
