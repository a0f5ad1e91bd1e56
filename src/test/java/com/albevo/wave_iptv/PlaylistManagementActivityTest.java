package com.albevo.wave_iptv;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.albevo.wave_iptv.entity.PlaylistEntity;
import com.albevo.wave_iptv.onboarding.AppIntroActivity;
import com.haxapps.waveiptv.R;

import app.session.SessionManager2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 12, 13, 14 (#7 screens): the user's playlists: activate one, delete (never the active one), add, edit. */
@RunWith(RobolectricTestRunner.class)
public class PlaylistManagementActivityTest {
    private TestSession session;
    private long otherId;
    private PlaylistManagementActivity activity;

    @Before
    public void setUp() throws Exception {
        session = new TestSession("m3u", "http://localhost/first.m3u");
        otherId = TestSession.onBackground(() -> {
            PlaylistEntity other = new PlaylistEntity();
            other.setName("Autre");
            other.setType("M3U");
            other.setUserOwnerId(session.userId);
            return session.db().getPlaylistDao().insertPlaylist(other);
        });
        activity = Robolectric.buildActivity(PlaylistManagementActivity.class).setup().get();
        LocalHost.await(() -> row("Autre") != null && row("Ma playlist") != null);
    }

    private View row(String name) {
        RecyclerView list = activity.findViewById(R.id.rvPlaylistsManagement);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.tvPlaylistName);
            if (title != null && name.contentEquals(title.getText())) return list.getChildAt(i);
        }
        return null;
    }

    private long count(String where) {
        return LocalHost.count(session.db(), "SELECT COUNT(*) FROM playlists WHERE " + where);
    }

    @Test
    public void rowClickActivatesThePlaylistForTheSession() throws Exception {
        row("Autre").findViewById(R.id.btnSetActive).performClick();
        LocalHost.await(() -> count("isActive = 1 AND playlistId = " + otherId) == 1
                && SessionManager2.getInstance(activity).getActivePlaylistId() == otherId);
        assertEquals(0, count("isActive = 1 AND playlistId <> " + otherId));
        assertEquals(otherId, SessionManager2.getInstance(activity).getActivePlaylistId());
    }

    @Test
    public void deleteRefusesTheActivePlaylistAndRemovesAnotherAfterConfirmation() throws Exception {
        row("Ma playlist").findViewById(R.id.btnDeletePlaylist).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        row("Autre").findViewById(R.id.btnDeletePlaylist).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        LocalHost.await(() -> count("playlistId = " + otherId) == 0 && row("Autre") == null);
        assertEquals(1, count("playlistId = " + session.playlistId + " AND isActive = 1"));
    }

    @Test
    public void addAndEditOpenTheirScreens() {
        activity.findViewById(R.id.btnAddPlaylistTop).performClick();
        Intent add = shadowOf(activity).getNextStartedActivity();
        assertEquals(AppIntroActivity.class.getName(), add.getComponent().getClassName());
        assertEquals(session.userId, add.getLongExtra("user_id", -1));
        assertEquals(true, add.getBooleanExtra("is_additional_playlist", false));

        row("Autre").findViewById(R.id.btnEditPlaylist).performClick();
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(EditPlaylistActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(otherId, edit.getLongExtra("playlist_id", -1));
    }
}
