package com.albevo.wave_iptv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.sqlite.db.SupportSQLiteDatabase;

import com.haxapps.waveiptv.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A live channel as the EPG search starts it (no media decoding here: the stream URL the player gets). */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayerActivityTVTest {
    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    @Test
    public void playsTheChannelShowsItsNameAndZapsToTheNextOfItsGroup() throws Exception {
        TestSession session = new TestSession("m3u", "http://localhost/list.m3u");
        TestSession.onBackground(() -> {
            SupportSQLiteDatabase db = session.db().getOpenHelper().getWritableDatabase();
            db.execSQL("INSERT INTO groups (id, playlistId, originalName, type, displayOrder, isVisible, userId) VALUES (5, ?, 'Info', 'LIVE', 0, 1, ?)",
                    new Object[]{session.playlistId, session.userId});
            String[] names = {"Info 24", "Météo", "Sport"};
            for (int i = 0; i < names.length; i++) {
                db.execSQL("INSERT INTO chaines_tv (id, userId, playlistId, nom, urlStream, tvgId, displayOrder, groupId) VALUES (?, ?, ?, ?, ?, ?, ?, 5)",
                        new Object[]{i + 1, session.userId, session.playlistId, names[i], "http://localhost/live/u/p/" + (i + 1) + ".ts", "c" + i, i});
            }
            return null;
        });
        // the extras EpgLoader.startVideoPlayer sends for a channel found by the search
        Intent intent = new Intent(session.context, VideoPlayerActivity_TV.class)
                .putExtra("videoUrl", "http://localhost/live/u/p/1.ts").putExtra("filmName", "Info 24")
                .putExtra("channelId", 1).putExtra("channelGroupId", 5L).putExtra("launchedFromSearch", true)
                .putExtra("actualChannelId", 1);
        VideoPlayerActivity_TV player = Robolectric.buildActivity(VideoPlayerActivity_TV.class, intent).setup().get();
        TestSession.idle(1500);

        assertEquals("http://localhost/live/u/p/1.ts", player.player.getCurrentMediaItem().localConfiguration.uri.toString());
        assertEquals("Info 24", ((TextView) player.findViewById(R.id.tvChannelName)).getText().toString());

        player.onKeyDown(KeyEvent.KEYCODE_CHANNEL_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_CHANNEL_UP));
        TestSession.idle(1000);
        assertEquals("http://localhost/live/u/p/2.ts", player.player.getCurrentMediaItem().localConfiguration.uri.toString());
        assertEquals("Météo", ((TextView) player.findViewById(R.id.tvChannelName)).getText().toString());
    }

    @Test
    public void guideKeyShowsTheProgrammePanelOfAChannelWithAMixedCaseTvgIdAndItsLogo() throws Exception {
        TestSession session = new TestSession("xtream", "http://127.0.0.1");
        // the tvg id and the programme's channel as the Xtream import and the XMLTV parsers store them
        ChaineTVEntity channel = new ChaineTVEntity();
        channel.setTvgId("FrInfo.fr");
        EPGEntity programme = new EPGEntity();
        programme.setChannelName("FrInfo.fr");
        long now = System.currentTimeMillis();
        SimpleDateFormat xmltv = new SimpleDateFormat("yyyyMMddHHmmss Z", Locale.US);
        TestSession.onBackground(() -> {
            SupportSQLiteDatabase db = session.db().getOpenHelper().getWritableDatabase();
            db.execSQL("INSERT INTO groups (id, playlistId, originalName, type, displayOrder, isVisible, userId) VALUES (5, ?, 'Actualites', 'LIVE', 0, 1, ?)",
                    new Object[]{session.playlistId, session.userId});
            db.execSQL("INSERT INTO chaines_tv (id, userId, playlistId, nom, urlStream, logoUrl, tvgId, groupId) VALUES (1, ?, ?, 'France Info HD', 'http://127.0.0.1/live/u/p/1.ts', 'http://127.0.0.1/logos/frinfo.png', ?, 5)",
                    new Object[]{session.userId, session.playlistId, channel.tvgId});
            db.execSQL("INSERT INTO epg (playlistId, channel, title, `desc`, start, stop) VALUES (?, ?, 'Le journal', '', ?, ?)",
                    new Object[]{session.playlistId, programme.channelName, xmltv.format(new Date(now - 1800000L)), xmltv.format(new Date(now + 1800000L))});
            return null;
        });
        // on a TV whose clock reads 00:15, the programme airing now began the day before
        TimeZone.setDefault(TimeZone.getTimeZone(java.time.ZoneOffset.ofTotalSeconds((int) (Math.floorMod(735 - now / 60000L, 1440L) - 720) * 60)));
        Intent intent = new Intent(session.context, VideoPlayerActivity_TV.class)
                .putExtra("videoUrl", "http://127.0.0.1/live/u/p/1.ts").putExtra("filmName", "France Info HD")
                .putExtra("channelId", 1).putExtra("channelGroupId", 5L).putExtra("actualChannelId", 1);
        VideoPlayerActivity_TV player = Robolectric.buildActivity(VideoPlayerActivity_TV.class, intent).setup().get();
        TestSession.idle(1000);
        // the favourites strip stays hidden until its code shows it, over neither the video nor the programme panel
        assertEquals(View.GONE, player.audioOptionsDialog.panel.getVisibility());
        // the channel's logo is the icon URL, not the stream URL
        assertTrue(String.valueOf(player.channelLogoImageView.getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag))
                .contains("http://127.0.0.1/logos/frinfo.png"));

        player.onKeyDown(KeyEvent.KEYCODE_GUIDE, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_GUIDE));
        // the panel opens on the programme airing now, among the day's slots
        View[] row = new View[1];
        LocalHost.await(() -> player.programListVisible && (row[0] = rowTitled(player, "Le journal")) != null);
        assertTrue(((TextView) row[0].findViewById(R.id.programTime)).getText().toString().contains(" - "));
    }

    /** On a TV whose local day is not the UTC day of the programme airing now, the panel lists it with its progress. */
    @Test
    public void guideKeyShowsTheProgrammeAiringNowOnATvSetToAnotherZone() throws Exception {
        TestSession session = new TestSession("xtream", "http://127.0.0.1");
        long now = System.currentTimeMillis();
        SimpleDateFormat stored = new SimpleDateFormat("yyyyMMddHHmmss '+0000'", Locale.US); // as the XMLTV import stores times
        stored.setTimeZone(TimeZone.getTimeZone("UTC"));
        TestSession.onBackground(() -> {
            SupportSQLiteDatabase db = session.db().getOpenHelper().getWritableDatabase();
            db.execSQL("INSERT INTO chaines_tv (id, userId, playlistId, nom, urlStream, tvgId) VALUES (1, ?, ?, 'France Info HD', 'http://127.0.0.1/live/u/p/1.ts', 'FrInfo.fr')",
                    new Object[]{session.userId, session.playlistId});
            db.execSQL("INSERT INTO epg (playlistId, channel, title, `desc`, start, stop) VALUES (?, 'FrInfo.fr', 'Matinale Info', '', ?, ?)",
                    new Object[]{session.playlistId, stored.format(new Date(now - 1800000L)), stored.format(new Date(now + 1800000L))});
            return null;
        });
        // 14 hours ahead of UTC once the programme started at 11:00 UTC or later (its local day is the next), else 12 behind
        String startHour = stored.format(new Date(now - 1800000L)).substring(8, 10);
        TimeZone saved = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone(startHour.compareTo("11") >= 0 ? "Pacific/Kiritimati" : "Etc/GMT+12"));
        try {
            Intent intent = new Intent(session.context, VideoPlayerActivity_TV.class)
                    .putExtra("videoUrl", "http://127.0.0.1/live/u/p/1.ts").putExtra("filmName", "France Info HD")
                    .putExtra("channelId", 1).putExtra("actualChannelId", 1);
            VideoPlayerActivity_TV player = Robolectric.buildActivity(VideoPlayerActivity_TV.class, intent).setup().get();
            TestSession.idle(1000);
            player.onKeyDown(KeyEvent.KEYCODE_GUIDE, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_GUIDE));
            View[] row = new View[1];
            LocalHost.await(() -> player.programListVisible && (row[0] = rowTitled(player, "Matinale Info")) != null);
            int progress = ((android.widget.ProgressBar) row[0].findViewById(R.id.programProgressBar)).getProgress();
            assertTrue(progress + "%", progress >= 49 && progress <= 51);
        } finally {
            TimeZone.setDefault(saved);
        }
    }

    /** For a trial user, the favourites strip shows each favourite as a card of its own; OK twice opens the navigator on the favourites and the live groups, the playing one selected. */
    @Test
    @Config(qualifiers = "w960dp-h540dp-land") // a TV
    public void favouritesStandSideBySideAndTheNavigatorListsTheGroupsWithThePlayingOneSelected() throws Exception {
        TestSession session = trialUserWithTwoGroupsAndTwoFavourites();
        Intent intent = new Intent(session.context, VideoPlayerActivity_TV.class)
                .putExtra("videoUrl", "http://127.0.0.1/live/u/p/2.ts").putExtra("filmName", "Sport 1")
                .putExtra("channelId", 2).putExtra("channelGroupId", 6L).putExtra("actualChannelId", 2);
        VideoPlayerActivity_TV player = Robolectric.buildActivity(VideoPlayerActivity_TV.class, intent).setup().get();

        new app.epg.PlayerClickListener(player, 8).onClick(player.playerView);
        androidx.recyclerview.widget.RecyclerView strip = player.audioOptionsDialog.recyclerView;
        LocalHost.await(() -> strip.findViewHolderForAdapterPosition(2) != null); // "clear all", then the two favourites
        View second = strip.findViewHolderForAdapterPosition(2).itemView;
        assertTrue(second.getLeft() >= strip.findViewHolderForAdapterPosition(1).itemView.getRight());
        second.performClick();
        LocalHost.await(() -> "http://127.0.0.1/live/u/p/3.ts".equals(String.valueOf(player.player.getCurrentMediaItem().localConfiguration.uri))
                && !player.audioOptionsDialog.visible); // the strip slid out, the player has the keys again

        for (int i = 0; i < 2; i++) player.onKeyDown(KeyEvent.KEYCODE_ENTER, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER)); // OK twice
        LocalHost.await(() -> player.categoryPanelView.isShown() && player.categoryRecyclerView.findViewHolderForAdapterPosition(0) != null);
        assertEquals(3, player.groupRepository.getItemCount()); // Favoris, Infos, Sport
        assertEquals(2, player.groupRepository.selectedPosition);
        player.categoryRecyclerView.findViewHolderForAdapterPosition(1).itemView.performClick();
        LocalHost.await(() -> "[Info 24]".equals(channelNames(player)));
    }

    /** Started from the guide's Favoris, the navigator shows the favourites group first, selected, then the live groups. */
    @Test
    @Config(qualifiers = "w960dp-h540dp-land") // a TV
    public void startedFromTheFavouritesTheNavigatorShowsTheFavouritesGroupFirstThenTheLiveGroups() throws Exception {
        TestSession session = trialUserWithTwoGroupsAndTwoFavourites();
        // the extras EpgFragment.playFullscreen sends in the guide's favourites mode
        Intent intent = new Intent(session.context, VideoPlayerActivity_TV.class)
                .putExtra("videoUrl", "http://127.0.0.1/live/u/p/1.ts").putExtra("filmName", "Info 24")
                .putExtra("channelId", 1).putExtra("channelGroupId", -999L).putExtra("fromFavorites", true);
        VideoPlayerActivity_TV player = Robolectric.buildActivity(VideoPlayerActivity_TV.class, intent).setup().get();
        TestSession.idle(1000);

        for (int i = 0; i < 2; i++) player.onKeyDown(KeyEvent.KEYCODE_ENTER, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER)); // OK twice
        LocalHost.await(() -> player.categoryPanelView.isShown() && player.categoryRecyclerView.findViewHolderForAdapterPosition(2) != null);
        assertEquals(3, player.groupRepository.getItemCount()); // not an empty group column
        assertEquals(0, player.groupRepository.selectedPosition);
        assertEquals(player.getString(R.string.favoris), ((app.epg.NavigatorViewHolder) player.categoryRecyclerView
                .findViewHolderForAdapterPosition(0)).labelText.getText().toString());
        LocalHost.await(() -> "[Info 24, Sport 2]".equals(channelNames(player)));
        player.categoryRecyclerView.findViewHolderForAdapterPosition(2).itemView.performClick(); // Sport
        LocalHost.await(() -> "[Sport 1, Sport 2]".equals(channelNames(player)));
        player.categoryRecyclerView.findViewHolderForAdapterPosition(0).itemView.performClick(); // Favoris
        LocalHost.await(() -> "[Info 24, Sport 2]".equals(channelNames(player)));
    }

    /**
     * With the remote alone: OK twice opens the navigator with the focus on the playing channel's
     * row; DOWN and UP move through the channels, LEFT reaches the groups, another group lists its channels, OK plays
     * one; BACK closes the navigator and it opens again on that channel.
     */
    @Test
    @Config(qualifiers = "w960dp-h540dp-land") // a TV
    public void theRemoteOpensTheNavigatorOnThePlayingChannelAndPlaysAnotherGroupsChannel() throws Exception {
        VideoPlayerActivity_TV player = playingSport1(trialUserWithTwoGroupsAndTwoFavourites());
        for (int i = 0; i < 2; i++) Remote.press(player, KeyEvent.KEYCODE_DPAD_CENTER);
        LocalHost.await(() -> player.categoryPanelView.isShown() && player.slideInAnimation.hasEnded());
        TestSession.idle(100); // the focus step 50 ms after the slide-in
        assertEquals(0, rowOf(player, Remote.focus(player))); // Sport 1, of Sport 1 and Sport 2
        Remote.press(player, KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals(1, rowOf(player, Remote.focus(player)));
        Remote.press(player, KeyEvent.KEYCODE_DPAD_UP);
        Remote.press(player, KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals(player.categoryRecyclerView, Remote.focus(player).getParent());
        Remote.press(player, KeyEvent.KEYCODE_DPAD_UP); // Infos
        Remote.press(player, KeyEvent.KEYCODE_DPAD_CENTER);
        LocalHost.await(() -> "[Info 24]".equals(channelNames(player)));
        Remote.press(player, KeyEvent.KEYCODE_DPAD_RIGHT);
        Remote.press(player, KeyEvent.KEYCODE_DPAD_CENTER);
        LocalHost.await(() -> "http://127.0.0.1/live/u/p/1.ts".equals(String.valueOf(player.player.getCurrentMediaItem().localConfiguration.uri)));
        Remote.press(player, KeyEvent.KEYCODE_BACK);
        assertTrue(!player.categoryPanelView.isShown() && Remote.focus(player) == player.playerView);
        for (int i = 0; i < 2; i++) Remote.press(player, KeyEvent.KEYCODE_DPAD_CENTER);
        LocalHost.await(() -> rowOf(player, Remote.focus(player)) == 0 && "[Info 24]".equals(channelNames(player)));
    }

    /**
     * The colour keys do what the "Télécommande" page maps them to: by default red the favourites
     * strip (BACK on a card hides it; an arrow and OK play a favourite) and green the history; mapped to the
     * history, red shows the history.
     */
    @Test
    @Config(qualifiers = "w960dp-h540dp-land") // a TV
    public void theColourKeysRunTheirMappedPanels() throws Exception {
        TestSession session = trialUserWithTwoGroupsAndTwoFavourites();
        VideoPlayerActivity_TV player = playingSport1(session);
        Remote.press(player, KeyEvent.KEYCODE_PROG_RED);
        androidx.recyclerview.widget.RecyclerView strip = player.audioOptionsDialog.recyclerView;
        LocalHost.await(() -> Remote.focus(player) != null && Remote.focus(player).getParent() == strip);
        Remote.press(player, KeyEvent.KEYCODE_BACK); // a card has the focus: BACK hides the strip, the player stays
        LocalHost.await(() -> !player.audioOptionsDialog.panel.isShown() && !player.isFinishing());
        Remote.press(player, KeyEvent.KEYCODE_PROG_RED);
        LocalHost.await(() -> Remote.focus(player) != null && Remote.focus(player).getParent() == strip);
        Remote.press(player, KeyEvent.KEYCODE_DPAD_RIGHT);
        Remote.press(player, KeyEvent.KEYCODE_DPAD_CENTER);
        // Info 24 or Sport 2, as the strip's "clear all" came before the first focus or after it
        LocalHost.await(() -> String.valueOf(player.player.getCurrentMediaItem().localConfiguration.uri).matches("http://127.0.0.1/live/u/p/[13].ts"));
        Remote.press(player, KeyEvent.KEYCODE_PROG_GREEN);
        LocalHost.await(() -> player.channelHistoryLayout.isShown() && player.fadeViewVisible); // faded in: BACK closes it
        Remote.press(player, KeyEvent.KEYCODE_BACK);

        session.context.getSharedPreferences("remote_control_mapping", android.content.Context.MODE_PRIVATE).edit()
                .putString("button_red", app.remote.PanelAction.SHOW_HISTORY_PANEL.key).commit();
        assertTrue(!player.channelHistoryLayout.isShown());
        Remote.press(player, KeyEvent.KEYCODE_PROG_RED);
        LocalHost.await(() -> player.channelHistoryLayout.isShown());
    }

    /**
     * With the remote alone, on a TV set to Asia/Tokyo: LEFT shows the programme information, BACK
     * hides it with the player still there, LEFT shows it again; Replay plays the programme airing now from its start.
     */
    @Test
    @Config(qualifiers = "w960dp-h540dp-land") // a TV
    public void theRemoteShowsAndHidesTheProgrammeInformationAndReplaysTheProgrammeAiringNow() throws Exception {
        TestSession session = trialUserWithTwoGroupsAndTwoFavourites();
        long start = (System.currentTimeMillis() / 60000L - 30L) * 60000L;
        SimpleDateFormat stored = new SimpleDateFormat("yyyyMMddHHmmss '+0000'", Locale.US); // as the XMLTV import stores times
        stored.setTimeZone(TimeZone.getTimeZone("UTC"));
        TestSession.onBackground(() -> {
            SupportSQLiteDatabase db = session.db().getOpenHelper().getWritableDatabase();
            db.execSQL("UPDATE chaines_tv SET tvgId = 'Sport1.fr', tv_archive = 1 WHERE id = 2"); // a channel with archive
            db.execSQL("INSERT INTO epg (playlistId, channel, title, `desc`, start, stop) VALUES (?, 'Sport1.fr', 'Le match', '', ?, ?)",
                    new Object[]{session.playlistId, stored.format(new Date(start)), stored.format(new Date(start + 3600000L))});
            return null;
        });
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
        VideoPlayerActivity_TV player = playingSport1(session);
        for (int i = 0; i < 2; i++) {
            Remote.press(player, KeyEvent.KEYCODE_DPAD_LEFT);
            player.programInfoView.clearAnimation(); // its show animation ends
            assertTrue(player.programInfoView.isShown());
            LocalHost.await(() -> "Le match".contentEquals(player.channelNameView2.getText())); // its title, not "Pas d'information"
            Remote.press(player, KeyEvent.KEYCODE_BACK);
            player.programInfoView.clearAnimation();
            assertTrue(!player.programInfoView.isShown() && !player.isFinishing());
        }

        Remote.press(player, KeyEvent.KEYCODE_DPAD_CENTER);
        TestSession.idle(400); // OK once: the controls, play/pause focused
        assertEquals(R.id.btnReplay, Remote.key(player, KeyEvent.KEYCODE_DPAD_RIGHT).getId());
        Remote.press(player, KeyEvent.KEYCODE_DPAD_CENTER);
        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd:HH-mm", Locale.US);
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        String replay = "http://127.0.0.1/timeshift.php?username=u&password=p&stream=2&start=" + utc.format(new Date(start)) + "&duration=60";
        LocalHost.await(() -> replay.equals(String.valueOf(player.player.getCurrentMediaItem().localConfiguration.uri)));
        TestSession.idle(500);
        assertEquals(null, org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    /** Sport 1 playing on a TV, its window out of touch mode, as the guide starts it. */
    private static VideoPlayerActivity_TV playingSport1(TestSession session) throws Exception {
        Intent intent = new Intent(session.context, VideoPlayerActivity_TV.class)
                .putExtra("videoUrl", "http://127.0.0.1/live/u/p/2.ts").putExtra("filmName", "Sport 1")
                .putExtra("channelId", 2).putExtra("channelGroupId", 6L).putExtra("actualChannelId", 2);
        VideoPlayerActivity_TV player = Robolectric.buildActivity(VideoPlayerActivity_TV.class, intent).setup().get();
        TestSession.idle(1000);
        Remote.leaveTouchMode(player);
        return player;
    }

    /** The place of [row] in the navigator's channel column, -1 when it is not one of its rows. */
    private static int rowOf(VideoPlayerActivity_TV player, View row) {
        return row != null && row.getParent() == player.categoryRecyclerView2 ? player.categoryRecyclerView2.getChildAdapterPosition(row) : -1;
    }

    /** A trial user (a new install's) with the live groups Infos (Info 24) and Sport (Sport 1, Sport 2), and Info 24 and Sport 2 as favourites. */
    private static TestSession trialUserWithTwoGroupsAndTwoFavourites() throws Exception {
        TestSession session = new TestSession("xtream", "http://127.0.0.1");
        TestSession.onBackground(() -> {
            SupportSQLiteDatabase db = session.db().getOpenHelper().getWritableDatabase();
            String[] groups = {"Infos", "Sport"}, names = {"Info 24", "Sport 1", "Sport 2"};
            for (int i = 0; i < 3; i++) {
                if (i < 2) db.execSQL("INSERT INTO groups (id, playlistId, originalName, type, displayOrder, isVisible, userId) VALUES (?, ?, ?, 'LIVE', ?, 1, ?)",
                        new Object[]{5 + i, session.playlistId, groups[i], i, session.userId});
                db.execSQL("INSERT INTO chaines_tv (id, userId, playlistId, nom, urlStream, displayOrder, groupId) VALUES (?, ?, ?, ?, ?, ?, ?)",
                        new Object[]{i + 1, session.userId, session.playlistId, names[i], "http://127.0.0.1/live/u/p/" + (i + 1) + ".ts", i, i == 0 ? 5 : 6});
                if (i != 1) db.execSQL("INSERT INTO chaine_favorites (userId, playlistId, chaineId, displayOrder) VALUES (?, ?, ?, ?)",
                        new Object[]{session.userId, session.playlistId, i + 1, i});
            }
            return null;
        });
        app.session.SubscriptionManager.instance = null; // the trial of a new install, not an earlier test's
        app.session.SubscriptionManager.getInstance(session.context).grantFreeAccess();
        return session;
    }

    private static String channelNames(VideoPlayerActivity_TV player) {
        java.util.List<String> names = new java.util.ArrayList<>();
        for (Object channel : player.categoryAdapter2.getCurrentList()) names.add(((ChaineTVEntity) channel).getNom());
        return names.toString();
    }

    private static View rowTitled(VideoPlayerActivity_TV player, String title) {
        for (int i = 0; i < player.programRecyclerView.getChildCount(); i++) {
            View row = player.programRecyclerView.getChildAt(i);
            if (title.contentEquals(((TextView) row.findViewById(R.id.programTitle)).getText())) return row;
        }
        return null;
    }

    /**
     * With the remote alone: every control of the live player does something; DOWN twice from
     * play/pause and RIGHT reach "Fréquence d'images automatique", whose OK opens the frame-rate dialog; the
     * passthrough, advanced options and audio offset open from their own controls.
     */
    @Test
    @Config(qualifiers = "w960dp-h540dp-land") // a TV
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE) // the controls as wide as their words: the arrows go by them
    public void theControlsOpenTheFrameRateDialogAndEachOneDoesSomething() throws Exception {
        VideoPlayerActivity_TV player = playingSport1(trialUserWithTwoGroupsAndTwoFavourites());
        Remote.press(player, KeyEvent.KEYCODE_DPAD_CENTER);
        TestSession.idle(400); // the controls, play/pause focused
        assertEquals("[]", unwired(player.playerView).toString());
        Remote.press(player, KeyEvent.KEYCODE_DPAD_DOWN);
        Remote.press(player, KeyEvent.KEYCODE_DPAD_DOWN);
        for (int i = 0; i < 3 && Remote.focus(player).getId() != R.id.btnAutoFramerate; i++) Remote.press(player, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(R.id.btnAutoFramerate, Remote.focus(player).getId());
        assertEquals(player.getString(R.string.label_auto_framerate), ((TextView) ((android.view.ViewGroup) Remote.focus(player)).getChildAt(0)).getText().toString());
        Remote.press(player, KeyEvent.KEYCODE_DPAD_CENTER);
        android.app.Dialog frameRate = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(frameRate.isShowing() && frameRate.findViewById(R.id.switch_auto_framerate) != null);
        frameRate.dismiss();
        int[][] dialogs = {{R.id.btnAudioPassthrough, R.id.switch_audio_passthrough}, {R.id.btnAdvancedOptions, R.id.switchTunneling},
                {R.id.btnAudioSettings, R.id.textAudioOffsetValue}};
        for (int[] control : dialogs) {
            player.playerView.findViewById(control[0]).performClick();
            TestSession.idle(200);
            android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing() && dialog.findViewById(control[1]) != null);
            dialog.dismiss();
        }
    }

    /** The ids of the controls under [root] that take the focus and are shown but have no click listener (the time bar seeks with its keys). */
    static java.util.List<String> unwired(View root) {
        java.util.List<String> ids = new java.util.ArrayList<>();
        if (root.isShown() && root.isFocusable() && !root.hasOnClickListeners() && !(root instanceof androidx.media3.ui.TimeBar)
                && root.getId() != R.id.player_view) ids.add(root.getId() == View.NO_ID ? root.toString() : root.getResources().getResourceEntryName(root.getId()));
        if (root instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) ids.addAll(unwired(((android.view.ViewGroup) root).getChildAt(i)));
        return ids;
    }

    /**
     * With the remote alone: after two zaps, green shows the history; a row's name, title and time stand one
     * under the other, the time on one line, and the row of the programme airing now shows its progress across the row.
     */
    @Test
    @Config(qualifiers = "w960dp-h540dp-land") // a TV
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE) // texts measured as drawn
    public void greenShowsTheHistoryRowsWithTheirTimeOnOneLineAndTheProgressOfTheProgrammeAiringNow() throws Exception {
        TestSession session = trialUserWithTwoGroupsAndTwoFavourites();
        long start = (System.currentTimeMillis() / 60000L - 30L) * 60000L;
        SimpleDateFormat stored = new SimpleDateFormat("yyyyMMddHHmmss '+0000'", Locale.US); // as the XMLTV import stores times
        stored.setTimeZone(TimeZone.getTimeZone("UTC"));
        String title = "Rugby : le Tournoi des Six Nations en direct";
        TestSession.onBackground(() -> {
            SupportSQLiteDatabase db = session.db().getOpenHelper().getWritableDatabase();
            db.execSQL("UPDATE chaines_tv SET tvgId = 'Sport2.fr' WHERE id = 3");
            db.execSQL("INSERT INTO epg (playlistId, channel, title, `desc`, start, stop) VALUES (?, 'Sport2.fr', ?, '', ?, ?)",
                    new Object[]{session.playlistId, title, stored.format(new Date(start)), stored.format(new Date(start + 3600000L))});
            return null;
        });
        VideoPlayerActivity_TV player = playingSport1(session);
        for (int i = 0; i < 2; i++) Remote.press(player, KeyEvent.KEYCODE_DPAD_UP); // Sport 2, then Sport 1 again
        Remote.press(player, KeyEvent.KEYCODE_PROG_GREEN);
        View[] row = new View[1];
        LocalHost.await(() -> {
            for (int i = 0; player.channelHistoryLayout.isShown() && i < player.categoryListView.getChildCount(); i++) {
                View child = player.categoryListView.getChildAt(i);
                TextView text = child.findViewById(R.id.programTitle);
                if (text != null && title.contentEquals(text.getText()) && child.findViewById(R.id.programProgress).isShown()) row[0] = child;
            }
            return row[0] != null;
        });
        android.widget.ProgressBar progress = row[0].findViewById(R.id.programProgress);
        TextView name = row[0].findViewById(R.id.channelName), programme = row[0].findViewById(R.id.programTitle), time = row[0].findViewById(R.id.programTime);
        assertTrue(progress.getWidth() + "px", progress.getWidth() > row[0].getWidth() / 2);
        assertTrue(progress.getProgress() + "%", progress.getProgress() >= 49 && progress.getProgress() <= 51);
        assertEquals(time.getText().toString(), 1, time.getLineCount());
        assertTrue(name.getBottom() <= programme.getTop() && programme.getBottom() <= time.getTop()); // one under the other
    }

    /**
     * With the remote alone: "Format d'affichage" shows "Format d'image" whole, its four choices with their
     * words under it, the focus on one, OK after them; DOWN and OK on "Remplir l'écran" set the player's resize mode
     * (fill, as the adapter maps it), OK closes the dialog with that mode kept.
     */
    @Test
    @Config(qualifiers = "w960dp-h540dp-land") // a TV
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE) // the dialog as wide as its words
    public void theAspectRatioDialogShowsItsFourChoicesAndTheRemoteSetsTheResizeMode() throws Exception {
        VideoPlayerActivity_TV player = playingSport1(trialUserWithTwoGroupsAndTwoFavourites());
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().setInTouchMode(false); // a TV's windows, the dialog's too
        Remote.press(player, KeyEvent.KEYCODE_DPAD_CENTER);
        TestSession.idle(400); // the controls, play/pause focused
        Remote.press(player, KeyEvent.KEYCODE_DPAD_DOWN);
        for (int i = 0; i < 3 && Remote.focus(player).getId() != R.id.btnAspectRatio; i++) Remote.press(player, KeyEvent.KEYCODE_DPAD_LEFT);
        Remote.press(player, KeyEvent.KEYCODE_DPAD_CENTER);
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        View root = dialog.getWindow().getDecorView();
        TextView title = dialog.findViewById(R.id.tvDialogTitle);
        androidx.recyclerview.widget.RecyclerView choices = dialog.findViewById(R.id.rvChoices);
        assertEquals(player.getString(R.string.dialog_settings_aspect_ratio) + " 1", title.getText() + " " + title.getLineCount());
        int[] words = {R.string.dialog_adapter_conserver_ratio, R.string.dialog_remplir_ecran, R.string.dialog_hauteur_fixe, R.string.dialog_largeur_fixe};
        for (int i = 0; i < 4; i++) {
            android.view.ViewGroup row = choices.findViewHolderForAdapterPosition(i) == null ? null : (android.view.ViewGroup) choices.findViewHolderForAdapterPosition(i).itemView;
            TextView text = row == null ? null : (TextView) row.getChildAt(0);
            assertEquals(player.getString(words[i]) + " 1 true", text == null ? "row " + i + " not laid out" : text.getText() + " " + text.getLineCount() + " "
                    + (choices.getTop() >= title.getBottom() && row.getBottom() <= choices.getHeight()));
        }
        assertTrue(dialog.findViewById(R.id.btnOk).getTop() >= choices.getBottom());
        assertEquals(choices, root.findFocus() == null ? null : root.findFocus().getParent());
        java.util.function.IntConsumer key = code -> { // a key of the remote, to the dialog's window
            View focused = root.findFocus();
            boolean taken = dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
            dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
            if (!taken && code == KeyEvent.KEYCODE_DPAD_DOWN) focused.focusSearch(View.FOCUS_DOWN).requestFocus(View.FOCUS_DOWN);
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        };
        key.accept(KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals(player.getString(R.string.dialog_remplir_ecran), ((TextView) ((android.view.ViewGroup) root.findFocus()).getChildAt(0)).getText().toString());
        key.accept(KeyEvent.KEYCODE_DPAD_CENTER);
        TestSession.idle(400);
        assertEquals(androidx.media3.ui.AspectRatioFrameLayout.RESIZE_MODE_FILL, player.playerView.getResizeMode());
        assertEquals(View.VISIBLE, ((android.view.ViewGroup) choices.findViewHolderForAdapterPosition(1).itemView).getChildAt(1).getVisibility()); // marked
        for (int i = 0; i < 3 && root.findFocus().getId() != R.id.btnOk; i++) key.accept(KeyEvent.KEYCODE_DPAD_DOWN);
        key.accept(KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(!dialog.isShowing() && player.playerView.getResizeMode() == androidx.media3.ui.AspectRatioFrameLayout.RESIZE_MODE_FILL);
    }

    /**
     * With the remote alone: with HLS chosen on the Préférences page, a live channel opened from the guide
     * plays its .m3u8; in the advanced options (blue) the format switch to TS restarts it on its .ts; UP plays the next
     * channel's .ts, which the portal refuses: three retries, then its .m3u8, then the toast with its name and no
     * "Chargement…"; Replay, then "En direct", plays its live URL again in the format chosen.
     */
    @Test
    @Config(qualifiers = "w960dp-h540dp-land") // a TV
    public void aLiveChannelPlaysInTheChosenFormatAndARefusedOneEndsOnAMessage() throws Exception {
        java.util.List<String> paths = new java.util.concurrent.CopyOnWriteArrayList<>(); // the streams asked for
        java.util.concurrent.CountDownLatch end = new java.util.concurrent.CountDownLatch(1);
        com.sun.net.httpserver.HttpServer server = com.sun.net.httpserver.HttpServer.create(new java.net.InetSocketAddress("127.0.0.1", 0), 0);
        server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
        server.createContext("/live/", exchange -> { // France Info HD's streams load (until the end), Euro News's are refused
            paths.add(exchange.getRequestURI().getPath().substring(19));
            if (exchange.getRequestURI().getPath().contains("/101.")) try { end.await(); } catch (InterruptedException e) { }
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        server.start();
        String live = "http://127.0.0.1:" + server.getAddress().getPort() + "/live/alice/s3cret/";
        TestSession session = new TestSession("xtream", "http://127.0.0.1:" + server.getAddress().getPort());
        long now = System.currentTimeMillis();
        SimpleDateFormat stored = new SimpleDateFormat("yyyyMMddHHmmss '+0000'", Locale.US); // as the XMLTV import stores times
        stored.setTimeZone(TimeZone.getTimeZone("UTC"));
        TestSession.onBackground(() -> {
            SupportSQLiteDatabase db = session.db().getOpenHelper().getWritableDatabase();
            db.execSQL("INSERT INTO groups (id, playlistId, originalName, type, displayOrder, isVisible, userId) VALUES (5, ?, 'Infos', 'LIVE', 0, 1, ?)",
                    new Object[]{session.playlistId, session.userId});
            String[] names = {"France Info HD", "Euro News"};
            for (int i = 0; i < 2; i++) db.execSQL("INSERT INTO chaines_tv (id, userId, playlistId, nom, urlStream, displayOrder, groupId, tvgId, tv_archive) VALUES (?, ?, ?, ?, ?, ?, 5, ?, 1)",
                    new Object[]{101 + i, session.userId, session.playlistId, names[i], live + (101 + i) + ".ts", i, "c" + i});
            db.execSQL("INSERT INTO epg (playlistId, channel, title, `desc`, start, stop) VALUES (?, 'c1', 'Le journal', '', ?, ?)",
                    new Object[]{session.playlistId, stored.format(new Date(now - 1800000L)), stored.format(new Date(now + 1800000L))});
            return null;
        });
        session.context.getSharedPreferences("IPTVPrefs", 0).edit().putString("stream_delivery_format", "hls").commit(); // as the Préférences page stores it
        Intent intent = new Intent(session.context, VideoPlayerActivity_TV.class) // as the guide's "Plein écran" starts it
                .putExtra("videoUrl", live + "101.ts").putExtra("filmName", "France Info HD")
                .putExtra("channelId", 101).putExtra("channelGroupId", 5L).putExtra("actualChannelId", 101);
        try {
            VideoPlayerActivity_TV player = Robolectric.buildActivity(VideoPlayerActivity_TV.class, intent).setup().get();
            TestSession.idle(1000);
            Remote.leaveTouchMode(player);
            LocalHost.await(() -> paths.contains("101.m3u8"));
            assertEquals(live + "101.m3u8", player.player.getCurrentMediaItem().localConfiguration.uri.toString());

            Remote.press(player, KeyEvent.KEYCODE_PROG_BLUE);
            android.app.Dialog options = player.advancedOptionsDialog; // its window out of touch mode too: "Tunneling" focused
            Object root = View.class.getMethod("getViewRootImpl").invoke(options.getWindow().getDecorView());
            java.lang.reflect.Method ensure = root.getClass().getDeclaredMethod("ensureTouchModeLocally", boolean.class);
            ensure.setAccessible(true);
            ensure.invoke(root, false);
            for (int code : new int[] {KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_BACK}) {
                View focused = options.getWindow().getDecorView().findFocus();
                if (!options.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code))) focused.focusSearch(View.FOCUS_DOWN).requestFocus();
                options.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
                TestSession.idle(200);
            }
            LocalHost.await(() -> paths.contains("101.ts"));
            assertEquals(live + "101.ts", player.player.getCurrentMediaItem().localConfiguration.uri.toString());

            Remote.press(player, KeyEvent.KEYCODE_DPAD_UP);
            LocalHost.await(() -> String.valueOf(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()).endsWith("Euro News"));
            assertEquals(5, player.playbackAttempts); // the .ts, three retries, the .m3u8
            assertTrue(paths.contains("102.ts") && paths.indexOf("102.m3u8") > paths.lastIndexOf("102.ts"));
            assertEquals(live + "102.m3u8", player.player.getCurrentMediaItem().localConfiguration.uri.toString());
            assertTrue(!player.loadingView.isShown());

            Remote.press(player, KeyEvent.KEYCODE_DPAD_CENTER); // the controls, then Replay, then "En direct"
            for (int i = 0; i < 5 && Remote.focus(player).getId() != R.id.btnReplay; i++) Remote.press(player, KeyEvent.KEYCODE_DPAD_RIGHT);
            Remote.press(player, KeyEvent.KEYCODE_DPAD_CENTER);
            LocalHost.await(() -> player.player.getCurrentMediaItem().localConfiguration.uri.toString().contains("/timeshift.php?"));
            for (int i = 0; i < 5 && Remote.focus(player).getId() != R.id.btn_live; i++) Remote.press(player, KeyEvent.KEYCODE_DPAD_LEFT);
            Remote.press(player, KeyEvent.KEYCODE_DPAD_CENTER);
            LocalHost.await(() -> (live + "102.ts").equals(player.player.getCurrentMediaItem().localConfiguration.uri.toString()));
        } finally {
            end.countDown();
            server.stop(0);
            app.util.PrefsProvider.instance = null; // the process ends: the advanced options' preferences are not a later test's
        }
    }

    /**
     * With the remote alone: a programme to come chosen in the navigator shows its title and time,
     * LEFT afterwards the one airing now; the programme panel shows its days, today chosen, and RIGHT and LEFT on the
     * programmes step to tomorrow's and back; green, DOWN and OK on a history row play its channel, and "Effacer tout
     * l'historique" confirmed empties the history.
     */
    @Test
    @Config(qualifiers = "w960dp-h540dp-land") // a TV
    public void theRemotePlaysAHistoryRowClearsTheHistoryStepsThroughTheDaysAndShowsAProgrammeToCome() throws Exception {
        TestSession session = trialUserWithTwoGroupsAndTwoFavourites();
        long hour = System.currentTimeMillis() / 3600000L * 3600000L;
        TimeZone.setDefault(TimeZone.getTimeZone(java.time.ZoneOffset.ofHours(12 - (int) (hour / 3600000L % 24)))); // a TV whose clock reads 12:xx
        long tomorrow = java.time.LocalDate.now().plusDays(1).atStartOfDay(java.time.ZoneId.systemDefault()).toInstant().toEpochMilli();
        SimpleDateFormat stored = new SimpleDateFormat("yyyyMMddHHmmss '+0000'", Locale.US); // as the XMLTV import stores times
        stored.setTimeZone(TimeZone.getTimeZone("UTC"));
        TestSession.onBackground(() -> {
            SupportSQLiteDatabase db = session.db().getOpenHelper().getWritableDatabase();
            db.execSQL("UPDATE chaines_tv SET tvgId = 'Sport' || id");
            Object[][] programmes = {{"Sport2", "Le match", hour}, {"Sport2", "Le debat", hour + 3600000L}, {"Sport2", "Demain", tomorrow}};
            for (Object[] p : programmes) db.execSQL("INSERT INTO epg (playlistId, channel, title, `desc`, start, stop) VALUES (?, ?, ?, '', ?, ?)",
                    new Object[]{session.playlistId, p[0], p[1], stored.format(new Date((Long) p[2])), stored.format(new Date((Long) p[2] + 3600000L))});
            return null;
        });
        app.epg.ChannelHistoryManager history = app.epg.ChannelHistoryManager.getInstance(session.context);
        for (ChaineTVEntity channel : history.getRecentChannels()) history.removeExisting(channel); // an earlier test's
        VideoPlayerActivity_TV player = playingSport1(session);
        Remote.press(player, KeyEvent.KEYCODE_CHANNEL_UP);
        Remote.press(player, KeyEvent.KEYCODE_CHANNEL_DOWN); // Sport 1 again, after Sport 2

        for (int i = 0; i < 2; i++) Remote.press(player, KeyEvent.KEYCODE_DPAD_CENTER); // the navigator
        LocalHost.await(() -> player.categoryPanelView.isShown() && player.slideInAnimation.hasEnded() && player.epgAdapter.getItemCount() == 2);
        TestSession.idle(100);
        Remote.press(player, KeyEvent.KEYCODE_DPAD_RIGHT);
        LocalHost.await(() -> Remote.focus(player) != null && Remote.focus(player).getParent() == player.epgRecyclerView); // Le match, airing now
        Remote.press(player, KeyEvent.KEYCODE_DPAD_DOWN);
        Remote.press(player, KeyEvent.KEYCODE_DPAD_CENTER);
        player.programInfoView.clearAnimation();
        assertTrue(player.programInfoView.isShown() && "Le debat".contentEquals(player.channelNameView2.getText()));
        assertTrue(player.hintText.getText().toString().contains(" - ")); // its time
        Remote.press(player, KeyEvent.KEYCODE_BACK);
        Remote.press(player, KeyEvent.KEYCODE_DPAD_LEFT);
        LocalHost.await(() -> "Le match".contentEquals(player.channelNameView2.getText()));
        Remote.press(player, KeyEvent.KEYCODE_BACK);
        // the navigator's 10 s hide (hideListRunnable) runs now, not during the panels below on a slow machine
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(10));

        Remote.press(player, KeyEvent.KEYCODE_GUIDE); // the programme panel
        java.util.function.Predicate<String> lists = title -> player.programAdapter.getCurrentList().stream().anyMatch(row -> title.equals(((app.epg.EpgItem) row).title));
        LocalHost.await(() -> player.programListVisible && rowTitled(player, "Le match") != null);
        assertEquals(14, player.dateAdapter.getItemCount());
        assertEquals(java.time.LocalDate.now(), player.dateAdapter.selectedDate);
        assertTrue(((androidx.recyclerview.widget.RecyclerView) player.findViewById(R.id.rvDays)).getChildCount() > 2); // days side by side
        Remote.press(player, KeyEvent.KEYCODE_DPAD_RIGHT);
        LocalHost.await(() -> lists.test("Demain") && !lists.test("Le match"));
        Remote.press(player, KeyEvent.KEYCODE_DPAD_LEFT);
        LocalHost.await(() -> lists.test("Le match"));
        Remote.press(player, KeyEvent.KEYCODE_BACK);

        Remote.press(player, KeyEvent.KEYCODE_PROG_GREEN); // "Effacer tout l'historique", Sport 1, Sport 2
        LocalHost.await(() -> player.channelHistoryLayout.isShown() && Remote.focus(player) != null && Remote.focus(player).getParent() == player.categoryListView
                && player.categoryListView.getChildAdapterPosition(Remote.focus(player)) == 1); // Sport 1
        new app.epg.VideoPlayerAnimationListener(player, 5).onAnimationEnd(player.fadeInAnimation2); // the fade-in ends after the list came, as on a TV
        TestSession.idle(200);
        assertEquals(1, player.categoryListView.getChildAdapterPosition(Remote.focus(player))); // Sport 1 keeps the focus
        Remote.press(player, KeyEvent.KEYCODE_DPAD_DOWN);
        Remote.press(player, KeyEvent.KEYCODE_DPAD_CENTER);
        LocalHost.await(() -> "http://127.0.0.1/live/u/p/3.ts".equals(String.valueOf(player.player.getCurrentMediaItem().localConfiguration.uri)));
        for (int i = 0; i < 2; i++) Remote.press(player, KeyEvent.KEYCODE_DPAD_UP);
        Remote.press(player, KeyEvent.KEYCODE_DPAD_CENTER);
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        Object root = View.class.getMethod("getViewRootImpl").invoke(dialog.getWindow().getDecorView()); // a TV's window, out of touch mode
        java.lang.reflect.Method ensure = root.getClass().getDeclaredMethod("ensureTouchModeLocally", boolean.class);
        ensure.setAccessible(true);
        ensure.invoke(root, false);
        dialog.findViewById(R.id.btnConfirm).requestFocus(); // as the dialog gives it on a TV
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER));
        LocalHost.await(() -> player.durationTextView.isShown()); // its empty message
        assertTrue(history.getRecentChannels().isEmpty());
    }

    /** The programme panel's clock (ChannelAdapter2's tick, every 10 s) moves the progress of the programme airing now. */
    @Test
    @Config(qualifiers = "w960dp-h540dp-land") // a TV
    public void theProgrammePanelsClockMovesTheProgressOfTheProgrammeAiringNow() throws Exception {
        TestSession session = trialUserWithTwoGroupsAndTwoFavourites();
        long hour = System.currentTimeMillis() / 3600000L * 3600000L;
        SimpleDateFormat stored = new SimpleDateFormat("yyyyMMddHHmmss '+0000'", Locale.US); // as the XMLTV import stores times
        stored.setTimeZone(TimeZone.getTimeZone("UTC"));
        TestSession.onBackground(() -> {
            SupportSQLiteDatabase db = session.db().getOpenHelper().getWritableDatabase();
            db.execSQL("UPDATE chaines_tv SET tvgId = 'Sport1.fr' WHERE id = 2");
            db.execSQL("INSERT INTO epg (playlistId, channel, title, `desc`, start, stop) VALUES (?, 'Sport1.fr', 'Le match', '', ?, ?)",
                    new Object[]{session.playlistId, stored.format(new Date(hour)), stored.format(new Date(hour + 3600000L))});
            return null;
        });
        VideoPlayerActivity_TV player = playingSport1(session);
        Remote.press(player, KeyEvent.KEYCODE_GUIDE); // the programme panel
        View[] row = new View[1];
        LocalHost.await(() -> player.programListVisible && (row[0] = rowTitled(player, "Le match")) != null);
        new androidx.media3.exoplayer.audio.ViewActionRunnable(player.programAdapter, 99, 9).run(); // what the tick posts
        assertEquals("99%", ((TextView) row[0].findViewById(R.id.programProgressText)).getText().toString());
        player.programAdapter.scheduler.shutdownNow();
        player.player.release();
    }

    /**
     * With the remote alone: RIGHT on another channel in the navigator lists its programmes; BACK,
     * GUIDE and a programme of that channel that ended replay that channel's archive, not the playing channel's.
     */
    @Test
    @Config(qualifiers = "w960dp-h540dp-land") // a TV
    public void aProgrammeThatEndedOnTheNavigatorsChannelReplaysThatChannel() throws Exception {
        TestSession session = trialUserWithTwoGroupsAndTwoFavourites();
        long hour = System.currentTimeMillis() / 3600000L * 3600000L;
        TimeZone.setDefault(TimeZone.getTimeZone(java.time.ZoneOffset.ofHours(12 - (int) (hour / 3600000L % 24)))); // a TV whose clock reads 12:xx
        SimpleDateFormat stored = new SimpleDateFormat("yyyyMMddHHmmss '+0000'", Locale.US); // as the XMLTV import stores times
        stored.setTimeZone(TimeZone.getTimeZone("UTC"));
        TestSession.onBackground(() -> {
            SupportSQLiteDatabase db = session.db().getOpenHelper().getWritableDatabase();
            db.execSQL("UPDATE chaines_tv SET tvgId = 'Sport2.fr', tv_archive = 1 WHERE id = 3"); // Sport 2 has an archive, Sport 1 none
            db.execSQL("INSERT INTO epg (playlistId, channel, title, `desc`, start, stop) VALUES (?, 'Sport2.fr', 'Le match', '', ?, ?)",
                    new Object[]{session.playlistId, stored.format(new Date(hour - 7200000L)), stored.format(new Date(hour - 3600000L))});
            return null;
        });
        VideoPlayerActivity_TV player = playingSport1(session);
        for (int i = 0; i < 2; i++) Remote.press(player, KeyEvent.KEYCODE_DPAD_CENTER); // the navigator, on Sport 1
        LocalHost.await(() -> player.categoryPanelView.isShown() && player.slideInAnimation.hasEnded());
        TestSession.idle(100);
        Remote.press(player, KeyEvent.KEYCODE_DPAD_DOWN); // Sport 2
        Remote.press(player, KeyEvent.KEYCODE_DPAD_RIGHT); // its programmes
        LocalHost.await(() -> player.programAdapter.getCurrentList().stream().anyMatch(row -> "Le match".equals(((app.epg.EpgItem) row).title)));
        Remote.press(player, KeyEvent.KEYCODE_BACK);
        Remote.press(player, KeyEvent.KEYCODE_GUIDE); // the programme panel, on the hour airing now
        java.util.List<?> rows = player.programAdapter.getCurrentList();
        player.programRecyclerView.scrollToPosition(rows.indexOf(rows.stream().filter(row -> "Le match".equals(((app.epg.EpgItem) row).title)).findFirst().get()));
        View[] row = new View[1];
        LocalHost.await(() -> player.programListVisible && (row[0] = rowTitled(player, "Le match")) != null);
        row[0].performClick();
        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd:HH-mm", Locale.US);
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        String replay = "http://127.0.0.1/timeshift.php?username=u&password=p&stream=3&start=" + utc.format(new Date(hour - 7200000L)) + "&duration=60";
        LocalHost.await(() -> replay.equals(String.valueOf(player.player.getCurrentMediaItem().localConfiguration.uri)));
        player.programAdapter.scheduler.shutdownNow(); // the programme list's clock and the player end here, as onDestroy ends them, not in a later test
        player.player.release();
    }
}
