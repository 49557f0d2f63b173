/*
 * Records a crash for an uncaught exception: it renders the throwable's stack trace to bytes,
 * marks the current session as crashed and saves the session list, then stores a crash report and
 * hands it to the crash logger on the tracer IO thread. All of this goes through
 * CrashUploader.crashLoggerInternal, and its state storage is changed only under that storage's
 * lock. The throwing thread is then held until the uploader opens and the processing latch is
 * released, or until the timeout passes.
 */
package ru.ok.tracer.crash.report

import android.os.Looper
import android.os.StatFs
import java.io.ByteArrayOutputStream
import java.util.Date
import java.util.IdentityHashMap
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import ru.ok.tracer.Tracer
import ru.ok.tracer.opentelemetry.util.TraceParent
import ru.ok.tracer.session.SessionState
import ru.ok.tracer.utils.TracerThreads
import ru.ok.tracer.utils.config.ConfigStorage

internal class TracerUncaughtExceptionHandler :
    Thread.UncaughtExceptionHandler {

    override fun uncaughtException(
        currentThread: Thread,
        throwable: Throwable,
    ) {
        // The disabled check is repeated after the stack trace is rendered, so a tracer disabled
        // in the meantime also stops here.
        if (Tracer.isDisabled) {
            return
        }

        // checkNotNull throws IllegalStateException on null, so a missing crash logger ends
        // handling without an error.
        val crashLoggerInternal = try {
            checkNotNull(CrashUploader.crashLoggerInternal)
        } catch (ignored: IllegalStateException) {
            // no crash logger has been set up
            return
        }

        // The buffered writer is closed by use, which flushes it, before toByteArray reads the
        // bytes; reading inside the block could miss buffered text.
        val crashes = ByteArrayOutputStream().let {
            it.bufferedWriter().use { bw ->
                throwable.appendStackTraceTo(
                    bw,
                    0,
                    "",
                    throwable.stackTrace,
                    0,
                    IdentityHashMap(),
                )
            }

            it.toByteArray()
        }

        if (Tracer.isDisabled) {
            return
        }

        with(crashLoggerInternal.stateStorage) {
            val topStatus = SessionState.Status.CRASH
            val topSeverity = currentSessionStateData.maxSeverity

            // The status change, the list update and the file save share one lock, so the saved
            // session list matches the one in memory.
            withLock {
                currentSessionStateData = currentSessionStateData.copy(
                    status = topStatus,
                    maxSeverity = topSeverity
                )

                // The last list entry is taken to be the current session and is replaced by the
                // crashed copy; on an empty list dropLast yields an empty list and the copy is
                // just appended.
                sessionStatesData = sessionStatesData.dropLast(1) + currentSessionStateData

                fileStorage.putSessionStates(sessionStatesData)

                fileStorage.save()
            }
        }

        // The session is still marked as crashed when crash reports are limited; only the report
        // is skipped.
        if (ConfigStorage.isLimited(FEATURE_CRASH_REPORT)) {
            // crash reports are limited
            return
        }

        val bean = crashLoggerInternal.run {
            crashStorage.save(
                reportType = ReportType.CRASH,
                throwableStackTraces = crashes,
                jsonMessage = crashLoggerInternal.stateStorage.let {
                    it.ensureLoaded()
                    CrashUploader.composeUploadBean(
                        systemStateData = it.currentSystemStateData,
                        tags = tagsStorage.getTags(),
                        dateTime = Date(),
                        traceContext = TraceParent.captureContext(),
                        filesDirSizeBytes = Tracer.context.run {
                            // Free bytes on the file system holding filesDir, or -1 if StatFs
                            // throws.
                            try {
                                StatFs(this.filesDir.path).availableBytes
                            } catch (ignored: Exception) {
                                -1L
                            }
                        },
                        ramBytes = try {
                            // Example: max 512 MB, total 200 MB and free 50 MB give 362 MB that
                            // the heap can still use.
                            with(Runtime.getRuntime()) {
                                // memory still available to the VM heap
                                maxMemory() - totalMemory() + freeMemory()
                            }
                        } catch (ignored: Exception) {
                            -1L
                        },
                    )
                },
                threads = Thread.getAllStackTraces(),
                logsData = logStorage.logsData.toList(),
            )
        }
        // A null result from crashStorage.save means nothing was stored, so there is nothing to
        // process.
        if (bean == null) {
            return
        }

        val syncLatch = CountDownLatch(1)

        TracerThreads.runOnTracerIoThread {
            crashLoggerInternal.process(bean, syncLatch)
        }

        // Each of the two waits below uses this limit, so the main thread is held for at most
        // about 5000 ms per wait, while other threads wait much longer.
        val timeout = if (Looper.myLooper() == Looper.getMainLooper()) {
            5000L
        } else {
            100_000_000L
        }

        with(crashLoggerInternal.stateUploader) {
            try {
                waitForOpen(timeout)
            } catch (ignored: Exception) {
            }
        }

        // Returns once process counts the latch down or the timeout elapses, whichever comes
        // first.
        syncLatch.await(timeout, TimeUnit.MILLISECONDS)
    }
}
