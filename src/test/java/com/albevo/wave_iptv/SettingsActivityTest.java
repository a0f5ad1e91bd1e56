/*
 * Tests for the settings screen, run under Robolectric. Each test starts from a fresh database in
 * which one user owns one active playlist whose server is a local HTTP server, and that server
 * reports an active account expiring ten days and an hour ahead. A test first seeds groups or
 * channels through the session's executor, then opens the screen with openSettings and picks a
 * menu item. It then calls settle until the background loads reach the views, and checks both what
 * the views show and what the database stores. setUp and tearDown clear the static singletons and
 * caches, so each test builds its own session, database and counts. Seeding must finish before the
 * screen opens, because the pages read the database when they appear.
 */
package com.albevo.wave_iptv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.IBinder;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.work.Configuration;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;

import app.session.FilmDaoImpl;
import app.session.SessionManager2;
import app.session.SubscriptionManager;

import com.albevo.wave_iptv.entity.GroupEntity;
import com.albevo.wave_iptv.entity.PlaylistEntity;
import com.albevo.wave_iptv.entity.UserEntity;
import com.haxapps.waveiptv.R;
import com.sun.net.httpserver.HttpServer;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.DateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Settings screen: the active Xtream playlist's counts and its expiry read from player_api (local server); no cloud sync entry; the group visibility list; the visibility pages' tabs above a long list; the remote mapping's headers. */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    /**
     * Unix seconds: now plus 10 days plus 3600 s, so 867600 s ahead. The test expects 10 remaining
     * days, and the extra hour keeps a little more than ten full days left while the test runs.
     */
    private final long expiry = System.currentTimeMillis() / 1000 + 10 * 86400 + 3600;
    /**
     * Created fresh in setUp and stopped in tearDown, so each test gets its own port.
     */
    private HttpServer server;
    /**
     * The session rebuilt in setUp after its singleton is cleared; tests reach the database and
     * the active ids through it.
     */
    private SessionManager2 session;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system choose a free port, which the playlist's server URL reads back
        // below.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The single context at "/" answers every path with the same JSON, so any request the app
        // makes gets an authenticated, active account with exp_date as a quoted string of seconds.
        server.createContext("/", exchange -> {
            byte[] body = ("{\"user_info\":{\"auth\":1,\"status\":\"Active\",\"exp_date\":\"" + expiry + "\"}}").getBytes(StandardCharsets.UTF_8);
            // The declared length equals the byte count of the body, and the try-with-resources
            // close of the body stream ends the exchange.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        // What the WorkManager library's start-up provider does in the app (once per test's application).
        WorkManagerImpl.setDelegate(null);
        // The Runnable::run executor runs queued work on the calling thread, so no WorkManager
        // task is left pending on a background thread.
        WorkManager.initialize(RuntimeEnvironment.getApplication(), new Configuration.Builder().setExecutor(Runnable::run).build());
        // These fields are static, so values from an earlier test would survive into this one
        // unless cleared before the session and screen are built.
        PlaylistGeneralFragment.expirationDate = null;
        SubscriptionManager.instance = null;
        AppDatabase.instance = null;
        SessionManager2.instance = null;
        FilmDaoImpl.instance = null; // holds the group lock DAO of the database it was made with
        // Built only after the resets above, so it opens a new AppDatabase instead of reusing the
        // previous test's.
        session = SessionManager2.getInstance(RuntimeEnvironment.getApplication());
        AppDatabase database = session.database;
        // The inserts run as a task on the session's executor, and get() blocks until it ends, so
        // both ids exist before they are made active; the array holds the user id, then the
        // playlist id.
        long[] ids = session.executor.submit(() -> {
            TestSession.otherProfile(database); // Anna's user id differs from her playlist's id
            long user = database.getUserDao().insertUser(new UserEntity("Anna", "avatar_1"));
            PlaylistEntity playlist = new PlaylistEntity();
            playlist.setName("Xtream");
            playlist.setUserOwnerId(user);
            playlist.setType("ID");
            playlist.setActive(true);
            // Points the playlist at the local server's chosen port, so the account query reaches
            // the handler above.
            playlist.setServerUrl("http://127.0.0.1:" + server.getAddress().getPort());
            playlist.setUsername("anna");
            playlist.setPassword("secret");
            return new long[] {user, database.getPlaylistDao().insertPlaylist(playlist)};
        }).get();
        // The active user is set before the active playlist; the inserted rows and the later
        // counts are all keyed by these two ids.
        session.setActiveUserIdInternal(ids[0]);
        session.setActivePlaylistIdInternal(ids[1]);
        // What an import leaves: 3 films, 2 series, 3 channels and 4 programmes.
        session.executor.submit(() -> {
            // Raw SQL fills only the columns these checks need, without building full entities.
            SupportSQLiteDatabase db = database.getOpenHelper().getWritableDatabase();
            // Tracing the loop: ids 1 to 3 add films and channels, ids 1 and 2 add series, and
            // every pass adds a programme, which gives 3, 2, 3 and 4 rows.
            for (int id = 1; id <= 4; id++) {
                // Binds the id, the user id and the playlist id to the three placeholders, in that
                // order.
                Object[] row = {id, ids[0], ids[1]};
                if (id <= 3) db.execSQL("INSERT INTO films (id, userId, playlistId, nom) VALUES (?, ?, ?, 'Film')", row);
                if (id <= 2) db.execSQL("INSERT INTO series (id, userId, playlistId, nom) VALUES (?, ?, ?, 'Serie')", row);
                if (id <= 3) db.execSQL("INSERT INTO chaines_tv (id, userId, playlistId, nom) VALUES (?, ?, ?, 'Chaine')", row);
                // The programme rows take only the playlist id, so they get their own one-element
                // argument array.
                db.execSQL("INSERT INTO epg (playlistId, channel, title) VALUES (?, 'info.fr', 'Programme')", new Object[] {ids[1]});
            }
            return null;
        }).get();
        // Reset to -1 so that counts left in these static fields by another test don't replace
        // this test's 3, 2, 3 and 4.
        PlaylistGeneralFragment.cachedFilmsCount = PlaylistGeneralFragment.cachedSeriesCount = -1;
        PlaylistGeneralFragment.cachedChannelsCount = PlaylistGeneralFragment.cachedEpgCount = -1;
    }

    /**
     * Runs after each test: the server stops with no delay and the singletons are dropped;
     * WorkManager is reset by the next setUp instead.
     */
    @After
    public void tearDown() {
        // A delay of 0 stops the server without waiting for open exchanges.
        server.stop(0);
        SubscriptionManager.instance = null;
        AppDatabase.instance = null;
        SessionManager2.instance = null;
        FilmDaoImpl.instance = null;
    }

    /**
     * Robolectric does not start a bound service by itself, so the service is built and its binder
     * registered first; setup() then takes the activity through create, start, resume and visible.
     */
    private static SettingsActivity openSettings() {
        // The system hands the bound UpdateService's binder to the screen's connection.
        Intent bind = new Intent(RuntimeEnvironment.getApplication(), UpdateService.class);
        // A real UpdateService instance is created, and its own onBind result is what the screen's
        // connection will receive.
        IBinder binder = Robolectric.buildService(UpdateService.class, bind).create().get().onBind(bind);
        // Registers the binder for the service's component, so a later bindService call from the
        // screen is answered with it.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(bind.getComponent(), binder);
        return Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    /**
     * Checks that the general page shows the server's expiry date, 10 remaining days and each of
     * the four counts, and that the menu has items but no cloud sync entry.
     */
    @Test
    public void playlistInfoShowsTheCountsAndTheAccountsExpiry() throws Exception {
        SettingsActivity activity = openSettings();
        // The expected date is the expiry in milliseconds (seconds × 1000), formatted in the
        // default locale's medium style.
        String date = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault()).format(new Date(expiry * 1000));
        PlaylistGeneralFragment general = null;
        // This does the same polling as settle, but it also needs the fragment and its view to
        // exist first. If time runs out, the loop simply ends and the assertions below report the
        // failure.
        for (int i = 0; i < 400; i++) { // up to 20 s: the local server answers on another thread
            shadowOf(Looper.getMainLooper()).idle();
            general = activity.getGeneralFragment();
            // endsWith is used because a label comes before the date; the EPG count is the other
            // result the loop waits for before it stops.
            if (general != null && general.expirationDateView != null && general.expirationDateView.getText().toString().endsWith(date)
                    && general.epgCountView.getText().toString().equals(String.format(activity.getString(R.string.text_programmes_tv_format), 4))) {
                break;
            }
            Thread.sleep(50);
        }
        // The full text is the expiry label, one space, then the date.
        assertEquals(activity.getString(R.string.ui_date_dexpiration_playlist) + " " + date, general.expirationDateView.getText().toString());
        // 867600 s is ten whole days plus an hour, so the page reads 10.
        assertEquals("10 " + activity.getString(R.string.ui_jours_restants), general.remainingDaysView.getText().toString());
        // Each label shows its own count.
        assertEquals(String.format(activity.getString(R.string.text_films_format), 3), general.filmsCountView.getText().toString());
        // 2 series, from ids 1 and 2 of the seeding loop.
        assertEquals(String.format(activity.getString(R.string.text_series_format), 2), general.seriesCountView.getText().toString());
        assertEquals(String.format(activity.getString(R.string.text_chaines_tv_format), 3), general.channelsCountView.getText().toString());
        assertEquals(String.format(activity.getString(R.string.text_programmes_tv_format), 4), general.epgCountView.getText().toString());
        // The cloud sync item is absent, while the size check shows the menu itself was filled.
        assertNull(activity.navigationView.getMenu().findItem(R.id.nav_cloud_sync));
        assertTrue(activity.navigationView.getMenu().size() > 0);
    }

    /**
     * Checks that the group list shows the imported groups in order, that a new PIN unlocks it,
     * that a long press locks and unlocks a group, and that a click hides another.
     */
    @Test
    public void visibilityListShowsTheImportedGroupsAndLocksAndHidesThem() throws Exception {
        // Inserts two VOD groups, Action with order 0 and Drame with order 1, and returns their
        // row ids for the lock and visibility lookups below.
        long[] groups = session.executor.submit(() -> {
            long[] ids = new long[2];
            String[] names = {"Action", "Drame"};
            for (int i = 0; i < 2; i++) {
                GroupEntity group = new GroupEntity();
                group.playlistId = session.getActivePlaylistId();
                group.userId = session.getActiveUserId();
                group.type = "VOD";
                // The chained assignment gives the original name, the custom name and the category
                // id the same value.
                group.originalName = group.customName = group.categoryId = names[i];
                group.isVisible = true;
                group.order = i;
                ids[i] = session.database.getGroupDao().insertGroup(group);
            }
            return ids;
        }).get();
        // Access is granted before the screen opens, so it is already in place when the pages
        // check it.
        SubscriptionManager.getInstance(RuntimeEnvironment.getApplication()).grantFreeAccess();
        SettingsActivity activity = openSettings();
        // Flag 0 runs the menu item's action as though the user had chosen it.
        activity.navigationView.getMenu().performIdentifierAction(R.id.nav_group_visibility, 0);
        // The condition holds at once, so this idles the main looper a single time, enough to
        // commit the fragment change.
        settle(() -> true);
        // The list is a child the group page keeps in a field, so it is read after the page is
        // committed.
        GroupVisibilityListFragment list = ((GroupVisibilityFragment) activity.getSupportFragmentManager().findFragmentById(R.id.settings_container)).visibilityListFragment;
        settle(() -> list.groups.size() == 2 && list.parentalReady); // the groups load on another thread
        assertEquals(2, list.groups.size());
        assertEquals("Action", list.groups.get(0).name);
        assertEquals("Drame", list.groups.get(1).name);
        // The row at position 1 exists only after the layout that the idles above ran.
        View row = list.recyclerView.findViewHolderForAdapterPosition(1).itemView;
        assertTrue(row.findViewById(R.id.tvItemCountVisibility).getLeft() > row.findViewById(R.id.tvGroupNameVisibility).getRight()); // the name stands apart from its count

        // The parental button: a new PIN, which unlocks the list.
        list.parentalAccessButton.performClick();
        // The PIN dialog is posted, so the test waits until Robolectric records it as the latest
        // dialog.
        settle(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog pin = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) pin.findViewById(R.id.editTextCreatePin)).setText("1234");
        ((EditText) pin.findViewById(R.id.editTextConfirmPin)).setText("1234");
        // Matching PIN and confirmation, then the positive button, creates the PIN; the test
        // expects this to unlock the list.
        pin.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle(() -> list.parentalUnlocked);
        assertTrue(list.parentalUnlocked);

        // A long press locks the first group, a second one unlocks it; the second group's switch hides it.
        Callable<Object> lock = () -> session.executor.submit(() -> session.database.getGroupLockDao().getLocks(session.getActiveUserId(), session.getActivePlaylistId()).get(groups[0])).get();
        list.recyclerView.findViewHolderForAdapterPosition(0).itemView.performLongClick();
        // Waits until both the row's in-memory flag and the stored lock agree, since the write
        // finishes on another thread.
        settle(() -> list.groups.get(0).pending && Boolean.TRUE.equals(lock.call()));
        assertTrue(list.groups.get(0).pending);
        assertEquals(Boolean.TRUE, lock.call());
        // A second long press on the same row toggles the lock back off.
        list.recyclerView.findViewHolderForAdapterPosition(0).itemView.performLongClick();
        settle(() -> !list.groups.get(0).pending && !Boolean.TRUE.equals(lock.call()));
        assertFalse(list.groups.get(0).pending);
        // After unlocking, the stored value may be false or missing, so only "not TRUE" is
        // checked.
        assertNotEquals(Boolean.TRUE, lock.call());
        // The visibility map is read for the user only, keyed by group id; Drame is groups[1].
        Callable<Object> visible = () -> session.executor.submit(() -> session.database.getGroupVisibilityDao().getVisibilityMap(session.getActiveUserId()).get(groups[1])).get();
        // A plain click on the row flips its visibility switch, so Drame becomes hidden.
        list.recyclerView.findViewHolderForAdapterPosition(1).itemView.performClick();
        // Waits for both the list's flag to clear and a stored FALSE.
        settle(() -> !list.groups.get(1).flagged && Boolean.FALSE.equals(visible.call()));
        assertFalse(list.groups.get(1).flagged);
        assertEquals(Boolean.FALSE, visible.call());
    }

    /** On a TV window, with fourteen film groups and a live group of a dozen channels, each page keeps its tabs above its list; another tab lists its own groups or channels. */
    @Test
    @Config(qualifiers = "w960dp-h540dp-land")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void visibilityPagesKeepTheirTabsAboveALongList() throws Exception {
        // Seeds 14 VOD groups, 2 series groups and 2 live groups. Channels 101 to 112 go to Info
        // and 113 to 114 to Sport, and the live group ids are returned.
        long[] live = session.executor.submit(() -> {
            // insertGroup calls the DAO on whatever thread runs it, so the calls stay inside this
            // executor task.
            for (int i = 1; i <= 14; i++) insertGroup("VOD", "Films " + i, i);
            insertGroup("SERIE", "Séries Drame", 1);
            insertGroup("SERIE", "Séries Polar", 2);
            long[] ids = {insertGroup("LIVE", "Info", 1), insertGroup("LIVE", "Sport", 2)};
            for (int i = 1; i <= 14; i++) {
                ChaineTVEntity channel = new ChaineTVEntity();
                channel.id = 100 + i;
                channel.setNom((i <= 12 ? "Info " : "Sport ") + i);
                channel.setUserId(session.getActiveUserId());
                channel.setPlaylistId(session.getActivePlaylistId());
                channel.setGroupId(ids[i <= 12 ? 0 : 1]);
                session.database.getChaineTvDao().insert(channel);
            }
            return ids;
        }).get();
        SubscriptionManager.getInstance(RuntimeEnvironment.getApplication()).grantFreeAccess();
        SettingsActivity activity = openSettings();

        activity.navigationView.getMenu().performIdentifierAction(R.id.nav_group_visibility, 0);
        settle(() -> true);
        GroupVisibilityFragment groups = (GroupVisibilityFragment) activity.getSupportFragmentManager().findFragmentById(R.id.settings_container);
        // The first tab holds the VOD groups, so the list is ready once all 14 are in.
        settle(() -> groups.visibilityListFragment.groups.size() == 14);
        // The file path is relative to the working directory; the helper also saves a drawing of
        // the window there.
        assertTabsAboveTheList(activity, groups.tabsRecyclerView, groups.visibilityListFragment.recyclerView, "target/settings-group-visibility.png");
        groups.tabsRecyclerView.findViewHolderForAdapterPosition(1).itemView.performClick(); // "Séries"
        settle(() -> groups.visibilityListFragment.groups.size() == 2);
        assertEquals("Séries Drame", groups.visibilityListFragment.groups.get(0).name);

        // Switching to channel management replaces the group page in the same container.
        activity.navigationView.getMenu().performIdentifierAction(R.id.nav_channel_visibility_management, 0);
        settle(() -> true);
        ChannelVisibilityManagementFragment channels = (ChannelVisibilityManagementFragment) activity.getSupportFragmentManager().findFragmentById(R.id.settings_container);
        // Read through a Callable so each call looks up the child fragment afresh; a tab change
        // can put a new list in the container.
        Callable<ChannelVisibilityListFragment> list = () -> (ChannelVisibilityListFragment) channels.getChildFragmentManager().findFragmentById(R.id.channelListContainer);
        // The first live tab is Info, with its 12 channels.
        settle(() -> list.call() != null && list.call().channels.size() == 12);
        assertTabsAboveTheList(activity, channels.tabsRecyclerView, list.call().recyclerView, "target/settings-channel-management.png");
        channels.tabsRecyclerView.findViewHolderForAdapterPosition(1).itemView.performClick(); // "Sport"
        // The group id check makes sure the list really moved to Sport, whose 2 channels are 113
        // and 114.
        settle(() -> list.call().groupId == live[1] && list.call().channels.size() == 2);
        assertEquals(live[1], list.call().groupId);
        assertEquals(2, list.call().channels.size());
    }

    /** With two favourite channels, channel management opens on the favourites tab in their order; a channel moved there keeps its place in chaine_favorites. */
    @Test
    @Config(qualifiers = "w960dp-h540dp-land")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void channelManagementOpensOnTheFavouritesTab() throws Exception {
        // Seeds one live group with Arte (id 11) and Canal (id 12) and makes both favourites.
        session.executor.submit(() -> {
            long info = insertGroup("LIVE", "Info", 1);
            String[] names = {"Arte", "Canal"};
            for (int i = 0; i < 2; i++) {
                ChaineTVEntity channel = new ChaineTVEntity();
                channel.id = 11 + i;
                channel.setNom(names[i]);
                channel.setUserId(session.getActiveUserId());
                channel.setPlaylistId(session.getActivePlaylistId());
                channel.setGroupId(info);
                session.database.getChaineTvDao().insert(channel);
                // Canal first, then Arte
                session.database.getOpenHelper().getWritableDatabase().execSQL("INSERT INTO chaine_favorites (userId, playlistId, chaineId, displayOrder) VALUES (?, ?, ?, ?)",
                        new Object[] {session.getActiveUserId(), session.getActivePlaylistId(), channel.id, 1 - i});
            }
            return null;
        }).get();
        SubscriptionManager.getInstance(RuntimeEnvironment.getApplication()).grantFreeAccess();
        SettingsActivity activity = openSettings();
        activity.navigationView.getMenu().performIdentifierAction(R.id.nav_channel_visibility_management, 0);
        settle(() -> true);
        ChannelVisibilityManagementFragment channels = (ChannelVisibilityManagementFragment) activity.getSupportFragmentManager().findFragmentById(R.id.settings_container);
        Callable<ChannelVisibilityListFragment> list = () -> (ChannelVisibilityListFragment) channels.getChildFragmentManager().findFragmentById(R.id.channelListContainer);
        // Two channels are expected, because the favourites tab shows first and holds both of
        // them.
        settle(() -> list.call() != null && list.call().channels.size() == 2);
        // The tab names are the favourites tab's string followed by the one live group.
        assertEquals(List.of(activity.getString(R.string.tab_chaines_favorites), "Info"), channels.groups.stream().map(g -> g.customName).collect(Collectors.toList()));
        assertEquals(0, channels.tabAdapter.selectedPosition);
        // The favourites list carries group id -999 instead of a real group's id.
        assertEquals(-999L, list.call().groupId);
        // Canal comes first because its stored displayOrder is 0.
        assertEquals(List.of("Canal", "Arte"), list.call().channels.stream().map(c -> c.name).collect(Collectors.toList()));
        assertTabsAboveTheList(activity, channels.tabsRecyclerView, list.call().recyclerView, "target/settings-channel-favourites.png");

        // On the remote: RIGHT picks Canal, DOWN moves it under Arte, OK keeps the order.
        Remote.leaveTouchMode(activity);
        // Focus starts on the first row, Canal.
        assertTrue(list.call().recyclerView.findViewHolderForAdapterPosition(0).itemView.requestFocus());
        // Each key is sent as a press and then a release; only the press has to be reported as
        // handled.
        for (int code : new int[] {KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_CENTER}) {
            assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code)));
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        }
        // The query selects Canal's stored displayOrder; after the move it should be 1 and Arte's
        // 0, the reverse of the seeding.
        Callable<Long> canal = () -> LocalHost.count(session.database, "SELECT displayOrder FROM chaine_favorites WHERE chaineId = 12");
        settle(() -> canal.call() == 1);
        assertEquals(1L, (long) canal.call());
        assertEquals(0L, LocalHost.count(session.database, "SELECT displayOrder FROM chaine_favorites WHERE chaineId = 11"));
    }

    /** In the channel management, a channel of a group whose channels have no stored order, renamed by long press, keeps its new name in chaines_tv. */
    @Test
    @Config(qualifiers = "w960dp-h540dp-land")
    public void channelRenamedInAGroupWithNoStoredOrderKeepsItsName() throws Exception {
        // Seeds one live group with Cote Bleue (id 201) and Mistral Sud (id 202).
        session.executor.submit(() -> {
            long group = insertGroup("LIVE", "Sud", 1);
            String[] names = {"Cote Bleue", "Mistral Sud"};
            for (int i = 0; i < 2; i++) { // stored as the M3U import stores them: no displayOrder
                ChaineTVEntity channel = new ChaineTVEntity();
                channel.id = 201 + i;
                channel.setNom(names[i]);
                channel.setUserId(session.getActiveUserId());
                channel.setPlaylistId(session.getActivePlaylistId());
                channel.setGroupId(group);
                session.database.getChaineTvDao().insert(channel);
            }
            return null;
        }).get();
        SubscriptionManager.getInstance(RuntimeEnvironment.getApplication()).grantFreeAccess();
        SettingsActivity activity = openSettings();
        activity.navigationView.getMenu().performIdentifierAction(R.id.nav_channel_visibility_management, 0);
        settle(() -> true);
        ChannelVisibilityManagementFragment channels = (ChannelVisibilityManagementFragment) activity.getSupportFragmentManager().findFragmentById(R.id.settings_container);
        Callable<ChannelVisibilityListFragment> list = () -> (ChannelVisibilityListFragment) channels.getChildFragmentManager().findFragmentById(R.id.channelListContainer);
        // The check on the child count waits for both rows to be laid out, since getChildAt is
        // used below.
        settle(() -> list.call() != null && list.call().channels.size() == 2 && list.call().recyclerView.getChildCount() == 2);
        assertEquals("Mistral Sud", list.call().channels.get(1).name);

        // With both rows shown from the top, child 1 is Mistral Sud, id 202.
        list.call().recyclerView.getChildAt(1).performLongClick();
        settle(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.dialogInputEditText)).setText("Ma chaine");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Counts rows where id 202 holds the new custom name; the rename is written on another
        // thread, so the test waits for 1.
        String stored = "SELECT COUNT(*) FROM chaines_tv WHERE id = 202 AND customName = 'Ma chaine'";
        settle(() -> LocalHost.count(session.database, stored) == 1);
        assertEquals(1, LocalHost.count(session.database, stored));
        assertEquals("Ma chaine", list.call().channels.get(1).name);
    }

    /**
     * Inserts one visible group of the given type and order for the active user and playlist, and
     * returns its row id. The DAO call runs on the calling thread, which here is always an
     * executor task.
     */
    private long insertGroup(String type, String name, int order) {
        GroupEntity group = new GroupEntity();
        group.playlistId = session.getActivePlaylistId();
        group.userId = session.getActiveUserId();
        group.type = type;
        // One name serves as the original name, the custom name and the category id.
        group.originalName = group.customName = group.categoryId = name;
        group.isVisible = true;
        group.order = order;
        return session.database.getGroupDao().insertGroup(group);
    }

    /** The tabs have a height, stand above the list and inside the window; the window is saved to look at. */
    private static void assertTabsAboveTheList(SettingsActivity activity, View tabs, View list, String png) throws Exception {
        // Index 1 of each array holds the y position in window coordinates.
        int[] tabsAt = new int[2], listAt = new int[2];
        tabs.getLocationInWindow(tabsAt);
        list.getLocationInWindow(listAt);
        View window = activity.getWindow().getDecorView();
        assertTrue("tabs height " + tabs.getHeight(), tabs.getHeight() > 0);
        // The bottom of the tabs (y + height) must not pass the top of the list.
        assertTrue("tabs bottom " + (tabsAt[1] + tabs.getHeight()) + " list top " + listAt[1], tabsAt[1] + tabs.getHeight() <= listAt[1]);
        // The list must end inside the window's height, so it can't push the tabs out of view.
        assertTrue("list bottom " + (listAt[1] + list.getHeight()) + " window " + window.getHeight(), listAt[1] + list.getHeight() <= window.getHeight());
        // Draws the decor view into an ARGB bitmap; the tests that call this run in native
        // graphics mode, which renders real pixels.
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** Each section header of the remote-control mapping reads its title, with its premium badge; a row's options open on its click. */
    @Test
    public void remoteMappingHeadersReadTheirTitles() throws Exception {
        SubscriptionManager.getInstance(RuntimeEnvironment.getApplication()).grantFreeAccess(); // a trial user: no premium prompt
        SettingsActivity activity = openSettings();
        activity.navigationView.getMenu().performIdentifierAction(R.id.nav_remote_mapping, 0);
        // Waits until the activity has kept the mapping fragment and the fragment is resumed, so
        // its views exist.
        settle(() -> activity.remoteMappingFragment != null && activity.remoteMappingFragment.isResumed());
        RemoteControlMappingFragment mapping = activity.remoteMappingFragment;
        // The header's second child reads the title, a space, then U+FFFC, the object replacement
        // character that holds the place of an inline span such as the badge.
        assertEquals(activity.getString(R.string.remote_mapping_section_tv_player) + " \uFFFC", ((TextView) ((ViewGroup) mapping.tvPlayerHeader).getChildAt(1)).getText().toString());
        assertEquals(activity.getString(R.string.remote_mapping_epg_section_title) + " \uFFFC", ((TextView) ((ViewGroup) mapping.epgHeader).getChildAt(1)).getText().toString());

        // a row stands in its section, its options start closed and open on its summary's click.
        View options = mapping.getView().findViewById(R.id.optionsFavorites);
        // The favourites options sit inside the TV player section's content view.
        assertEquals(mapping.tvPlayerContent, options.getParent());
        assertEquals(View.GONE, options.getVisibility());
        // The click changes visibility at once, so no settle is needed before the check.
        mapping.getView().findViewById(R.id.textSummaryFavorites).performClick();
        assertEquals(View.VISIBLE, options.getVisibility());
    }

    /** On a TV window, three film groups, Drame hidden by its switch: "Tout afficher" shows all three (stored, switches on), then "Tout masquer" hides all three. */
    @Test
    @Config(qualifiers = "w960dp-h540dp-land")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void groupVisibilityShowsAndHidesAllGroups() throws Exception {
        // Inserts Aventure, Drame and Animation with orders 1 to 3; ids[1] is Drame.
        long[] ids = session.executor.submit(() -> new long[] {insertGroup("VOD", "Aventure", 1), insertGroup("VOD", "Drame", 2), insertGroup("VOD", "Animation", 3)}).get();
        SubscriptionManager.getInstance(RuntimeEnvironment.getApplication()).grantFreeAccess();
        SettingsActivity activity = openSettings();
        activity.navigationView.getMenu().performIdentifierAction(R.id.nav_group_visibility, 0);
        settle(() -> true);
        GroupVisibilityListFragment list = ((GroupVisibilityFragment) activity.getSupportFragmentManager().findFragmentById(R.id.settings_container)).visibilityListFragment;
        settle(() -> list.groups.size() == 3 && list.parentalReady);
        // Reads the user's whole stored visibility map on the executor.
        Callable<Map<Long, Boolean>> stored = () -> session.executor.submit(() -> session.database.getGroupVisibilityDao().getVisibilityMap(session.getActiveUserId())).get();
        // Clicking row 1 hides Drame through its own switch, before the toggle-all steps.
        list.recyclerView.findViewHolderForAdapterPosition(1).itemView.performClick();
        settle(() -> Boolean.FALSE.equals(stored.call().get(ids[1])));
        // Round one expects the "show all" label, because Drame is hidden, and shows everything;
        // round two expects "hide all" and hides everything.
        for (boolean visible : new boolean[] {true, false}) {
            assertEquals(activity.getString(visible ? R.string.group_visibility_toggle_show_all : R.string.group_visibility_toggle_hide_all), list.toggleAllButton.getText().toString());
            list.toggleAllButton.performClick();
            // True only when each of the three switches matches the round's state and the list has
            // stopped refreshing.
            Callable<Boolean> switched = () -> {
                for (int i = 0; i < 3; i++) {
                    if (((CompoundButton) list.recyclerView.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.switchVisibility)).isChecked() != visible) return false;
                }
                return !list.refreshing;
            };
            settle(switched);
            assertTrue(switched.call());
            // Each stored value must equal the round's state, for all three groups.
            for (long id : ids) assertEquals(visible, stored.call().get(id));
            if (visible) saveWindow(activity, list.recyclerView, "target/settings-group-visibility-show-all.png");
        }
        // With everything hidden, the button offers to show all again.
        assertEquals(activity.getString(R.string.group_visibility_toggle_show_all), list.toggleAllButton.getText().toString());
    }

    /** On a TV window, a group of three shown channels: "Tout masquer" hides them all (list and chaines_tv), "Tout afficher" shows them again; with one hidden by its switch, it hides the other two. */
    @Test
    @Config(qualifiers = "w960dp-h540dp-land")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void channelManagementHidesAndShowsAllChannels() throws Exception {
        // Seeds the Regions group of three channels on the executor.
        long group = session.executor.submit(this::insertRegions).get();
        SubscriptionManager.getInstance(RuntimeEnvironment.getApplication()).grantFreeAccess();
        ChannelVisibilityListFragment list = openChannelManagement(openSettings());
        // Counts the hidden channels stored for the group, binding the group id to the
        // placeholder.
        Callable<Long> hiddenStored = () -> session.executor.submit(() -> LocalHost.count(session.database, "SELECT COUNT(*) FROM chaines_tv WHERE groupId = ? AND isHidden = 1", group)).get();
        // Expected after each click: the button's label before it, the channels hidden after it.
        int[][] steps = {{R.string.button_channel_toggle_all_hide, 3}, {R.string.button_channel_toggle_all_show, 0}, {R.string.button_channel_toggle_all_hide, 3}};
        for (int step = 0; step < steps.length; step++) {
            if (step == 2) { // one channel hidden by its own switch first
                list.recyclerView.findViewHolderForAdapterPosition(0).itemView.performClick();
                settle(() -> hiddenStored.call() == 1);
                // Hiding a single channel shows its own toast.
                assertEquals(list.getString(R.string.toast_channel_hidden_single), ShadowToast.getTextOfLatestToast());
            }
            // Checks the label before the click against the step's expectation.
            assertEquals(list.getString(steps[step][0]), list.toggleAllButton.getText().toString());
            list.toggleAllButton.performClick();
            long hidden = steps[step][1];
            Callable<Boolean> shown = () -> {
                for (int i = 0; i < 3; i++) {
                    // A checked switch means the channel is shown, so each switch must be checked
                    // exactly when nothing should be hidden.
                    if (((CompoundButton) list.recyclerView.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.switchChannelVisibility)).isChecked() == (hidden > 0)) return false;
                }
                // The list must no longer be busy and the stored hidden count must match the step.
                return !list.busy && hiddenStored.call() == hidden;
            };
            settle(shown);
            assertTrue(shown.call());
            // Saved after the first step, with all three channels hidden.
            if (step == 0) saveWindow(list.requireActivity(), list.recyclerView, "target/settings-channel-management-hide-all.png");
        }
        // After the last step all three are hidden, so the button offers to show them.
        assertEquals(list.getString(R.string.button_channel_toggle_all_show), list.toggleAllButton.getText().toString());
    }

    /** A channel renamed by long press shows the reset-names button at once and, the page opened again, under its new name; the reset gives its name back and hides the button. */
    @Test
    @Config(qualifiers = "w960dp-h540dp-land")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void renamedChannelShowsTheResetNamesButton() throws Exception {
        // Seeds the Regions group; row 0 is Mistral Sud.
        long group = session.executor.submit(this::insertRegions).get();
        SubscriptionManager.getInstance(RuntimeEnvironment.getApplication()).grantFreeAccess();
        SettingsActivity activity = openSettings();
        ChannelVisibilityListFragment list = openChannelManagement(activity);
        list.recyclerView.findViewHolderForAdapterPosition(0).itemView.performLongClick();
        settle(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.dialogInputEditText)).setText("Mistral Provence");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Checked without settle: the button has to appear right after the rename, before the
        // write is stored.
        assertEquals(View.VISIBLE, list.resetNamesButton.getVisibility());
        // Counts the group's rows stored with the new custom name.
        Callable<Long> renamed = () -> session.executor.submit(() -> LocalHost.count(session.database, "SELECT COUNT(*) FROM chaines_tv WHERE groupId = ? AND customName = 'Mistral Provence'", group)).get();
        settle(() -> renamed.call() == 1);
        saveWindow(activity, list.recyclerView, "target/settings-channel-management-renamed.png");

        // Going to another page and back builds a new list fragment, so the name below comes from
        // the database.
        activity.navigationView.getMenu().performIdentifierAction(R.id.nav_group_visibility, 0);
        settle(() -> true);
        // The fresh list must read the stored custom name and still show the reset button.
        ChannelVisibilityListFragment again = openChannelManagement(activity);
        assertEquals("Mistral Provence", again.channels.get(0).name);
        assertEquals(View.VISIBLE, again.resetNamesButton.getVisibility());
        again.resetNamesButton.performClick();
        // Waits for a dialog other than the rename dialog, namely the reset confirmation.
        settle(() -> ShadowDialog.getLatestDialog() != dialog);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Waits until the button is gone and no stored custom name is left, since the reset is
        // written on another thread.
        settle(() -> again.resetNamesButton.getVisibility() == View.GONE && renamed.call() == 0);
        assertEquals("Mistral Sud", again.channels.get(0).name);
        // Checks the row's visible text as well as the list's data.
        assertEquals("Mistral Sud", ((TextView) again.recyclerView.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.textChannelName)).getText().toString());
        assertEquals(View.GONE, again.resetNamesButton.getVisibility());
        assertEquals(0L, (long) renamed.call());
    }

    /** A live group "Regions" of three channels, in their order. */
    private long insertRegions() {
        // Mistral Sud gets id 200 and order 0, then Azur and Corse follow; displayOrder and
        // groupIndex both take the loop index.
        long group = insertGroup("LIVE", "Regions", 1);
        String[] names = {"Mistral Sud", "Azur", "Corse"};
        for (int i = 0; i < names.length; i++) {
            ChaineTVEntity channel = new ChaineTVEntity();
            channel.id = 200 + i;
            channel.displayOrder = channel.groupIndex = i;
            channel.setNom(names[i]);
            channel.setUserId(session.getActiveUserId());
            channel.setPlaylistId(session.getActivePlaylistId());
            channel.setGroupId(group);
            session.database.getChaineTvDao().insert(channel);
        }
        return group;
    }

    /** Opens "Gestion des chaînes" from the menu and waits for its three channels. */
    private static ChannelVisibilityListFragment openChannelManagement(SettingsActivity activity) throws Exception {
        // The channel page loads on another thread, so the caller gets the list only after its
        // three rows are laid out.
        activity.navigationView.getMenu().performIdentifierAction(R.id.nav_channel_visibility_management, 0);
        settle(() -> true);
        ChannelVisibilityManagementFragment channels = (ChannelVisibilityManagementFragment) activity.getSupportFragmentManager().findFragmentById(R.id.settings_container);
        // Looked up on each call, since the child fragment may not be attached yet.
        Callable<ChannelVisibilityListFragment> list = () -> (ChannelVisibilityListFragment) channels.getChildFragmentManager().findFragmentById(R.id.channelListContainer);
        settle(() -> list.call() != null && list.call().channels.size() == 3 && list.call().recyclerView.getChildCount() == 3);
        return list.call();
    }

    /** Saves the window, animations ended, to look at. */
    private static void saveWindow(android.app.Activity activity, RecyclerView list, String png) throws Exception {
        // Drops the layout animation and clears each row's animation, so the drawing shows rows at
        // rest instead of mid-animation.
        list.setLayoutAnimation(null);
        for (int i = 0; i < list.getChildCount(); i++) list.getChildAt(i).clearAnimation();
        View window = activity.getWindow().getDecorView();
        // Same drawing and PNG writing as in the tab check, but with no layout assertions.
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** On a TV window, with the remote alone, the menu stands beside the page: RIGHT goes into the page, LEFT from its first button back to the menu, UP there walks to another item and OK opens its page. */
    @Test
    @Config(qualifiers = "w960dp-h540dp-land")
    public void theRemoteMovesBetweenTheMenuAndItsPages() throws Exception {
        // Without the touchscreen feature the device is treated as a TV.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_TOUCHSCREEN, false); // a TV
        SettingsActivity activity = openSettings();
        // One idle lets the first focus be set before the focus checks.
        settle(() -> true);
        View window = activity.getWindow().getDecorView();
        Remote.leaveTouchMode(activity); // a TV is never in touch mode
        View page = activity.findViewById(R.id.settings_container);
        assertNotNull(activity.navigationView.findFocus()); // the menu holds the focus from the start, no drawer button before it
        // RIGHT from the menu lands on the general page's first button.
        Remote.key(activity, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(R.id.btnUpdateContent, window.findFocus().getId());
        // LEFT from that first button goes back into the menu.
        Remote.key(activity, KeyEvent.KEYCODE_DPAD_LEFT);
        assertNotNull(activity.navigationView.findFocus());
        // Presses UP at most 12 times and stops as soon as the preferences item has focus.
        for (int i = 0; i < 12 && window.findFocus().getId() != R.id.nav_preferences; i++) {
            Remote.key(activity, KeyEvent.KEYCODE_DPAD_UP);
        }
        // OK on the focused item runs its action; settle then commits the page.
        Remote.key(activity, KeyEvent.KEYCODE_DPAD_CENTER);
        settle(() -> true);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.settings_container) instanceof PreferencesFragment);
        // From the menu, RIGHT must move focus somewhere inside the newly shown page.
        Remote.key(activity, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertNotNull(page.findFocus());
    }

    /** Runs the main looper until the condition holds, up to 20 s. */
    private static void settle(Callable<Boolean> done) throws Exception {
        // 400 passes of 50 ms give 20 s. Each pass runs the posted main-thread work, including
        // results handed back from other threads, before checking. When time runs out it returns
        // quietly, and the caller's next assertion reports the failure.
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.call()) return;
            Thread.sleep(50);
        }
    }
}
