/*
 * Robolectric tests that drive the live player, the guide fragment, its options popup and its side
 * menu against a database seeded with one Xtream channel that has archive and three programmes
 * placed relative to `now`. Each test calls storePlaylist first, because it creates `session`,
 * which every other helper reads. openGuide waits until the channel and its programmes are loaded,
 * while openGuideOnScreen shifts the default time zone so the programmes fall on the guide's one
 * day. restoreZone undoes that shift after every test. Cells are then found in the laid-out grid
 * and long-pressed to reach their options.
 */
package com.albevo.wave_iptv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.media3.common.PlaybackException;
import androidx.media3.datasource.DataSpec;
import androidx.media3.datasource.HttpDataSource;
import androidx.sqlite.db.SupportSQLiteDatabase;

import app.epg.PlayerEventListener;
import app.epg.ProgramGuideSchedule;
import app.epg.ReminderClickListener;
import app.session.SubscriptionManager;

import com.albevo.wave_iptv.ui.activities.PremiumTrialPresentationActivity;
import com.haxapps.waveiptv.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The EPG's actions on an Xtream channel with archive (tv_archive) and a
 * programme that ended, one airing now and one to come: replay in the live player and the preview's
 * timeshift fallback, catch-up from a programme's details, favourites and the favourites mode, a
 * reminder (from a cell's options in the guide on screen), the side menu's series and films entries.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land") // the guide's cells on a TV screen
public class EpgActionsTest {
    private static final String LIVE_URL = "http://127.0.0.1/live/u/p/1.ts";
    /**
     * Rounded down to a whole minute, so every programme boundary and the minute-precision
     * timeshift start agree exactly: a clock at 12:34:56.789 gives 12:34:00.000.
     */
    private final long now = System.currentTimeMillis() / 60000L * 60000L;
    /**
     * Captured when JUnit builds the instance for a test, which is before openGuideOnScreen can
     * change the default.
     */
    private final TimeZone zone = TimeZone.getDefault();
    private TestSession session;

    @After
    public void restoreZone() {
        // Puts back the zone that openGuideOnScreen replaced, so later tests see the JVM's real
        // default.
        TimeZone.setDefault(zone);
    }

    /**
     * Seeds LIVE group 5, channel 1 (tvgId info.fr, tv_archive 1, stream LIVE_URL) and its three
     * programmes in one background call, after creating a fresh session.
     */
    private void storePlaylist() throws Exception {
        session = new TestSession("xtream", "http://127.0.0.1");
        // XMLTV-style stamps with a numeric offset, the form the epg table's start and stop
        // columns are given here.
        SimpleDateFormat xmltv = new SimpleDateFormat("yyyyMMddHHmmss Z", Locale.US);
        TestSession.onBackground(() -> {
            SupportSQLiteDatabase db = session.db().getOpenHelper().getWritableDatabase();
            db.execSQL("INSERT INTO groups (id, playlistId, originalName, type, displayOrder, isVisible, userId) VALUES (5, ?, 'Infos', 'LIVE', 0, 1, ?)",
                    new Object[]{session.playlistId, session.userId});
            db.execSQL("INSERT INTO chaines_tv (id, userId, playlistId, nom, urlStream, tvgId, groupId, tv_archive) VALUES (1, ?, ?, 'Info 24', ?, 'info.fr', 5, 1)",
                    new Object[]{session.userId, session.playlistId, LIVE_URL});
            // Minute offsets from `now`: "Avant" runs from -10 to -5 (ended), "En direct" from -4
            // to 56 (airing, 60 minutes, hence duration=60 and timeshiftStart(-4)), and "Le film"
            // from 56 to 61 (to come).
            long[][] times = {{-10, -5}, {-4, 56}, {56, 61}};
            String[] titles = {"Avant", "En direct", "Le film"};
            for (int i = 0; i < 3; i++) {
                db.execSQL("INSERT INTO epg (playlistId, channel, title, `desc`, start, stop) VALUES (?, 'info.fr', ?, '', ?, ?)",
                        new Object[]{session.playlistId, titles[i], xmltv.format(new Date(now + times[i][0] * 60000L)),
                                xmltv.format(new Date(now + times[i][1] * 60000L))});
            }
            return null;
        });
    }

    private EpgFragment openGuide() throws Exception {
        Intent intent = new Intent(session.context, MainActivity2.class).putExtra("navigateTo", "epg");
        MainActivity2 activity = Robolectric.buildActivity(MainActivity2.class, intent).create().start().postCreate(null).resume().get();
        EpgFragment fragment = (EpgFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // Programmes are keyed by the channel id as a string, so "1" is channel 1. Both the
        // channel list and its programmes must be present before actions on them are tried.
        LocalHost.await(() -> !fragment.currentChannels.isEmpty() && fragment.currentPrograms.get("1") != null);
        return fragment;
    }

    /**
     * Linear search through channel 1's programmes for the first display title that matches. A
     * missing title fails the test with that title as the message.
     */
    private static ProgramGuideSchedule programme(EpgFragment fragment, String title) {
        for (ProgramGuideSchedule schedule : fragment.currentPrograms.get("1")) {
            if (title.equals(schedule.getDisplayTitle())) return schedule;
        }
        throw new AssertionError(title);
    }

    private String timeshiftStart() {
        return timeshiftStart(-4);
    }

    /**
     * Formats now plus `minutes` in UTC as yyyy-MM-dd:HH-mm, the start form the expected timeshift
     * URLs carry. For example, -4 gives the start of "En direct".
     */
    private String timeshiftStart(int minutes) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd:HH-mm", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(now + minutes * 60000L));
    }

    /** The guide on the screen, as the app opens it, on a TV whose clock reads noon: the programmes (now-10 min to now+61 min) are of the one day it shows. */
    private EpgFragment openGuideOnScreen() {
        // Picks an offset so the local clock reads 12:00. The floorMod gives the milliseconds to
        // the next UTC midnight, and subtracting 12 h gives the offset. At 09:00 UTC that is 15 h
        // minus 12 h, so +3 h and a local 12:00. The result stays within -12 h to +12 h, and the
        // programmes then run from 11:50 to 13:01 on one local day.
        TimeZone.setDefault(TimeZone.getTimeZone(java.time.ZoneOffset.ofTotalSeconds((int) (Math.floorMod(-now, 86400000L) / 1000 - 43200))));
        Intent intent = new Intent(session.context, MainActivity2.class).putExtra("navigateTo", "epg");
        // setup() also makes the activity visible, so the grid is laid out and its cells can be
        // found. Callers wait for the cell through optionsOfCell, because this method does not
        // wait.
        MainActivity2 activity = Robolectric.buildActivity(MainActivity2.class, intent).setup().get();
        return (EpgFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /** The options of a programme's cell, as a long press on it shows them. */
    private static View optionsOfCell(EpgFragment fragment, String title) throws Exception {
        // One-element array, because the await lambda cannot assign a local variable.
        View[] cell = new View[1];
        LocalHost.await(() -> (cell[0] = cell(fragment.getGridView(), title)) != null);
        cell[0].performLongClick();
        // The long press should open the fragment's options popup. Its content view holds the
        // option rows looked up by id.
        LocalHost.await(() -> fragment.optionsPopup != null && fragment.optionsPopup.isShowing());
        return fragment.optionsPopup.getContentView();
    }

    /**
     * Depth-first search for the first shown programme item view whose R.id.channel_name text
     * equals the title. It returns null when none is found, so the await above keeps polling.
     */
    private static View cell(View view, String title) {
        if (view instanceof ProgramGuideItemView && view.isShown()
                && title.contentEquals(((TextView) view.findViewById(R.id.channel_name)).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = cell(((ViewGroup) view).getChildAt(i), title);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void replayPlaysTheProgrammeAiringNowThroughTimeshiftWithThePathFormAsFallback() throws Exception {
        storePlaylist();
        Intent intent = new Intent(session.context, VideoPlayerActivity_TV.class)
                .putExtra("videoUrl", LIVE_URL).putExtra("filmName", "Info 24").putExtra("channelId", 1)
                .putExtra("channelGroupId", 5L).putExtra("actualChannelId", 1);
        VideoPlayerActivity_TV player = Robolectric.buildActivity(VideoPlayerActivity_TV.class, intent).setup().get();
        TestSession.idle(1000);
        player.findViewById(R.id.btnReplay).performClick();
        // Start is now minus 4 minutes in UTC and duration is 60, the span of "En direct", so
        // replay restarts the programme airing now from its beginning.
        String timeshift = "http://127.0.0.1/timeshift.php?username=u&password=p&stream=1&start=" + timeshiftStart() + "&duration=60";
        LocalHost.await(() -> timeshift.equals(String.valueOf(player.player.getCurrentMediaItem().localConfiguration.uri)));

        // the guide's preview on the same URL: the portal answers 404, the path form is tried once
        EpgFragment fragment = openGuide();
        fragment.startPreview(timeshift);
        // A 404 answer built by hand and passed to the fragment's player listener as a
        // bad-HTTP-status playback error, so no network is needed.
        HttpDataSource.InvalidResponseCodeException notFound = new HttpDataSource.InvalidResponseCodeException(
                404, "Not Found", null, Map.of(), new DataSpec(android.net.Uri.parse(timeshift)), new byte[0]);
        new PlayerEventListener(fragment, null).onPlayerError(
                new PlaybackException("404", notFound, PlaybackException.ERROR_CODE_IO_BAD_HTTP_STATUS));
        // The path form carries the same start with its colon percent-encoded as %3A, then the
        // duration, and asks for m3u8 output.
        String fallback = "http://127.0.0.1/timeshift/u/p/1/" + timeshiftStart().replace(":", "%3A") + "/60?output=m3u8";
        assertEquals(fallback, fragment.currentUrl);
        // Releases the preview's player that startPreview created.
        fragment.releasePlayer();
    }

    @Test
    public void pastProgrammesWatchFromItsDetailsOpensThePlayerOnItsTimeshiftUrl() throws Exception {
        storePlaylist();
        EpgFragment fragment = openGuideOnScreen();
        // "Avant" has ended, so its details dialog is expected to offer watching it as catch-up.
        optionsOfCell(fragment, "Avant").findViewById(R.id.llDetailsOption).performClick();
        Button[] watch = new Button[1];
        // Polls until the latest dialog exists and its watch button is both found and shown.
        LocalHost.await(() -> ShadowDialog.getLatestDialog() != null
                && (watch[0] = ShadowDialog.getLatestDialog().findViewById(R.id.btnWatchProgram)) != null && watch[0].isShown());
        watch[0].performClick();
        Intent[] started = new Intent[1];
        LocalHost.await(() -> (started[0] = shadowOf(fragment.requireActivity()).getNextStartedActivity()) != null);
        assertEquals(VideoPlayerActivity_TV.class.getName(), started[0].getComponent().getClassName());
        // from the programme's start (the guide lets it last until the next one starts)
        assertTrue(started[0].getStringExtra("videoUrl").startsWith(
                "http://127.0.0.1/timeshift.php?username=u&password=p&stream=1&start=" + timeshiftStart(-10) + "&duration="));
        assertTrue(started[0].getBooleanExtra("isCatchUp", false));
    }

    @Test
    public void favouriteChannelIsStoredShownInFavouritesModeAndRemoved() throws Exception {
        storePlaylist();
        // Clears the singleton so a fresh subscription manager is created for this test.
        SubscriptionManager.instance = null;
        EpgFragment fragment = openGuideOnScreen();
        String count = "SELECT COUNT(*) FROM chaine_favorites WHERE userId = ? AND playlistId = ? AND chaineId = 1";
        optionsOfCell(fragment, "En direct").findViewById(R.id.llFavoriteOption).performClick();
        // The first toggle on channel 1 stores one favourite row for this user and playlist.
        LocalHost.await(() -> LocalHost.count(session.db(), count, session.userId, session.playlistId) == 1);

        // favourites are premium: a user's free trial, taken through its presentation screen
        PremiumTrialPresentationActivity trial = Robolectric.buildActivity(PremiumTrialPresentationActivity.class).setup().get();
        // The cancel button asks for confirmation in a dialog, and "stay" dismisses it so the
        // trial can continue.
        trial.cancelButton.performClick(); // leaving it asks first
        assertTrue(AppStartTest.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).startsWith("\n  " + trial.getString(R.string.dialog_trial_exit_message) + "\n"));
        ShadowDialog.getLatestDialog().findViewById(R.id.btnStay).performClick();
        // Three pages are advanced, and the main looper is idled after each click so every page
        // change runs before the next one.
        for (int page = 0; page < 3; page++) {
            trial.nextButton.performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        fragment.requireView().findViewById(R.id.menuFavorisClickableEpg).performClick();
        // FAVORITES_GROUP_ID marks the favourites mode, which lists just the one favourite
        // channel.
        LocalHost.await(() -> fragment.currentGroupId == EpgFragment.FAVORITES_GROUP_ID && fragment.currentChannels.size() == 1);
        assertEquals("Info 24", fragment.currentChannels.get(0).getName().toString());

        // The same option toggles the favourite off again, and the row count drops to 0.
        optionsOfCell(fragment, "En direct").findViewById(R.id.llFavoriteOption).performClick();
        LocalHost.await(() -> LocalHost.count(session.db(), count, session.userId, session.playlistId) == 0);
    }

    @Test
    public void reminderIsStoredForAProgrammeToComeOnly() throws Exception {
        storePlaylist();
        EpgFragment fragment = openGuideOnScreen();
        String count = "SELECT COUNT(*) FROM reminders WHERE userId = ? AND contentType = 'LIVE' AND title = ?";
        optionsOfCell(fragment, "Le film").findViewById(R.id.llReminderOption).performClick();
        // Waits for both the stored reminder for "Le film" and a single toast.
        LocalHost.await(() -> LocalHost.count(session.db(), count, session.userId, "Le film") == 1 && ShadowToast.shownToastCount() == 1);

        // a programme airing now offers no reminder, and its listener refuses one
        assertEquals(View.GONE, optionsOfCell(fragment, "En direct").findViewById(R.id.llReminderOption).getVisibility());
        // Calls the listener directly, because its option row is hidden for a programme airing
        // now.
        new ReminderClickListener(fragment, session.userId, programme(fragment, "En direct")).onClick(fragment.requireView());
        TestSession.idle(300);
        assertEquals(session.context.getString(R.string.error_reminder_past_program), ShadowToast.getTextOfLatestToast());
        assertEquals(0, LocalHost.count(session.db(), count, session.userId, "En direct"));
    }

    @Test
    public void seriesEntryOfTheSideMenuCachesTheCategoriesAndOpensTheSeries() throws Exception {
        storePlaylist();
        // Adds a SERIE group 7 with one series, so the series entry has a category to cache.
        TestSession.onBackground(() -> {
            SupportSQLiteDatabase db = session.db().getOpenHelper().getWritableDatabase();
            db.execSQL("INSERT INTO groups (id, playlistId, originalName, type, displayOrder, isVisible, userId) VALUES (7, ?, 'Séries FR', 'SERIE', 0, 1, ?)",
                    new Object[]{session.playlistId, session.userId});
            db.execSQL("INSERT INTO series (id, userId, playlistId, nom, groupId) VALUES (21, ?, ?, 'Serie One', 7)",
                    new Object[]{session.userId, session.playlistId});
            return null;
        });
        EpgFragment fragment = openGuide();
        AtomicInteger updates = new AtomicInteger();
        // Counts the categories-updated local broadcasts. The series entry is expected to send
        // exactly one.
        LocalBroadcastManager.getInstance(session.context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                updates.incrementAndGet();
            }
        }, new IntentFilter("beta.smart.categories_updated"));

        fragment.requireView().findViewById(R.id.menuSeriesClickable).performClick();
        Intent[] started = new Intent[1];
        LocalHost.await(() -> (started[0] = shadowOf(fragment.requireActivity()).getNextStartedActivity()) != null);
        assertEquals(FilmsActivity.class.getName(), started[0].getComponent().getClassName());
        assertEquals("series", started[0].getStringExtra("initialContentType"));
        assertEquals(1, updates.get());

        // its films entry opens the films
        fragment.requireView().findViewById(R.id.menuFilmsClickable).performClick();
        LocalHost.await(() -> (started[0] = shadowOf(fragment.requireActivity()).getNextStartedActivity()) != null);
        assertEquals(FilmsActivity.class.getName(), started[0].getComponent().getClassName());
    }
}
