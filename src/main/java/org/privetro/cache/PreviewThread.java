/*
 * Renders small preview bitmaps of saved drawing files on a background Looper thread and hands
 * them back through a response handler. Callers record request targets mapped to file paths in
 * mRequestMap; setPreviewThreadListener sends one MESSAGE_PREVIEW message per pending target to
 * the request handler, which exists only once the thread has started and its Looper is available.
 * The handler callback reuses or builds a bitmap in the shared PreviewCache, then posts
 * DeliverPreviewRunnable to mResponseHandler. getBitmap composes the preview from a background
 * colour, the sheet grid, an optional background photo and the painted layer, all at a downsampled
 * size.
 */
package org.privetro.cache;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import androidx.exifinterface.media.ExifInterface;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

import org.privetro.FileHelper;
import org.privetro.OutOfMemoryException;
import org.privetro.PreviewThreadListener;
import org.privetro.surface.HistoryState;
import org.privetro.surface.SheetGrid;
import org.privetro.util.Tools;

public final class PreviewThread extends HandlerThread {
    public static final int MESSAGE_PREVIEW = 0;
    /**
     * Held weakly; once the FileHelper has been collected, cache misses deliver nothing.
     */
    public final WeakReference<FileHelper> fileHelper;
    public Handler mRequestHandler;
    public final Handler mResponseHandler;
    public final PreviewCache previewCache;
    public volatile PreviewThreadListener mPreviewThreadListener;
    /**
     * Maps each request target to the file path to preview; the callback reads entries but never
     * removes them.
     */
    public final ConcurrentHashMap mRequestMap = new ConcurrentHashMap();
    public final Object handlerLock = new Object();

    public PreviewThread(Handler responseHandler, PreviewCache cache, FileHelper helper) {
        super("PreviewThread");
        this.fileHelper = new WeakReference<FileHelper>(helper);
        this.mResponseHandler = responseHandler;
        this.previewCache = cache;
    }

    /**
     * Draws only when the settings hold Integer values under both keys 29 and 30; scaleRatio is
     * 1/inSampleSize from getBitmap, so grid spacing shrinks with the preview.
     */
    public static void drawSheetGrid(Canvas canvas, HistoryState hist, int size, int previewSize, float scaleRatio) {

        HashMap settings = hist.settings;

        if (settings != null) {
            Object cellWidth = settings.get(29);
            Object cellHeight = settings.get(30);
            if (cellWidth instanceof Integer && cellHeight instanceof Integer) {
                SheetGrid.draw(canvas, size, previewSize, ((Integer) cellWidth).intValue(), ((Integer) cellHeight).intValue(), scaleRatio);
            }
        }
    }

    /**
     * Returns a new bitmap the caller owns, or null when memory runs out or the background file
     * cannot be read; every intermediate bitmap is recycled before returning.
     */
    public static Bitmap getBitmap(HistoryState hist) {
        Bitmap bitmapPaint = null;
        Bitmap paint = null;
        Bitmap backgroundImage = null;
        Bitmap croppedResult = null;
        try {
            int imageWidth = Resources.getSystem().getDisplayMetrics().widthPixels / 6;
            int imageHeight = Resources.getSystem().getDisplayMetrics().heightPixels / 6;

            Point size = hist.size;
            int origW = size.x;
            int origH = size.y;

            // largest power of two that keeps the preview at least a sixth of the screen
            int inSampleSize = 1;
            // Example: on a 1080x1920 screen the limit is 180x320, and a 2000x3000 drawing gives
            // halves 1000x1500; the loop doubles to 2, 4 and then 8, stops because 1500/8=187 is
            // below 320, and the preview is 250x375.
            if (origH > imageHeight || origW > imageWidth) {
                final int halfHeight = origH / 2;
                final int halfWidth = origW / 2;
                while ((halfHeight / inSampleSize) >= imageHeight && (halfWidth / inSampleSize) >= imageWidth) {
                    inSampleSize *= 2;
                }
            }
            int oriSize = size.x / inSampleSize;
            int previewSize = size.y / inSampleSize;

            // The layer is read at full size because readBitmap fills the whole drawing; if
            // reading or scaling fails, this bitmap is recycled before the error propagates.
            bitmapPaint = Bitmap.createBitmap(size.x, size.y, Bitmap.Config.ARGB_8888);
            try {
                hist.readBitmap(bitmapPaint);
                paint = Bitmap.createScaledBitmap(bitmapPaint, oriSize, previewSize, true);
            } catch (Throwable e) {
                recycle(bitmapPaint);
                throw e;
            }

            // createScaledBitmap may return its input unchanged when the size matches
            // (inSampleSize 1), so recycling that would destroy the painted layer.
            if (bitmapPaint != paint)
                recycle(bitmapPaint);

            int backgroundColor;

            // An explicit colour under key 20 wins; otherwise the sheet is white without a
            // background file and transparent (0) with one, so the photo shows through.
            if (hist.settings != null && hist.settings.containsKey(20))
                backgroundColor = (Integer) hist.settings.get(20);
            else
                backgroundColor = hist.backgroundFilePath == null ? Color.WHITE : 0;

            backgroundImage = null;

            if (hist.backgroundFilePath != null) {
                ExifInterface exif = new ExifInterface(hist.backgroundFilePath.getPath());
                int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                int rotationAngle = Tools.exifToDegrees(orientation);

                Matrix matrix = new Matrix();
                // The matrix is applied only when EXIF gives a defined orientation.
                if (orientation != ExifInterface.ORIENTATION_UNDEFINED) {
                    matrix.preRotate(rotationAngle);
                }

                backgroundImage = Tools.decodeSampledBitmapFromFile(new File(hist.backgroundFilePath.getPath()).getAbsolutePath(), oriSize, previewSize);
                if (backgroundImage != null) {
                    if (orientation != ExifInterface.ORIENTATION_UNDEFINED) {
                        int width = backgroundImage.getWidth(), height = backgroundImage.getHeight();
                        Bitmap bmOrg = backgroundImage;
                        backgroundImage = Bitmap.createBitmap(bmOrg, 0, 0, width, height, matrix, true);
                        if (backgroundImage != bmOrg) {
                            recycle(bmOrg);
                        }
                    }

                    // Rescaled so the background covers exactly the same oriSize x previewSize
                    // area as the painted layer.
                    Bitmap tmp = Bitmap.createScaledBitmap(backgroundImage, oriSize, previewSize, true);
                    if (backgroundImage != tmp) {
                        recycle(backgroundImage);
                        backgroundImage = tmp;
                    }
                }
            }

            // Layers are drawn bottom to top: colour, grid, background photo, then the painted
            // layer, each covering what lies beneath.
            Bitmap canvasBitmap = Bitmap.createBitmap(oriSize, previewSize, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(canvasBitmap);
            canvas.drawColor(backgroundColor);
            drawSheetGrid(canvas, hist, oriSize, previewSize, 1f / inSampleSize);

            if (backgroundImage != null) {
                canvas.drawBitmap(backgroundImage, 0, 0, new Paint());
            }
            if (paint != null) {
                canvas.drawBitmap(paint, 0, 0, new Paint());
            }

            croppedResult = canvasBitmap;
        } catch (OutOfMemoryError | OutOfMemoryException | IOException e) {
            croppedResult = null;
        } finally {
            recycle(paint);
            recycle(backgroundImage);
        }
        return croppedResult;
    }

    /**
     * Null-tolerant and idempotent, so the finally block can call it on bitmaps that were never
     * created or were already recycled.
     */
    public static void recycle(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    /**
     * Built lazily under handlerLock so concurrent callers share one handler; returns null while
     * getLooper has none, for example before start().
     */
    public final Handler requestHandler() {
        synchronized (this.handlerLock) {
            if (this.mRequestHandler == null) {
                Looper looper = getLooper();
                if (looper != null) {
                    this.mRequestHandler = new Handler(looper, new IncomingHandlerCallback(this));
                } else {
                    return null;
                }
            }
            return this.mRequestHandler;
        }
    }

    public final void setPreviewThreadListener(PreviewThreadListener previewThreadListener) {
        this.mPreviewThreadListener = previewThreadListener;
        // Pending requests made before a listener was attached are replayed, one message per
        // target in mRequestMap.
        if (previewThreadListener != null && !this.mRequestMap.isEmpty()) {

            Handler handler = this.requestHandler();
            if (handler != null) {
                Iterator it = this.mRequestMap.keySet().iterator();
                while (it.hasNext()) {
                    handler.obtainMessage(MESSAGE_PREVIEW, it.next()).sendToTarget();
                }
            }
        }
    }

    public static final class IncomingHandlerCallback implements Handler.Callback {
        public final PreviewThread thread;

        public IncomingHandlerCallback(PreviewThread thread) {
            this.thread = thread;
        }

        @Override
        public final boolean handleMessage(Message msg) {
            if (msg.what == PreviewThread.MESSAGE_PREVIEW) {
                Object target = msg.obj;
                PreviewCache cache = this.thread.previewCache;

                // A target whose path entry is gone is dropped without a reply.
                String filepath = (String) this.thread.mRequestMap.get(target);
                if (filepath == null) {
                    return true;
                }

                // the cache key changes whenever the file is modified
                File file = new File(filepath);
                // Example: "/a.drw|1700|512"; a changed modification time or length produces a new
                // key, so a stale preview is never matched.
                String previewKey = new StringBuilder(filepath).append('|').append(file.lastModified()).append('|')
                        .append(file.length()).toString();

                Bitmap cachedBitmap = cache.get(previewKey);
                // On a miss the file is read and rendered; a hit skips straight to delivery.
                if (cachedBitmap == null) {
                    // Read once, so a FileHelper collected after the check cannot be dereferenced.
                    FileHelper helper = this.thread.fileHelper.get();
                    if (helper != null) {
                        HistoryState hist = helper.read(Uri.fromFile(new File(filepath)));
                        // hist.clean() in the finally block releases the history state even when
                        // rendering throws.
                        if (hist != null && hist.size != null) {
                            try {
                                cachedBitmap = PreviewThread.getBitmap(hist);
                            } finally {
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

                    // versions keeps the latest key per path; the bitmap cached under an older key
                    // for the same file is evicted so only one version per file stays in the
                    // cache.
                    String oldKey = (String) cache.versions.put(filepath, previewKey);
                    if (oldKey != null && !oldKey.equals(previewKey)) {
                        cache.remove(oldKey);
                    }
                    // Put only when the key is still absent, so an existing entry under the same
                    // key is not replaced.
                    if (cache.get(previewKey) == null) {
                        cache.put(previewKey, cachedBitmap);
                    }
                }

                // Delivery runs on the response handler's thread for both cache hits and fresh
                // renders.
                this.thread.mResponseHandler.post(new DeliverPreviewRunnable(this.thread, target, filepath, cachedBitmap, 0));
            }
            return true;
        }
    }
}
