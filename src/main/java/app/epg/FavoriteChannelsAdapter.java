/*
 * Shows the favorites fragment's channel list as numbered rows with stable ids, and handles
 * selecting and reordering those rows. The adapter keeps no list of its own: the item count, ids
 * and bound data all read the fragment's channels list. Selection lives in the fragment's
 * selectedPosition, which is -1 when nothing is selected, together with its isLoaded flag.
 * moveItem sets isLoaded after a move, and toggleSelection calls preloadArtwork when that flag is
 * set and then clears it, so the background task runs only after a selection has been moved.
 */
package app.epg;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.session.SessionManager2;
import app.util.StringFormatter;

import com.haxapps.waveiptv.R;
import com.albevo.wave_iptv.ChaineTVEntity;
import com.albevo.wave_iptv.FavoriteChannelsFragment;
import com.albevo.wave_iptv.GroupManagementFragment;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class FavoriteChannelsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public final FavoriteChannelsFragment favoritesFragment;

    public FavoriteChannelsAdapter(FavoriteChannelsFragment favoriteChannelsFragment) {
        this.favoritesFragment = favoriteChannelsFragment;
        // Stable ids come from the channel ids returned by getItemId, which lets the list animate
        // moves between rows.
        setHasStableIds(true);
    }

    public static void moveItem(FavoriteChannelsAdapter favoriteChannelsAdapter, int fromPosition, int toPosition) {
        // Negative positions, out-of-range positions and equal positions are ignored.
        if (fromPosition < 0 || toPosition < 0) {
            return;
        }
        FavoriteChannelsFragment favoriteChannelsFragment = favoriteChannelsAdapter.favoritesFragment;
        if (fromPosition >= favoriteChannelsFragment.channels.size() || toPosition >= favoriteChannelsFragment.channels.size() || fromPosition == toPosition) {
            return;
        }
        // Remove-then-insert shifts the rows in between: moving from 1 to 4 on [A,B,C,D,E] gives
        // [A,C,D,E,B].
        favoriteChannelsFragment.channels.add(toPosition, (ChaineTVEntity) favoriteChannelsFragment.channels.remove(fromPosition));
        favoriteChannelsAdapter.notifyItemMoved(fromPosition, toPosition);
        favoriteChannelsFragment.selectedPosition = toPosition;
        favoriteChannelsFragment.isLoaded = true;
        int min = Math.min(fromPosition, toPosition);
        // Every row between the two positions is rebound, so the 1-based numbers from
        // onBindViewHolder stay correct; a move from 1 to 4 rebinds 4 rows starting at 1.
        favoriteChannelsAdapter.notifyItemRangeChanged(min, Math.abs(fromPosition - toPosition) + 1);
        favoriteChannelsAdapter.notifyItemChanged(toPosition);
        // Posted to the list's message queue, so the task runs later rather than during this call.
        favoriteChannelsFragment.recyclerView.post(new androidx.media3.exoplayer.audio.ViewActionRunnable(favoriteChannelsAdapter, toPosition, 5));
    }

    public static void toggleSelection(FavoriteChannelsAdapter favoriteChannelsAdapter, int position) {
        if (position == -1) {
            return;
        }
        FavoriteChannelsFragment favoriteChannelsFragment = favoriteChannelsAdapter.favoritesFragment;
        int previousPosition = favoriteChannelsFragment.selectedPosition;
        // Choosing the selected row again deselects it and tells the parent fragment that nothing
        // is selected. Choosing another row moves the selection and rebinds both the old row and
        // the new one.
        if (previousPosition == position) {
            // The background task for a moved selection starts before isLoaded is cleared.
            if (favoriteChannelsFragment.isLoaded) {
                favoriteChannelsAdapter.preloadArtwork();
            }
            favoriteChannelsFragment.selectedPosition = -1;
            favoriteChannelsFragment.isLoaded = false;
            favoriteChannelsAdapter.notifyItemChanged(position);
            GroupManagementFragment groupManagementFragment = favoriteChannelsFragment.parentGroupFragment;
            if (groupManagementFragment != null) {
                groupManagementFragment.updateHelpText(false);
                return;
            }
            return;
        }
        if (favoriteChannelsFragment.isLoaded) {
            favoriteChannelsAdapter.preloadArtwork();
        }
        favoriteChannelsFragment.selectedPosition = position;
        favoriteChannelsFragment.isLoaded = false;
        if (previousPosition != -1) {
            favoriteChannelsAdapter.notifyItemChanged(previousPosition);
        }
        favoriteChannelsAdapter.notifyItemChanged(position);
        GroupManagementFragment groupManagementFragment2 = favoriteChannelsFragment.parentGroupFragment;
        if (groupManagementFragment2 != null) {
            groupManagementFragment2.updateHelpText(true);
        }
    }

    public final void preloadArtwork() {
        FavoriteChannelsFragment favoriteChannelsFragment = this.favoritesFragment;
        // Reads the active user and playlist ids on the calling thread, then hands them to the
        // background task.
        long activeUserId = SessionManager2.getInstance(favoriteChannelsFragment.requireContext()).getActiveUserId();
        long activePlaylistId = SessionManager2.getInstance(favoriteChannelsFragment.requireContext()).getActivePlaylistId();
        // Each call creates a new single-thread executor for the background work, shut down once the task ends.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(new androidx.media3.exoplayer.source.preload.SessionTaskRunnable(2, activeUserId, activePlaylistId, this));
        executor.shutdown();
    }

    @Override
    public final int getItemCount() {
        return this.favoritesFragment.channels.size();
    }

    @Override
    public final long getItemId(int i) {
        FavoriteChannelsFragment favoriteChannelsFragment = this.favoritesFragment;
        // Out-of-range positions return -1.
        if (i < 0 || i >= favoriteChannelsFragment.channels.size()) {
            return -1L;
        }
        return ((ChaineTVEntity) favoriteChannelsFragment.channels.get(i)).id;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        String label;
        GroupRowViewHolder groupRowViewHolder = (GroupRowViewHolder) holder;
        ChaineTVEntity chaineTVEntity = (ChaineTVEntity) this.favoritesFragment.channels.get(i);
        String name = chaineTVEntity.name;
        // A channel without a name shows its id instead.
        if (name == null) {
            label = String.valueOf(chaineTVEntity.id);
        } else {
            label = name;
        }
        groupRowViewHolder.nameView.setText(label);
        groupRowViewHolder.countView.setVisibility(0);
        // Rows are numbered from 1.
        groupRowViewHolder.countView.setText(String.valueOf(i + 1));
        boolean selected = i == groupRowViewHolder.adapter.favoritesFragment.selectedPosition;
        // 0 is View.VISIBLE and 8 is View.GONE.
        groupRowViewHolder.selectedView.setVisibility(selected ? 0 : 8);
        groupRowViewHolder.itemView.setSelected(selected);
        // Listeners are set anew on every bind, each one holding this row's holder.
        groupRowViewHolder.itemView.setOnFocusChangeListener(new ViewFocusListener(groupRowViewHolder, 7));
        groupRowViewHolder.itemView.setOnClickListener(new com.google.android.material.datepicker.ViewClickListener(groupRowViewHolder, 4));
        groupRowViewHolder.itemView.setOnKeyListener(new ViewKeyRouter(groupRowViewHolder, 6));
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new GroupRowViewHolder(this, StringFormatter.inflate(viewGroup, R.layout.item_group, viewGroup, false));
    }
}
