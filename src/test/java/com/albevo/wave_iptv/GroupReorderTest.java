/*
 * Tests the group list's premium reorder gate: a free user's click on a group opens a paywall
 * whose trial button leads to the trial presentation, and once premium is active the same click
 * enters reorder mode and a second click drops the group and stores the new order. A second test
 * walks the settings screen's group tabs and moves a group with the D-pad. Each test starts from
 * cleared singletons and a database seeded with one user, one active playlist and two VOD groups,
 * Films at order 1 before Docs at order 2. Database work runs on the session's executor, and the
 * main looper is drained between UI steps.
 */
package com.albevo.wave_iptv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import app.session.SessionManager2;
import app.session.SubscriptionManager;

import com.albevo.wave_iptv.entity.GroupEntity;
import com.albevo.wave_iptv.entity.PlaylistEntity;
import com.albevo.wave_iptv.entity.UserEntity;
import com.albevo.wave_iptv.ui.activities.PremiumTrialPresentationActivity;
import com.haxapps.waveiptv.R;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Group reorder (premium) behind the paywall, and the free trial taken from it. */
@RunWith(RobolectricTestRunner.class)
public class GroupReorderTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private SessionManager2 session;
    private AppDatabase database;
    private long films;
    private long series;

    @Before
    public void setUp() throws Exception {
        // Clearing the three singletons before getInstance builds the session against a fresh
        // database and a subscription that is not premium, so nothing carries over from an earlier
        // test.
        SubscriptionManager.instance = null;
        AppDatabase.instance = null;
        SessionManager2.instance = null;
        session = SessionManager2.getInstance(app);
        database = session.database;
        // Each insert runs on the session executor through db(), which blocks until the row is
        // written, so the ids below are real.
        long user = db(() -> {
            TestSession.otherProfile(database); // the user id differs from the playlist's id
            return database.getUserDao().insertUser(new UserEntity("Anna", "avatar_1"));
        });
        long playlist = db(() -> {
            PlaylistEntity row = new PlaylistEntity();
            row.setName("Xtream");
            row.setUserOwnerId(user);
            row.setType("ID");
            row.setActive(true);
            return database.getPlaylistDao().insertPlaylist(row);
        });
        // Films takes order 1 and Docs order 2; the final checks pass only when the Docs row (id
        // in the field named series) ends with the smaller order, that is after it moved above
        // Films.
        films = db(() -> database.getGroupDao().insertGroup(group(user, playlist, "Films", 1)));
        series = db(() -> database.getGroupDao().insertGroup(group(user, playlist, "Docs", 2)));
        // The active user and playlist are set after seeding, so the fragments opened later query
        // these ids.
        session.setActiveUserIdInternal(user);
        session.setActivePlaylistIdInternal(playlist);
    }

    @After
    public void tearDown() {
        AppDatabase.instance = null;
        SessionManager2.instance = null;
        SubscriptionManager.instance = null;
    }

    private static GroupEntity group(long user, long playlist, String name, int order) {
        GroupEntity group = new GroupEntity();
        group.playlistId = playlist;
        group.userId = user;
        group.type = "VOD";
        group.categoryId = name;
        group.originalName = name;
        group.customName = name;
        group.isVisible = true;
        group.order = order;
        return group;
    }

    /**
     * Submits the step to the session executor and waits on get(), so the test resumes only after
     * the step is done and a thrown error surfaces as an ExecutionException.
     */
    private <T> T db(Callable<T> step) throws Exception {
        return session.executor.submit(step).get();
    }

    /**
     * Ten rounds of draining the main looper and sleeping 50 ms, about half a second, let results
     * computed off the main thread post back and their callbacks run.
     */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    /**
     * A measure and a layout at 1000 by 1000 make the RecyclerView create its rows; without a
     * layout pass findViewHolderForAdapterPosition finds no holder and the click fails.
     */
    private static void clickRow(GroupListFragment fragment, int position) {
        fragment.recyclerView.measure(0, 0);
        fragment.recyclerView.layout(0, 0, 1000, 1000);
        fragment.recyclerView.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    @Test
    public void reorderAsksForPremiumAndTheTrialUnlocksIt() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        GroupListFragment fragment = new GroupListFragment();
        Bundle args = new Bundle();
        // With type 0 the list shows the two VOD groups seeded in setUp, as the size check after
        // settle expects.
        args.putInt(GroupListFragment.ARG_TYPE, 0);
        fragment.setArguments(args);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        settle();
        assertEquals(2, fragment.groups.size());

        // A free user: the paywall instead of the reorder; its trial button opens the trial presentation.
        clickRow(fragment, 0);
        assertFalse(fragment.reorderMode);
        AlertDialog paywall = (AlertDialog) ShadowDialog.getLatestDialog();
        View trial = paywall.findViewById(R.id.btnFreeAccess);
        assertEquals(View.VISIBLE, trial.getVisibility());
        trial.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(PremiumTrialPresentationActivity.class.getName(), next.getComponent().getClassName());

        PremiumTrialPresentationActivity presentation = Robolectric.buildActivity(PremiumTrialPresentationActivity.class, next).setup().get();
        // Three clicks on the next button page through the presentation; after them the
        // subscription reports premium active.
        for (int page = 0; page < 3; page++) {
            presentation.nextButton.performClick();
            settle();
        }
        assertTrue(SubscriptionManager.getInstance(app).isPremiumActive());

        // With the trial: pick the first group, move it down, drop it; the new order is stored.
        clickRow(fragment, 0);
        assertTrue(fragment.reorderMode);
        // Moves the first row to position 1 on screen; the click on row 1 then ends reorder mode,
        // and settle gives the save time to finish before the orders are read.
        GroupListFragment.moveItem(fragment, 0, 1);
        clickRow(fragment, 1);
        assertFalse(fragment.reorderMode);
        settle();
        assertTrue(db(() -> database.getGroupDao().getGroupById(series).order < database.getGroupDao().getGroupById(films).order));
    }

    /**
     * Sends ACTION_DOWN then ACTION_UP and returns whether the down event was handled, so the
     * assertions check that the screen consumed each key.
     */
    private static boolean key(FragmentActivity activity, int code) {
        boolean down = activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        return down;
    }

    /** Each tab of the group screen shows its groups; with the trial, OK, DOWN, OK on the focused row moves a group. */
    @Test
    public void eachTabShowsItsGroupsAndTheDpadMovesOne() throws Exception {
        long playlist = session.getActivePlaylistId();
        long user = session.getActiveUserId();
        for (String[] row : new String[][] {{"SERIE", "Drames", "1"}, {"SERIE", "Polars", "2"}, {"LIVE", "Infos", "1"}}) {
            GroupEntity g = group(user, playlist, row[1], Integer.parseInt(row[2]));
            g.type = row[0];
            db(() -> database.getGroupDao().insertGroup(g));
        }
        // Premium access up front makes DPAD_CENTER enter reorder mode instead of showing the
        // paywall.
        SubscriptionManager.getInstance(app).grantFreeAccess();
        // The system hands the bound UpdateService's binder to the settings screen.
        Intent bind = new Intent(app, UpdateService.class);
        // Registers the UpdateService binder with the shadow application, so the settings screen's
        // bindService call gets a connection.
        shadowOf(app).setComponentNameAndServiceForBindService(bind.getComponent(), Robolectric.buildService(UpdateService.class, bind).create().get().onBind(bind));
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        activity.navigationView.getMenu().performIdentifierAction(R.id.nav_group_management, 0);
        settle();
        GroupManagementFragment screen = (GroupManagementFragment) activity.getSupportFragmentManager().findFragmentById(R.id.settings_container);
        String[][] expected = {{"Films", "Docs"}, {"Drames", "Polars"}, {"Infos"}};
        // The expected array is indexed by tab position (0 VOD, 1 SERIE, 2 LIVE); visiting tab 0
        // last leaves the VOD list, with Films first, on screen for the D-pad steps.
        for (int tab : new int[] {1, 2, 0}) {
            screen.tabsRecyclerView.findViewHolderForAdapterPosition(tab).itemView.performClick();
            GroupListFragment list = screen.groupListFragment;
            // Polls until the row count matches: at most 400 rounds of 50 ms, about 20 seconds.
            for (int i = 0; i < 400 && list.recyclerView.getChildCount() != expected[tab].length; i++) { // up to 20 s: the groups load on another thread
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(50);
            }
            assertEquals(expected[tab].length, list.groups.size());
            for (int i = 0; i < expected[tab].length; i++) assertEquals(expected[tab][i], list.groups.get(i).label);
        }
        GroupListFragment list = screen.groupListFragment;
        View row = list.recyclerView.findViewHolderForAdapterPosition(0).itemView;
        assertTrue(row.findViewById(R.id.tvItemCount).getLeft() > row.findViewById(R.id.tvGroupName).getRight()); // the name stands apart from its count
        // From the focused Films row, CENTER picks it up, DOWN moves it below Docs and CENTER
        // drops it.
        assertTrue(list.recyclerView.findViewHolderForAdapterPosition(0).itemView.requestFocus());
        assertTrue(key(activity, KeyEvent.KEYCODE_DPAD_CENTER));
        assertTrue(list.reorderMode);
        assertTrue(key(activity, KeyEvent.KEYCODE_DPAD_DOWN));
        assertTrue(key(activity, KeyEvent.KEYCODE_DPAD_CENTER));
        assertFalse(list.reorderMode);
        Callable<Boolean> moved = () -> db(() -> database.getGroupDao().getGroupById(series).order < database.getGroupDao().getGroupById(films).order);
        // At most 40 settle rounds of about half a second each, roughly 20 seconds, before the
        // final check.
        for (int i = 0; i < 40 && !moved.call(); i++) settle(); // up to 20 s: saved on another thread
        assertTrue(moved.call());
    }
}
