/*
 * Robolectric tests of the live guide: each builds its own TestSession, seeds groups, channels and
 * XMLTV programmes with raw SQL on a background call, then opens MainActivity2 with navigateTo=epg
 * and reads EpgFragment's fields. Loading runs off the main thread, so every check polls with
 * LocalHost.await or idle loops. Some tests lay the guide out at a fixed screen size, draw the
 * window into a PNG under target/ and compare on-screen x positions. Others drive the guide with
 * remote keys, or with broadcasts and coroutines started from Java. shownText finds a laid-out
 * text view by its text, and windowX gives a view's x in its window.
 */
package com.albevo.wave_iptv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ViewAnimator;

import androidx.sqlite.db.SupportSQLiteDatabase;

import app.epg.DefaultInstanceHolder;
import app.epg.ProgramGuideSchedule;
import app.epg.SimpleChannel;

import com.albevo.wave_iptv.entity.GroupEntity;
import com.albevo.wave_iptv.entity.GroupVisibilityEntity;
import com.haxapps.waveiptv.R;

import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Job: the live TV guide (MainActivity2 "navigateTo=epg" hosting EpgFragment): the active playlist's
 * visible LIVE groups in the group list, the selected group's channels with their programmes of today.
 * On a 1280x720 screen: laid out and drawn, with the channel's logo, its programme cells play the preview.
 */
@RunWith(RobolectricTestRunner.class)
public class EpgFragmentTest {

    @Test
    public void guideShowsTheGroupsChannelsWithTheirProgrammesOfToday() throws Exception {
        TestSession session = new TestSession("M3U", "http://127.0.0.1/list.m3u");
        // Midnight of today in the default zone. The programmes below are placed in minutes from
        // it.
        Calendar midnight = Calendar.getInstance();
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        long day = midnight.getTimeInMillis();
        SimpleDateFormat xmltv = new SimpleDateFormat("yyyyMMddHHmmss Z", Locale.US);
        TestSession.onBackground(() -> {
            SupportSQLiteDatabase db = session.db().getOpenHelper().getWritableDatabase();
            db.execSQL("INSERT INTO groups (id, playlistId, originalName, type, displayOrder, isVisible, userId) VALUES (27, ?, 'Infos', 'LIVE', 0, 1, ?)",
                    new Object[]{session.playlistId, session.userId});
            db.execSQL("INSERT INTO chaines_tv (id, userId, playlistId, nom, urlStream, tvgId, groupId) VALUES (27, ?, ?, 'Info 24', 'http://127.0.0.1/live/27.ts', 'info.fr', 27)",
                    new Object[]{session.userId, session.playlistId});
            // Minutes from midnight: "Le journal" runs 01:00-02:00, "La météo" 02:00-03:00, "Hier
            // soir" 22:00-23:00 the day before, and "La nuit" from 23:30 the day before to 00:30.
            // The expected list keeps the programme that straddles midnight, drops the one wholly
            // yesterday and orders the rest by start time.
            String[][] programmes = {{"Le journal", "60", "120"}, {"La météo", "120", "180"}, {"Hier soir", "-120", "-60"}, {"La nuit", "-30", "30"}};
            for (String[] p : programmes) {
                db.execSQL("INSERT INTO epg (playlistId, channel, title, `desc`, start, stop) VALUES (?, 'info.fr', ?, 'À la une', ?, ?)",
                        new Object[]{session.playlistId, p[0], xmltv.format(new Date(day + Long.parseLong(p[1]) * 60000L)),
                                xmltv.format(new Date(day + Long.parseLong(p[2]) * 60000L))});
            }
            return null;
        });

        Intent intent = new Intent(session.context, MainActivity2.class).putExtra("navigateTo", "epg");
        // not made visible: without a window's layout passes, the guide's loading transition would
        // wait for one by posting itself again and again (a device lays the window out between posts)
        MainActivity2 activity = Robolectric.buildActivity(MainActivity2.class, intent).create().start().postCreate(null).resume().get();
        EpgFragment fragment = (EpgFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // Polls in 100 ms steps, up to 500 times, until channel 27's programmes appear.
        for (int i = 0; i < 500 && fragment.currentPrograms.get("27") == null; i++) TestSession.idle(100); // up to 20 s: loaded on the guide's threads

        // The only visible LIVE group, 27, is the one selected on opening.
        assertEquals(27L, fragment.currentGroupId);
        assertEquals(1, fragment.currentChannels.size());
        SimpleChannel channel = fragment.currentChannels.get(0);
        assertEquals("Info 24", channel.getName().toString());
        List<String> titles = new ArrayList<>();
        for (ProgramGuideSchedule schedule : fragment.currentPrograms.get("27")) titles.add(schedule.getDisplayTitle());
        assertEquals(List.of("La nuit", "Le journal", "La météo"), titles);
        assertEquals(DefaultInstanceHolder.INSTANCE, fragment.getCurrentState());
    }

    /** A live group that the profile hid on the visibility page (stored by its user id) is not among the guide's groups. */
    @Test
    public void groupHiddenByTheProfileIsNotAmongTheGuidesGroups() throws Exception {
        TestSession session = new TestSession("M3U", "http://127.0.0.1/list.m3u");
        TestSession.onBackground(() -> {
            SupportSQLiteDatabase db = session.db().getOpenHelper().getWritableDatabase();
            String[] names = {"Infos", "Sport Direct"};
            // Ids 5 and 6 serve as the group id, its display order and its one channel's id, and
            // id-5 picks the name.
            for (int id = 5; id <= 6; id++) {
                db.execSQL("INSERT INTO groups (id, playlistId, originalName, type, displayOrder, isVisible, userId) VALUES (?, ?, ?, 'LIVE', ?, 1, ?)",
                        new Object[]{id, session.playlistId, names[id - 5], id, session.userId});
                db.execSQL("INSERT INTO chaines_tv (id, userId, playlistId, nom, urlStream, groupId) VALUES (?, ?, ?, ?, 'http://127.0.0.1/live/1.ts', ?)",
                        new Object[]{id, session.userId, session.playlistId, names[id - 5], id});
            }
            session.db().getGroupVisibilityDao().saveVisibility(new GroupVisibilityEntity(session.userId, 6, false)); // as the visibility page saves it
            return null;
        });

        Intent intent = new Intent(session.context, MainActivity2.class).putExtra("navigateTo", "epg");
        MainActivity2 activity = Robolectric.buildActivity(MainActivity2.class, intent).create().start().postCreate(null).resume().get();
        EpgFragment fragment = (EpgFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // Waits for the first channel load. The group list is then read from the adapter after the
        // extra idle.
        for (int i = 0; i < 500 && fragment.currentChannels.isEmpty(); i++) TestSession.idle(100);
        TestSession.idle(500); // the group list's reload after the first load

        List<String> groups = new ArrayList<>();
        // Only "Infos" is expected, because group 6 is hidden for this user even though its row
        // has isVisible 1.
        for (GroupEntity group : fragment.channelGroupAdapter.getGroups()) groups.add(group.originalName);
        assertEquals(List.of("Infos"), groups);
    }

    @Test
    @Config(qualifiers = "w1280dp-h720dp-land")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void guideIsLaidOutOnScreenAndItsProgrammeCellPlaysThePreview() throws Exception {
        TestSession session = new TestSession("xtream", "http://127.0.0.1");
        // The one programme runs from 30 minutes before now to 30 minutes after (1800000 ms each
        // way), so it is airing when the guide opens.
        long now = System.currentTimeMillis();
        SimpleDateFormat xmltv = new SimpleDateFormat("yyyyMMddHHmmss Z", Locale.US);
        TestSession.onBackground(() -> {
            SupportSQLiteDatabase db = session.db().getOpenHelper().getWritableDatabase();
            db.execSQL("INSERT INTO groups (id, playlistId, originalName, type, displayOrder, isVisible, userId) VALUES (5, ?, 'Actualites', 'LIVE', 0, 1, ?)",
                    new Object[]{session.playlistId, session.userId});
            db.execSQL("INSERT INTO chaines_tv (id, userId, playlistId, nom, urlStream, logoUrl, tvgId, groupId, tv_archive) VALUES (1, ?, ?, 'France Info HD', 'http://127.0.0.1/live/u/p/1.ts', 'http://127.0.0.1/logos/frinfo.png', 'frinfo.fr', 5, 1)",
                    new Object[]{session.userId, session.playlistId});
            db.execSQL("INSERT INTO epg (playlistId, channel, title, `desc`, start, stop) VALUES (?, 'frinfo.fr', 'Le journal', '', ?, ?)",
                    new Object[]{session.playlistId, xmltv.format(new Date(now - 1800000L)), xmltv.format(new Date(now + 1800000L))});
            return null;
        });

        Intent intent = new Intent(session.context, MainActivity2.class).putExtra("navigateTo", "epg");
        // Only created, so its layout inflater can be used before the fragment starts loading.
        ActivityController<MainActivity2> controller = Robolectric.buildActivity(MainActivity2.class, intent).create();
        // the guide's layout on the screen, its programmes shown as setLoadState shows them: the loading
        // transition waits (re-posting itself) until the view switcher has a height
        View layout = controller.get().getLayoutInflater().inflate(R.layout.programguide_fragment, null);
        ((ViewAnimator) layout.findViewById(R.id.programguide_content_animator)).setDisplayedChild(3);
        // Exact 1280x720 specs give the detached layout a real size without a window.
        layout.measure(View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY));
        layout.layout(0, 0, 1280, 720);
        // The view switcher gets a height once laid out, which is what the loading transition
        // waits for.
        assertTrue(layout.findViewById(R.id.view_mode_switcher).getHeight() > 0);

        // made visible, as the onboarding's routing opens it
        MainActivity2 activity = controller.start().postCreate(null).resume().visible().get();
        EpgFragment fragment = (EpgFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        TextView[] cell = new TextView[1];
        LocalHost.await(() -> (cell[0] = shownText(fragment.getGridView(), "Le journal")) != null);
        assertTrue(shownText(fragment.getGridView(), "France Info HD") != null);
        // The logo URL seeded in chaines_tv reaches the loaded channel unchanged.
        assertEquals("http://127.0.0.1/logos/frinfo.png", fragment.currentChannels.get(0).getLogoUrl());
        View root = activity.getWindow().getDecorView();
        // Draws the whole window into a bitmap and saves it under target/ for inspection. Nothing
        // below reads the file.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/guide-1280x720.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        ((View) cell[0].getParent()).performClick();
        LocalHost.await(() -> "http://127.0.0.1/live/u/p/1.ts".equals(fragment.currentUrl));
        fragment.releasePlayer();
    }

    /**
     * On a 960x540 window, the time header, the programme blocks and the now-line agree: the header
     * cell of a programme's start time (a half hour) starts at the x where that programme's block starts,
     * and the now-line stands at the current time within the rows, right of the channel column.
     */
    @Test
    @Config(qualifiers = "w960dp-h540dp-land")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void timeHeaderAndNowLineLineUpWithTheProgrammeBlocks() throws Exception {
        TestSession session = new TestSession("xtream", "http://127.0.0.1");
        Calendar midnight = Calendar.getInstance();
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        midnight.set(Calendar.MILLISECOND, 0);
        // One half-hour header slot, in milliseconds.
        long slot = 1800000L;
        long start = System.currentTimeMillis();
        // the next half hour of the day (23:30 at most: the guide shows one day): "Le debat" starts there, "Le journal" runs until it
        long next = midnight.getTimeInMillis() + Math.min((start - midnight.getTimeInMillis()) / slot + 1, 47) * slot;
        SimpleDateFormat xmltv = new SimpleDateFormat("yyyyMMddHHmmss Z", Locale.US);
        TestSession.onBackground(() -> {
            SupportSQLiteDatabase db = session.db().getOpenHelper().getWritableDatabase();
            db.execSQL("INSERT INTO groups (id, playlistId, originalName, type, displayOrder, isVisible, userId) VALUES (5, ?, 'Actualites', 'LIVE', 0, 1, ?)",
                    new Object[]{session.playlistId, session.userId});
            db.execSQL("INSERT INTO chaines_tv (id, userId, playlistId, nom, urlStream, tvgId, groupId) VALUES (1, ?, ?, 'France Info HD', 'http://127.0.0.1/live/u/p/1.ts', 'frinfo.fr', 5)",
                    new Object[]{session.userId, session.playlistId});
            // Minute offsets from `next`: "Le journal" ends there and "Le debat" begins there, so
            // the block of "Le debat" starts exactly at a header label.
            String[][] programmes = {{"Le journal", "-60", "0"}, {"Le debat", "0", "60"}};
            for (String[] p : programmes) {
                db.execSQL("INSERT INTO epg (playlistId, channel, title, `desc`, start, stop) VALUES (?, 'frinfo.fr', ?, '', ?, ?)",
                        new Object[]{session.playlistId, p[0], xmltv.format(new Date(next + Long.parseLong(p[1]) * 60000L)),
                                xmltv.format(new Date(next + Long.parseLong(p[2]) * 60000L))});
            }
            return null;
        });

        Intent intent = new Intent(session.context, MainActivity2.class).putExtra("navigateTo", "epg");
        MainActivity2 activity = Robolectric.buildActivity(MainActivity2.class, intent).create().start().postCreate(null).resume().visible().get();
        EpgFragment fragment = (EpgFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // Formats `next` with the app's time pattern, the default locale and the fragment's zone,
        // so the label matches the header cell's text.
        String nextLabel = org.threeten.bp.format.DateTimeFormatter.ofPattern(app.util.IptvUtils.timeFormatPattern(activity))
                .withLocale(Locale.getDefault()).withZone(fragment.getZone()).format(org.threeten.bp.Instant.ofEpochMilli(next));
        TextView[] found = new TextView[3];
        View line = fragment.getTimeIndicator();
        // All three texts must be laid out and the now-line shown before positions are compared.
        LocalHost.await(() -> (found[0] = shownText(fragment.getGridView(), "Le debat")) != null
                && (found[1] = shownText(fragment.getTimeRow(), nextLabel)) != null
                && (found[2] = shownText(fragment.getGridView(), "France Info HD")) != null
                && line.isShown());
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/guide-960x540.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        // The title text's parent is the programme block, and the channel name's parent is the
        // channel column.
        View block = (View) found[0].getParent();
        int blockX = windowX(block);
        int headerX = windowX(found[1]);
        View channelColumn = (View) found[2].getParent();
        int columnEnd = windowX(channelColumn) + channelColumn.getWidth();
        // The now-line's position is taken at its horizontal centre.
        float lineX = windowX(line) + line.getWidth() / 2f;
        // where the rows place now: the block of "Le debat" is at `next`, 360 dp an hour (1 px a dp here)
        float pxPerMs = activity.getResources().getDimensionPixelSize(R.dimen.programguide_table_width_per_hour) / 3600000f;
        // The clock is read again here, so nowX marks the latest moment the line could show.
        float nowX = blockX - (next - System.currentTimeMillis()) * pxPerMs;
        // startX marks the test's start. The line was placed at some moment between the two, so it
        // must lie between them with 3 px slack.
        float startX = blockX - (next - start) * pxPerMs;

        assertTrue("the header's " + nextLabel + " cell starts at x=" + headerX + ", its programme's block at x=" + blockX,
                Math.abs(headerX - blockX) <= 3);
        assertTrue("the now-line at x=" + lineX + " is over the channel column (it ends at x=" + columnEnd + ")", lineX > columnEnd);
        assertTrue("the now-line at x=" + lineX + ", the rows place now at x=" + nowX,
                lineX >= startX - 3 && lineX <= nowX + 3);
    }

    /**
     * A custom group of two live channels, as the custom-group screen opened from the guide
     * leaves it (entries keyed by the channel id), lists those channels with their programmes when picked
     * in the guide's group drawer.
     */
    @Test
    @Config(qualifiers = "w960dp-h540dp-land")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void customGroupPickedInTheDrawerShowsItsChannels() throws Exception {
        TestSession session = new TestSession("xtream", "http://127.0.0.1");
        long now = System.currentTimeMillis();
        SimpleDateFormat xmltv = new SimpleDateFormat("yyyyMMddHHmmss Z", Locale.US);
        TestSession.onBackground(() -> {
            SupportSQLiteDatabase db = session.db().getOpenHelper().getWritableDatabase();
            db.execSQL("INSERT INTO groups (id, playlistId, originalName, type, displayOrder, isVisible, userId) VALUES (15, ?, 'Actualites', 'LIVE', 0, 1, ?)",
                    new Object[]{session.playlistId, session.userId});
            // Channels 101 to 103 with tvgIds c0.fr to c2.fr, each with one programme running from
            // now-30 to now+30 minutes.
            String[] names = {"France Info HD", "Euro News", "Sport 24"};
            for (int i = 0; i < 3; i++) {
                db.execSQL("INSERT INTO chaines_tv (id, userId, playlistId, nom, urlStream, tvgId, groupId) VALUES (?, ?, ?, ?, ?, ?, 15)",
                        new Object[]{101 + i, session.userId, session.playlistId, names[i], "http://127.0.0.1/live/u/p/" + (101 + i) + ".ts", "c" + i + ".fr"});
                db.execSQL("INSERT INTO epg (playlistId, channel, title, `desc`, start, stop) VALUES (?, ?, ?, '', ?, ?)",
                        new Object[]{session.playlistId, "c" + i + ".fr", "Journal " + i, xmltv.format(new Date(now - 1800000L)), xmltv.format(new Date(now + 1800000L))});
            }
            return null;
        });

        Intent intent = new Intent(session.context, MainActivity2.class).putExtra("navigateTo", "epg");
        ActivityController<MainActivity2> guide = Robolectric.buildActivity(MainActivity2.class, intent).create().start().postCreate(null).resume().visible();
        MainActivity2 activity = guide.get();
        EpgFragment fragment = (EpgFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        LocalHost.await(() -> fragment.currentChannels.size() == 3);
        // the group made on the custom-group screen that the guide's entry opens, as that screen saves it
        new app.util.EpgClickListener4(fragment, fragment.requireView(), View.NO_ID, 3).onConfirm();
        // The guide is stopped while group 16 and its entries are written, and started again
        // afterwards.
        guide.pause().stop();
        TestSession.onBackground(() -> {
            SupportSQLiteDatabase db = session.db().getOpenHelper().getWritableDatabase();
            // Custom group 16 comes after "Actualites" in display order, so it is expected at
            // drawer index 1.
            db.execSQL("INSERT INTO groups (id, playlistId, originalName, customName, type, displayOrder, isVisible, userId, isCustom) VALUES (16, ?, 'Mes chaines', 'Mes chaines', 'LIVE', 1, 1, ?, 1)",
                    new Object[]{session.playlistId, session.userId});
            // Entries for channels 101 and 102 at positions 0 and 1. Channel 103 ("Sport 24") is
            // left out.
            for (int i = 0; i < 2; i++) db.execSQL("INSERT INTO custom_group_entries (groupId, contentType, contentId, playlistId, userId, position) VALUES (16, 'LIVE', ?, ?, ?, ?)",
                    new Object[]{101 + i, session.playlistId, session.userId, i});
            return null;
        });
        guide.start().resume();
        LocalHost.await(() -> fragment.channelGroupAdapter.indexOfId(16) == 1);
        fragment.onNavigateLeft(); // LEFT from the grid opens the group drawer
        // The drawer's row must be bound before its item view can be clicked.
        LocalHost.await(() -> fragment.recyclerViewChannelGroups.findViewHolderForAdapterPosition(1) != null);
        fragment.recyclerViewChannelGroups.findViewHolderForAdapterPosition(1).itemView.performClick();
        // Closing the drawer uncovers the grid whose texts are checked next.
        fragment.drawerLayout.closeDrawers();
        // Group 16 shows only its two channels, so "Sport 24" must be absent from the grid.
        LocalHost.await(() -> fragment.currentGroupId == 16 && fragment.currentChannels.size() == 2 && shownText(fragment.getGridView(), "Sport 24") == null);
        LocalHost.await(() -> shownText(fragment.getGridView(), "Euro News") != null && shownText(fragment.getGridView(), "Journal 1") != null);
        assertTrue(shownText(fragment.getGridView(), "France Info HD") != null && shownText(fragment.getGridView(), "Journal 0") != null);
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/guide-custom-group.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        fragment.releasePlayer();
    }

    /**
     * With the remote on a TV: RIGHT on "Chaînes TV" opens the groups drawer with the focus in its
     * list, where OK on "Sports" shows that group's channels; on a programme, the colour keys run what the remote
     * mapping gives them: yellow adds its channel to the favourites, green shows its details.
     */
    @Test
    @Config(qualifiers = "w960dp-h540dp-land")
    public void chainesTvOpensTheGroupsAndTheColourKeysActOnTheFocusedProgramme() throws Exception {
        TestSession session = new TestSession("xtream", "http://127.0.0.1");
        long now = System.currentTimeMillis();
        SimpleDateFormat xmltv = new SimpleDateFormat("yyyyMMddHHmmss Z", Locale.US);
        TestSession.onBackground(() -> {
            SupportSQLiteDatabase db = session.db().getOpenHelper().getWritableDatabase();
            // Group, channel and programme per row: groups 5 and 6 with display orders 0 and 1,
            // channels 1 and 2 with tvgIds c0 and c1.
            String[][] rows = {{"Infos", "France Info HD", "Le journal"}, {"Sports", "Sport 1", "Le match"}};
            for (int i = 0; i < 2; i++) {
                db.execSQL("INSERT INTO groups (id, playlistId, originalName, type, displayOrder, isVisible, userId) VALUES (?, ?, ?, 'LIVE', ?, 1, ?)",
                        new Object[]{5 + i, session.playlistId, rows[i][0], i, session.userId});
                db.execSQL("INSERT INTO chaines_tv (id, userId, playlistId, nom, urlStream, tvgId, groupId) VALUES (?, ?, ?, ?, ?, ?, ?)",
                        new Object[]{i + 1, session.userId, session.playlistId, rows[i][1], "http://127.0.0.1/live/u/p/" + (i + 1) + ".ts", "c" + i, 5 + i});
                db.execSQL("INSERT INTO epg (playlistId, channel, title, `desc`, start, stop) VALUES (?, ?, ?, '', ?, ?)",
                        new Object[]{session.playlistId, "c" + i, rows[i][2], xmltv.format(new Date(now - 1800000L)), xmltv.format(new Date(now + 1800000L))});
            }
            return null;
        });
        app.session.SubscriptionManager.instance = null; // the trial of a new install
        // Favourites are premium (see the trial in the actions tests), so free access is granted
        // before the yellow key is used.
        app.session.SubscriptionManager.getInstance(session.context).grantFreeAccess();
        Intent intent = new Intent(session.context, MainActivity2.class).putExtra("navigateTo", "epg");
        MainActivity2 activity = Robolectric.buildActivity(MainActivity2.class, intent).create().start().postCreate(null).resume().visible().get();
        EpgFragment fragment = (EpgFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        LocalHost.await(() -> shownText(fragment.getGridView(), "Le journal") != null);
        // Leaves touch mode so focus moves as it does with a remote.
        Remote.leaveTouchMode(activity);

        fragment.menuChainesView.requestFocus();
        Remote.press(activity, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(fragment.recyclerViewChannelGroups, Remote.focus(activity).getParent());
        // DOWN moves from "Infos", the first group, to "Sports", the second.
        Remote.press(activity, KeyEvent.KEYCODE_DPAD_DOWN);
        Remote.press(activity, KeyEvent.KEYCODE_DPAD_CENTER);
        TextView[] cell = new TextView[1];
        LocalHost.await(() -> (cell[0] = shownText(fragment.getGridView(), "Le match")) != null);

        ((View) cell[0].getParent()).requestFocus();
        Remote.press(activity, KeyEvent.KEYCODE_PROG_YELLOW);
        LocalHost.await(() -> LocalHost.count(session.db(), "SELECT COUNT(*) FROM chaine_favorites WHERE chaineId = 2") == 1);
        Remote.press(activity, KeyEvent.KEYCODE_PROG_GREEN);
        LocalHost.await(() -> fragment.getChildFragmentManager().findFragmentByTag("ProgramDetailsDialog") != null);
    }

    /**
     * x coordinate in the window, so views in different parents can be compared.
     */
    private static int windowX(View view) {
        int[] location = new int[2];
        view.getLocationInWindow(location);
        return location[0];
    }

    /** The laid-out text view under [view] that shows [text] (a cell's or channel's name). */
    private static TextView shownText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) && view.isShown() && view.getHeight() > 0) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = shownText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Channel management seen from the guide: a channel of the shown group changed in channel management reloads the guide without a crash (the receiver reloads it from a background coroutine). */
    @Test
    public void channelChangedInItsShownGroupReloadsTheGuide() throws Exception {
        TestSession session = new TestSession("M3U", "http://127.0.0.1/list.m3u");
        TestSession.onBackground(() -> {
            SupportSQLiteDatabase db = session.db().getOpenHelper().getWritableDatabase();
            db.execSQL("INSERT INTO groups (id, playlistId, originalName, type, displayOrder, isVisible, userId) VALUES (25, ?, 'Infos', 'LIVE', 0, 1, ?)",
                    new Object[]{session.playlistId, session.userId});
            db.execSQL("INSERT INTO chaines_tv (id, userId, playlistId, nom, urlStream, tvgId, groupId) VALUES (1, ?, ?, 'Info 24', 'http://127.0.0.1/live/1.ts', 'info.fr', 25)",
                    new Object[]{session.userId, session.playlistId});
            return null;
        });
        Intent intent = new Intent(session.context, MainActivity2.class).putExtra("navigateTo", "epg");
        MainActivity2 activity = Robolectric.buildActivity(MainActivity2.class, intent).create().start().postCreate(null).resume().get();
        EpgFragment fragment = (EpgFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        LocalHost.await(() -> !fragment.currentChannels.isEmpty());
        Throwable[] crash = new Throwable[1];
        // Crashes on any thread, including the reload's background coroutine, are recorded rather
        // than killing the run.
        Thread.UncaughtExceptionHandler saved = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crash[0] = e);
        try {
            // The time of the last guide request before the broadcast. A later value shows that a
            // reload ran.
            long shown = fragment.lastRequestTime;
            // Names the playlist and group 25, the group on screen, so the receiver treats it as a
            // change to the shown group.
            androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("com.albevo.wave_iptv.ACTION_CHANNEL_METADATA_CHANGED")
                    .putExtra("extra_playlist_id", session.playlistId).putExtra("extra_group_id", 25L));
            TestSession.idle(1000);
            assertEquals(null, crash[0]);
            assertTrue(fragment.lastRequestTime > shown && !fragment.currentChannels.isEmpty());
        } finally {
            // The saved handler is restored even if an assertion fails, so later tests keep the
            // default behaviour.
            Thread.setDefaultUncaughtExceptionHandler(saved);
        }
    }

    /**
     * With the remote on a TV: a long OK on a programme, then "Ouvrir avec…", opens the
     * player chooser with its channel's stream URL (not its icon); in grid mode, OK on a channel card previews
     * that card's channel, as a programme's OK does in the guide, without a crash.
     */
    @Test
    @Config(qualifiers = "w960dp-h540dp-land")
    public void openWithHandsTheStreamUrlAndOkOnAGridCardPreviewsItsChannel() throws Exception {
        TestSession session = new TestSession("xtream", "http://127.0.0.1");
        long now = System.currentTimeMillis();
        SimpleDateFormat xmltv = new SimpleDateFormat("yyyyMMddHHmmss Z", Locale.US);
        TestSession.onBackground(() -> {
            SupportSQLiteDatabase db = session.db().getOpenHelper().getWritableDatabase();
            db.execSQL("INSERT INTO groups (id, playlistId, originalName, type, displayOrder, isVisible, userId) VALUES (45, ?, 'Infos', 'LIVE', 0, 1, ?)",
                    new Object[]{session.playlistId, session.userId});
            // Channel i+1 gets stream .../i+1.ts and logo .../i+1.png. The two share the number,
            // so the check below can tell the stream from the icon.
            String[][] rows = {{"France 24", "Le journal"}, {"Euronews", "Europe Today"}};
            for (int i = 0; i < 2; i++) {
                db.execSQL("INSERT INTO chaines_tv (id, userId, playlistId, nom, urlStream, logoUrl, tvgId, groupId) VALUES (?, ?, ?, ?, ?, ?, ?, 45)",
                        new Object[]{i + 1, session.userId, session.playlistId, rows[i][0], "http://127.0.0.1/live/u/p/" + (i + 1) + ".ts",
                                "http://127.0.0.1/logos/" + (i + 1) + ".png", "c" + i});
                db.execSQL("INSERT INTO epg (playlistId, channel, title, `desc`, start, stop) VALUES (?, ?, ?, '', ?, ?)",
                        new Object[]{session.playlistId, "c" + i, rows[i][1], xmltv.format(new Date(now - 1800000L)), xmltv.format(new Date(now + 1800000L))});
            }
            return null;
        });
        Intent intent = new Intent(session.context, MainActivity2.class).putExtra("navigateTo", "epg");
        MainActivity2 activity = Robolectric.buildActivity(MainActivity2.class, intent).create().start().postCreate(null).resume().visible().get();
        EpgFragment fragment = (EpgFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        TextView[] cell = new TextView[1];
        LocalHost.await(() -> (cell[0] = shownText(fragment.getGridView(), "Europe Today")) != null);
        Remote.leaveTouchMode(activity);

        ((View) cell[0].getParent()).requestFocus();
        // A down, 800 ms of idle time, then an up makes a long OK press on the focused programme.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        TestSession.idle(800); // OK held down: a long press
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER));
        LocalHost.await(() -> fragment.optionsPopup != null && fragment.optionsPopup.isShowing());
        // The popup's root view receives the key events dispatched below.
        View options = fragment.optionsPopup.getContentView().getRootView();
        View openWith = options.findViewById(R.id.llOpenWithOption);
        // getViewRootImpl and ensureTouchModeLocally are hidden platform methods, reached by
        // reflection. Setting touch mode off in the popup's window lets "Ouvrir avec…" take focus.
        Object popupRoot = View.class.getMethod("getViewRootImpl").invoke(options); // the popup's window, out of touch mode as a TV's
        java.lang.reflect.Method ensure = popupRoot.getClass().getDeclaredMethod("ensureTouchModeLocally", boolean.class);
        ensure.setAccessible(true);
        ensure.invoke(popupRoot, false);
        openWith.requestFocus();
        options.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        options.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER));
        TestSession.idle(200);
        android.app.Dialog chooser = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(chooser != null && chooser.isShowing());
        app.util.OptionListAdapter players = (app.util.OptionListAdapter) ((androidx.recyclerview.widget.RecyclerView) chooser.findViewById(R.id.rvPlayers)).getAdapter();
        // The chooser's adapter keeps the Intent it will hand to a player. Its videoUrl must be
        // channel 2's stream, not its .png logo.
        assertEquals("http://127.0.0.1/live/u/p/2.ts", ((Intent) players.sourceOrLabels).getStringExtra("videoUrl"));
        chooser.dismiss();
        fragment.optionsPopup.dismiss();

        // OK on the view mode button switches to grid mode, and the wait confirms a card in
        // gridRecyclerView has focus.
        fragment.viewModeButton.requestFocus();
        Remote.press(activity, KeyEvent.KEYCODE_DPAD_CENTER);
        LocalHost.await(() -> Remote.focus(activity) != null && Remote.focus(activity).getParent() == fragment.gridRecyclerView);
        // RIGHT moves from the first card, "France 24", to "Euronews".
        Remote.press(activity, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals("Euronews", ((TextView) Remote.focus(activity).findViewById(R.id.channel_name)).getText().toString());
        Remote.press(activity, KeyEvent.KEYCODE_DPAD_CENTER);
        // OK on the card previews channel 2's stream.
        assertEquals("http://127.0.0.1/live/u/p/2.ts", fragment.currentUrl);
        fragment.releasePlayer();
    }

    /** A group's channels loaded for the guide by ChannelLoadCoroutine: catch-up is marked on the archived channel, not on the favourite. */
    @Test
    public void loadedChannelsMarkCatchUpByTheirArchiveNotTheirFavourite() throws Exception {
        TestSession session = new TestSession("xtream", "http://127.0.0.1");
        TestSession.onBackground(() -> {
            SupportSQLiteDatabase db = session.db().getOpenHelper().getWritableDatabase();
            db.execSQL("INSERT INTO groups (id, playlistId, originalName, type, displayOrder, isVisible, userId) VALUES (78, ?, 'Replay', 'LIVE', 0, 1, ?)",
                    new Object[]{session.playlistId, session.userId});
            // Id, name, isFavorite and tv_archive for each row: channel 781 is a favourite without
            // archive, and channel 782 has archive but is not a favourite.
            String[][] rows = {{"781", "Favorite", "1", "0"}, {"782", "Replay 1", "0", "1"}};
            for (String[] row : rows) {
                db.execSQL("INSERT INTO chaines_tv (id, userId, playlistId, nom, urlStream, groupId, isFavorite, tv_archive) VALUES (?, ?, ?, ?, ?, 78, ?, ?)",
                        new Object[]{row[0], session.userId, session.playlistId, row[1], "http://127.0.0.1/live/u/p/" + row[0] + ".ts", row[2], row[3]});
            }
            return null;
        });
        Intent intent = new Intent(session.context, MainActivity2.class).putExtra("navigateTo", "epg");
        MainActivity2 activity = Robolectric.buildActivity(MainActivity2.class, intent).create().start().postCreate(null).resume().get();
        EpgFragment fragment = (EpgFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        LocalHost.await(() -> fragment.currentChannels.size() == 2);
        // The list object is kept so its replacement by the coroutine can be detected by identity.
        List<SimpleChannel> shown = fragment.currentChannels;
        // Launches the loader for group 78 from Java on the fragment's lifecycle scope, with the
        // IO dispatcher and default start.
        kotlinx.coroutines.BuildersKt.launch(androidx.lifecycle.LifecycleOwnerKt.getLifecycleScope(fragment), kotlinx.coroutines.Dispatchers.getIO(),
                kotlinx.coroutines.CoroutineStart.DEFAULT, new app.epg.ChannelLoadCoroutine(fragment, 78L, 0L, 0L, org.threeten.bp.LocalDate.now(), false, 0L));
        LocalHost.await(() -> fragment.currentChannels != shown);

        // hasTimeshift must be true for channel 782 alone, showing it follows tv_archive and not
        // isFavorite.
        for (SimpleChannel channel : fragment.currentChannels) assertEquals(channel.getName().toString(), "782".equals(channel.getId()), channel.getHasTimeshift());
    }
}
