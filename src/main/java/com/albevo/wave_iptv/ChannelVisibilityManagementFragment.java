/*
 * Hosts the channel-management screen: a horizontal, snapping strip of group tabs above a
 * container that holds one ChannelVisibilityListFragment for the selected group, plus a help line
 * that the list fragments update. selectTab highlights and scrolls to a tab, then swaps in a new
 * list fragment for its group and hands itself over as managementFragment. The sort view model is
 * scoped to this fragment, so the list fragments that ask their parent for it all share one
 * instance. The playlist id is observed for as long as the view lives.
 */
package com.albevo.wave_iptv;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.activity.IntArgTaskRunnable;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.LinearSnapHelper;

import com.haxapps.waveiptv.R;
import com.albevo.wave_iptv.dao.ChaineFavoriteDao;
import com.albevo.wave_iptv.dao.GroupDao;
import com.albevo.wave_iptv.entity.GroupEntity;

import app.epg.ViewKeyRouter;
import app.epg.FragmentObserver;
import app.epg.MultiViewAdapter;
import androidx.lifecycle.ViewModelProvider;

import app.session.SessionManager2;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ChannelVisibilityManagementFragment extends Fragment {

    private static final String ARG_GROUP_ID = "arg_group_id";

    public long playlistId = -1;
    public RecyclerView tabsRecyclerView;
    public TextView helpText;
    public View helpContainer;
    public final ArrayList<GroupEntity> groups = new ArrayList<>();
    public MultiViewAdapter tabAdapter;
    public final LinearSnapHelper snapHelper = new LinearSnapHelper();
    public AppDatabase database;
    public SessionManager2 repository;
    /**
     * Starts at 0, so selectTab(0, false) only restores focus; loading the first tab needs
     * forceReload true.
     */
    public int selectedTab = 0;
    public GroupDao groupDao;
    public ChaineFavoriteDao chaineFavoriteDao;
    public ExecutorService executor;
    public long pendingId = -1;
    /**
     * Starts at -999, the id the list fragment treats as its special group.
     */
    public long selectedGroupId = -999;
    public ChannelVisibilitySortViewModel sortViewModel;

    @Override
    public final View onCreateView(@NonNull LayoutInflater inflater,
                                   @Nullable ViewGroup container,
                                   @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_channel_visibility_management,
                container, false);

        tabsRecyclerView = view.findViewById(R.id.recyclerViewChannelTabs);
        helpText = view.findViewById(R.id.tvChannelHelp);
        helpContainer = view.findViewById(R.id.channelHelpContainer);

        database = AppDatabase.getInstance(requireContext());
        groupDao = database.getGroupDao();
        chaineFavoriteDao = database.getChaineFavoriteDao();

        repository = SessionManager2.getInstance(requireContext());
        executor = Executors.newSingleThreadExecutor();
        sortViewModel = (ChannelVisibilitySortViewModel) new ViewModelProvider(this).get(ChannelVisibilitySortViewModel.class);

        LinearLayoutManager layoutManager = new LinearLayoutManager(requireContext(), RecyclerView.HORIZONTAL, false);

        tabsRecyclerView.setLayoutManager(layoutManager);

        tabAdapter = new MultiViewAdapter((ArrayList) groups, this);
        tabsRecyclerView.setAdapter(tabAdapter);
        // Snapping makes a fling come to rest with a tab lined up.
        snapHelper.attachToRecyclerView(tabsRecyclerView);
        tabsRecyclerView.setFocusable(true);
        tabsRecyclerView.setFocusableInTouchMode(true);
        tabsRecyclerView.setOnKeyListener(new ViewKeyRouter(this, 4));

        repository.playlistIdLiveData.observe(getViewLifecycleOwner(), new FragmentObserver(this, 0));
        return view;
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // The executor is created in onCreateView, so each new view starts with a fresh one.
        if (executor != null && !executor.isShutdown()) {
            executor.shutdownNow();
        }
    }

    /**
     * Re-selecting the current tab without forceReload only returns focus to the list. Otherwise
     * the tab is highlighted, scrolled into view and its group's list fragment replaces the old
     * one.
     */
    public final void selectTab(int position, boolean forceReload) {
        if (position < 0 || position >= groups.size()) return;
        if (!forceReload && position == selectedTab) {
            Fragment child = getChildFragmentManager()
                    .findFragmentById(R.id.channelListContainer);
            if (child instanceof ChannelVisibilityListFragment) {
                ((ChannelVisibilityListFragment) child).restoreFocus();
            }
            return;
        }
        selectedTab = position;
        tabAdapter.setSelectedPositionSafe(position);
        RecyclerView.LayoutManager lm = tabsRecyclerView.getLayoutManager();
        LinearLayoutManager llm = lm instanceof LinearLayoutManager
                ? (LinearLayoutManager) lm : null;
        if (llm != null) {
            // The first two tabs are aligned to the start and the last two are given an offset of
            // the full width, pushing them toward the end edge; the rest are centred. Example: a
            // strip 1000 wide and a tab 200 wide give an offset of 400.
            if (position <= 1) {
                llm.scrollToPositionWithOffset(position, 0);
            } else if (position >= groups.size() - 2) {
                llm.scrollToPositionWithOffset(position, tabsRecyclerView.getWidth());
            } else {
                View target = llm.findViewByPosition(position);
                if (target != null) {
                    int offset =
                            (tabsRecyclerView.getWidth() - target.getWidth()) / 2;
                    llm.scrollToPositionWithOffset(position, offset);
                } else {
                    // A tab that is not laid out has no width to centre on, so the scroll is
                    // deferred with post to a later turn of the main loop.
                    tabsRecyclerView.post(new IntArgTaskRunnable(this,
                            llm, position, 8));
                }
            }
        }
        GroupEntity group = groups.get(position);
        selectedGroupId = group.getId();
        long groupId = group.getId();
        ChannelVisibilityListFragment fragment =
                new ChannelVisibilityListFragment();
        Bundle args = new Bundle();
        args.putLong(ARG_GROUP_ID, groupId);
        fragment.setArguments(args);
        fragment.managementFragment = this;
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // Replacing drops the previous group's list fragment, whose onDestroy shuts down its
        // executor.
        ft.replace(R.id.channelListContainer, fragment, null);
        // Commit right away without adding to the back stack
        ft.commitNowAllowingStateLoss();
        setHelpText(R.string.help_channel_visibility_default);
    }

    /**
     * Does nothing when the layout has no help text view.
     */
    public final void setHelpText(int textResId) {
        if (helpText != null) {
            helpText.setText(textResId);
        }
    }
}
