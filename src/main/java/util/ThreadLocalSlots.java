/*
 * Defines INITIAL_SLOT as 0; class loading also creates four ThreadLocal objects.
 */
package util;

public abstract class ThreadLocalSlots {
   public static final int INITIAL_SLOT;

   static {
      INITIAL_SLOT = 0;
      // Allocated but not kept.
      ThreadLocal[] locals = new ThreadLocal[4];

      for(int i = 0; i < 4; ++i) {
         locals[i] = new ThreadLocal();
      }

   }
}
