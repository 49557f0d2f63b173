package org.privetro;

/** Colour palettes of eight ARGB colours each, named by PALETTE_NAMES. */
public abstract class SponsorKit {
   /**
    * Each row is index-aligned with PALETTE_NAMES, so a new palette needs a name at the same
    * position.
    */
   public static final int[][] PALETTES = {
      { -15001065, -12107464, -9542571, -7570589, -5729418, -3886442, -10729933, -13753576 },
      { -870987, -600408, -528472, -4201536, -5711645, -4604184, -2508573, -996900 },
      { -12976364, -16718337, -14980097, -5232897, -53867, -43244, -8172, -1 },
      { -11650262, -7706112, -4684245, -9668066, -13730469, -14723469, -6075606, -2042952 }
   };
   public static final int[] PALETTE_NAMES = {
      R.string.palette_sketch, R.string.palette_pastel,
      R.string.palette_neon, R.string.palette_earth
   };

   /** True when a sponsor tier is stored in the preferences. */
   public static boolean isOpen() {
      // Reports false while Prefs.instance has not been set.
      final Prefs prefs = Prefs.instance;
      return prefs != null && !prefs.sharedPreferences.getString("sponsor_tier", "").isEmpty();
   }
}
