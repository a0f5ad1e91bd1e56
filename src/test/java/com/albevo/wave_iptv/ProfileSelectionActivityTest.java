/*
 * Two tests seed a second profile named "Ben" and its playlists into the test session's database,
 * store "epg" as the startup screen, then open the profile screen in a TV-sized window and choose
 * Ben. The first clicks Ben's avatar. The second reaches the avatar with remote keys and picks the
 * second of Ben's two playlists in the dialog that opens. Each test waits for MainActivity2 to be
 * started, then waits for the active playlist to change before it checks the session's user and
 * playlist ids. withText finds a row by the text it shows.
 */
package com.albevo.wave_iptv;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.albevo.wave_iptv.entity.PlaylistEntity;
import com.albevo.wave_iptv.entity.UserEntity;
import com.haxapps.waveiptv.R;

import app.session.SessionManager2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Choosing another profile makes it (and its playlist) the session's, then opens the startup screen. */
@RunWith(RobolectricTestRunner.class)
public class ProfileSelectionActivityTest {

    /**
     * Searches depth first, the view itself before its children in order, and returns the first
     * TextView whose text equals the given text exactly, or null when none does.
     */
    private static View withText(View view, String text) {
        // contentEquals compares by characters against any CharSequence, so styled text still
        // matches.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        // Null lets the caller go on to the next sibling; at the top it means the text is not
        // shown yet, which the await loops poll on.
        return null;
    }

    @Test
    @Config(qualifiers = "w960dp-h540dp-land") // a TV's window: the household's three profiles side by side
    public void choosingAProfileSetsTheSessionAndOpensTheStartupScreen() throws Exception {
        // The session's own profile and playlist; its playlistId is the value the later wait sees
        // change.
        TestSession session = new TestSession("m3u", "http://localhost/first.m3u");
        // Returns Ben's user id at index 0 and his playlist id at index 1.
        long[] ben = TestSession.onBackground(() -> {
            long user = session.db().getUserDao().insertUser(new UserEntity("Ben", "profil2"));
            PlaylistEntity playlist = new PlaylistEntity();
            playlist.setName("Liste de Ben");
            playlist.setType("M3U");
            playlist.setUserOwnerId(user);
            playlist.setActive(true);
            return new long[] {user, session.db().getPlaylistDao().insertPlaylist(playlist)};
        });
        // commit() writes synchronously, so the stored startup screen is already there when the
        // activity is built.
        session.context.getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE).edit().putString("startup_screen", "epg").commit();

        ProfileSelectionActivity activity = Robolectric.buildActivity(ProfileSelectionActivity.class).setup().get();
        RecyclerView profiles = activity.findViewById(R.id.rvProfiles);
        // The list fills asynchronously, so this waits for Ben's name to appear; the view is
        // looked up again on the next line because the wait only answers a boolean.
        LocalHost.await(() -> withText(profiles, "Ben") != null);
        // The loop climbs from the name's TextView to the list's direct child, the whole row, so
        // that the avatar found in it is Ben's.
        View row = withText(profiles, "Ben");
        while (row.getParent() != profiles) row = (View) row.getParent();
        row.findViewById(R.id.ivProfileAvatar).performClick();
        // peek leaves the intent queued, so getNextStartedActivity below still returns it.
        LocalHost.await(() -> shadowOf(activity).peekNextStartedActivity() != null);

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity2.class.getName(), next.getComponent().getClassName());
        LocalHost.await(() -> SessionManager2.getInstance(activity).getActivePlaylistId() != session.playlistId); // the switch runs on the session's executor
        // Both ids must be Ben's: his user id and the only playlist he owns.
        assertEquals(ben[0], SessionManager2.getInstance(activity).getActiveUserId());
        assertEquals(ben[1], SessionManager2.getInstance(activity).getActivePlaylistId());
    }

    /** OK on a profile with two playlists opens "Choisir une playlist"; with the remote, DOWN and OK on row 2 make that playlist the session's. The screen's button names the playlist manager it opens. */
    @Test
    @Config(qualifiers = "w960dp-h540dp-land")
    public void theRemoteChoosesTheSecondPlaylistOfAProfile() throws Exception {
        TestSession session = new TestSession("m3u", "http://localhost/first.m3u");
        long[] ben = TestSession.onBackground(() -> {
            long user = session.db().getUserDao().insertUser(new UserEntity("Ben", "profil2"));
            // Index 0 holds the user and indexes 1 and 2 the playlists in insertion order, so
            // ids[2] is "Sport de Ben".
            long[] ids = {user, 0, 0};
            for (int i = 1; i <= 2; i++) {
                PlaylistEntity playlist = new PlaylistEntity();
                playlist.setName(i == 1 ? "Liste de Ben" : "Sport de Ben");
                playlist.setType("M3U");
                playlist.setUserOwnerId(user);
                playlist.setActive(true);
                ids[i] = session.db().getPlaylistDao().insertPlaylist(playlist);
            }
            return ids;
        });
        session.context.getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE).edit().putString("startup_screen", "epg").commit();

        ProfileSelectionActivity activity = Robolectric.buildActivity(ProfileSelectionActivity.class).setup().get();
        // getNextStartedActivity consumes this intent, so the later wait for a started activity
        // only ends on the next one.
        assertEquals(activity.getString(R.string.manage_playlists), ((TextView) activity.findViewById(R.id.btnManageProfiles)).getText().toString());
        activity.findViewById(R.id.btnManageProfiles).performClick();
        assertEquals(PlaylistManagementActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        RecyclerView profiles = activity.findViewById(R.id.rvProfiles);
        LocalHost.await(() -> withText(profiles, "Ben") != null);
        Remote.leaveTouchMode(activity);
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false); // a TV's windows, the dialog's too
        View row = withText(profiles, "Ben");
        while (row.getParent() != profiles) row = (View) row.getParent();
        View avatar = row.findViewById(R.id.ivProfileAvatar);
        for (int i = 0; i < 3 && Remote.focus(activity) != avatar; i++) Remote.key(activity, KeyEvent.KEYCODE_DPAD_LEFT); // from the active profile
        assertEquals(avatar, Remote.focus(activity));
        Remote.press(activity, KeyEvent.KEYCODE_DPAD_CENTER);
        // The playlist chooser opens only after the profile's playlists load, so this waits for a
        // dialog that is showing.
        LocalHost.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Gives the dialog time to put focus on its first row before it is read.
        TestSession.idle(200);
        View first = dialog.getWindow().getDecorView().findFocus();
        // The first row is the playlist inserted first.
        assertEquals("Liste de Ben", ((TextView) first.findViewById(R.id.tvPlaylistName)).getText().toString());
        // DOWN: no view takes it, so the focus moves as the platform moves it
        if (!dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN))) first.focusSearch(View.FOCUS_DOWN).requestFocus(View.FOCUS_DOWN);
        // The UP half is sent whether or not the DOWN half was taken, so a key is never left
        // pressed.
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_DOWN));
        TestSession.idle(200);
        View second = dialog.getWindow().getDecorView().findFocus();
        assertEquals("Sport de Ben", ((TextView) second.findViewById(R.id.tvPlaylistName)).getText().toString());
        // CENTER on the focused second row picks "Sport de Ben".
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER));
        LocalHost.await(() -> shadowOf(activity).peekNextStartedActivity() != null);

        assertEquals(MainActivity2.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        LocalHost.await(() -> SessionManager2.getInstance(activity).getActivePlaylistId() != session.playlistId);
        assertEquals(ben[0], SessionManager2.getInstance(activity).getActiveUserId());
        // ben[2] is the second playlist, not the first one in the list.
        assertEquals(ben[2], SessionManager2.getInstance(activity).getActivePlaylistId());
    }
}
