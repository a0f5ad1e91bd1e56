/*
 * Each test seeds a group, and for the channel case one channel, with raw SQL through a
 * TestSession, then takes the premium trial. It counts one kind of local broadcast and hosts the
 * list fragment in a bare FragmentActivity. It long-presses the first row and confirms a new name
 * in the dialog. Success means the customName is stored for the fixed id 5 and exactly one
 * matching broadcast has arrived. The helpers must run in order: takeTrial before the long press,
 * then rename once the dialog exists.
 */
package com.albevo.wave_iptv;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Looper;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.sqlite.db.SupportSQLiteDatabase;

import app.session.SubscriptionManager;

import com.albevo.wave_iptv.ui.activities.PremiumTrialPresentationActivity;
import com.haxapps.waveiptv.R;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** A channel or group renamed from its list (long press, premium): its custom name stored, the change broadcast. */
@RunWith(RobolectricTestRunner.class)
public class ChannelRenameTest {

    /** Premium, as a user gets it: the free trial taken through its presentation screen. */
    private static void takeTrial() {
        // Clearing the singleton makes the trial screen start from a fresh subscription state
        // rather than one left by another test.
        SubscriptionManager.instance = null;
        PremiumTrialPresentationActivity trial = Robolectric.buildActivity(PremiumTrialPresentationActivity.class).setup().get();
        // The next button is clicked three times, and the main looper is drained after each click
        // so the page change settles before the following click.
        for (int page = 0; page < 3; page++) {
            trial.nextButton.performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Types the new name into the rename dialog the long press opened, and confirms it. */
    private static void rename(String name) {
        shadowOf(Looper.getMainLooper()).idle(); // the dialog's show listener wires its rename button
        // getLatestDialog must be the dialog the long press just opened, so nothing else may show
        // a dialog between the long press and this call.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.dialogInputEditText)).setText(name);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void renamedGroupKeepsItsCustomNameAndTheChangeIsBroadcast() throws Exception {
        TestSession session = new TestSession("xtream", "http://127.0.0.1");
        // The group row uses the fixed id 5, so the later count query and the broadcast checks can
        // refer to it without reading it back.
        TestSession.onBackground(() -> {
            session.db().getOpenHelper().getWritableDatabase().execSQL(
                    "INSERT INTO groups (id, playlistId, originalName, type, displayOrder, isVisible, userId) VALUES (5, ?, 'Infos', 'LIVE', 0, 1, ?)",
                    new Object[]{session.playlistId, session.userId});
            return null;
        });
        takeTrial();
        // An AtomicInteger is used because the receiver increments it while the await lambda reads
        // it.
        AtomicInteger changes = new AtomicInteger();
        LocalBroadcastManager.getInstance(session.context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                changes.incrementAndGet();
            }
        }, new IntentFilter("com.albevo.wave_iptv.ACTION_GROUP_NAME_CHANGED"));

        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The group list is themed before the fragment is added, whereas the channel test adds its
        // fragment to the host unthemed.
        host.setTheme(R.style.AppTheme);
        GroupListFragment list = new GroupListFragment();
        Bundle args = new Bundle();
        args.putInt(GroupListFragment.ARG_TYPE, 2);
        list.setArguments(args);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, list).commitNow();
        // This waits until the single seeded group is loaded and the fragment reports
        // liveObserving, so the rename has a row at position 0 and its change can flow back into
        // the list.
        LocalHost.await(() -> list.groups.size() == 1 && list.liveObserving);

        // The static handler is called for position 0, the only group, in place of a touch long
        // press.
        GroupListFragment.handleLongClick(list, 0);
        rename("Actualités");
        String stored = "SELECT COUNT(*) FROM groups WHERE id = 5 AND customName = 'Actualités'";
        // Both conditions must hold together, and the broadcast count must be exactly 1, so a
        // second broadcast would keep the wait from succeeding.
        LocalHost.await(() -> LocalHost.count(session.db(), stored) == 1 && changes.get() == 1);
    }

    @Test
    public void renamedChannelKeepsItsCustomNameAndTheChangeIsBroadcast() throws Exception {
        TestSession session = new TestSession("xtream", "http://127.0.0.1");
        TestSession.onBackground(() -> {
            SupportSQLiteDatabase db = session.db().getOpenHelper().getWritableDatabase();
            db.execSQL("INSERT INTO groups (id, playlistId, originalName, type, displayOrder, isVisible, userId) VALUES (5, ?, 'Infos', 'LIVE', 0, 1, ?)",
                    new Object[]{session.playlistId, session.userId});
            db.execSQL("INSERT INTO chaines_tv (id, userId, playlistId, nom, urlStream, tvgId, groupId, displayOrder) VALUES (1, ?, ?, 'Info 24', 'http://127.0.0.1/live/u/p/1.ts', 'info.fr', 5, 0)",
                    new Object[]{session.userId, session.playlistId});
            return null;
        });
        takeTrial();
        AtomicInteger changes = new AtomicInteger();
        LocalBroadcastManager.getInstance(session.context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Only intents whose extra_group_id is 5 are counted; the default of -1 leaves out
                // intents that lack the extra.
                if (intent.getLongExtra("extra_group_id", -1) == 5) changes.incrementAndGet();
            }
        }, new IntentFilter("com.albevo.wave_iptv.ACTION_CHANNEL_METADATA_CHANGED"));

        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ChannelVisibilityListFragment list = new ChannelVisibilityListFragment();
        Bundle args = new Bundle();
        // The group id under "arg_group_id" selects which channels the fragment lists, here only
        // the seeded channel 1.
        args.putLong("arg_group_id", 5L);
        list.setArguments(args);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, list).commitNow();
        RecyclerView rows = list.requireView().findViewById(R.id.recyclerViewChannels);
        // The long press needs a real row view, so this waits until the seeded channel has been
        // laid out as the only child.
        LocalHost.await(() -> rows.getChildCount() == 1);

        // Unlike the group test, the long click goes through the row view itself, so it exercises
        // the row's listener.
        rows.getChildAt(0).performLongClick();
        rename("Info 24 HD");
        String stored = "SELECT COUNT(*) FROM chaines_tv WHERE id = 1 AND customName = 'Info 24 HD'";
        LocalHost.await(() -> LocalHost.count(session.db(), stored) == 1 && changes.get() == 1);
        // Besides the stored column, the fragment's in-memory entry must also show the new name.
        assertEquals("Info 24 HD", list.channels.get(0).name);
    }
}
