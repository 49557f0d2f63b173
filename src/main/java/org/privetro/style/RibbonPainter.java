package org.privetro.style;

/** One painter of the ribbon (NeonStyle class id 1): its position, velocity and easing. */
public final class RibbonPainter {
  public float dx, dy;
  public float ax, ay;
  public float ease;
}
