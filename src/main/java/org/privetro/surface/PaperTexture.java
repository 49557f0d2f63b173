/*
 * Fills a rectangle with a repeating paper texture chosen by id: 1 is grain, 2 is a grid of faint
 * lines plus grain, 3 is short strokes plus grain, and 0 draws nothing. The 128-pixel tile is
 * painted from fixed Random seeds, so regenerating it gives the same image. Only the last
 * generated tile is cached, together with its id, under the class lock. draw then repeats it over
 * the bounds with a BitmapShader on the shared TILE_PAINT.
 */
package org.privetro.surface;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;

import java.util.Random;

import org.privetro.R;

/**
 * Фактура бумаги подложки: бесшовная тайловая текстура, генерируется
 * процедурно (без ассетов), кэшируется. 0 = «Без текстуры».
 */
public abstract class PaperTexture {

    private static final int TILE = 128;

    /**
     * ALL and NAMES are parallel: NAMES[i] is the string resource for id ALL[i].
     */
    public static final int[] ALL = {0, 1, 2, 3};
    public static final int[] NAMES = {
            R.string.paper_none, R.string.paper_grain,
            R.string.paper_linen, R.string.paper_kraft
    };

    public static final Paint TILE_PAINT = new Paint(Paint.FILTER_BITMAP_FLAG);
    public static Bitmap cachedTile;
    public static int cachedId = -1;

    public static void draw(Canvas canvas, Rect bounds, int id) {
        if (id == 0) return;
        Bitmap tile;
        synchronized (PaperTexture.class) {
            // A different id, or a cached tile that was recycled, rebuilds the cache, so
            // alternating between two ids regenerates the tile each time.
            if (cachedId != id || cachedTile == null || cachedTile.isRecycled()) {
                tile = Bitmap.createBitmap(TILE, TILE, Bitmap.Config.ARGB_8888);
                Canvas tc = new Canvas(tile);
                switch (id) {
                    case 1: drawGrain(tc, 2200, 14); break;
                    case 2: {
                        Random r = new Random(72903);
                        Paint p = new Paint();
                        p.setStrokeWidth(1f);
                        // Vertical lines every 4 px with alpha 6..13, then horizontal ones with
                        // alpha 5..11. 128 is a multiple of 4, so the spacing stays even where the
                        // tile repeats.
                        for (int x = 0; x < TILE; x += 4) {
                            p.setColor(Color.argb(6 + r.nextInt(8), 0, 0, 0));
                            tc.drawLine(x, 0, x, TILE, p);
                        }
                        for (int y = 0; y < TILE; y += 4) {
                            p.setColor(Color.argb(5 + r.nextInt(7), 0, 0, 0));
                            tc.drawLine(0, y, TILE, y, p);
                        }
                        drawGrain(tc, 700, 8);
                        break;
                    }
                    case 3: drawKraft(tc); break;
                    // Unknown ids leave the cache as it was and draw nothing.
                    default: tile = null; break;
                }
                if (tile != null) {
                    cachedTile = tile;
                    cachedId = id;
                }
            } else {
                tile = cachedTile;
            }
        }
        if (tile != null) {
            // The shared paint gets the shader only for this draw and has it cleared afterwards;
            // the lock keeps a draw on another thread from changing it in between.
            synchronized (TILE_PAINT) {
                TILE_PAINT.setShader(new BitmapShader(tile, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
                canvas.drawRect(bounds, TILE_PAINT);
                TILE_PAINT.setShader(null);
            }
        }
    }

    public static void drawGrain(Canvas c, int count, int maxAlpha) {
        // Because of the fixed seed, the same count and maxAlpha always give the same dots, each
        // with alpha 4..3+maxAlpha and radius 0.6..1.6 px.
        Random r = new Random(48602);
        Paint p = new Paint();
        for (int i = 0; i < count; i++) {
            p.setColor(Color.argb(4 + r.nextInt(maxAlpha), 0, 0, 0));
            c.drawCircle(r.nextFloat() * TILE, r.nextFloat() * TILE, 0.6f + r.nextFloat(), p);
        }
    }

    public static void drawKraft(Canvas c) {
        Random r = new Random(97204);
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Draws 900 strokes, each 3..13 px long, horizontal or vertical with up to ±0.5 px drift
        // and alpha 5..14, then a lighter grain pass.
        for (int i = 0; i < 900; i++) {
            float x = r.nextFloat() * TILE;
            float y = r.nextFloat() * TILE;
            float len = 3 + r.nextFloat() * 10;
            boolean horizontal = r.nextBoolean();
            p.setStrokeWidth(0.7f + r.nextFloat());
            p.setColor(Color.argb(5 + r.nextInt(10), 0, 0, 0));
            if (horizontal) c.drawLine(x, y, x + len, y + r.nextFloat() - 0.5f, p);
            else c.drawLine(x, y, x + r.nextFloat() - 0.5f, y + len, p);
        }
        drawGrain(c, 1200, 10);
    }

    private PaperTexture() { }
}
