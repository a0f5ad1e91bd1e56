/*
 * Click handler whose behaviour is picked by the action code given at construction, so one class
 * serves favourite removal, the search-mode and options dialogs, the resize-mode and subtitle
 * pickers, and EPG programme details. The constructors only fill the four fields. onClick casts
 * target and payload to the types its branch needs and reads argument as a position or list index.
 * The picker branches store the new selected index, redraw the old and new rows, then post
 * follow-up work on the RecyclerView. Favourite removal updates the adapter at once and hands
 * further work to the manager's refresh executor.
 */
package app.epg;

import android.app.AlertDialog;
import android.app.Dialog;
import android.util.Log;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import androidx.media3.common.C;
import androidx.media3.common.TrackGroup;
import androidx.media3.common.TrackSelectionOverride;
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector;
import androidx.media3.ui.PlayerView;
import androidx.recyclerview.widget.RecyclerView;

import com.albevo.wave_iptv.ChaineTVEntity;
import com.albevo.wave_iptv.GlobalSearchActivity;
import com.albevo.wave_iptv.VideoPlayerActivity_TV;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.Executor;

/**
 * The action picks the branch: 0 removes a favorite, 1 sets the search mode, 2 runs a dialog
 * option, 3 sets the resize mode, 10 opens a programme's details, anything else picks a subtitle track. target, argument and
 * payload must have the types that branch casts them to.
 */
public final class ActionClickListener implements View.OnClickListener {
    /**
     * Fixed for the listener's life, so each row or option needs its own instance.
     */
    public final int action;
    /**
     * Cast in onClick to a favourites manager, MultiTypeAdapter, Dialog, TrackAdapter,
     * TrackListAdapter or EpgFragment, depending on action.
     */
    public final Object target;
    /**
     * Row position or option index: an index into the search-mode array, the options list or the
     * picker rows; favourite removal passes it on as the removed position.
     */
    public final int argument;
    /**
     * Per-action object: the channel to remove, the AlertDialog to close, the options list, the
     * RecyclerView to post to, or the programme.
     */
    public final Object payload;

    /**
     * The payload type is KeyEvent.Callback, which Dialog and View both implement, so this
     * constructor accepts the search-mode AlertDialog as well as the RecyclerView payload of the
     * picker branches.
     */
    public ActionClickListener(androidx.recyclerview.widget.RecyclerView.Adapter adapter, int position, KeyEvent.Callback keyEvent, int action) {
        this.action = action;
        this.target = adapter;
        this.argument = position;
        this.payload = keyEvent;
    }

    /**
     * The argument order differs from the other constructors: the Serializable payload comes
     * before the position. An ArrayList payload, as the options-dialog branch reads, fits this
     * type.
     */
    public ActionClickListener(Object adapter, Serializable entity, int position, int action) {
        this.action = action;
        this.target = adapter;
        this.payload = entity;
        this.argument = position;
    }

    /** Action 10: the EPG options tooltip's details entry (target the EpgFragment, payload the programme). */
    public ActionClickListener(Object target, Object payload, int action) {
        this.action = action;
        this.target = target;
        this.payload = payload;
        this.argument = 0;
    }

    @Override
    public void onClick(View v) {
        switch (this.action) {
            case 10:
                ((com.albevo.wave_iptv.EpgFragment) this.target).showProgramDetails((ProgramGuideSchedule) this.payload);
                break;

            case 0:
                ChannelFavoritesManager manager = (ChannelFavoritesManager) this.target;
                manager.dismissPopup();

                ArrayList<FavoriteChannelItem> currentList = ChannelFavoritesManager.extractChannels(manager.adapter.getCurrentList());
                ArrayList<FavoriteChannelItem> newList = new ArrayList<>();
                ChaineTVEntity channelToRemove = (ChaineTVEntity) this.payload;

                // Rebuilds the list without every item whose channel id matches, so duplicates are
                // all dropped and found records whether any matched. Example: ids [4, 7, 9] with 7
                // removed gives [4, 9] and found is true.
                boolean found = false;
                for (FavoriteChannelItem item : currentList) {
                    if (item.channel.id != channelToRemove.id) {
                        newList.add(item);
                    } else {
                        found = true;
                    }
                }

                // Handed unchanged to FavoriteRemoveTask on both paths; it is the position at
                // click time and is not recomputed from the filtered list.
                int removedPosition = this.argument;

                if (found) {
                    // Mise à jour in-place immédiate sur le main thread
                    manager.adapter.setItems(newList);

                    String msg = "'" + channelToRemove.getDisplayName() + "' supprimé des favoris";
                    Toast.makeText(manager.activity, msg, Toast.LENGTH_SHORT).show();

                    Executor refreshScheduler = manager.refreshScheduler;
                    // Task mode 0 runs after the visible list has already changed; setItems and
                    // the toast happen first, on the click thread.
                    refreshScheduler.execute(new FavoriteRemoveTask(manager, channelToRemove, removedPosition, 0));
                } else {
                    Log.w("ChannelFavManager", "Item non trouvé pour suppression in-place, fallback sur reload complet");

                    // Fallback : reload complet via runnable dédié
                    Executor fallbackScheduler = manager.refreshScheduler;
                    // Mode 1 is used when the channel wasn't in the adapter's list. The adapter is
                    // left untouched, and the task gets the same channel and position.
                    fallbackScheduler.execute(new FavoriteRemoveTask(manager, channelToRemove, removedPosition, 1));
                }
                break;

            case 1:
                MultiTypeAdapter adapter = (MultiTypeAdapter) this.target;
                String[] modes = {"title", "description", "all"};
                // argument must be 0, 1 or 2; for example, 1 selects "description". Any other
                // value throws ArrayIndexOutOfBoundsException before anything changes.
                String selectedMode = modes[this.argument];
                GlobalSearchActivity host = (GlobalSearchActivity) adapter.host;
                host.searchMode = selectedMode;
                host.updateModeLabel();
                ((AlertDialog) this.payload).dismiss();
                View searchButton = host.searchModeButton;
                if (searchButton != null) {
                    // Focus returns to the mode button once the dialog is closed, when the
                    // activity has one.
                    searchButton.requestFocus();
                }
                String query = host.searchView.getQuery().toString().trim();
                // Only a trimmed query of at least three characters is rerun with the new mode.
                // Shorter text just keeps the mode for the next search.
                if (!query.isEmpty() && query.length() >= 3) {
                    // The pending query and the in-progress flag are reset before performSearch,
                    // so the new call starts from cleared state.
                    host.pendingQuery = "";
                    host.searchInProgress = false;
                    host.performSearch(query);
                }
                break;

            case 2:
                Dialog dialog = (Dialog) this.target;
                // The dialog is dismissed before the option runs, so anything the Runnable shows
                // opens with this dialog already closed.
                dialog.dismiss();
                // argument indexes the payload's list of (label, action) pairs; an option with a
                // null action only closes the dialog.
                Pair<String, Runnable> option = (Pair<String, Runnable>) ((ArrayList<?>) this.payload).get(this.argument);
                Runnable action = option.second;
                if (action != null) {
                    action.run();
                }
                break;

            case 3:
                TrackAdapter adapter2 = (TrackAdapter) this.target;
                // The old index is kept so that its row can be redrawn after selectedIndex moves.
                int oldSelectedIndex = adapter2.selectedIndex;
                int newSelectedIndex = this.argument;
                adapter2.selectedIndex = newSelectedIndex;
                if (adapter2.activity.playerView != null) {
                    // Maps picker rows to PlayerView resize modes: row 0 is fit, 1 fill, 2 fixed
                    // height, 3 fixed width (AspectRatioFrameLayout constants 0, 3, 2, 1). Any
                    // other row changes only the selection, and without a player view only the
                    // list updates.
                    switch (newSelectedIndex) {
                        case 0:
                            adapter2.activity.playerView.setResizeMode(0);
                            break;
                        case 1:
                            adapter2.activity.playerView.setResizeMode(3);
                            break;
                        case 2:
                            adapter2.activity.playerView.setResizeMode(2);
                            break;
                        case 3:
                            adapter2.activity.playerView.setResizeMode(1);
                            break;
                    }
                }
                // Skipping the old row when it equals the new one avoids notifying the same row
                // twice.
                if (oldSelectedIndex != newSelectedIndex) {
                    adapter2.notifyItemChanged(oldSelectedIndex);
                }
                adapter2.notifyItemChanged(newSelectedIndex);
                RecyclerView recyclerView2 = (RecyclerView) this.payload;
                // Posted to the RecyclerView's queue, so ActionRunnable mode 2 runs after this
                // click handler returns, with the adapter and list as input.
                recyclerView2.post(new ActionRunnable(adapter2, recyclerView2, 2));
                break;

            default:
                TrackListAdapter adapter3 = (TrackListAdapter) this.target;
                int oldSelectedIndex2 = adapter3.selectedIndex;
                int newSelectedIndex2 = this.argument;
                adapter3.selectedIndex = newSelectedIndex2;
                VideoPlayerActivity_TV activity = adapter3.activity;
                DefaultTrackSelector.Parameters.Builder builder = activity.trackSelector.getParameters().buildUpon();
                // Existing text overrides are cleared first, so at most one subtitle override is
                // active after the change.
                builder.clearOverridesOfType(C.TRACK_TYPE_TEXT);

                // Row 0 is the off entry: text tracks are disabled and no override is added.
                if (newSelectedIndex2 == 0) {
                    builder.setTrackTypeDisabled(C.TRACK_TYPE_TEXT, true);
                    activity.trackSelector.setParameters(builder.build());
                } else {
                    builder.setTrackTypeDisabled(C.TRACK_TYPE_TEXT, false);
                    // Rows after 0 are shifted down by one into tracks, whose entries are
                    // (TrackGroup, track index) pairs; for example, row 3 uses tracks.get(2).
                    int subtitleIndex = newSelectedIndex2 - 1;
                    TrackGroup trackGroup = (TrackGroup) ((Pair) adapter3.tracks.get(subtitleIndex)).first;
                    int trackId = (Integer) ((Pair) adapter3.tracks.get(subtitleIndex)).second;
                    TrackSelectionOverride override = new TrackSelectionOverride(trackGroup, trackId);
                    builder.addOverride(override);
                    activity.trackSelector.setParameters(builder.build());
                }
                if (oldSelectedIndex2 != newSelectedIndex2) {
                    adapter3.notifyItemChanged(oldSelectedIndex2);
                }
                adapter3.notifyItemChanged(newSelectedIndex2);
                RecyclerView recyclerView = (RecyclerView) this.payload;
                // Follows the same pattern as the resize picker, with ActionRunnable mode 4.
                recyclerView.post(new ActionRunnable(adapter3, recyclerView, 4));
                break;
        }
    }
}
