/*
 * Background work that turns a saved heap dump into an upload sample. It reads the dump path and
 * tag from its input data, deletes dumps that are too small or that arrive while the heap-dump
 * feature is limited, and otherwise copies the dump through hprofFastInputStream into a new sample
 * file, deleting the original either way. It then enqueues a SampleUploadWorker with the sample's
 * path, size, name, tag, original size, trace context and app version code, constrained to an idle
 * device, an unmetered network and a battery that is not low.
 */
package ru.ok.tracer.heap.dumps.exceptions

import android.content.Context
import androidx.annotation.Keep
import androidx.work.Constraints
import androidx.work.Data
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters
import java.io.File
import java.io.IOException
import ru.ok.tracer.CoreTracerConfiguration
import ru.ok.tracer.FEATURE_CORE
import ru.ok.tracer.Tracer
import ru.ok.tracer.heap.dumps.FEATURE_HEAP_DUMP
import ru.ok.tracer.opentelemetry.util.TraceParent
import ru.ok.tracer.upload.SampleUploadWorker
import ru.ok.tracer.utils.Logger
import ru.ok.tracer.utils.config.ConfigStorage

@Keep
internal class ShrinkDumpWorker(
    context: Context,
    parameters: WorkerParameters
) : Worker(context, parameters) {

    override fun doWork(): Result {
        // A missing or empty path fails the work, since there is no file to act on.
        val dumpPath = inputData.getString("param_dump_path")
        if (dumpPath.isNullOrEmpty()) {
            return Result.failure()
        }

        val tag = inputData.getString("param_tag")

        val dumpFile = File(dumpPath)

        val realDumpSize = dumpFile.length()
        // Small or limited dumps are deleted and reported as success, so WorkManager does not
        // retry them.
        if (realDumpSize < 1048576L) {
            // remove the too small heap dump
            dumpFile.delete()
            // and stop
            return Result.success()
        } else if (ConfigStorage.isLimited(FEATURE_HEAP_DUMP)) {
            dumpFile.delete()
            // and stop
            return Result.success()
        }

        // If no sample file can be created, failure is returned and the dump file is left on disk.
        val dumpSample = try {
            Logger.getNewSampleFile(applicationContext, FEATURE_HEAP_DUMP)
        } catch (ioe: IOException) {
            return Result.failure()
        }

        // The finally block deletes the dump even when the copy throws; the exception then leaves
        // doWork and the partly written sample stays on disk.
        try {
            dumpFile.inputStream()
                .buffered()
                .hprofFastInputStream()
                .use { input ->
                    dumpSample.outputStream()
                        .buffered()
                        .use { output ->
                            input.copyTo(output)
                        }
                }
        } finally {
            dumpFile.delete()
        }

        val customProperties = emptyMap<String, Any>()
        val sampleSize = dumpSample.length()
        val sampleName = dumpSample.name
        val traceParent = TraceParent.captureContext()
        val versionCode = applicationContext.packageManager
            .getPackageInfoCompat(applicationContext.packageName)
            .getLongVersionCodeCompat()

        val dataBuilder = Data.Builder()
        dataBuilder.putString("tracer_feature_name", FEATURE_HEAP_DUMP.name)
        dataBuilder.putBoolean("tracer_feature_uze_gzip", true)
        dataBuilder.putString("tracer_sample_file_path", dumpSample.path)
        dataBuilder.putLong("tracer_sample_file_size", sampleSize)
        dataBuilder.putString("tracer_sample_file_name", sampleName)
        dataBuilder.putString("tracer_sample_uuid", null)
        dataBuilder.putString("tracer_feature_tag", tag)
        dataBuilder.putBoolean("tracer_has_attr1", true)
        // attr1 carries the dump's size before the copy, while tracer_sample_file_size is the size
        // of the copied sample.
        dataBuilder.putLong("tracer_attr1", realDumpSize)
        // Both the custom property key list and the property map are empty, so no extra keys are
        // added.
        dataBuilder.putStringArray("tracer_custom_properties_keys", emptySet<String>().toTypedArray())
        dataBuilder.putAll(customProperties)
        // Trace fields are written only when a trace context was captured.
        if (traceParent != null) {
            dataBuilder.putString("tracer_trace_id", traceParent.traceId)
            dataBuilder.putString("tracer_span_id", traceParent.spanId)
            dataBuilder.putString("tracer_trace_flags", traceParent.traceFlags)
        }
        dataBuilder.putLong("tracer_version_code", versionCode)
        val data = dataBuilder.build()

        val constraintsBuilder = Constraints.Builder()
        // the core configuration is looked up but does not alter the constraints
        Tracer.runtimeConfigs[FEATURE_CORE] as? CoreTracerConfiguration
        constraintsBuilder.setRequiresDeviceIdle(true)
        constraintsBuilder.setRequiredNetworkType(NetworkType.UNMETERED)
        constraintsBuilder.setRequiresBatteryNotLow(true)
        val constraints = constraintsBuilder.build()

        // The upload runs only once all three constraints hold; this worker reports success right
        // after enqueueing and does not wait for it.
        val request = OneTimeWorkRequest.Builder(SampleUploadWorker::class.java)
            .setConstraints(constraints)
            .setInputData(data)
            .build()
        WorkManager.getInstance(applicationContext).enqueue(request)

        return Result.success()
    }
}
