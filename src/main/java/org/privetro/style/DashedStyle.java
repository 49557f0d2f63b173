/*
 * Turns a stroke into alternating dashes and gaps by tracking how far the stroke has travelled
 * since strokeStart. Each stroke call either draws or skips its whole segment, depending on which
 * dash interval the running distance is in, then adds the segment length to that distance.
 */
package org.privetro.style;

import android.graphics.Canvas;
import android.graphics.Paint;

import org.privetro.Style;
import org.privetro.surface.HistoryState;

/** Solid line reduced to a pattern of dashes and gaps with equal lengths. */
public final class DashedStyle implements Style {
  public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
  public float dashLength = 16f;
  public float prevX, prevY;
  /**
   * Path length accumulated since strokeStart; it decides whether the next segment is drawn.
   */
  public float travelled;

  public DashedStyle() {
    paint.setStyle(Paint.Style.STROKE);
    paint.setStrokeCap(Paint.Cap.BUTT);
  }

  @Override public void setBackgroundColor() {}
  @Override public void setPaint(Paint source) {
    paint.setColor(source.getColor());
    paint.setAlpha(source.getAlpha());
    paint.setStrokeWidth(source.getStrokeWidth());
    // A stroke width of 8 gives dashes 20 long; thin strokes get at least 10.
    dashLength = Math.max(source.getStrokeWidth() * 2.5f, 10f);
  }

  @Override public void strokeStart(float x, float y) {
    prevX = x;
    prevY = y;
    // Resetting here makes every stroke begin with a dash.
    travelled = 0f;
  }

  @Override public void stroke(Canvas canvas, float x, float y) {
    float segment = (float) Math.hypot(x - prevX, y - prevY);
    // Only the distance at the segment's start counts. With dashLength 16, travelled 20 gives
    // interval 1, a gap, and travelled 35 gives 2, a dash. A long segment can therefore run past a
    // dash boundary.
    boolean drawing = ((int) (travelled / dashLength)) % 2 == 0;
    if (drawing) {
      canvas.drawLine(prevX, prevY, x, y, paint);
    }
    travelled += segment;
    prevX = x;
    prevY = y;
  }

  @Override public void strokeEnd(Canvas canvas, float x, float y) {}

  @Override public void saveState(HistoryState state) {}
  @Override public void restoreState(HistoryState state) {}
}
