/*
 * Single global slot that says which sync mode, if any, is running; tryAcquire claims it and
 * clearMode frees it, both by compare-and-set.
 */
package app.util;

import java.util.concurrent.atomic.AtomicReference;

// Helper pour gérer le mode de synchronisation actuel de manière thread-safe
public abstract class ModeStore {
   public static final AtomicReference<SyncMode> current = new AtomicReference<>(SyncMode.NONE);

   /**
    * Returns true only if the slot moved from NONE to m; it returns false for NONE or when any
    * mode already holds the slot.
    */
   public static boolean tryAcquire(SyncMode m) {
      if (m == SyncMode.NONE) return false;
      while (!current.compareAndSet(SyncMode.NONE, m)) {
         if (current.get() != SyncMode.NONE) return false;
      }
      return true;
   }
   /**
    * Frees the slot only while m holds it, so a caller cannot clear another mode's claim.
    */
   public static void clearMode(SyncMode m) {
      if (m == SyncMode.NONE) return;
      while (!current.compareAndSet(m, SyncMode.NONE)) {
         if (current.get() != m) break;
      }
   }
}
