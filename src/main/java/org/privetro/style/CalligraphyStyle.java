/*
 * Draws a flat-nib stroke by filling, for each input point, a quadrilateral swept by a nib fixed
 * at 45 degrees between the previous and the current point. strokeStart seeds the previous point,
 * stroke fills one quad and advances it, and the single path is reused for every segment.
 */
package org.privetro.style;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import org.privetro.Style;
import org.privetro.surface.HistoryState;

/**
 * Calligraphy nib. Thick slanted stroke: quads between the current point and
 * the previous one, offset along a fixed 45° nib.
 */
public final class CalligraphyStyle implements Style {
  public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
  public final Path path = new Path();
  public float prevX, prevY;
  public float halfWidth = 6f;

  public CalligraphyStyle() {
    paint.setStyle(Paint.Style.FILL);
  }

  @Override public void setBackgroundColor() {}
  @Override public void setPaint(Paint source) {
    paint.setColor(source.getColor());
    paint.setAlpha(source.getAlpha());
    // halfWidth is half the nib length; a source width of 2 is raised to 4.
    halfWidth = Math.max(source.getStrokeWidth(), 4f);
  }

  /**
   * Must run before the first stroke, or that segment starts from the last stroke's end point.
   */
  @Override public void strokeStart(float x, float y) {
    prevX = x;
    prevY = y;
  }

  @Override public void stroke(Canvas canvas, float x, float y) {
    // Nib oriented at a fixed 45 degrees, independent of the movement.
    double angle = Math.PI / 4;
    // Both components equal about 0.707 times halfWidth, so a halfWidth of 6 gives about 4.24
    // each.
    float nx = (float) (Math.cos(angle) * halfWidth);
    float ny = (float) (Math.sin(angle) * halfWidth);
    path.reset();
    // Motion along the nib direction gives a near-zero-width shape, and motion across it gives the
    // full width.
    path.moveTo(prevX - nx, prevY - ny);
    path.lineTo(prevX + nx, prevY + ny);
    path.lineTo(x + nx, y + ny);
    path.lineTo(x - nx, y - ny);
    path.close();
    canvas.drawPath(path, paint);
    // Advancing the previous point makes consecutive quads share an edge, so the stroke stays
    // continuous.
    prevX = x;
    prevY = y;
  }

  @Override public void strokeEnd(Canvas canvas, float x, float y) {}

  @Override public void saveState(HistoryState state) {}
  @Override public void restoreState(HistoryState state) {}
}
