/*
 * Drives DpadSeekKeyListener with synthetic KeyEvents against a proxy ExoPlayer that logs seekTo,
 * pause and play in order. The expected logs show the first press pausing and seeking, and a held
 * repeat seeking further. Release seeks once more and resumes play. Seeks to the left stop at
 * zero. When the duration is C.TIME_UNSET, onKey returns false, so the key is left for other
 * handlers.
 */
package app.playback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.KeyEvent;

import androidx.media3.common.C;
import androidx.media3.exoplayer.ExoPlayer;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** VOD player: D-pad left/right seeks, with a step that grows while the key is held. */
@RunWith(RobolectricTestRunner.class)
public class DpadSeekKeyListenerTest {
    /**
     * The proxy appends to this list. JUnit makes a new test instance per method, so each test
     * starts with it empty.
     */
    private final List<String> calls = new ArrayList<>();

    /** A player at positionMs of durationMs that records seekTo, pause and play. */
    private ExoPlayer player(long positionMs, long durationMs) {
        // A dynamic proxy answers every ExoPlayer method through this handler, and unlisted ones
        // get null. A call the listener adds that returns a primitive therefore needs its own
        // case, since null cannot be unboxed.
        return (ExoPlayer) Proxy.newProxyInstance(ExoPlayer.class.getClassLoader(), new Class<?>[] {ExoPlayer.class},
                (proxy, m, args) -> {
                    switch (m.getName()) {
                        // Both report true, so seeking is allowed and the player counts as playing
                        // when the key goes down.
                        case "isCommandAvailable": case "isPlaying": return true;
                        case "getDuration": return durationMs;
                        case "getCurrentPosition": return positionMs;
                        // Logs only the last argument, the target position, so seekTo(position)
                        // and seekTo(index, position) log alike.
                        case "seekTo": calls.add("seek " + args[args.length - 1]); return null;
                        case "pause": case "play": calls.add(m.getName()); return null;
                        default: return null;
                    }
                });
    }

    /**
     * The down time is set heldMs before the event time, so the listener can read how long the key
     * has been held from the difference.
     */
    private static KeyEvent key(int action, int code, long heldMs) {
        long now = SystemClock.uptimeMillis();
        return new KeyEvent(now - heldMs, now, action, code, 0);
    }

    @Test
    public void heldRightSeeksFurtherAndReleaseResumes() {
        DpadSeekKeyListener listener = new DpadSeekKeyListener();
        // The reported position is fixed at 100 s of 1000 s, whatever was sought before.
        listener.setPlayer(player(100_000, 1_000_000));
        assertTrue(listener.onKey(null, KeyEvent.KEYCODE_DPAD_RIGHT, key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT, 0)));
        assertTrue(listener.onKey(null, KeyEvent.KEYCODE_DPAD_RIGHT, key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT, 3000)));
        assertTrue(listener.onKey(null, KeyEvent.KEYCODE_DPAD_RIGHT, key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_RIGHT, 3100)));
        // The first press gives "pause" and a seek to 110000, 10 s past the position. The repeat
        // after 3 s held lands further, at 170000. Release seeks to the same 170000, then plays.
        assertEquals(List.of("pause", "seek 110000", "seek 170000", "seek 170000", "play"), calls);
    }

    @Test
    public void leftStopsAtZeroAndLiveStreamsPassTheKeyOn() {
        DpadSeekKeyListener listener = new DpadSeekKeyListener();
        listener.setPlayer(player(4_000, 1_000_000));
        listener.onKey(null, KeyEvent.KEYCODE_DPAD_LEFT, key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT, 0));
        // From 4000 ms, a step left passes zero, so the first press pauses and seeks to 0. The
        // held repeat adds no further call.
        listener.onKey(null, KeyEvent.KEYCODE_DPAD_LEFT, key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT, 1500));
        assertEquals(List.of("pause", "seek 0"), calls);

        // An unknown duration marks a live stream. The listener then does not take the right key
        // and makes no call.
        listener.setPlayer(player(0, C.TIME_UNSET));
        assertFalse(listener.onKey(null, KeyEvent.KEYCODE_DPAD_RIGHT, key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT, 0)));
    }
}
