/*
 * Exercises the EPG preloader's shared in-memory cache: one test stores yesterday's programmes and
 * checks that the start-up cleanup empties the cache, the other checks that an empty preload
 * clears the pending flag for its key.
 */
package app.epg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;

import com.jakewharton.threetenabp.AndroidThreeTen;

import java.util.List;
import java.util.Map;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.flow.MutableStateFlow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.threeten.bp.LocalDate;

/** EPG cache cleanup at start: a preloaded day that has passed leaves the cache. */
@RunWith(RobolectricTestRunner.class)
public class EpgCacheCleanupTest {
    @Test
    public void pastDayIsRemoved() throws Exception {
        // ThreeTen's time-zone data has to be loaded before LocalDate.now() can run.
        AndroidThreeTen.init(RuntimeEnvironment.getApplication());
        // The preloader is one object for the whole process, so entries left by another test are
        // cleared to keep the size checks exact.
        EpgPreloader.INSTANCE.getProgramCache().evictAll();
        LocalDate yesterday = LocalDate.now().minusDays(1);
        ProgramGuideSchedule programme = new ProgramGuideSchedule(1, 0, 60_000, new OriginalTimes(0, 60_000),
                true, "p1", null, null, "http://h/live/u/p/1.ts", false, null, null);
        Map<String, List<ProgramGuideSchedule>> programs = Map.of("c1", List.of(programme));
        // storePreload is a suspend function, so Java calls it inside runBlocking and passes the
        // continuation c on to it.
        BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                (scope, c) -> EpgPreloader.INSTANCE.storePreload(3L, 7L, yesterday, 2, programs, c));
        assertEquals(1, EpgPreloader.INSTANCE.getProgramCache().size());

        BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, c) -> new EpgCacheCleanup().run(c));
        assertEquals(0, EpgPreloader.INSTANCE.getProgramCache().size());
    }

    /** A preload that brings no programme for a day ends the wait of whoever watches that day's pending flag. */
    @Test
    public void emptyPreloadEndsTheWaitOnItsKey() throws Exception {
        AndroidThreeTen.init(RuntimeEnvironment.getApplication());
        LocalDate today = LocalDate.now();
        EpgPreloader.INSTANCE.setPending(3L, 78L, today, 2, true);
        // The flag is found under the four setPending arguments joined by dashes, with the date in
        // LocalDate's ISO form; the flow is kept so it can be read after the store.
        MutableStateFlow<Boolean> pending = EpgPreloader.INSTANCE.getPendingJobs().get("3-78-" + today + "-2");
        // The channel's programme list is empty, so the preload brings nothing to cache.
        Map<String, List<ProgramGuideSchedule>> none = Map.of("c1", List.of());
        BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                (scope, c) -> EpgPreloader.INSTANCE.storePreload(3L, 78L, today, 2, none, c));
        assertFalse(pending.getValue());
    }
}
