/*
 * Adds playlists through AppIntroActivity, opened as the playlist manager opens it, against a
 * LocalHost server, and checks the result intent, the rows in AppDatabase, the saved preferences,
 * the log and the dialogs. setUp makes a TestSession whose user receives each new playlist, plus a
 * fresh server on a free port, and tearDown stops that server. Both clear PrefsProvider.instance,
 * so preferences written by one test are not seen by the next. Imports run off the main thread, so
 * each test waits with LocalHost.await until the screen finishes.
 */
package com.albevo.wave_iptv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.albevo.wave_iptv.onboarding.AppIntroActivity;
import com.haxapps.waveiptv.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/** A playlist added through the onboarding screen, Xtream login or M3U URL. */
@RunWith(RobolectricTestRunner.class)
public class OnboardingImportTest {
    /**
     * Length of the film and series lists; the films, series and content_hashes counts are checked
     * against it.
     */
    private static final int ITEMS = 300;
    private TestSession session;
    private AppDatabase database;
    private long userId;
    private LocalHost host;

    @Before
    public void setUp() throws Exception {
        session = new TestSession("m3u", "http://localhost/first.m3u");
        app.util.PrefsProvider.instance = null; // a new process: no preferences of an earlier test's application
        database = session.db();
        userId = session.userId;
        host = new LocalHost();
    }

    @After
    public void tearDown() {
        host.close();
        app.util.PrefsProvider.instance = null; // the process ends: the Xtream login's preferences are not a later test's
    }

    /** The screen as the playlist manager opens it (btnAddPlaylistTop). */
    private AppIntroActivity addPlaylistScreen() {
        // The three extras open the screen as an extra playlist for userId's profile, with the
        // welcome slide skipped.
        Intent intent = new Intent(session.context, AppIntroActivity.class)
                .putExtra("user_id", userId).putExtra("is_additional_playlist", true).putExtra("skip_welcome_slide", true);
        return Robolectric.buildActivity(AppIntroActivity.class, intent).setup().get();
    }

    @Test
    public void xtreamLoginStoresThePlaylistItsContentAndCredentials() throws Exception {
        host.xtream();
        // films and series with dates, read by the import's parallel tasks at the same time (every item stored)
        StringBuilder films = new StringBuilder(), series = new StringBuilder();
        // Builds two JSON arrays: item 0 opens with "[", every later item is preceded by a comma,
        // and the closing bracket is added when the body is stored. Ids run from 100 to 399 and
        // dates from 1700000000 upward.
        for (int i = 0; i < ITEMS; i++) {
            films.append(i == 0 ? "[" : ",").append("{\"stream_id\":").append(100 + i).append(",\"name\":\"Film ").append(i)
                    .append("\",\"category_id\":\"1\",\"container_extension\":\"mp4\",\"added\":\"").append(1700000000 + i).append("\"}");
            series.append(i == 0 ? "[" : ",").append("{\"series_id\":").append(100 + i).append(",\"name\":\"Serie ").append(i)
                    .append("\",\"category_id\":\"2\",\"last_modified\":\"").append(1700000000 + i).append("\"}");
        }
        host.bodies.put("/player_api.php?get_vod_streams", films + "]");
        host.bodies.put("/player_api.php?get_series", series + "]");
        AppIntroActivity activity = addPlaylistScreen();
        activity.startXtreamImport(host.url(""), "u", "p", null, true, null);
        activity.findViewById(R.id.btnStopLoading).performClick(); // "Arrêter" asks first; "Annuler" lets the loading go on
        // The dialog's texts, as AppStartTest.texts collects them, must begin with the
        // stop-loading message; btnCancel then closes it and the import carries on.
        assertTrue(AppStartTest.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).startsWith("\n  " + activity.getString(R.string.dialog_stop_loading_message) + "\n"));
        ShadowDialog.getLatestDialog().findViewById(R.id.btnCancel).performClick();
        LocalHost.await(activity::isFinishing);

        // RESULT_OK and the new_playlist_id extra are what the calling screen gets back.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        long playlistId = shadowOf(activity).getResultIntent().getLongExtra("new_playlist_id", -1);
        assertEquals(1, LocalHost.count(database, "SELECT COUNT(*) FROM playlists WHERE playlistId = ? AND type = 'id' AND userOwnerId = ?", playlistId, userId));
        assertEquals(ITEMS, LocalHost.count(database, "SELECT COUNT(*) FROM films WHERE playlistId = ?", playlistId));
        assertEquals(ITEMS, LocalHost.count(database, "SELECT COUNT(*) FROM series WHERE playlistId = ?", playlistId));
        assertEquals(1, LocalHost.count(database, "SELECT COUNT(*) FROM chaines_tv WHERE playlistId = ?", playlistId));
        // 300 films, 300 series and the single channel give 601 content_hashes rows, one per
        // stored item.
        assertEquals(2 * ITEMS + 1, LocalHost.count(database, "SELECT COUNT(*) FROM content_hashes"));
        // The Xtream login's username is kept in IdPrefs.
        assertEquals("u", session.context.getSharedPreferences("IdPrefs", Context.MODE_PRIVATE).getString("username", null));
    }

    @Test
    public void m3uUrlStoresItsChannelsAndItsGuide() throws Exception {
        // Two channels in two groups; only News One has the tvg-id news.fr that the guide's
        // channel uses.
        host.bodies.put("/lists/home.m3u", "#EXTM3U\n#EXTINF:-1 tvg-id=\"news.fr\" group-title=\"News\",News One\nhttp://127.0.0.1/live/1.ts\n"
                + "#EXTINF:-1 group-title=\"Sport\",Sport One\nhttp://127.0.0.1/live/2.ts\n");
        // XMLTV times written as yyyyMMddHHmmss with a +0000 offset in UTC; the programme runs
        // from 30 minutes before now to 30 minutes after, so it is on air when the import stores
        // it.
        java.time.format.DateTimeFormatter xmltv = java.time.format.DateTimeFormatter.ofPattern("yyyyMMddHHmmss +0000").withZone(java.time.ZoneOffset.UTC);
        java.time.Instant now = java.time.Instant.now();
        host.bodies.put("/guide.xml", "<tv><channel id=\"news.fr\"><display-name>News One</display-name></channel><programme channel=\"news.fr\" start=\""
                + xmltv.format(now.minusSeconds(1800)) + "\" stop=\"" + xmltv.format(now.plusSeconds(1800)) + "\"><title>Journal</title></programme></tv>");
        AppIntroActivity activity = addPlaylistScreen();
        activity.processUrlConnection(host.url("/lists/home.m3u"), host.url("/guide.xml"));
        LocalHost.await(activity::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        long playlistId = shadowOf(activity).getResultIntent().getLongExtra("new_playlist_id", -1);
        // The playlist is named after the file, "home.m3u" without its extension.
        assertEquals("home", shadowOf(activity).getResultIntent().getStringExtra("new_playlist_name"));
        assertEquals(1, LocalHost.count(database, "SELECT COUNT(*) FROM playlists WHERE playlistId = ? AND type = 'M3U'", playlistId));
        assertEquals(2, LocalHost.count(database, "SELECT COUNT(*) FROM chaines_tv WHERE playlistId = ?", playlistId));
        // At least 2 groups, one for News and one for Sport; other groups may be added too.
        assertTrue(LocalHost.count(database, "SELECT COUNT(*) FROM groups WHERE playlistId = ?", playlistId) >= 2);
        // the success event carries the time since the screen opened, not the clock's time
        assertTrue(ShadowLog.getLogsForTag("OnboardingAnalytics").stream().anyMatch(l -> l.msg.matches("Connection SUCCESS with M3U in [0-9]{1,4}s")));
        // the guide given with the link is stored once the import has returned
        LocalHost.await(() -> LocalHost.count(database, "SELECT COUNT(*) FROM epg WHERE title = 'Journal'") == 1);
    }

    /** The server's last channel lacks its name, so it is skipped; the channel before it is still stored. A film and a series outside the server's categories each go to the catch-all group of their kind. */
    @Test
    public void xtreamChannelBeforeASkippedLastOneIsStored() throws Exception {
        host.xtream();
        // The second channel has an id and a category but no name.
        host.bodies.put("/player_api.php?get_live_streams", "[{\"stream_id\":31,\"name\":\"News One\",\"category_id\":\"3\"},{\"stream_id\":32,\"category_id\":\"3\"}]");
        host.bodies.put("/player_api.php?get_vod_streams", "[{\"stream_id\":11,\"name\":\"Film One\",\"category_id\":\"\"}]");
        host.bodies.put("/player_api.php?get_series", "[{\"series_id\":21,\"name\":\"Serie One\",\"category_id\":\"\"}]");
        AppIntroActivity activity = addPlaylistScreen();
        activity.startXtreamImport(host.url(""), "u", "p", null, true, null);
        LocalHost.await(activity::isFinishing);

        long playlistId = shadowOf(activity).getResultIntent().getLongExtra("new_playlist_id", -1);
        assertEquals(1, LocalHost.count(database, "SELECT COUNT(*) FROM chaines_tv WHERE playlistId = ? AND nom = 'News One'", playlistId));
        // One film in a VOD group and one series in a SERIE group, although neither has a category
        // from the server.
        assertEquals(1, LocalHost.count(database, "SELECT COUNT(*) FROM films f JOIN groups g ON g.id = f.groupId WHERE g.type = 'VOD'"));
        assertEquals(1, LocalHost.count(database, "SELECT COUNT(*) FROM series s JOIN groups g ON g.id = s.groupId WHERE g.type = 'SERIE'"));
    }
}
