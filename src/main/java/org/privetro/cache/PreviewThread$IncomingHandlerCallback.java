package org.privetro.cache;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import java.io.File;

import org.privetro.FileHelper;
import org.privetro.surface.HistoryState;

public final class PreviewThread$IncomingHandlerCallback implements Handler.Callback {
    public final PreviewThread this$0;

    public PreviewThread$IncomingHandlerCallback(PreviewThread thread) {
        this.this$0 = thread;
    }

    @Override
    public final boolean handleMessage(Message msg) {
        if (msg.what == PreviewThread.MESSAGE_PREVIEW) {
            Object object = msg.obj;
            PreviewCache cache = this.this$0.previewCache;

            String filepath = (String) this.this$0.mRequestMap.get(object);
            // No path means the request was delivered or withdrawn, so the message is stale.
            if (filepath == null) {
                return true;
            }

            // the cache key changes whenever the file is modified
            File file = new File(filepath);
            // For example "path|123|456" for path, modification time and length.
            String previewKey = new StringBuilder(filepath).append('|').append(file.lastModified()).append('|')
                    .append(file.length()).toString();

            Bitmap cachedBitmap = (Bitmap) cache.get(previewKey);
            if (cachedBitmap == null) {
                // Read once, so a FileHelper collected after the check cannot be dereferenced.
                FileHelper helper = this.this$0.fileHelper.get();
                if (helper != null) {
                    // A collected FileHelper or an unreadable file yields no preview and no reply.
                    HistoryState hist = helper.read(Uri.fromFile(new File(filepath)));
                    if (hist != null && hist.size != null) {
                        try {
                            cachedBitmap = PreviewThread.getBitmap(hist);
                        } finally {
                            // The state is cleaned even if rendering throws.
                            hist.clean();
                        }
                    } else {
                        cachedBitmap = null;
                    }
                } else {
                    cachedBitmap = null;
                }

                if (cachedBitmap == null) {
                    return true;
                }

                // Keeps one version per path by evicting the preview stored under the file's
                // previous key.
                String oldKey = (String) cache.versions.put(filepath, previewKey);
                if (oldKey != null && !oldKey.equals(previewKey)) {
                    cache.remove(oldKey);
                }
                // An entry already present for this key is left in place.
                if ((Bitmap) cache.get(previewKey) == null) {
                    cache.put(previewKey, cachedBitmap);
                }
            }

            this.this$0.mResponseHandler.post(new PreviewThread$1(this.this$0, object, filepath, cachedBitmap, 0));
        }
        return true;
    }
}
