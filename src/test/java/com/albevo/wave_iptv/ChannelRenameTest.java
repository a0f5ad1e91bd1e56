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

/** Job 36 (#7): a channel renamed from the channel list (long press, premium): its custom name stored, the change broadcast. */
@RunWith(RobolectricTestRunner.class)
public class ChannelRenameTest {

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
        SubscriptionManager.instance = null;
        PremiumTrialPresentationActivity trial = Robolectric.buildActivity(PremiumTrialPresentationActivity.class).setup().get();
        for (int page = 0; page < 3; page++) {
            trial.nextButton.performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        AtomicInteger changes = new AtomicInteger();
        LocalBroadcastManager.getInstance(session.context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getLongExtra("extra_group_id", -1) == 5) changes.incrementAndGet();
            }
        }, new IntentFilter("com.albevo.wave_iptv.ACTION_CHANNEL_METADATA_CHANGED"));

        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ChannelVisibilityListFragment list = new ChannelVisibilityListFragment();
        Bundle args = new Bundle();
        args.putLong("arg_group_id", 5L);
        list.setArguments(args);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, list).commitNow();
        RecyclerView rows = list.requireView().findViewById(R.id.recyclerViewChannels);
        LocalHost.await(() -> rows.getChildCount() == 1);

        rows.getChildAt(0).performLongClick();
        shadowOf(Looper.getMainLooper()).idle(); // the dialog's show listener wires its rename button
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.dialogInputEditText)).setText("Info 24 HD");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        String stored = "SELECT COUNT(*) FROM chaines_tv WHERE id = 1 AND customName = 'Info 24 HD'";
        LocalHost.await(() -> LocalHost.count(session.db(), stored) == 1 && changes.get() == 1);
        assertEquals("Info 24 HD", list.channels.get(0).name);
    }
}
