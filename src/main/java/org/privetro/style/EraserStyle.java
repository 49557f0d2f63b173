/*
 * Erases by drawing round line segments with a CLEAR paint, which turns covered pixels
 * transparent. strokeStart records a point and each stroke call joins the previous point to the
 * new one.
 */
package org.privetro.style;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import org.privetro.Style;
import org.privetro.surface.HistoryState;

/** Eraser (id 18): clears the layer's pixels along the stroke, as wide as the brush. */
public final class EraserStyle implements Style {
  public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
  /**
   * These carry over between strokes, so strokeStart must come first, or the first segment starts
   * at the old stroke's end.
   */
  public float prevX, prevY;

  public EraserStyle() {
    paint.setStyle(Paint.Style.STROKE);
    paint.setStrokeCap(Paint.Cap.ROUND);
    paint.setStrokeJoin(Paint.Join.ROUND);
    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
  }

  @Override public void setBackgroundColor() {}
  /**
   * Only the width is copied. Colour does not affect CLEAR.
   */
  @Override public void setPaint(Paint source) {
    paint.setStrokeWidth(source.getStrokeWidth());
  }

  @Override public void strokeStart(float x, float y) {
    prevX = x;
    prevY = y;
  }

  @Override public void stroke(Canvas canvas, float x, float y) {
    canvas.drawLine(prevX, prevY, x, y, paint);
    prevX = x;
    prevY = y;
  }

  @Override public void strokeEnd(Canvas canvas, float x, float y) {
    stroke(canvas, x, y);
  }

  @Override public void saveState(HistoryState state) {}
  @Override public void restoreState(HistoryState state) {}
}
