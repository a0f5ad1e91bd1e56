/*
 * One Observer class serves several screens: the kind picks both how the value is cast and which
 * target is updated, and a mismatch between them fails with a ClassCastException. Kinds 2 to 5
 * read a nullable Boolean, with null taken as false, into flags on group, preferences and
 * remote-mapping screens. Kind 1 starts a connection test from a playlist, and kind 0 resets
 * sorting and group selection when the playlist id changes. Any other kind updates the favorite
 * state on a series details screen.
 */
package app.epg;

import android.util.Log;
import android.view.View;

import androidx.lifecycle.Observer;

import com.haxapps.waveiptv.R;
import com.albevo.wave_iptv.ChannelVisibilityManagementFragment;
import com.albevo.wave_iptv.ConnectionTestFragment;
import com.albevo.wave_iptv.GroupListFragment;
import com.albevo.wave_iptv.GroupManagementFragment;
import com.albevo.wave_iptv.PreferencesFragment;
import com.albevo.wave_iptv.RemoteControlMappingFragment;
import com.albevo.wave_iptv.SerieDetailsActivity;
import com.albevo.wave_iptv.entity.PlaylistEntity;

import api.IdApiClient;

import java.util.Collection;
import java.util.HashMap;

public final class FragmentObserver implements Observer {
    public final int kind;
    /**
     * Its runtime class must match the kind, because each branch casts it without checking.
     */
    public final Object target;

    public FragmentObserver(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onChanged(Object value) {
        switch (this.kind) {
            // When the flag changes, the refresh is posted to the view so it runs after the
            // current frame, and without a view only the flag is stored. When the flag is
            // unchanged, only the tabs adapter is refreshed, and any exception from that refresh
            // is swallowed.
            case 3: {
                Boolean liveFlag = (Boolean) value;
                GroupManagementFragment fragment = (GroupManagementFragment) this.target;
                boolean isLive = liveFlag != null ? liveFlag : false;
                if (fragment.liveObserving != isLive) {
                    fragment.liveObserving = isLive;
                    if (fragment.getView() != null) {
                        fragment.getView().post(new GroupFragmentTask(fragment, 1));
                    }
                } else {
                    fragment.liveObserving = isLive;
                    // isAdded and a view are both required, so a detached fragment does not touch
                    // its adapter.
                    if (fragment.isAdded() && fragment.getView() != null) {
                        try {
                            if (fragment.tabsAdapter != null) {
                                fragment.tabsAdapter.notifyDataSetChanged();
                            }
                        } catch (Exception ignored) {
                        }
                    }
                }
                return;
            }
            case 4: {
                Boolean liveFlag = (Boolean) value;
                PreferencesFragment fragment = (PreferencesFragment) this.target;
                boolean isLive = liveFlag != null && liveFlag;
                if (fragment.premiumAccessible != isLive) {
                    fragment.premiumAccessible = isLive;
                    if (fragment.getView() != null) {
                        // Posted only when the flag changes. An unchanged flag just refreshes the
                        // premium badges in place.
                        fragment.getView().post(new DelayedRestartRunnable(fragment, 0));
                    }
                } else {
                    fragment.premiumAccessible = isLive;
                    fragment.refreshPremiumBadges();
                }
                return;
            }
            case 5: {
                // A null value counts as locked.
                boolean isLive = ((Boolean) value) != null && ((Boolean) value).booleanValue();
                ((RemoteControlMappingFragment) this.target).setPremiumUnlocked(isLive);
                return;
            }
            case 2: {
                GroupListFragment fragment = (GroupListFragment) this.target;
                Boolean liveFlag = (Boolean) value;
                boolean isLive2 = liveFlag != null && liveFlag;
                // Both branches store isLive2, so the flag simply follows the latest value.
                if (fragment.liveObserving != isLive2) {
                    fragment.liveObserving = isLive2;
                } else {
                    fragment.liveObserving = isLive2;
                }
                return;
            }
            case 1: {
                PlaylistEntity playlistEntity = (PlaylistEntity) value;
                ConnectionTestFragment fragment = (ConnectionTestFragment) this.target;
                // With no playlist, only the missing-information status is shown and no test
                // starts.
                if (playlistEntity == null) {
                    fragment.statusText.setText(fragment.getString(R.string.btn_statut_informations_de_connexion_manquantes));
                    return;
                }
                String host = playlistEntity.getServerUrl();
                String user = playlistEntity.getUsername();
                String pass = playlistEntity.getPassword();
                // All three fields must be non-empty. For example, an empty password shows the
                // missing-information message and no test runs.
                if (host != null && !host.isEmpty() && user != null && !user.isEmpty() && pass != null && !pass.isEmpty()) {
                    fragment.progressBar.setVisibility(View.VISIBLE);
                    fragment.resultsLayout.setVisibility(View.GONE);
                    fragment.testButton.setEnabled(false);
                    fragment.statusText.setText(fragment.getString(R.string.btn_statut_test_en_cours));
                    // The client is stored on the fragment before the test task is queued on the
                    // fragment's executor. The progress bar is shown and the button disabled
                    // first.
                    fragment.testRunner = new IdApiClient(host, user, pass);
                    fragment.executor.execute(new ConnectionTestTask(fragment, 0));
                } else {
                    fragment.statusText.setText(fragment.getString(R.string.btn_statut_informations_de_connexion_manquantes));
                }
                return;
            }
            // Although written before case 0, default receives only kinds not matched by any
            // label, because Java ignores label order. Kind 0 still reaches the last block.
            default: {
                IndexFlag eventData = (IndexFlag) value;
                SerieDetailsActivity activity = (SerieDetailsActivity) this.target;

                // Events for other series are ignored. A null event also does nothing.
                if (eventData != null && eventData.index == activity.serie.seriesId) {
                    Log.d("SerieDetailsActivity", "[FAVORI] Observer: Série " + eventData.index + " favori=" + eventData.enabled);

                    // The pending flag is stored before setFavoriteState, so both hold the same
                    // value.
                    activity.sessionPending = eventData.enabled;
                    activity.setFavoriteState(eventData.enabled);

                }
                return;
            }
            case 0: {
                ChannelVisibilityManagementFragment fragment = (ChannelVisibilityManagementFragment) this.target;
                Long idValue = (Long) value;
                // A null id becomes -1, which this branch treats as having no playlist.
                long actualId = idValue != null ? idValue : -1L;
                // The change is computed before playlistId is overwritten. The pending id below is
                // refreshed from the repository on every call, even when nothing changed.
                boolean changed = actualId != fragment.playlistId;
                fragment.playlistId = actualId;
                Long pendingId = (Long) fragment.repository.userIdLiveData.getValue();
                fragment.pendingId = pendingId != null ? pendingId : -1L;
                if (changed) {
                    if (fragment.sortViewModel != null) {
                        HashMap map = fragment.sortViewModel.sortByGroup;
                        // Each group's LiveData is set to NONE before the map is cleared, so its
                        // observers see the reset before their entry disappears.
                        for (androidx.lifecycle.MutableLiveData ld : (Collection<androidx.lifecycle.MutableLiveData>) map.values()) {
                            ld.setValue(SortOrder.NONE);
                        }
                        map.clear();
                    }
                    // The selection is reset to group id -999 and the first tab whenever the
                    // playlist changes.
                    fragment.selectedGroupId = -999L;
                    fragment.selectedTab = 0;
                    // Without a playlist, the groups are cleared on this thread. Otherwise the
                    // reload runs on the fragment's executor.
                    if (fragment.playlistId == -1L) {
                        fragment.groups.clear();
                        if (fragment.tabAdapter != null) {
                            fragment.tabAdapter.notifyDataSetChanged();
                        }
                    } else {
                        fragment.executor.execute(new androidx.activity.PostedTaskRunnable(fragment, 21));
                    }
                }
            }
        }
    }
}
