/*
 * An LRU bitmap cache whose size is counted in kilobytes, so the constructor's maxSize is a
 * kilobyte budget; it also exposes a shared concurrent versions map.
 */
package org.privetro.cache;

import android.graphics.Bitmap;
import android.util.LruCache;

import java.util.concurrent.ConcurrentHashMap;

public final class PreviewCache extends LruCache<String, Bitmap> {
    public final ConcurrentHashMap versions = new ConcurrentHashMap<>();

    public PreviewCache(final int maxSize) {
        super(maxSize);
    }

    // entry size in kilobytes
    @Override
    public final int sizeOf(final String key, final Bitmap value) {
        // For example, a bitmap of 4,000,000 bytes counts as 3906, and integer division makes
        // bitmaps under 1024 bytes count as 0.
        return value.getByteCount() / 1024;
    }
}
