/*
 * Holds application identity details for the tracer: package name, version name, a numeric long
 * version code, build UUID and environment. The constructor sets each field once, without
 * validation.
 */
package ru.ok.tracer;

import java.io.Serializable;

public final class TracerApplicationInfo {
    public final Object packageName;

    public final Serializable versionName;
    public final long longVersionCode;

    public final Object buildUuid;

    public final Object environment;

    public TracerApplicationInfo(
            Object packageName,
            Serializable versionName,
            long longVersionCode,
            Object buildUuid,
            Object environment) {
        this.packageName = packageName;
        this.versionName = versionName;
        this.longVersionCode = longVersionCode;
        this.buildUuid = buildUuid;
        this.environment = environment;
    }
}
