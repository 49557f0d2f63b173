/*
 * Converts what the previous app session left behind into stored crash reports, then uploads
 * pending data and clears per-session leftovers. ANR exit records that carry a trace become ANR
 * reports with main-thread snapshots spliced in. Minidump files become MINIDUMP reports. Session
 * stats are uploaded next, and saved crashes are then either wiped or pruned and uploaded. Every
 * saved report carries the previous launch's system state, tags and logs. The previous tags and
 * logs are read before the last step clears them, so this order of steps must be kept.
 */
package ru.ok.tracer.crash.report

import android.annotation.SuppressLint
import android.app.ApplicationExitInfo
import android.content.Context
import android.net.Uri
import android.os.Build
import androidx.room.util.CursorUtil
import com.google.android.gms.internal.ads.zzhdg
import java.io.BufferedReader
import java.io.File
import java.io.InputStreamReader
import kotlin.io.ByteStreamsKt
import kotlin.jvm.internal.Ref
import ru.ok.tracer.Tracer
import ru.ok.tracer.session.SessionStateStorage
import ru.ok.tracer.session.TagsStorage
import ru.ok.tracer.utils.config.ConfigStorage

/**
 * exitInfosRef and hasMinidumps are Ref holders whose element is read only inside run, so a value
 * set after construction is still seen.
 */
internal class PrevSessionReportsTask(
    private val exitInfosRef: Ref.ObjectRef<List<ApplicationExitInfo>>,
    private val sessionStorage: SessionStateStorage,
    private val tagsStorage: TagsStorage,
    private val logStorage: LogStorage,
    private val crashStorage: CrashStorage,
    private val anrStorage: AnrSnapshotStorage,
    private val hasMinidumps: Ref.BooleanRef,
    private val context: Context,
    crashFreeConfiguration: CrashFreeConfiguration,
    private val sessionUploader: zzhdg,
    crashReportConfiguration: CrashReportConfiguration,
    uploader: CrashUploader,
) : Runnable {
    @SuppressLint("NewApi")
    override fun run() {
        val exitInfos = exitInfosRef.element
        // ApplicationExitInfo trace streams exist only from API 30 (R); on older devices the ANR
        // step is skipped.
        if (exitInfos.isNotEmpty() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            for (exitInfo in exitInfos) {
                val traceText = try {
                    // Reads the whole trace as UTF-8. A read failure gives null, and a null or
                    // empty text skips this exit record.
                    exitInfo.traceInputStream?.let { inputStream -> BufferedReader(InputStreamReader(inputStream, Charsets.UTF_8)).use { it.readText() } }
                } catch (e: Exception) {
                    null
                }
                if (traceText.isNullOrEmpty()) {
                    continue
                }
                var report = traceText
                // A report cannot be composed without the previous launch's system state, so when
                // it is null this exit record is skipped.
                val prevSystemStateData = sessionStorage
                    .apply { ensureLoaded() }
                    .prevLaunchSystemStateData ?: continue
                // The exit time is the reference point for each snapshot's age in its header line.
                val now = exitInfo.timestamp
                // Main thread snapshots, newest first; a broken snapshot directory is dropped
                val snapshotsContext = anrStorage.context
                val snapshotsProcessName = ByteStreamsKt.getProcessName(snapshotsContext)
                // The main process uses "tracer". A process named "app:remote" gets
                // "tracer-app-remote", because ':' becomes '-' and Uri.encode leaves '-'
                // unchanged. The same rule is repeated for the minidump, cleanup and crash
                // directories below.
                val snapshotsDirName = if (snapshotsProcessName == snapshotsContext.packageName) {
                    "tracer"
                } else {
                    "tracer-" + Uri.encode(snapshotsProcessName.replace(':', '-'))
                }
                val snapshotsDir = File(snapshotsContext.cacheDir, snapshotsDirName).resolve("main_snapshots")
                var threads: List<AnrSnapshotStorage.ThreadSnapshot> = emptyList()
                if (snapshotsDir.exists() && snapshotsDir.isDirectory) {
                    try {
                        val files = requireNotNull(snapshotsDir.listFiles())
                        // Sorting and then reversing orders the files by name, descending.
                        files.sort()
                        files.reverse()
                        threads = buildList {
                            for (file in files) {
                                // Names that don't match are ignored. Group 1 is parsed as a Long,
                                // and a parse or read failure is caught below, deleting the whole
                                // snapshot directory.
                                val match = AnrSnapshotStorage.FILENAME_REGEX.matchEntire(file.name) ?: continue
                                val snapshotTime = match.groupValues[1].toLong()
                                add(AnrSnapshotStorage.ThreadSnapshot(file.readText(), snapshotTime))
                            }
                        }
                    } catch (e: Throwable) {
                        snapshotsDir.deleteRecursively()
                    }
                }
                if (threads.isNotEmpty()) {
                    // Insert point: after the main thread's stack, or after the threads header line
                    var idx = -1
                    // Example: in "...\nDALVIK THREADS:\n\"main\" ...\n  at a\n\n\"other\" ...",
                    // idx lands at the start of the "other" line.
                    val threadsStart = report.indexOf("\nDALVIK THREADS")
                    if (threadsStart >= 0) {
                        val mainStart = report.indexOf("\n\"main\"", threadsStart)
                        idx = if (mainStart >= 0) {
                            // The index lands just past the blank line that ends the main thread's
                            // stack, so the snapshots sit before the next thread's header, or
                            // before what follows main as the last thread; with no such line, at
                            // the end.
                            val stackEnd = report.indexOf("\n\n", mainStart + 1)
                            if (stackEnd >= 0) stackEnd + 2 else report.length
                        } else {
                            // With no "main" thread, the snapshots go right after the header line.
                            // If that header has no newline after it, idx stays -1 and the report
                            // is left as it was.
                            val lineEnd = report.indexOf("\n", threadsStart + 1)
                            if (lineEnd >= 0) lineEnd + 1 else -1
                        }
                    }
                    if (idx != -1) {
                        val sb = StringBuilder()
                        sb.append(report, 0, idx)
                        for (thread in threads) {
                            // With now = 10000 and a snapshot time of 9200, the header reads
                            // "SNAPSHOT main" tid=1 (800ms before).
                            sb.append("\"SNAPSHOT main\" tid=1 (")
                            sb.append(now - thread.timestamp)
                            sb.append("ms before)").append('\n')
                            sb.append(thread.stack).append('\n')
                        }
                        // One blank line separates the last snapshot from the report text that
                        // follows.
                        sb.append('\n')
                        sb.append(report, idx, report.length)
                        report = sb.toString()
                    }
                }
                val id = ReportType.ANR
                // String.toByteArray encodes as UTF-8.
                val bytes = report.toByteArray()
                val tags = tagsStorage.prevTags
                val timestamp = exitInfo.timestamp
                // The report is dated by the exit time, not by when this task runs.
                val uploadBean = CrashUploader.composeUploadBean(prevSystemStateData, tags, java.util.Date(timestamp), null, 0, 0)
                val prevLogs = logStorage.prevLogs
                crashStorage.save(
                    id,
                    bytes,
                    uploadBean,
                    emptyMap(),
                    prevLogs
                )
            }
        }
        if (hasMinidumps.element) {
            val processName = ByteStreamsKt.getProcessName(context)
            val dirName = if (processName == context.packageName) {
                "tracer"
            } else {
                "tracer-" + Uri.encode(processName.replace(':', '-'))
            }
            val minidumpsDir = File(context.cacheDir, dirName).resolve("minidump")
            // listFiles returns null when the minidump directory does not exist, and then nothing
            // is done.
            val listFiles = minidumpsDir.listFiles()
            if (listFiles != null) {
                val prevSystemStateData = sessionStorage
                    .apply { ensureLoaded() }
                    .prevLaunchSystemStateData
                if (prevSystemStateData != null) {
                    for (file in listFiles) {
                        // The modification time is taken before the file is handed to
                        // CursorUtil.deleteChecked.
                        val timestamp = file.lastModified()
                        val data = try {
                            val bytes = file.readBytes()
                            // An exception from reading or from CursorUtil.deleteChecked skips
                            // this file without saving a report.
                            CursorUtil.deleteChecked(file)
                            bytes
                        } catch (e: Exception) {
                            continue
                        }
                        // Empty minidumps are not saved.
                        if (data.isEmpty()) {
                            file.toString()
                            continue
                        }
                        val id = ReportType.MINIDUMP
                        val uploadBean = CrashUploader.composeUploadBean(prevSystemStateData, tagsStorage.prevTags, java.util.Date(timestamp), null, 0, 0)
                        val prevLogs = logStorage.prevLogs
                        crashStorage.save(
                            id,
                            data,
                            uploadBean,
                            emptyMap(),
                            prevLogs
                        )
                    }
                }
            }
        }
        // The cast throws ClassCastException if zza holds anything other than a
        // SessionStateStorage.
        val sessionStateStorage = sessionUploader.zza as SessionStateStorage
        // A small batch is held back until 30 minutes have passed since the last upload
        val sessionsStats = if (ConfigStorage.isLimited(FEATURE_CRASH_FREE)) emptyList() else sessionStateStorage.run {
            ensureLoaded()
            val stats = sessionStatesData
            if (stats.isNotEmpty() && stats.size < 4) {
                ensureLoaded()
                if (sessionStatesUploadTsData + 30 * 60 * 1000L <= System.currentTimeMillis()) {
                    stats
                } else {
                    emptyList()
                }
            } else {
                stats
            }
        }
        if (sessionsStats.isNotEmpty()) {
            // Upload errors are swallowed so that crash cleanup and log handling below still run.
            try {
                sessionUploader.upload(sessionsStats)
            } catch (e: Exception) {
            }
        }
        val appContext = crashStorage.appContext
        // When the tracer is disabled, saved crashes are deleted without being uploaded. Previous
        // logs and tags are left untouched in this branch.
        if (Tracer.isDisabled) {
            val processName = ByteStreamsKt.getProcessName(appContext)
            val dirName = if (processName == appContext.packageName) {
                "tracer"
            } else {
                "tracer-" + Uri.encode(processName.replace(':', '-'))
            }
            val cleanupDir = File(appContext.cacheDir, dirName).resolve("crashes")
            if (cleanupDir.exists()) {
                cleanupDir.deleteRecursively()
            }
        } else {
            // Keeps at most 10 saved crashes, drops those older than 4 hours and uploads the rest
            fun clearOldCrashes() {
                // crashes stays empty if the directory is missing or no file can be read, and then
                // nothing is uploaded.
                var crashes: MutableList<CrashDescription> = mutableListOf()
                val processName = ByteStreamsKt.getProcessName(appContext)
                val dirName = if (processName == appContext.packageName) {
                    "tracer"
                } else {
                    "tracer-" + Uri.encode(processName.replace(':', '-'))
                }
                val crashesDir = File(appContext.cacheDir, dirName).resolve("crashes")
                if (crashesDir.exists()) {
                    val files = crashesDir.listFiles()
                    if (files != null && files.isNotEmpty()) {
                        crashes = ArrayList()
                        for (file in files) {
                            // An unreadable crash file is skipped but left on disk.
                            try {
                                val crash = CrashStorage.read(file)
                                crashes.add(crash)
                            } catch (e: Exception) {
                            }
                        }
                        if (crashes.isNotEmpty()) {
                            val oldestCrashTimestamp = System.currentTimeMillis() - 4 * 60 * 60 * 1000L
                            // Sorting ascending by timestamp makes removeFirst drop the oldest
                            // crash. Example: with 12 crashes, the 2 oldest are deleted; then
                            // every crash older than four hours is deleted too.
                            crashes.sortBy { it.timestamp }
                            while (crashes.size > 10) {
                                crashes.removeFirst().let {
                                    File(it.crashFilesDir).deleteRecursively()
                                }
                            }
                            while (crashes.first().timestamp < oldestCrashTimestamp) {
                                crashes.removeFirst().let {
                                    File(it.crashFilesDir).deleteRecursively()
                                }
                                // The break stops first() from being called on an emptied list.
                                if (crashes.isEmpty()) break
                            }
                        }
                    }
                }
                if (crashes.isNotEmpty()) {
                    // Only crashes that survived both pruning passes are uploaded.
                    CrashUploader.upload(crashes)
                }
            }
            clearOldCrashes()
            // getAndSet(true) makes the move of previous logs happen at most once for this
            // LogStorage.
            if (!logStorage.prevLogsPreserved.getAndSet(true)) {
                logStorage.run {
                    synchronized(lock) {
                        // Under the lock, the previous logs are loaded and copied, and a marker
                        // entry is appended. Entries are then pushed from the end onto the front
                        // of logsData. [a, b] becomes [a, b, marker, current...]. If offerFirst
                        // refuses an entry, the loop stops and the older entries are dropped.
                        ensurePrevLogsState(LogStorage.PrevLogsState.LOADED)
                        val prevLogs = ArrayList(this.prevLogs)
                        if (prevLogs.isNotEmpty()) {
                            prevLogs.addLast(LogEntry("Preserved logs from previous session"))
                            while (prevLogs.isNotEmpty() && logsData.offerFirst(prevLogs.removeLast()));
                        }
                    }
                }
            }
            // Previous logs and tags are cleared last, after the ANR and minidump reports above
            // have already read them.
            logStorage.ensurePrevLogsState(LogStorage.PrevLogsState.CLEAN)
            tagsStorage.clearPrevTags()
        }
    }
}
