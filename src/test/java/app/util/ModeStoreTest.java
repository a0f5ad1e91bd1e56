/*
 * Checks the ModeStore lock, which one sync mode holds at a time. current is static, so it is
 * reset to NONE first. NONE cannot be taken, and AUTO can. MANUAL is refused while AUTO holds the
 * lock, and clearMode by a mode that does not hold it changes nothing. Only the holder's clearMode
 * frees it.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Content update: a manual update and the scheduled one never run at the same time. */
public class ModeStoreTest {

    @Test
    public void oneSyncModeAtATimeAndOnlyItsHolderReleasesIt() {
        ModeStore.current.set(SyncMode.NONE);
        assertFalse(ModeStore.tryAcquire(SyncMode.NONE));
        assertTrue(ModeStore.tryAcquire(SyncMode.AUTO));
        assertFalse(ModeStore.tryAcquire(SyncMode.MANUAL));
        ModeStore.clearMode(SyncMode.MANUAL);
        assertEquals(SyncMode.AUTO, ModeStore.current.get());
        ModeStore.clearMode(SyncMode.AUTO);
        assertTrue(ModeStore.tryAcquire(SyncMode.MANUAL));
        // Leaves the store free for any later code in the same JVM.
        ModeStore.clearMode(SyncMode.MANUAL);
    }
}
