package org.privetro.style;

import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import org.privetro.Style;
import org.privetro.surface.HistoryState;

/**
 * Neon lines and ribbons. There are two styles:
 * <ul>
 *   <li><b>Neon Glow</b> (class id 0): wide blurred halo plus thin white
 *       core, the halo uses the current brush colour;</li>
 *   <li><b>Ribbon</b> (class id 1): eased painters trailing the input point,
 *       drawn with the brush paint. The painters are held in
 *       {@code corePaint} and are not created by this class.</li>
 * </ul>
 */
public final class NeonStyle implements Style {

  public final int classId;
  public Paint glowPaint;
  /**
   * This holds a Paint for class id 0 and a RibbonPainter array for class id 1. Every cast
   * below depends on classId.
   */
  public Object corePaint;
  public float prevX, prevY;

  public NeonStyle(int classId) {
    this.classId = classId;
    // Class id 1 creates no paints here. glowPaint is only set by setPaint, and the painters must
    // already be in corePaint before a stroke.
    if (classId == 1) {
      return;
    }
      glowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
      corePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
      Paint glow = glowPaint;
      glow.setStyle(Paint.Style.STROKE);
      glow.setStrokeCap(Paint.Cap.ROUND);
      glow.setStrokeJoin(Paint.Join.ROUND);
      Paint core = (Paint) corePaint;
      core.setStyle(Paint.Style.STROKE);
      core.setStrokeCap(Paint.Cap.ROUND);
      core.setStrokeJoin(Paint.Join.ROUND);
      core.setColor(Color.WHITE);  // hot white core regardless of brush
  }


  @Override public void setBackgroundColor() {}

  @Override public void setPaint(Paint source) {
    if (classId == 0) {
      float max = Math.max(source.getStrokeWidth(), 4f);
      glowPaint.setColor(source.getColor());
      glowPaint.setAlpha(Math.min(source.getAlpha(), 200));
      // Halo width is 3 times max and blur is 1.5 times max. For example, a stroke width of 2
      // gives max 4, a halo of 12, blur 6 and a core of 2.
      glowPaint.setStrokeWidth(3f * max);
      glowPaint.setMaskFilter(new BlurMaskFilter(1.5f * max, BlurMaskFilter.Blur.NORMAL));
      Paint core = (Paint) corePaint;
      core.setAlpha(Math.min(source.getAlpha(), 230));
      core.setStrokeWidth(Math.max(max * 0.45f, 2f));
      return;
    }
      // The ribbon keeps the source paint itself, not a copy of its settings.
      glowPaint = source;
  }

  @Override public void strokeStart(float x, float y) {
      prevX = x;
      prevY = y;
      if (classId == 0) {
        return;
      }
      // The painters jump to the start point so the first segments don't trail from where the
      // previous stroke ended.
      for (RibbonPainter each : (RibbonPainter[]) corePaint) {
      each.dx = x;
      each.dy = y;
    }
  }

  @Override public void stroke(Canvas canvas, float x, float y) {
      if (classId == 0) {
        // The halo is drawn first so the white core stays on top of it.
        canvas.drawLine(prevX, prevY, x, y, glowPaint);
        canvas.drawLine(prevX, prevY, x, y, (Paint) corePaint);
        prevX = x;
        prevY = y;
        return;
      }
      // prevX and prevY are the target the painters ease toward, so they must be updated before
      // drawing.
      prevX = x;
      prevY = y;
      drawLines(canvas);
    }

  @Override public void strokeEnd(Canvas canvas, float x, float y) {
      if (classId == 0) {
        return;
      }
      prevX = x;
      prevY = y;
      // With the target fixed at the end point, 60 extra steps let the painters keep trailing
      // toward it after input stops.
      for (int i = 0; i < 60; i++) {
        drawLines(canvas);
      }
    }

  public void drawLines(Canvas canvas) {
      for (int i = 0; i < ((RibbonPainter[]) corePaint).length; i++) {
        RibbonPainter p = ((RibbonPainter[]) corePaint)[i];
        float oldDx = p.dx, oldDy = p.dy;
        // Each painter's velocity gains 10% of its distance from the target and is scaled by ease.
        // The painter then moves by that velocity.
        p.ax = (p.ax + (oldDx - prevX) * 0.1f) * p.ease;
        oldDx -= p.ax;
        p.ay = (p.ay + (oldDy - prevY) * 0.1f) * p.ease;
        oldDy -= p.ay;
        // Arguments are evaluated left to right, so the old position is read as the line start
        // before it is overwritten.
        canvas.drawLine(p.dx, p.dy, p.dx = oldDx, p.dy = oldDy, glowPaint);
      }
    }

  @Override public void saveState(HistoryState state) {}
  @Override public void restoreState(HistoryState state) {}

  // Unused.
  private void restoreStateRibbon(HistoryState state) {}
  private void restoreStateNeon(HistoryState state) {}

  private void saveStateRibbon(HistoryState state) {}
  private void saveStateNeon(HistoryState state) {}

  private void setBackgroundColorRibbon() {}
  private void setBackgroundColorNeon() {}

  private void strokeEndNeon(Canvas canvas, float x, float y) {}
}
