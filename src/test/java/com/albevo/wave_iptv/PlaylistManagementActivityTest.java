/*
 * Exercises the playlist management screen under Robolectric, with a test session whose database
 * holds the session's playlist "Ma playlist" plus a second M3U playlist "Autre" that setUp inserts
 * for the same user. Each test starts from a built activity whose list already shows both rows,
 * acts through row buttons, dialogs or remote keys, and checks the outcome through SQL counts on
 * the playlists table, the session's active id and the intents the screen starts. The screen only
 * starts the editor and the add wizard, so the tests build the editor from the started intent and
 * hand results back with receiveResult.
 */
package com.albevo.wave_iptv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.albevo.wave_iptv.entity.PlaylistEntity;
import com.albevo.wave_iptv.onboarding.AppIntroActivity;
import com.haxapps.waveiptv.R;

import app.session.SessionManager2;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The user's playlists: activate one, delete (never the active one), add, edit. */
@RunWith(RobolectricTestRunner.class)
public class PlaylistManagementActivityTest {
    /**
     * Owns the user and the database; its playlistId is the playlist that is active at the start.
     */
    private TestSession session;
    /**
     * Row id that insertPlaylist returned for "Autre", spliced into the SQL conditions below.
     */
    private long otherId;
    private PlaylistManagementActivity activity;

    @Before
    public void setUp() throws Exception {
        session = new TestSession("m3u", "http://localhost/first.m3u");
        // The insert runs through TestSession.onBackground, which returns the inserted row's id to
        // the test thread.
        otherId = TestSession.onBackground(() -> {
            PlaylistEntity other = new PlaylistEntity();
            other.setName("Autre");
            other.setType("M3U");
            other.setUserOwnerId(session.userId);
            return session.db().getPlaylistDao().insertPlaylist(other);
        });
        activity = Robolectric.buildActivity(PlaylistManagementActivity.class).setup().get();
        // Rows are bound asynchronously, so the tests only begin once both names are attached to
        // the list.
        LocalHost.await(() -> row("Autre") != null && row("Ma playlist") != null);
    }

    /**
     * Searches only the RecyclerView's attached children, so a row that is not laid out reads as
     * null, just like a missing one; views without tvPlaylistName, such as a footer, are skipped.
     */
    private View row(String name) {
        RecyclerView list = activity.findViewById(R.id.rvPlaylistsManagement);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.tvPlaylistName);
            if (title != null && name.contentEquals(title.getText())) return list.getChildAt(i);
        }
        return null;
    }

    /**
     * The condition is appended to the SQL as text, and args fill its ? placeholders; for example,
     * count("name = ?", "Trois") counts the playlists named Trois.
     */
    private long count(String where, Object... args) {
        return LocalHost.count(session.db(), "SELECT COUNT(*) FROM playlists WHERE " + where, args);
    }

    @Test
    public void rowClickActivatesThePlaylistForTheSession() throws Exception {
        row("Autre").findViewById(R.id.btnSetActive).performClick();
        // The database flag and the session's active id change asynchronously, so the test waits
        // for both.
        LocalHost.await(() -> count("isActive = 1 AND playlistId = " + otherId) == 1
                && SessionManager2.getInstance(activity).getActivePlaylistId() == otherId);
        // No other playlist may keep its isActive flag once "Autre" is activated.
        assertEquals(0, count("isActive = 1 AND playlistId <> " + otherId));
        assertEquals(otherId, SessionManager2.getInstance(activity).getActivePlaylistId());
    }

    @Test
    public void deleteRefusesTheActivePlaylistAndRemovesAnotherAfterConfirmation() throws Exception {
        row("Ma playlist").findViewById(R.id.btnDeletePlaylist).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        row("Autre").findViewById(R.id.btnDeletePlaylist).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // Waits until the record is gone from the table and the row is gone from the list.
        LocalHost.await(() -> count("playlistId = " + otherId) == 0 && row("Autre") == null);
        assertEquals(1, count("playlistId = " + session.playlistId + " AND isActive = 1"));
    }

    /** The editor as the row's edit button opens it, once its form holds the playlist. */
    private EditPlaylistActivity openEditor(String name) throws Exception {
        // The click only records a started intent; the editor is then built from that same intent.
        row(name).findViewById(R.id.btnEditPlaylist).performClick();
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(EditPlaylistActivity.class.getName(), edit.getComponent().getClassName());
        EditPlaylistActivity editor = Robolectric.buildActivity(EditPlaylistActivity.class, edit).setup().get();
        // Boolean.FALSE.equals is false while isSaving holds no value yet, so the wait ends only
        // after loading has finished and the name is shown.
        LocalHost.await(() -> name.contentEquals(editor.playlistNameField.getText())
                && Boolean.FALSE.equals(editor.viewModel.isSaving.getValue()));
        return editor;
    }

    @Test
    public void addedAndEditedPlaylistsShowInTheListAtOnce() throws Exception {
        activity.findViewById(R.id.btnAddPlaylistTop).performClick();
        // The add button opens the onboarding wizard in its additional-playlist mode for the
        // current user.
        Intent add = shadowOf(activity).getNextStartedActivity();
        assertEquals(AppIntroActivity.class.getName(), add.getComponent().getClassName());
        assertEquals(session.userId, add.getLongExtra("user_id", -1));
        assertEquals(true, add.getBooleanExtra("is_additional_playlist", false));
        // the wizard saves the new playlist and answers with its id
        long newId = TestSession.onBackground(() -> {
            PlaylistEntity added = new PlaylistEntity();
            added.setName("Nouvelle");
            added.setType("M3U");
            added.setUserOwnerId(session.userId);
            return session.db().getPlaylistDao().insertPlaylist(added);
        });
        // A RESULT_OK answer carrying new_playlist_id is what makes the list show the new row.
        shadowOf(activity).receiveResult(add, Activity.RESULT_OK, new Intent().putExtra("new_playlist_id", newId));
        LocalHost.await(() -> row("Nouvelle") != null);
        assertNull(row("Nouvelle").findViewById(R.id.btnAddPlaylistFooter)); // the footer's button only

        EditPlaylistActivity editor = openEditor("Autre");
        // The editor was opened for "Autre" by its row id.
        assertEquals(otherId, editor.getIntent().getLongExtra("playlist_id", -1));
        editor.playlistNameField.setText("Renommée");
        editor.saveButton.performClick();
        LocalHost.await(editor::isFinishing);
        // Hands the editor's own result code and data back to the list screen, which then shows
        // the new name in place of the old one.
        shadowOf(activity).receiveResult(editor.getIntent(), shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        LocalHost.await(() -> row("Renommée") != null && row("Autre") == null);
    }

    @Test
    public void editRefusesAnEmptyNameWithItsMessage() throws Exception {
        EditPlaylistActivity editor = openEditor("Autre");
        editor.playlistNameField.setText("");
        editor.saveButton.performClick();
        // Runs the queued main-thread work so that the toast has been shown before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(editor.getString(R.string.error_nom_vide_edit), ShadowToast.getTextOfLatestToast());
        // A rejected save leaves the editor open.
        assertEquals(false, editor.isFinishing());
    }

    /** The row's playlist name and the id of the view focused in it. */
    private static String where(View focused) {
        // Climbs from the focused view to the direct child of the RecyclerView, which is its row,
        // so the focused view must lie inside the list; for btnEditPlaylist in the "Autre" row the
        // result is "Autre/" followed by that button's id.
        View row = focused;
        while (!(row.getParent() instanceof RecyclerView)) row = (View) row.getParent();
        TextView name = row.findViewById(R.id.tvPlaylistName);
        return (name != null ? name.getText() : "footer") + "/" + focused.getId();
    }

    /** With the remote alone: DOWN walks through each row's check, edit and delete buttons, and OK runs the one focused. */
    @Test
    @Config(qualifiers = "w960dp-h540dp-land")
    public void theRemoteReachesEachButtonOfEachRowAndOkRunsIt() throws Exception {
        // Two more playlists, so the list holds four playlist rows with three buttons each.
        for (String name : new String[] {"Trois", "Quatre"}) TestSession.onBackground(() -> {
            PlaylistEntity added = new PlaylistEntity();
            added.setName(name);
            added.setType("M3U");
            added.setUserOwnerId(session.userId);
            return session.db().getPlaylistDao().insertPlaylist(added);
        });
        // The rows were inserted directly, so the list is told to reload.
        activity.refreshPlaylists(true);
        RecyclerView list = activity.findViewById(R.id.rvPlaylistsManagement);
        // Five adapter items: the four playlists and one further item.
        LocalHost.await(() -> list.getAdapter().getItemCount() == 5);
        // Key focus only moves between views outside touch mode; the walk starts at the top add
        // button.
        Remote.leaveTouchMode(activity);
        activity.findViewById(R.id.btnAddPlaylistTop).requestFocus();

        List<String> reached = new ArrayList<>();
        // Twelve DOWN presses, one for each of the twelve row buttons; the check below asks only
        // that each button is reached, in any order.
        for (int i = 0; i < 12; i++) reached.add(where(Remote.key(activity, KeyEvent.KEYCODE_DPAD_DOWN)));
        for (String name : new String[] {"Ma playlist", "Autre", "Trois", "Quatre"}) {
            for (int id : new int[] {R.id.btnSetActive, R.id.btnEditPlaylist, R.id.btnDeletePlaylist}) {
                assertTrue(name + " " + reached, reached.contains(name + "/" + id));
            }
        }
        View check = activity.getWindow().getDecorView().findFocus();
        assertEquals(R.id.btnSetActive, check.getId());
        // Name of the row whose check button holds the focus after the walk.
        String last = where(check).split("/")[0];

        // UP from that check button lands on a delete button; the confirmation is dismissed
        // without OK, so the playlist named last keeps its record.
        assertEquals(R.id.btnDeletePlaylist, Remote.key(activity, KeyEvent.KEYCODE_DPAD_UP).getId());
        Remote.key(activity, KeyEvent.KEYCODE_DPAD_CENTER);
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        ask.dismiss();
        assertEquals(1, count("name = ?", last));

        // One more UP reaches an edit button, and OK starts the editor.
        assertEquals(R.id.btnEditPlaylist, Remote.key(activity, KeyEvent.KEYCODE_DPAD_UP).getId());
        Remote.key(activity, KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals(EditPlaylistActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // Two DOWN presses lead back to the check button, and OK makes that row's playlist the
        // active one.
        Remote.key(activity, KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals(R.id.btnSetActive, Remote.key(activity, KeyEvent.KEYCODE_DPAD_DOWN).getId());
        Remote.key(activity, KeyEvent.KEYCODE_DPAD_CENTER);
        LocalHost.await(() -> count("isActive = 1 AND name = ?", last) == 1);
    }
}
