package org.privetro.style;

import android.graphics.Canvas;
import android.graphics.Paint;

import org.privetro.Style;
import org.privetro.surface.HistoryState;

/**
 * Chalk-style strokes: dusty, low-contrast marks. There are two styles:
 * <ul>
 *   <li><b>Chalk</b> (class id 0): sparse dust points scattered across the
 *       segment, uses the current brush colour;</li>
 *   <li><b>Hatching</b> (class id 1): short diagonal hatching strokes along
 *       the segment, uses the current brush colour.</li>
 * </ul>
 */
public final class ChalkStyle implements Style {

  public final int classId;
  public final Paint paint;
  public float width;
  public float prevX, prevY;

  /**
   * Hatching uses anti-aliased round-capped lines. Chalk uses aliased points to look grainier.
   */
  public ChalkStyle(int classId) {
    this.classId = classId;
    if (classId == 1) {
      paint = new Paint(Paint.ANTI_ALIAS_FLAG);
      paint.setStyle(Paint.Style.STROKE);
      paint.setStrokeCap(Paint.Cap.ROUND);
      width = 14f;
    } else {
      paint = new Paint();
      paint.setAntiAlias(false);
      paint.setStrokeWidth(1.5f);
      paint.setStyle(Paint.Style.STROKE);
      width = 10f;
    }
  }

  @Override public void setBackgroundColor() {}

  @Override public void setPaint(Paint source) {
    paint.setColor(source.getColor());
    if (classId == 0) {
      // Dot size is 0.35 of the brush width, at least 1.5. Alpha is capped at 190 so the dust
      // stays low contrast.
      paint.setStrokeWidth(Math.max(source.getStrokeWidth() * 0.35f, 1.5f));
      width = Math.max(source.getStrokeWidth() * 1.6f, 8f);
      paint.setAlpha(Math.min(source.getAlpha(), 190));
    } else {
      // Hatching alpha is capped at 170. Line width is 0.4 of the brush width, at least 1.2.
      paint.setAlpha(Math.min(source.getAlpha(), 170));
      paint.setStrokeWidth(Math.max(source.getStrokeWidth() * 0.4f, 1.2f));
      width = Math.max(source.getStrokeWidth() * 2.5f, 12f);
    }
  }

  @Override public void strokeStart(float x, float y) {
    prevX = x;
    prevY = y;
  }

  @Override public void stroke(Canvas canvas, float x, float y) {
    if (classId != 0) {
      // Hatching: short strokes at -45 degrees at random points of the segment.
      float cos = (float) Math.cos(-Math.PI / 4);
      // Both values are about 0.707 in size, with opposite signs, so every hatch shares one
      // diagonal.
      float sin = (float) Math.sin(-Math.PI / 4);
      for (int i = 0; i < 2; i++) {
        float t = RAND.nextFloat();
        float px = (x - prevX) * t + prevX;
        float py = (y - prevY) * t + prevY;
        // Each half-length lies between width/4 and width/2. For example, a width of 14 gives
        // hatches 7 to 14 px long.
        float half = (RAND.nextFloat() * 0.5f + 0.5f) * width / 2f;
        float hx = cos * half;
        float hy = half * sin;
        canvas.drawLine(px - hx, py - hy, px + hx, py + hy, paint);
      }
      prevX = x;
      prevY = y;
      return;
    }
    // Chalk: sparse dust scattered across the segment.
      float dx = x - prevX, dy = y - prevY;
      float len = (float) Math.hypot(dx, dy);
      // A zero-length move has no direction, and the normal below would divide by zero. The
      // previous point is unchanged anyway.
      if (len == 0) {
        return;
      }
      // This is the unit normal to the segment. The offset scatters dots up to width/2 on either
      // side of it.
      float nx = -dy / len, ny = dx / len;
      for (int i = 0; i < 14; i++) {
        float t = RAND.nextFloat();
        float off = (RAND.nextFloat() - 0.5f) * width;
        float px = prevX + dx * t + nx * off;
        float py = prevY + dy * t + ny * off;
        // About 35% of the 14 samples are dropped, leaving roughly 9 dots per segment. The random
        // values are still drawn for every sample.
        if (RAND.nextFloat() < 0.35f) {
          continue; // gap
        }
        canvas.drawPoint(px, py, paint);
      }
      prevX = x;
      prevY = y;
  }

  @Override public void strokeEnd(Canvas canvas, float x, float y) {}

  @Override public void saveState(HistoryState state) {}
  @Override public void restoreState(HistoryState state) {}
}
