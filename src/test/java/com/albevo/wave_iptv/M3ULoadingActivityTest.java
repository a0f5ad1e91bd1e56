package com.albevo.wave_iptv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.test.platform.app.InstrumentationRegistry;

import com.google.firebase.database.FirebaseDatabase;
import com.haxapps.waveiptv.R;

import app.session.SessionManager2;

import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowViewRootImpl;

/** The legacy add-playlist tabs, and the active playlist reloaded from its URL, as the profile screen asks for it. */
@RunWith(RobolectricTestRunner.class)
public class M3ULoadingActivityTest {

    /**
     * One user goes through the QR tab first, then the ID tab for the profile that first import
     * created.
     */
    @Test
    public void qrCodeAndIdTabsLoadPlaylists() throws Exception {
        // Closing the database and clearing both singletons makes the screen open as for a new
        // user with a fresh database; the old instance is closed before its reference is dropped.
        if (AppDatabase.instance != null) AppDatabase.instance.close();
        AppDatabase.instance = null;
        SessionManager2.instance = null;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), M3ULoadingActivity.class);
        try (LocalHost host = new LocalHost().xtream()) {
            // A one-channel list, so the QR import is done when chaines_tv holds exactly 1 row.
            host.bodies.put("/tv.m3u", "#EXTM3U\n#EXTINF:-1 group-title=\"News\",News One\nhttp://127.0.0.1/live/1.ts\n");
            // a new user, as LoginActivity opens the screen: the QR tab's code, then the link the phone sends for it
            M3ULoadingActivity first = Robolectric.buildActivity(M3ULoadingActivity.class, intent).setup().get();
            // The pager adds qrFragment after setup, so qrId is read only once the fragment is
            // attached.
            LocalHost.await(() -> first.qrFragment.isAdded());
            first.findViewById(R.id.btnLoad).performClick();
            // The test writes the playlist URL under m3uLinks and the QR code's id, as the phone
            // does after scanning, and expects the screen to pick it up and import the list.
            FirebaseDatabase.getInstance("https://realtime-db.example/").getReference().child("m3uLinks").child(first.qrFragment.qrId).setValue(host.url("/tv.m3u"));
            AppDatabase db = AppDatabase.getInstance(first);
            LocalHost.await(() -> LocalHost.count(db, "SELECT COUNT(*) FROM chaines_tv") == 1);

            // the ID tab, for that profile: an empty form gets its message, then the portal's login loads to the end
            M3ULoadingActivity add = Robolectric.buildActivity(M3ULoadingActivity.class, new Intent(intent)
                    .putExtra("user_id_for_playlist", LocalHost.count(db, "SELECT userId FROM users"))).setup().get();
            // Item 1 of the pager is the ID tab; passing false switches without scrolling. The
            // profile id in the extra is the first userId row, which count returns as a long.
            add.viewPager.setCurrentItem(1, false);
            // The ID tab's fields exist only once its view is made, so the clicks wait for
            // urlEditText.
            LocalHost.await(() -> add.idFragment.urlEditText != null);
            add.findViewById(R.id.btnLoad).performClick();
            // An empty form shows the error dialog with error_server_url_empty; dismissing it
            // leaves no open dialog before the real login.
            assertEquals(add.getString(R.string.error_server_url_empty),
                    ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvErrorMessage)).getText().toString());
            ShadowDialog.getLatestDialog().dismiss();
            // host.url("") is the server root: the Xtream calls add /player_api.php and an action
            // query, which LocalHost looks up as "path?action".
            add.idFragment.urlEditText.setText(host.url(""));
            add.idFragment.usernameEditText.setText("u");
            add.idFragment.passwordEditText.setText("p");
            add.findViewById(R.id.btnLoad).performClick();
            SharedPreferences idPrefs = add.getSharedPreferences("IdPrefs", 0);
            // serverUrl appearing in IdPrefs is the sign the login was saved, after which the one
            // film from xtream() must be in films.
            LocalHost.await(() -> host.url("").equals(idPrefs.getString("serverUrl", null)));
            assertEquals(1, LocalHost.count(db, "SELECT COUNT(*) FROM films"));
        }
    }

    /** A server address on the URL tab, "Oui" to the ID question: the ID tab opens with it, and the login given there loads. */
    @Test
    @Config(qualifiers = "w960dp-h540dp-land")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void anIdAddressOnTheUrlTabGoesToTheIdTab() throws Exception {
        try (LocalHost host = new LocalHost().xtream()) {
            // The session gives the context, the user id and the database the assertions read.
            TestSession session = new TestSession("M3U", null);
            M3ULoadingActivity add = Robolectric.buildActivity(M3ULoadingActivity.class, new Intent(session.context, M3ULoadingActivity.class)
                    .putExtra("user_id_for_playlist", session.userId)).setup().get();
            // Item 2 of the pager is the URL tab.
            add.viewPager.setCurrentItem(2, false);
            LocalHost.await(() -> add.directUrlFragment.editTextDirectUrl != null);
            // A bare server address rather than a playlist file; Load asks whether it is an ID
            // server, and the positive button answers "Oui".
            add.directUrlFragment.editTextDirectUrl.setText(host.url("/"));
            add.findViewById(R.id.btnLoad).performClick();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // The wait ends when the ID tab has received the address; the pager must then be on
            // item 1 with the same URL in the field.
            LocalHost.await(() -> add.idFragment.urlEditText != null && add.idFragment.urlEditText.length() > 0);
            assertEquals(1, add.viewPager.getCurrentItem());
            assertEquals(host.url("/"), add.idFragment.urlEditText.getText().toString());
            View window = add.getWindow().getDecorView();
            // The whole window is drawn into an ARGB_8888 bitmap and saved as a PNG under target;
            // NATIVE graphics mode makes the drawing produce real pixels on the 960x540dp
            // landscape screen set by the qualifiers.
            Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
            window.draw(new Canvas(bitmap));
            try (OutputStream out = new FileOutputStream("target/m3u-loading-id-tab.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            add.idFragment.usernameEditText.setText("u");
            add.idFragment.passwordEditText.setText("p");
            add.findViewById(R.id.btnLoad).performClick();
            // The login then loads the xtream() portal, whose single film makes the count 1.
            LocalHost.await(() -> LocalHost.count(session.db(), "SELECT COUNT(*) FROM films") == 1);
        }
    }

    /** A film and a series outside the portal's categories each go to the catch-all group of their kind; an entry without an id is skipped, not the entries after it; BACK leaves the naming dialog up. */
    @Test
    public void uncategorisedItemsKeepTheirKindAndBackKeepsTheRenameDialog() throws Exception {
        try (LocalHost host = new LocalHost().xtream()) {
            // Each list has an entry without an id before and after its valid one; the valid film
            // and series carry an empty category_id, which matches none of the portal's
            // categories.
            host.bodies.put("/player_api.php?get_vod_streams", "[{\"name\":\"No id\"},{\"stream_id\":11,\"name\":\"Film One\",\"category_id\":\"\"},{\"name\":\"No id\"}]");
            host.bodies.put("/player_api.php?get_series", "[{\"name\":\"No id\"},{\"series_id\":21,\"name\":\"Serie One\",\"category_id\":\"\"},{\"name\":\"No id\"}]");
            host.bodies.put("/player_api.php?get_live_streams", "[{\"name\":\"No id\"},{\"stream_id\":31,\"name\":\"News One\",\"category_id\":\"3\"},{\"name\":\"No id\"}]");
            TestSession session = new TestSession("M3U", null);
            M3ULoadingActivity add = Robolectric.buildActivity(M3ULoadingActivity.class, new Intent(session.context, M3ULoadingActivity.class)
                    .putExtra("user_id_for_playlist", session.userId)).setup().get();
            add.viewPager.setCurrentItem(1, false);
            LocalHost.await(() -> add.idFragment.urlEditText != null);
            add.idFragment.urlEditText.setText(host.url(""));
            add.idFragment.usernameEditText.setText("u");
            add.idFragment.passwordEditText.setText("p");
            add.findViewById(R.id.btnLoad).performClick();
            // The naming dialog is recognised by its etRenamePlaylistName field; its presence
            // means the import has reached the naming step.
            LocalHost.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.etRenamePlaylistName) != null);
            Dialog rename = ShadowDialog.getLatestDialog();
            // BACK is sent as a down and an up event, the way a key press arrives, and after
            // idling the dialog must still be showing.
            rename.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            rename.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            TestSession.idle(100);
            assertTrue(rename.isShowing());
            // One film in a VOD group, one series in a SERIE group and one channel show that each
            // valid entry was kept between two skipped ones and that the uncategorised items kept
            // their kind.
            assertEquals(1, LocalHost.count(session.db(), "SELECT COUNT(*) FROM films f JOIN groups g ON g.id = f.groupId WHERE g.type = 'VOD'"));
            assertEquals(1, LocalHost.count(session.db(), "SELECT COUNT(*) FROM series s JOIN groups g ON g.id = s.groupId WHERE g.type = 'SERIE'"));
            assertEquals(1, LocalHost.count(session.db(), "SELECT COUNT(*) FROM chaines_tv"));
        }
    }

    @Test
    @Config(qualifiers = "w960dp-h540dp-land")
    public void activePlaylistIsReloadedFromItsUrl() throws Exception {
        try (LocalHost host = new LocalHost()) {
            // The session's active playlist is an M3U one whose URL is this server's /tv.m3u.
            TestSession session = new TestSession("M3U", host.url("/tv.m3u"));
            // twice in a row, the second time with a changed list
            for (String second : new String[]{"News Two", "Sport One"}) {
                // The first pass serves News One and News Two, the second News One and Sport One;
                // the first word of the second name is its group, e.g. "Sport".
                host.bodies.put("/tv.m3u", "#EXTM3U\n#EXTINF:-1 group-title=\"News\",News One\nhttp://127.0.0.1/live/1.ts\n"
                        + "#EXTINF:-1 group-title=\"" + second.split(" ")[0] + "\"," + second + "\nhttp://127.0.0.1/live/2.ts\n");
                // The LOAD_CONTENT_FOR_ACTIVE_PLAYLIST extra makes the screen reload the active
                // playlist and, on success, finish and start MainActivity2.
                M3ULoadingActivity activity = Robolectric.buildActivity(M3ULoadingActivity.class,
                        new Intent(session.context, M3ULoadingActivity.class).putExtra("LOAD_CONTENT_FOR_ACTIVE_PLAYLIST", true)).setup().get();
                LocalHost.await(activity::isFinishing);
                assertEquals(MainActivity2.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
                // Two channels after each pass, one of them with the second name, show that the
                // reload replaced the stored list: after the second pass it is still 2, not 4.
                assertEquals(2, LocalHost.count(session.db(), "SELECT COUNT(*) FROM chaines_tv WHERE playlistId = ?", session.playlistId));
                assertEquals(1, LocalHost.count(session.db(), "SELECT COUNT(*) FROM chaines_tv WHERE playlistId = ? AND nom = ?", session.playlistId, second));
            }
            // the server answers an error, for this M3U playlist and for an ID one: its message, OK on the remote, and the
            // screen goes back to where the reload started, the stored channels kept
            host.bodies.clear();
            InstrumentationRegistry.getInstrumentation().setInTouchMode(false); // a TV's windows, the message's too
            for (String type : new String[]{"M3U", "id"}) {
                // The "id" session points at the server root, so its player_api call also gets a
                // 404.
                TestSession reload = type.equals("M3U") ? session : new TestSession(type, host.url(""));
                M3ULoadingActivity failed = Robolectric.buildActivity(M3ULoadingActivity.class,
                        new Intent(reload.context, M3ULoadingActivity.class).putExtra("LOAD_CONTENT_FOR_ACTIVE_PLAYLIST", true)).setup().get();
                LocalHost.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
                Dialog message = ShadowDialog.getLatestDialog();
                TestSession.idle(1000); // the QR page's refresh, 500 ms after the message
                // The M3U playlist expects text_url_non_accessible formatted with the 404 status;
                // the ID playlist expects the ID server connection error.
                assertEquals(type.equals("M3U") ? failed.getString(R.string.text_url_non_accessible, 404) : failed.getString(R.string.text_erreur_de_connexion_au_serveur_id),
                        ((TextView) message.findViewById(R.id.tvErrorMessage)).getText().toString());
                // DPAD_CENTER, down and up, presses the focused OK button as a remote does; with
                // touch mode off the button can hold that focus.
                message.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
                message.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER));
                TestSession.idle(100);
                // Just after OK the dialog is gone but the screen has not finished yet; it ends
                // only when its window gets the focus back.
                assertFalse(message.isShowing() || failed.isFinishing());
                // the platform gives the focus back to the screen's window once the dialog is gone
                ((ShadowViewRootImpl) Shadow.extract(View.class.getMethod("getViewRootImpl").invoke(failed.getWindow().getDecorView()))).callWindowFocusChanged(true);
                LocalHost.await(failed::isFinishing);
                // No activity is started: the screen finishes back to where the reload began.
                assertNull(shadowOf(failed).getNextStartedActivity());
                // The M3U playlist keeps the 2 channels from the loop above; the new ID playlist
                // had none stored, so 0.
                assertEquals(type.equals("M3U") ? 2 : 0, LocalHost.count(reload.db(), "SELECT COUNT(*) FROM chaines_tv WHERE playlistId = ?", reload.playlistId));
            }
        }
    }
}
