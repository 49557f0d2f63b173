/*
 * Supports a crash and trace reporter with four jobs: snapshotting device, build, process and root
 * state into a SystemState; rendering a Throwable as Java-style stack trace text; gzipping a file
 * into memory; and keeping time-based shutdown deadlines. appendStackTraceTo recurses through
 * suppressed exceptions and causes. It uses framesInCommon to drop frames shared with the
 * enclosing trace, and one identity map shared by the whole recursion to stop on cycles. appendTo
 * and appendIndent write each frame line with tab indentation. putShutdownMs stores absolute
 * epoch-millisecond deadlines, the same form that isShutdown compares against the clock.
 */
@file:JvmName("GZIPUtils")

package ru.ok.tracer.base.io

import android.app.ActivityManager
import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Build
import android.provider.Settings
import android.telephony.TelephonyManager
import android.text.TextUtils
import java.io.ByteArrayOutputStream
import java.io.File
import java.util.IdentityHashMap
import java.util.ServiceConfigurationError
import java.util.zip.GZIPOutputStream
import org.privetro.util.Tools
import ru.ok.tracer.HostedTracerLibraryInfo
import ru.ok.tracer.SystemState
import ru.ok.tracer.Tracer
import ru.ok.tracer.TracerLibraryManifest
import ru.ok.tracer.base.deviceid.DeviceIdUtils
import ru.ok.tracer.base.sessionuuuid.SessionUuidHolder
import ru.ok.tracer.manifest.TracerLiteManifest
import ru.ok.tracer.session.tracerLiteManifests
import ru.ok.tracer.utils.SimpleFileKeyValueStorage

/**
 * Shutdown holds only while a stored deadline exists and still lies in the future, so a missing
 * key counts as not shut down.
 */
fun isShutdown(storage: SimpleFileKeyValueStorage, key: String): Boolean {
    val shutdownUntil = storage.getLong(key)
    return shutdownUntil != null && System.currentTimeMillis() < shutdownUntil
}

fun putShutdownMs(map: MutableMap<String, Long?>, key: String, ms: Long) {
    // A zero or negative duration clears the entry with null; otherwise an absolute deadline is
    // stored, e.g. ms 60000 at clock 1000 stores 61000.
    map[key] = if (ms <= 0L) null else ms + System.currentTimeMillis()
}

fun getStringOrNull(context: Context, resourceName: String): String? {
    val packageName = context.packageName
    val resources = context.resources
    // getIdentifier returns 0 when no string resource has that name, so the result is null instead
    // of a lookup exception.
    val result = resources.getIdentifier(resourceName, "string", packageName)
    return if (result != 0) resources.getString(result) else null
}

fun getPackageInfoCompat(packageManager: PackageManager, packageName: String): PackageInfo {
    // Both branches pass no flags; API 33 needs the PackageInfoFlags overload, and earlier levels
    // only have the int form.
    return if (Build.VERSION.SDK_INT >= 33) {
        packageManager.getPackageInfo(packageName, PackageManager.PackageInfoFlags.of(0L))
    } else {
        @Suppress("DEPRECATION")
        packageManager.getPackageInfo(packageName, 0)
    }
}

fun StackTraceElement.appendTo(
        appendable: Appendable,
        indentation: Int = 1) {
    appendIndent(appendable, indentation)
    appendable.append("at ")
    // A native frame shows "Native Method" even when a file name exists, and the line number below
    // is skipped when negative, as with native or unknown lines.
    val displayedSourceFileName = if (isNativeMethod) "Native Method" else fileName ?: "Unknown Source"
    appendable.append(className).append(".").append(methodName).append("(").append(displayedSourceFileName)
    if (lineNumber >= 0) {
        appendable.append(":").append("$lineNumber")
    }
    appendable.append(")")
    appendable.appendLine()
}

/**
 * Counts equal frames from the bottom of both traces; e.g. sizes 5 and 3 whose last two frames
 * match leave idx1 at 2, giving 5-1-2=2, and empty arrays give 0.
 */
fun framesInCommon(trace1: Array<StackTraceElement>,
                   trace2: Array<StackTraceElement>): Int {
    var idx1 = trace1.size - 1
    var idx2 = trace2.size - 1
    while (idx1 >= 0 && idx2 >= 0 && trace1.get(idx1) == trace2.get(idx2)) {
        --idx1
        --idx2
    }
    return trace1.size - 1 - idx1
}

private const val CIRCULAR_REFERENCE = "[CIRCULAR REFERENCE: "

fun createSystemState(context: Context): SystemState {
    val systemServices: MutableMap<String, String> = mutableMapOf()
    systemServices["board"] = Build.BOARD
    systemServices["brand"] = Build.BRAND
    systemServices["cpuABI"] = TextUtils.join(", ", Build.SUPPORTED_ABIS)
    systemServices["device"] = Build.DEVICE
    systemServices["manufacturer"] = Build.MANUFACTURER
    systemServices["model"] = Build.MODEL
    systemServices["cpuCount"] = Runtime.getRuntime().availableProcessors().toString()
    systemServices["osVersionSdkInt"] = Build.VERSION.SDK_INT.toString()
    systemServices["osVersionRelease"] = Build.VERSION.RELEASE
    var processName: String? = Tools.getProcessName(context)
    val packageName = context.packageName
    // The main process is left out; a name like "pkg:remote" keeps only ":remote", and any other
    // name is kept whole.
    if (processName == packageName) {
        processName = null
    } else if (processName != null) {
        val pos = processName.indexOf(':')
        if (pos == packageName.length && processName.startsWith(packageName)) {
            processName = processName.substring(pos)
        }
    }
    processName?.let { systemServices["processName"] = it }
    val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
    telephonyManager?.networkOperatorName?.let { systemServices["operatorName"] = it }
    val installer = if (Build.VERSION.SDK_INT >= 30) {
        context.packageManager.getInstallSourceInfo(context.packageName).installingPackageName
    } else {
        @Suppress("DEPRECATION")
        context.packageManager.getInstallerPackageName(context.packageName)
    }
    installer?.let { systemServices["installer"] = it }

    val packageInfo = Tracer.applicationInfo
    // The cache is checked again inside the lock, so concurrent callers call loadDeviceId only
    // once.
    val deviceId = DeviceIdUtils.cachedDeviceId ?: synchronized(DeviceIdUtils.deviceIdLock) {
        DeviceIdUtils.cachedDeviceId ?: DeviceIdUtils.loadDeviceId(context.applicationContext).also {
            DeviceIdUtils.cachedDeviceId = it
        }
    }
    // getMyMemoryState fills importance, which later marks the app as background when it is
    // neither foreground nor visible.
    val info = ActivityManager.RunningAppProcessInfo()
    ActivityManager.getMyMemoryState(info)

    // Emulators are only checked for the Superuser app, not for test keys or the su binary
    val androidId = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
    // A null ANDROID_ID also counts as an emulator, which turns off the test-keys and su checks.
    val isEmulator = Build.PRODUCT == "sdk" || Build.PRODUCT == "google_sdk" || androidId == null
    val tags = Build.TAGS
    val isRooted = (!isEmulator && tags != null && tags.contains("test-keys")) ||
            File("/system/app/Superuser.apk").exists() ||
            (!isEmulator && File("/system/xbin/su").exists())

    // The manifest set is built once and stored in tracerLiteManifests, so later calls reuse it; a
    // failure while building it is rethrown as ServiceConfigurationError.
    var manifests = tracerLiteManifests
    if (manifests == null) {
        // Only the bundled Tracer library manifest is available
        val iterator = try {
            listOf<TracerLiteManifest>(TracerLibraryManifest()).iterator()
        } catch (e: Throwable) {
            throw ServiceConfigurationError(e.message, e)
        }
        manifests = iterator.asSequence().toSet()
        tracerLiteManifests = manifests
    }

    return SystemState(
        packageInfo.versionName,
        packageInfo.longVersionCode,
        packageInfo.packageName,
        packageInfo.environment,
        packageInfo.buildUuid,
        SessionUuidHolder.sessionUuid,
        Build.MODEL,
        deviceId,
        Build.MANUFACTURER,
        Build.VERSION.SDK_INT.toString(),
        info.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                && info.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE,
        isRooted,
        systemServices.toMap(),
        manifests.map {
            // Every manifest maps to the same fixed library name, version and build type, whatever
            // it contains.
            HostedTracerLibraryInfo("ru.ok.tracer", "1.1.3", null, "release")
        }.toSet()
    )
}

fun appendStackTraceTo(exception: Throwable,
                       appendable: Appendable,
                       indentation: Int,
                       causedExceptionPrefix: String?,
                       trace: Array<StackTraceElement>,
                       duplicateFrameCount: Int,
                       seenExceptions: IdentityHashMap<Throwable, Unit>) {
    // Cause and suppressed chains can loop, so an exception already printed in this recursion gets
    // a single marker line at indent 1 and is not expanded again.
    if (seenExceptions.containsKey(exception)) {
        appendIndent(appendable, 1)
        appendable.append(CIRCULAR_REFERENCE).append(exception.toString()).append("]").appendLine()
        return
    }
    seenExceptions.put(exception, Unit)
    appendIndent(appendable, indentation)
    appendable.append(causedExceptionPrefix).append(exception.toString()).appendLine()

    // if a StackOverflowError, try and find the repeating frame set and cut it up to the first repeat
    var overflowFrameCount = 0
    // The trace must not be empty here. The loop finds the first later index where the top frame
    // recurs; if it is index 4, four frames print, then "... 4 calls repeat".
    if (exception is StackOverflowError) {
        val firstFrame: StackTraceElement = trace[0]
        for (i in 1 until trace.size) {
            if (firstFrame == trace[i]) {
                overflowFrameCount = i
                break
            }
        }
    }

    // Without a detected repeat, frames shared with the enclosing trace are cut from the end; 10
    // frames with 3 in common print 7, then "... 3 more".
    val traceFrameLength = if (overflowFrameCount > 0) overflowFrameCount else trace.size - duplicateFrameCount
    for (i in 0 until traceFrameLength) {
        val element: StackTraceElement = trace[i]
        element.appendTo(appendable, indentation + 1)
    }
    if (overflowFrameCount > 0) {
        appendIndent(appendable, indentation + 1)
        appendable
                .append("... ").append(overflowFrameCount.toString())
                .append(" calls repeat")
                .appendLine()
    } else if (duplicateFrameCount != 0) {
        appendIndent(appendable, indentation + 1)
        appendable
                .append("... ").append(duplicateFrameCount.toString())
                .append(" more")
                .appendLine()
    }
    // Suppressed exceptions go one level deeper, while the cause keeps this level. Shared frames
    // for both are measured against this exception's trace.
    for (suppressedException in exception.suppressed) {
        appendStackTraceTo(suppressedException, appendable, indentation + 1,
                "Suppressed: ", suppressedException.stackTrace, framesInCommon(trace, suppressedException.getStackTrace()), seenExceptions)
    }
    val causeException = exception.cause
    causeException?.let { appendStackTraceTo(causeException,
            appendable, indentation, "Caused by: ",
            causeException.getStackTrace(),
            framesInCommon(trace, causeException.getStackTrace()), seenExceptions) }
}

fun readBytesToGzippedByteArray(file: File): ByteArray {
    // The gzip stream is closed before toByteArray so its trailer reaches the buffer; the whole
    // compressed file is held in memory.
    return ByteArrayOutputStream().use { baos ->
        GZIPOutputStream(baos).use { os ->
            file.inputStream().use { it.copyTo(os) }
        }
        baos.toByteArray()
    }
}

fun appendIndent(appendable: Appendable, indentation: Int) {
    // Writes one tab per level, so zero or a negative count writes nothing.
    for (i in 0 until indentation) {
        appendable.append("\t")
    }
}
