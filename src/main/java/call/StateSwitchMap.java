/*
 * Builds, once at class load, an array indexed by ConnectionQuality ordinal that gives each
 * constant a case number: AVERAGE 1, SLOW 2, FAIL 3, every other constant 0.
 */
package call;

import app.garvarex.util.ConnectionQuality;

// Maps ConnectionQuality (speed test verdict) ordinals to switch case indices.
public abstract class StateSwitchMap {
   public static final int[] $SwitchMap$app$garvarex$util$ConnectionQuality;

   static {
      int[] ordinals = new int[ConnectionQuality.values().length];
      // A NoSuchFieldError for a missing constant leaves its slot at 0 instead of failing class
      // loading.
      try {
         ordinals[ConnectionQuality.AVERAGE.ordinal()] = 1;
      } catch (NoSuchFieldError e) {}
      try {
         ordinals[ConnectionQuality.SLOW.ordinal()] = 2;
      } catch (NoSuchFieldError e) {}
      try {
         ordinals[ConnectionQuality.FAIL.ordinal()] = 3;
      } catch (NoSuchFieldError e) {}
      $SwitchMap$app$garvarex$util$ConnectionQuality = ordinals;
   }
}
