/*
 * LiveData observer for GroupVisibilityListFragment with three roles chosen by kind: 0 follows the
 * parental-readiness flag, 1 follows the user id, and 2 follows the playlist id. Each user id
 * received by kind 1 registers a fresh kind-2 observer on the playlist id LiveData. The two ids
 * are stored in lastChangeTime and lastLoadTime. The group load is queued on the fragment's
 * executor only once both are non-zero. A null id from either source empties the group list,
 * relocks parental controls and shows a toast.
 */
package app.epg;

import android.widget.Toast;

import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.RecyclerView;

import com.haxapps.waveiptv.R;
import com.albevo.wave_iptv.GroupVisibilityListFragment;

import java.util.concurrent.Executor;

public final class GroupObserver implements Observer {
    public final int kind;
    public final GroupVisibilityListFragment fragment;
    /**
     * Used only by a kind-1 instance. It holds the kind-2 observer this instance last registered,
     * so that observer is removed before a new one is added.
     */
    private GroupObserver playlistObserver;

    public GroupObserver(GroupVisibilityListFragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public final void onChanged(Object value) {
        switch (kind) {
            case 0:
                Boolean ready = (Boolean) value;
                GroupVisibilityListFragment fragment = this.fragment;
                // A null value counts as false.
                boolean isReady = ready != null ? ready : false;
                // If the flag changed, only the flag is stored here, and the refresh is posted to
                // the fragment's view as GroupVisibilityRunnable kind 1; when there is no view,
                // nothing more happens. If the flag is unchanged, the adapter is refreshed right
                // away.
                if (fragment.parentalReady != isReady) {
                    fragment.parentalReady = isReady;
                    if (fragment.getView() != null) {
                        fragment.getView().post(new GroupVisibilityRunnable(fragment, 1));
                    }
                } else {
                    fragment.parentalReady = isReady;
                    fragment.refreshAdapter();
                }
                break;
            case 1:
                Long userId = (Long) value;
                GroupVisibilityListFragment fragment2 = this.fragment;
                if (userId != null) {
                    // A different id than last time relocks parental controls. Each non-null value
                    // replaces this observer's earlier one on unlockStatus.
                    long oldId = fragment2.lastChangeTime;
                    fragment2.lastChangeTime = userId.longValue();
                    if (oldId != userId.longValue()) {
                        fragment2.parentalUnlocked = false;
                        fragment2.updateParentalButton();
                    }
                    if (playlistObserver != null) {
                        fragment2.parentalLockModel.playlistIdLiveData.removeObserver(playlistObserver);
                    }
                    playlistObserver = new GroupObserver(fragment2, 2);
                    // Bound to the view lifecycle, so LiveData stops delivering to this observer
                    // once the fragment's view is destroyed.
                    fragment2.parentalLockModel.playlistIdLiveData.observe(fragment2.getViewLifecycleOwner(), playlistObserver);
                } else {
                    // With no user, the list is emptied and redrawn, the toggle button and
                    // fragment state are updated, parental controls are relocked, and an error
                    // toast is shown.
                    fragment2.groups.clear();
                    RecyclerView.Adapter adapter = fragment2.adapter;
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    fragment2.updateToggleButton();
                    fragment2.notifyFragmentState(6);
                    fragment2.parentalUnlocked = false;
                    fragment2.updateParentalButton();
                    Toast.makeText(fragment2.getContext(), fragment2.getString(R.string.toast_erreur_utilisateur_veuillez_vous), Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                Long playlistId = (Long) value;
                GroupVisibilityListFragment fragment3 = this.fragment;
                Executor executor;
                if (playlistId != null) {
                    // Same relock rule as for the user id. For example, with lastLoadTime 5, an
                    // incoming 7 relocks and updates the button, while a repeated 5 leaves the
                    // unlock state alone.
                    long oldId = fragment3.lastLoadTime;
                    fragment3.lastLoadTime = playlistId.longValue();
                    if (oldId != playlistId.longValue()) {
                        fragment3.parentalUnlocked = false;
                        fragment3.updateParentalButton();
                    }
                    executor = fragment3.getExecutor();
                    // Zero stands for an id not yet received. If no user id has arrived and
                    // lastChangeTime is still 0, a playlist id alone starts no load. The load runs
                    // on the fragment's executor, not in this callback.
                    if (fragment3.lastChangeTime != 0 && fragment3.lastLoadTime != 0) {
                        executor.execute(new GroupVisibilityRunnable(fragment3, 2));
                    }
                } else {
                    // A null playlist id gets the same clearing and relocking as a null user id,
                    // with a different toast.
                    fragment3.groups.clear();
                    RecyclerView.Adapter adapter2 = fragment3.adapter;
                    if (adapter2 != null) {
                        adapter2.notifyDataSetChanged();
                    }
                    fragment3.updateToggleButton();
                    fragment3.notifyFragmentState(6);
                    fragment3.parentalUnlocked = false;
                    fragment3.updateParentalButton();
                    Toast.makeText(fragment3.getContext(), fragment3.getString(R.string.toast_aucune_playlist_active_slectionne), Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }
}
