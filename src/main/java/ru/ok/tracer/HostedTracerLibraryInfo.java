/*
 * Holder for a hosted library's package name, version name, build UUID and environment, each
 * stored exactly as passed to the constructor, with no checks.
 */
package ru.ok.tracer;

public final class HostedTracerLibraryInfo {
    public final String packageName;

    public final String versionName;

    public final String buildUuid;

    public final String environment;

    public HostedTracerLibraryInfo(
            String packageName,
            String versionName,
            String buildUuid,
            String environment) {
        this.packageName = packageName;
        this.versionName = versionName;
        this.buildUuid = buildUuid;
        this.environment = environment;
    }
}
