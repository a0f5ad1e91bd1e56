package com.albevo.wave_iptv;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.albevo.wave_iptv.entity.PlaylistEntity;
import com.albevo.wave_iptv.entity.UserEntity;
import com.haxapps.waveiptv.R;

import app.session.SessionManager2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Job 15 (#7 screens): choosing another profile makes it (and its playlist) the session's, then opens the startup screen. */
@RunWith(RobolectricTestRunner.class)
public class ProfileSelectionActivityTest {

    private static View withText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    @Config(qualifiers = "w960dp-h540dp-land") // a TV's window: the household's three profiles side by side
    public void choosingAProfileSetsTheSessionAndOpensTheStartupScreen() throws Exception {
        TestSession session = new TestSession("m3u", "http://localhost/first.m3u");
        long[] ben = TestSession.onBackground(() -> {
            long user = session.db().getUserDao().insertUser(new UserEntity("Ben", "profil2"));
            PlaylistEntity playlist = new PlaylistEntity();
            playlist.setName("Liste de Ben");
            playlist.setType("M3U");
            playlist.setUserOwnerId(user);
            playlist.setActive(true);
            return new long[] {user, session.db().getPlaylistDao().insertPlaylist(playlist)};
        });
        session.context.getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE).edit().putString("startup_screen", "epg").commit();

        ProfileSelectionActivity activity = Robolectric.buildActivity(ProfileSelectionActivity.class).setup().get();
        RecyclerView profiles = activity.findViewById(R.id.rvProfiles);
        LocalHost.await(() -> withText(profiles, "Ben") != null);
        View row = withText(profiles, "Ben");
        while (row.getParent() != profiles) row = (View) row.getParent();
        row.findViewById(R.id.ivProfileAvatar).performClick();
        LocalHost.await(() -> shadowOf(activity).peekNextStartedActivity() != null);

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity2.class.getName(), next.getComponent().getClassName());
        assertEquals(ben[0], SessionManager2.getInstance(activity).getActiveUserId());
        assertEquals(ben[1], SessionManager2.getInstance(activity).getActivePlaylistId());
    }
}
