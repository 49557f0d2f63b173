/*
 * Tracer configuration that keeps a copy of the entries of an LRU map as its initial keys and
 * reports the core feature.
 */
package ru.ok.tracer;

import androidx.collection.internal.LruHashMap;

import java.util.Map;

import kotlin.collections.MapsKt;

public final class CoreTracerConfiguration implements TracerConfiguration {
    public final Map initialKeys;

    public CoreTracerConfiguration(LruHashMap keys) {
        // toMap copies the entries, so later changes to the LRU map do not show up in initialKeys.
        this.initialKeys = MapsKt.toMap(keys.map);
    }

    @Override
    public TracerFeature getFeature() {
        return FEATURE_COREKt.FEATURE_CORE;
    }
}
