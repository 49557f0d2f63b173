/*
 * Marker type that implements TracerLiteManifest and adds no members of its own.
 */
package ru.ok.tracer;

import ru.ok.tracer.manifest.TracerLiteManifest;

public final class TracerLibraryManifest implements TracerLiteManifest {
}
