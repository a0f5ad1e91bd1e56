/*
 * Broadcast receiver shared by the playlist screens and the series details screen, switching on
 * kind. For the two playlist fragments it turns UPDATE_STATUS and UPDATE_COMPLETE broadcasts into
 * runnables handed to the hosting activity's UI thread. For series details it finds the episode
 * named in the broadcast and refreshes just that row, and any other kind forwards the event to the
 * target's onBroadcastReceived.
 */
package app.epg;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.haxapps.waveiptv.R;
import com.albevo.wave_iptv.EpisodeEntity;
import com.albevo.wave_iptv.PlaylistGeneralFragment;
import com.albevo.wave_iptv.PlaylistSettingsFragment;
import com.albevo.wave_iptv.SerieDetailsActivity;

import app.background.ViewActionRunnable;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * One receiver class serves several targets, and kind fixes the target's type: 0 is
 * PlaylistGeneralFragment, 1 is PlaylistSettingsFragment, 2 is SerieDetailsActivity and any other
 * is BroadcastTarget.
 */
public final class ReceiverHandler extends BroadcastReceiver {
    /**
     * Selects the branch in onReceive and the type that target is cast to, so kind and target must
     * be paired at construction.
     */
    public final int kind;
    public final Object target;

    public ReceiverHandler(Object obj, int i) {
        this.kind = i;
        this.target = obj;
    }

    @Override // android.content.BroadcastReceiver
    public final void onReceive(Context context, Intent intent) {
        switch (this.kind) {
            case 0:
                PlaylistGeneralFragment playlistGeneralFragment = (PlaylistGeneralFragment) this.target;
                // A detached fragment has no activity to run on, so every broadcast is dropped
                // until it is attached again.
                if (playlistGeneralFragment.getActivity() != null) {
                    String action = intent.getAction();
                    if ("com.albevo.wave_iptv.UPDATE_STATUS".equals(action)) {
                        String stringExtra = intent.getStringExtra("status");
                        // Progress defaults to 0 and status to null when the sender omits them.
                        int intExtra = intent.getIntExtra("progress", 0);
                        // Variant 15 of IntArgTaskRunnable receives this receiver, the status and
                        // the progress, and runs on the UI thread.
                        Runnable dispatchRunnable = new androidx.activity.IntArgTaskRunnable(this, stringExtra, intExtra, 15);
                        FragmentActivity activity = playlistGeneralFragment.getActivity();
                        activity.runOnUiThread(dispatchRunnable);
                        return;
                    }
                    if ("com.albevo.wave_iptv.UPDATE_COMPLETE".equals(action)) {
                        // A completion without a success extra counts as failure.
                        boolean booleanExtra = intent.getBooleanExtra("success", false);
                        String stringExtra2 = intent.getStringExtra("message");
                        Runnable viewActionRunnable = new ViewActionRunnable(this, booleanExtra, stringExtra2, 8);
                        FragmentActivity activity2 = playlistGeneralFragment.getActivity();
                        activity2.runOnUiThread(viewActionRunnable);
                        return;
                    }
                    return;
                }
                return;
            case 1:
                // Unlike kind 0, this branch checks for a null intent or action before switching
                // on the action string.
                if (intent == null || intent.getAction() == null) {
                    return;
                }
                PlaylistSettingsFragment playlistSettingsFragment = (PlaylistSettingsFragment) this.target;
                try {
                    int actionIndex;
                    // The action string is first mapped to an index: 0 for status, 1 for
                    // completion and -1 for anything else, which is ignored.
                    switch (intent.getAction()) {
                        case "com.albevo.wave_iptv.UPDATE_COMPLETE":
                            actionIndex = 1;
                            break;
                        case "com.albevo.wave_iptv.UPDATE_STATUS":
                            actionIndex = 0;
                            break;
                        default:
                            actionIndex = -1;
                            break;
                    }
                    if (actionIndex == 0) {
                        String stringExtra3 = intent.getStringExtra("status");
                        int intExtra2 = intent.getIntExtra("progress", 0);
                        if (playlistSettingsFragment.getActivity() != null) {
                            Runnable dispatchRunnable2 = new androidx.activity.IntArgTaskRunnable(this, stringExtra3, intExtra2, 16);
                            FragmentActivity activity3 = playlistSettingsFragment.getActivity();
                            activity3.runOnUiThread(dispatchRunnable2);
                            return;
                        }
                        return;
                    }
                    if (actionIndex != 1) {
                        return;
                    }
                    boolean booleanExtra2 = intent.getBooleanExtra("success", false);
                    String stringExtra4 = intent.getStringExtra("message");
                    // updateInProgress is cleared on any completion before the attachment check,
                    // so it is reset even when the fragment is detached.
                    playlistSettingsFragment.updateInProgress = false;
                    if (playlistSettingsFragment.getActivity() != null) {
                        // Completion uses ViewActionRunnable variant 9 here, where the general
                        // fragment uses variant 8.
                        Runnable viewActionRunnable2 = new ViewActionRunnable(this, booleanExtra2, stringExtra4, 9);
                        FragmentActivity activity4 = playlistSettingsFragment.getActivity();
                        activity4.runOnUiThread(viewActionRunnable2);
                        return;
                    }
                    return;
                } catch (Exception unused) {
                    // Failures while handling the broadcast are silently ignored.
                    return;
                }
            case 2:
                // The episode id is compared as text against each episode's seriesTitle;
                // String.valueOf turns a null title into the string "null".
                String stringExtra5 = intent.getStringExtra("episodeId");
                intent.getLongExtra("progress", 0L);
                SeasonAdapter seasonAdapter = ((SerieDetailsActivity) this.target).seasonAdapter;
                if (seasonAdapter != null) {
                    // Scans every season list in the adapter's map and stops at the first match,
                    // recording the season key in num and the index inside that season's list in
                    // i. For example, with seasons {1: [a, b], 2: [c, d]} and a match on d, num is
                    // 2 and i is 1.
                    Iterator it = seasonAdapter.seasons.entrySet().iterator();
                    Integer num = null;
                    int i = -1;
                    while (true) {
                        if (!it.hasNext()) {
                            break;
                        }
                        Map.Entry entry = (Map.Entry) it.next();
                        List list = (List) entry.getValue();
                        for (int i2 = 0; i2 < list.size(); i2++) {
                            EpisodeEntity episodeEntity = (EpisodeEntity) list.get(i2);
                            if (String.valueOf(episodeEntity.seriesTitle).equals(stringExtra5)) {
                                i = i2;
                                num = (Integer) entry.getKey();
                                break;
                            }
                        }
                        if (num != null) {
                            break;
                        }
                    }
                    // Only a match in the season currently selected in the adapter is refreshed;
                    // no match, or a match in another season, ends here.
                    if (num == null || num.intValue() != seasonAdapter.selectedIndex) {
                        return;
                    }
                    RecyclerView recyclerView = (RecyclerView) seasonAdapter.activity.findViewById(R.id.rvEpisodes);
                    if (recyclerView != null && (recyclerView.getAdapter() instanceof EpisodeAdapter)) {
                        EpisodeAdapter episodeAdapter = (EpisodeAdapter) recyclerView.getAdapter();
                        if (i != -1) {
                            // Passes PROGRESS_ONLY as the payload, so onBindViewHolder receives it
                            // in its payload list and can update part of row i instead of
                            // rebinding the whole item.
                            episodeAdapter.notifyItemChanged(i, "PROGRESS_ONLY");
                            return;
                        }
                        return;
                    }
                    // Reached when the episode list view is missing or holds another adapter type;
                    // the update is only logged.
                    Log.w("SeasonAdapter",
                            "RecyclerView des \u00e9pisodes ou son adapter non trouv\u00e9/valide pour notifier la progression.");
                    return;
                }
                return;
            default:
                ((androidx.recyclerview.widget.BroadcastTarget) this.target).onBroadcastReceived();
                return;
        }
    }
}
