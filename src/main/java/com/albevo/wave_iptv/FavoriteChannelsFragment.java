/*
 * Shows a channel list for the active user and playlist, possibly inside a
 * GroupManagementFragment. onCreateView sets up the list and its adapter, then starts the load on
 * a one-off background thread with the session's user and playlist ids. The view is therefore
 * returned before any channel arrives. channels holds the loaded entries, and collectChannelIds
 * copies their ids into channelIds in the same order.
 */
package com.albevo.wave_iptv;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.media3.exoplayer.source.preload.SessionTaskRunnable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import app.cloudsync.ChannelsSource;
import app.epg.FavoriteChannelsAdapter;
import app.session.SessionManager2;

import com.haxapps.waveiptv.R;
import com.albevo.wave_iptv.utils.recyclerview.StickyFocusLinearLayoutManager;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FavoriteChannelsFragment extends Fragment {

    public RecyclerView recyclerView;
    public FavoriteChannelsAdapter adapter;
    public final ArrayList<ChaineTVEntity> channels = new ArrayList<>();
    public ChannelsSource viewModel;
    public GroupManagementFragment parentGroupFragment;
    public final ArrayList<Integer> channelIds = new ArrayList<>();
    public int selectedPosition = -1;
    public boolean isLoaded = false;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false; the fragment manager adds the returned view to the container.
        View view = inflater.inflate(R.layout.fragment_group_list, container, false); // Reusing the same layout
        recyclerView = view.findViewById(R.id.recyclerView);

        StickyFocusLinearLayoutManager layoutManager = new StickyFocusLinearLayoutManager();
        layoutManager.setEdgeItemCount(4);
        layoutManager.setAnchorRatio(0.5f);
        recyclerView.setLayoutManager(layoutManager);

        recyclerView.setHasFixedSize(true);

        adapter = new FavoriteChannelsAdapter(this);
        recyclerView.setAdapter(adapter);

        // Tune item animation durations and disable change animations
        RecyclerView.ItemAnimator itemAnimator = recyclerView.getItemAnimator();
        if (itemAnimator != null) {
            // Change animations are off and moves take 150 ms, so rebinding a row happens without
            // a fade while reordering still slides.
            itemAnimator.setChangeDuration(0L);
            itemAnimator.setMoveDuration(150L);
            if (itemAnimator instanceof SimpleItemAnimator) {
                ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
            }
        }

        Context context = requireContext();
        viewModel = new ChannelsSource(context, 0);

        // Get reference to parent fragment
        parentGroupFragment = getParentFragment() instanceof GroupManagementFragment
                ? (GroupManagementFragment) getParentFragment() : null;

        long currentId = SessionManager2.getInstance(requireContext()).getActiveUserId();
        long playlistId = SessionManager2.getInstance(requireContext()).getActivePlaylistId();

        // A new single-thread executor is made on each view creation. Calling shutdown right after
        // execute lets the queued task finish and the thread end, while refusing further tasks.
        ExecutorService executor = Executors.newSingleThreadExecutor();

        Runnable runnable = new SessionTaskRunnable(1, currentId, playlistId, this);
        executor.execute(runnable);
        executor.shutdown();

        return view;
    }

    public final void collectChannelIds() {
        // Cleared first, so repeated calls rebuild the list instead of appending. Duplicates in
        // channels are kept, and an empty channels list leaves channelIds empty.
        channelIds.clear();
        for (ChaineTVEntity channel : channels) {
            channelIds.add(channel.id);
        }
    }


}
