/*
 * Sprays dabs of colour around each input point rather than joining points into a line. setPaint
 * copies the brush colour, caps its alpha and derives the spray radius from the stroke width. Each
 * stroke call then draws a fixed batch of randomly placed circles: 12 tiny speckles for class id
 * 0, otherwise 3 larger blotches. No position is kept between calls, so strokeStart, strokeEnd and
 * the history hooks have nothing to do.
 */
package org.privetro.style;

import android.graphics.Canvas;
import android.graphics.Paint;

import org.privetro.Style;
import org.privetro.surface.HistoryState;

/**
 * Spray styles. Class id 0 sprays fine speckles (airbrush), any other id
 * dabs soft translucent blotches. Background style does nothing.
 */
public final class AirbrushStyle implements Style {
  public final int classId;
  public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
  public float radius;

  public AirbrushStyle(int classId) {
    this.classId = classId;
    // Default radius until setPaint replaces it: 12 for class id 1, 14 for any other id.
    radius = classId == 1 ? 12f : 14f;
    paint.setStyle(Paint.Style.FILL);
  }

  @Override public void setBackgroundColor() {}       // no background
  @Override public void setPaint(Paint source) {
    paint.setColor(source.getColor());
    if (classId == 0) {
      // Stroke width 10 gives radius 20, and width 4 gives 8, which is raised to the floor of 12.
      radius = Math.max(source.getStrokeWidth() * 2.0f, 12f);
      // A full source alpha of 255 is lowered to 60, so single speckles stay faint.
      paint.setAlpha(Math.min(source.getAlpha(), 60));
    } else {
      radius = Math.max(source.getStrokeWidth() * 2.0f, 10f);
      paint.setAlpha(Math.min(source.getAlpha(), 26));
    }
  }

  @Override public void strokeStart(float x, float y) {}
  @Override public void stroke(Canvas canvas, float x, float y) {
    if (classId == 0) {
      // Speckles spread uniformly over a disc around the point.
      for (int i = 0; i < 12; i++) {
        // The square root spreads points evenly by area; a plain random distance would crowd them
        // near the centre.
        float dist = radius * (float) Math.sqrt(RAND.nextFloat());
        double angle = RAND.nextFloat() * 2.0f * Math.PI;
        canvas.drawCircle((float) (Math.cos(angle) * dist) + x,
            (float) (Math.sin(angle) * dist) + y, 1.2f, paint);
      }
      return;
    }
    for (int i = 0; i < 3; i++) {
      // Each offset falls between minus half and plus half of the radius around the point.
      float ox = (RAND.nextFloat() - 0.5f) * radius;
      float oy = (RAND.nextFloat() - 0.5f) * radius;
      // Blotch radius is 0.35 to 0.85 of radius, so radius 20 gives circles of 7 to 17.
      float r = radius * (0.35f + 0.5f * RAND.nextFloat());
      canvas.drawCircle(x + ox, y + oy, r, paint);
    }
  }
  @Override public void strokeEnd(Canvas canvas, float x, float y) {}

  @Override public void saveState(HistoryState state) {}
  @Override public void restoreState(HistoryState state) {}
}
