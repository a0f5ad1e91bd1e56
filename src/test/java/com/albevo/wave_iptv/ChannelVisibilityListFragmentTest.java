/*
 * Each test creates a LIVE group "News" with channels in a fresh TestSession. It hosts
 * ChannelVisibilityListFragment in a plain FragmentActivity, with the group id as its argument,
 * and drives the rows directly. The first test clicks a row twice and checks each time that
 * chaines_tv.isHidden, the fragment's list, the row's switch and the toast agree; after the first
 * click it also checks the single metadata broadcast. The second test grants access, presses three
 * D-pad keys on the first row and polls the stored order. tearDown clears the subscription
 * singleton so access granted here does not reach later tests.
 */
package com.albevo.wave_iptv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CompoundButton;

import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.session.SubscriptionManager;

import com.albevo.wave_iptv.entity.GroupEntity;
import com.haxapps.waveiptv.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Channel visibility and order: hiding and showing a channel from its row writes chaines_tv.isHidden and tells the other screens; a channel moved by the D-pad keeps its order. */
@RunWith(RobolectricTestRunner.class)
public class ChannelVisibilityListFragmentTest {

    @After
    public void tearDown() {
        SubscriptionManager.instance = null;
    }

    @Test
    public void hidingAChannelIsStoredAndBroadcast() throws Exception {
        TestSession session = new TestSession("M3U", null);
        long group = TestSession.onBackground(() -> {
            GroupEntity row = new GroupEntity();
            row.playlistId = session.playlistId;
            row.userId = session.userId;
            row.type = "LIVE";
            // The chained assignment gives originalName, customName and categoryId the same value,
            // "News".
            row.originalName = row.customName = row.categoryId = "News";
            row.isVisible = true;
            // The id returned by insertGroup becomes each channel's groupId and the fragment's
            // argument, and the lambda returns it to the test thread.
            long id = session.db().getGroupDao().insertGroup(row);
            int next = 1;
            for (String name : new String[] {"Alpha", "Bravo"}) {
                ChaineTVEntity channel = new ChaineTVEntity();
                // next is used and then incremented, so Alpha gets id 1 and Bravo gets id 2.
                channel.id = next++;
                channel.setNom(name);
                channel.setUserId(session.userId);
                channel.setPlaylistId(session.playlistId);
                channel.setGroupId(id);
                session.db().getChaineTvDao().insert(channel);
            }
            return id;
        });
        List<Intent> changes = new ArrayList<>();
        LocalBroadcastManager.getInstance(session.context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                changes.add(intent);
            }
        }, new IntentFilter("com.albevo.wave_iptv.ACTION_CHANNEL_METADATA_CHANGED"));

        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ChannelVisibilityListFragment fragment = new ChannelVisibilityListFragment();
        android.os.Bundle args = new android.os.Bundle();
        args.putLong("arg_group_id", group);
        fragment.setArguments(args);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        // The fixed wait gives the fragment time to load both channels before the size check.
        TestSession.idle(500);
        assertEquals(2, fragment.channels.size());

        // Measuring and laying out the RecyclerView at 1000 by 1000 makes it bind view holders,
        // without which findViewHolderForAdapterPosition(0) would return null.
        fragment.recyclerView.measure(0, 0);
        fragment.recyclerView.layout(0, 0, 1000, 1000);
        View row = fragment.recyclerView.findViewHolderForAdapterPosition(0).itemView;
        // The name is captured before the click, so the stored rows can be checked by name
        // whatever order the list uses.
        String name = fragment.channels.get(0).name;
        row.performClick();
        TestSession.idle(500);

        List<ChaineTVEntity> stored = TestSession.onBackground(() -> session.db().getChaineTvDao().listByGroup(group, session.playlistId));
        for (ChaineTVEntity channel : stored) {
            // Each stored channel must be hidden exactly when its name matches the clicked row:
            // one channel hidden, the other untouched. The channel name serves as the failure
            // message.
            assertEquals(channel.getNom(), name.equals(channel.getNom()), channel.isHidden());
        }
        // One click must produce exactly one broadcast, and it must carry both the group id and
        // the playlist id.
        assertEquals(1, changes.size());
        assertEquals(group, changes.get(0).getLongExtra("extra_group_id", 0));
        assertEquals(session.playlistId, changes.get(0).getLongExtra("extra_playlist_id", 0));
        assertTrue(fragment.channels.get(0).hidden);
        View shown = fragment.recyclerView.findViewHolderForAdapterPosition(0).itemView;
        assertTrue(shown.findViewById(R.id.textChannelStatus).getLeft() > shown.findViewById(R.id.textChannelName).getRight()); // the name stands apart from "Masquée"
        // row was captured before the click, so this also checks that the switch in the bound view
        // now reads off.
        assertFalse(((CompoundButton) row.findViewById(R.id.switchChannelVisibility)).isChecked());
        assertEquals(activity.getString(R.string.toast_channel_hidden_single), ShadowToast.getTextOfLatestToast());

        // The same row again: the channel is shown again, stored and shown so.
        fragment.recyclerView.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The Callable queries the stored rows afresh on every call, so the loop below sees the
        // write as soon as it lands.
        java.util.concurrent.Callable<Boolean> anyHidden = () -> TestSession.onBackground(() -> {
            for (ChaineTVEntity channel : session.db().getChaineTvDao().listByGroup(group, session.playlistId)) {
                if (channel.isHidden()) return true;
            }
            return false;
        });
        for (int i = 0; i < 40 && anyHidden.call(); i++) TestSession.idle(500); // up to 20 s: written on the screen's thread
        assertFalse(anyHidden.call());
        assertFalse(fragment.channels.get(0).hidden);
        assertTrue(((CompoundButton) fragment.recyclerView.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.switchChannelVisibility)).isChecked());
        assertEquals(activity.getString(R.string.toast_channel_shown_single), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aChannelMovedByTheDpadKeepsItsOrder() throws Exception {
        TestSession session = new TestSession("M3U", null);
        long group = TestSession.onBackground(() -> {
            GroupEntity row = new GroupEntity();
            row.playlistId = session.playlistId;
            row.userId = session.userId;
            row.type = "LIVE";
            row.originalName = row.customName = row.categoryId = "News";
            row.isVisible = true;
            row.id = 40;
            long id = session.db().getGroupDao().insertGroup(row);
            int next = 1;
            for (String name : new String[] {"Alpha", "Bravo", "Charlie"}) {
                ChaineTVEntity channel = new ChaineTVEntity();
                channel.id = next;
                // id and displayOrder get the same value, 1, 2 and 3, so the stored order starts
                // as Alpha, Bravo, Charlie.
                channel.displayOrder = next++;
                channel.setNom(name);
                channel.setUserId(session.userId);
                channel.setPlaylistId(session.playlistId);
                channel.setGroupId(id);
                session.db().getChaineTvDao().insert(channel);
            }
            return id;
        });
        SubscriptionManager.instance = null; // a new process: no trial taken by an earlier test
        // Access is granted directly on a fresh SubscriptionManager rather than through the trial
        // screen the rename tests use.
        SubscriptionManager.getInstance(session.context).grantFreeAccess();
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ChannelVisibilityListFragment fragment = new ChannelVisibilityListFragment();
        android.os.Bundle args = new android.os.Bundle();
        args.putLong("arg_group_id", group);
        fragment.setArguments(args);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        TestSession.idle(500);
        assertEquals(3, fragment.channels.size());

        // RIGHT picks the focused channel, DOWN moves it, OK saves the order.
        assertTrue(fragment.recyclerView.findViewHolderForAdapterPosition(0).itemView.requestFocus());
        for (int code : new int[] {KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_CENTER}) {
            // Each key's down event must be consumed; the up event's result is not checked.
            assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code)));
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
            TestSession.idle(300);
        }
        java.util.concurrent.Callable<List<String>> order = () -> TestSession.onBackground(() -> {
            List<String> names = new ArrayList<>();
            // The names are read in the order listByGroup returns, and the assertion relies on
            // that being the stored order.
            for (ChaineTVEntity channel : session.db().getChaineTvDao().listByGroup(group, session.playlistId)) names.add(channel.getNom());
            return names;
        });
        // The loop ends early once Bravo is first, which means the reorder has been written.
        for (int i = 0; i < 40 && !order.call().get(0).equals("Bravo"); i++) TestSession.idle(500); // up to 20 s: saved on the screen's thread
        // RIGHT picks Alpha at position 0, DOWN swaps it with Bravo, and CENTER saves, so only the
        // first two channels trade places.
        assertEquals(List.of("Bravo", "Alpha", "Charlie"), order.call());
    }
}
