package org.privetro.surface;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * Сетка холста. Клетка задаётся в пикселях холста.
 */
public abstract class SheetGrid {

    public static final Paint SCREEN_PAINT = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Сетка в пиксельных координатах ЭКРАНА: видимое окно холста {@code visibleSheet}
     * отображается на {@code screenArea}. Клетка = size холстовых пикселей, на экране
     * масштабируется с зумом. Рисуется строго внутри {@code screenArea}.
     */
    public static void draw(Canvas c, Rect visibleSheet, Rect screenArea,
                            int size, int color) {
        if (size <= 0 || visibleSheet.width() <= 0 || visibleSheet.height() <= 0
                || screenArea.width() <= 0 || screenArea.height() <= 0) return;
        // Screen pixels per canvas pixel on each axis.
        float sx = screenArea.width() / (float) visibleSheet.width();
        float sy = screenArea.height() / (float) visibleSheet.height();
        Paint p = SCREEN_PAINT;
        p.setColor(color);
        // Line width follows the zoom but never drops below 1 pixel.
        p.setStrokeWidth(Math.max(1f, Math.min(sx, sy)));

        c.save();
        c.clipRect(screenArea);
        // Rounds up to the first multiple of size at or after the left edge. For example, left 130
        // and size 50 gives 150.
        int xStart = (visibleSheet.left + size - 1) / size * size;
        // No line is drawn on the canvas edge at 0.
        if (xStart == 0) xStart = size;
        for (int x = xStart; x < visibleSheet.right; x += size) {
            float px = screenArea.left + (x - visibleSheet.left) * sx;
            c.drawLine(px, screenArea.top, px, screenArea.bottom, p);
        }
        int yStart = (visibleSheet.top + size - 1) / size * size;
        if (yStart == 0) yStart = size;
        for (int y = yStart; y < visibleSheet.bottom; y += size) {
            float py = screenArea.top + (y - visibleSheet.top) * sy;
            c.drawLine(screenArea.left, py, screenArea.right, py, p);
        }
        c.restore();
    }

    /**
     * Сетка на области sheetW×sheetH. Шаг клетки = {@code size * lineWidthPx};
     * {@code lineWidthPx} также задаёт толщину линии.
     */
    public static void draw(Canvas c, int sheetW, int sheetH, int size, int color, float lineWidthPx) {
        if (size <= 0 || sheetW <= 0 || sheetH <= 0 || lineWidthPx <= 0) return;
        // For example, size 8 with lineWidthPx 1.5 gives a 12-pixel step, and the lines are 1.5
        // pixels thick.
        float screenStep = size * lineWidthPx;          // шаг клетки
        if (screenStep < 2f) return;                    // так мелко — только каша, не рисуем
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setColor(color);
        p.setStrokeWidth(Math.max(1f, lineWidthPx));    // минимум 1px, чтобы линия не пропала
        // Starts at one step, so no line is drawn on the outer edge at 0.
        for (float x = screenStep; x < sheetW; x += screenStep) {
            c.drawLine(x, 0, x, sheetH, p);
        }
        for (float y = screenStep; y < sheetH; y += screenStep) {
            c.drawLine(0, y, sheetW, y, p);
        }
    }

    private SheetGrid() {
    }
}
