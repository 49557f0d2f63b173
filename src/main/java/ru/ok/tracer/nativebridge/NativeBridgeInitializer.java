/*
 * Startup initializer that installs the native bridge and returns Unit. It ignores any Throwable,
 * so a failed native load doesn't fail startup, and it lists CrashReportInitializer as its only
 * dependency.
 */
package ru.ok.tracer.nativebridge;

import android.content.Context;

import java.util.List;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;

import ru.ok.tracer.crash.report.CrashReportInitializer;
import ru.ok.tracer.startup.Initializer;

public final class NativeBridgeInitializer implements Initializer {

    @Override
    public final Object create(Context context) {
        try {
            NativeBridgeInstaller.installBridge();
        } catch (Throwable ignore) {
        }

        return Unit.INSTANCE;
    }

    @Override
    public final List dependencies() {
        return CollectionsKt.listOf(CrashReportInitializer.class);
    }
}
