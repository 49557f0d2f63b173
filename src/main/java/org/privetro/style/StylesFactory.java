/*
 * Maps brush ids to drawables, names and Style objects. A static block pairs each BRUSHES entry
 * with the icon and name at the same index. getStyle builds a new Style on every call, so no two
 * callers share brush state.
 */
package org.privetro.style;

import android.util.SparseIntArray;

import org.privetro.R;
import org.privetro.Style;

/** Brush ids, their icons and names, and the Style made for each id. */
public final class StylesFactory {

  /** Brush ids in menu order; 18 is the eraser and comes last. */
  public static final int[] BRUSHES = {1, 2, 3, 4, 5, 6, 7, 8, 18};

  public static final SparseIntArray BRUSH_ICONS = new SparseIntArray();
  public static final SparseIntArray BRUSHES_NAMES = new SparseIntArray();

  static {
    // icons and names must match BRUSHES in order and length. A shorter array throws during class
    // initialization.
    int[] icons = {R.drawable.brush_calligraphy, R.drawable.brush_neon, R.drawable.brush_ribbon,
        R.drawable.brush_airbrush, R.drawable.brush_blotches, R.drawable.brush_chalk,
        R.drawable.brush_hatching, R.drawable.brush_dashed, R.drawable.brush_eraser};
    int[] names = {R.string.brush_calligraphy, R.string.brush_neon, R.string.brush_ribbon,
        R.string.brush_airbrush, R.string.brush_blotches, R.string.brush_chalk,
        R.string.brush_hatching, R.string.brush_dashed, R.string.brush_eraser};
    for (int i = 0; i < BRUSHES.length; i++) {
      BRUSH_ICONS.put(BRUSHES[i], icons[i]);
      BRUSHES_NAMES.put(BRUSHES[i], names[i]);
    }
  }

  /** The Style for a brush id; an unknown id gives the first brush. */
  public static Style getStyle(int id) {
    switch (id) {
      case 2:
        return new NeonStyle(0);
      case 3: {
        NeonStyle ribbon = new NeonStyle(1);
        // The ribbon gets 50 painters, each with ease 0.6 plus 0.2 times a random float. For
        // example, 0.5 gives 0.7.
        RibbonPainter[] painters = new RibbonPainter[50];
        for (int i = 0; i < painters.length; i++) {
          painters[i] = new RibbonPainter();
          painters[i].ease = Style.RAND.nextFloat() * 0.2f + 0.6f;
        }
        ribbon.corePaint = painters;
        return ribbon;
      }
      case 4:
        return new AirbrushStyle(0);
      case 5:
        return new AirbrushStyle(1);
      case 6:
        return new ChalkStyle(0);
      case 7:
        return new ChalkStyle(1);
      case 8:
        return new DashedStyle();
      case 18:
        return new EraserStyle();
      // Id 1 (calligraphy) lands here, as does any unknown id.
      default:
        return new CalligraphyStyle();
    }
  }

  private StylesFactory() {
  }
}
