/*
 * Shows the channels of one group in a list where each can be hidden or shown, moved, sorted, or
 * have its order or names reset, and writes those changes to the database off the main thread.
 * onCreate reads the group id and gets the DAOs, a single-thread executor and a sort view model
 * shared through the parent fragment. onCreateView wires the list and four buttons, then observes
 * the playlist id and the group's sort state. Background tasks all go to that one executor, so
 * they run one at a time in submission order. The channels list backs the adapter, so each change
 * is followed by an adapter notify, and the button states are recomputed from the list.
 */
package com.albevo.wave_iptv;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.media3.datasource.cache.MultiComparator;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import app.util.IptvUtils;

import com.google.firebase.firestore.core.ListOrderComparator;
import com.haxapps.waveiptv.R;
import com.albevo.wave_iptv.dao.ChaineFavoriteDao;
import com.albevo.wave_iptv.dao.CustomGroupEntryDao;
import com.albevo.wave_iptv.dao.GroupDao;
import com.albevo.wave_iptv.utils.recyclerview.StickyFocusLinearLayoutManager;

import app.background.ViewActionRunnable;

import app.epg.ChannelVisibilityObserver;
import app.epg.ChannelItem;
import app.epg.SortOrder;
import app.epg.PendingIdQueue;
import app.epg.MultiViewAdapter;
import androidx.lifecycle.ViewModelProvider;
import app.epg.ChannelVisibilityTask;
import app.epg.ChannelOrderRunnable;
import app.epg.ChannelVisibilityClickHandler;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.tagged.MultiWrapper;

import app.session.SessionManager2;
import app.session.SubscriptionManager;

import app.style.ButtonStyler;


public class ChannelVisibilityListFragment extends Fragment {

    /**
     * Used by sortChannels for every sort order other than the two alphabetical ones; the one
     * static instance is shared by all instances of this fragment.
     */
    public static final MultiComparator ORIGINAL_ORDER_COMPARATOR = new MultiComparator(11);

    /**
     * Backing data handed to the adapter in onCreateView; being final, the reference never
     * changes, so edits here must be followed by an adapter notify to show.
     */
    public final ArrayList<ChannelItem> channels = new ArrayList<>();
    public MultiViewAdapter adapter;
    public RecyclerView recyclerView;
    public ExecutorService executor;
    public ChaineTVDao chaineTvDao;
    public GroupDao groupDao;
    public CustomGroupEntryDao customGroupEntryDao;
    public ChaineFavoriteDao chaineFavoriteDao;
    public AppDatabase database;
    public SessionManager2 channelRepository;
    public SubscriptionManager parentalControl;
    /**
     * -1 means no playlist is known; loadChannels then clears the list instead of starting a load.
     */
    public long playlistId = -1;
    /**
     * Read from the arguments in onCreate, -1 if absent. -999 marks the special group whose order
     * is stored as favorites order; any other value at or below zero loads nothing.
     */
    public long groupId;
    /**
     * Passed with playlistId to the order updates in saveChannelOrder.
     */
    public long sourceId = -1;
    public Button toggleAllButton;
    public Button resetOrderButton;
    public Button resetNamesButton;
    public Button alphabeticalSortButton;
    public ChannelVisibilitySortViewModel sortViewModel;
    /**
     * Snapshot that cancelReorder(true) copies back into channels; cancelReorder sets it to null
     * every time it ends a reorder.
     */
    public ArrayList<ChannelItem> originalChannels = null;
    /**
     * Index of the row being moved, or -1 when no reorder is open. While it is set, visibility
     * clicks only redraw the row and sortChannels ends the reorder first.
     */
    public int selectedPosition = -1;
    /**
     * While true, updateToggleAllButton disables the toggle-all button.
     */
    public boolean busy = false;
    /**
     * Chooses in saveChannelOrder whether positions go to the custom group entries; loadChannels
     * resets it to false when it has nothing to load.
     */
    public boolean hasCustomOrder = false;
    public boolean isSpecialGroup = false;
    /**
     * Set by the parent before the fragment is committed; every use checks it for null.
     */
    public ChannelVisibilityManagementFragment managementFragment;

    @Override
    public final void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            groupId = getArguments().getLong("arg_group_id", -1);
        }
        database = AppDatabase.getInstance(requireContext());
        chaineTvDao = database.getChaineTvDao();
        groupDao = database.getGroupDao();
        customGroupEntryDao = database.getCustomGroupEntryDao();
        chaineFavoriteDao = database.getChaineFavoriteDao();
        channelRepository = SessionManager2.getInstance(requireContext());
        parentalControl = SubscriptionManager.getInstance(requireContext());
        executor = Executors.newSingleThreadExecutor();
        Fragment parent = getParentFragment();
        if (parent != null) {
            // Scoping to the parent gives every list fragment under the same parent one shared
            // view model, so a group's sort state outlives the list fragment that a tab change
            // replaces. Without a parent the state lives only as long as this fragment.
            sortViewModel = (ChannelVisibilitySortViewModel) new ViewModelProvider(parent).get(ChannelVisibilitySortViewModel.class);
        } else {
            sortViewModel = (ChannelVisibilitySortViewModel) new ViewModelProvider(this).get(ChannelVisibilitySortViewModel.class);
        }
    }

    @Override
    public final View onCreateView(@NonNull LayoutInflater inflater,
                                   @Nullable ViewGroup container,
                                   @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_channel_visibility_list, container, false);

        recyclerView = view.findViewById(R.id.recyclerViewChannels);
        toggleAllButton = view.findViewById(R.id.buttonToggleAllChannels);
        resetOrderButton = view.findViewById(R.id.buttonResetOriginalOrder);
        resetNamesButton = view.findViewById(R.id.buttonResetOriginalNames);
        alphabeticalSortButton = view.findViewById(R.id.buttonAlphabeticalSort);

        if (toggleAllButton != null) ButtonStyler.applyStyle(toggleAllButton);
        if (resetOrderButton != null) ButtonStyler.applyStyle(resetOrderButton);
        if (resetNamesButton != null) ButtonStyler.applyStyle(resetNamesButton);
        if (alphabeticalSortButton != null) ButtonStyler.applyStyle(alphabeticalSortButton);

        requireContext();
        StickyFocusLinearLayoutManager layoutManager;
        layoutManager = new StickyFocusLinearLayoutManager();
        layoutManager.setEdgeItemCount(4);
        layoutManager.setAnchorRatio(0.5f);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);

        // The adapter gets the channels list and this fragment; the raw cast lets the list pass to
        // the adapter's constructor.
        adapter = new MultiViewAdapter((ArrayList) channels, this);
        recyclerView.setAdapter(adapter);

        RecyclerView.ItemAnimator animator = recyclerView.getItemAnimator();
        if (animator != null) {
            // A zero change duration and no change animations make notifyItemChanged redraw a row
            // in place, while moves made by moveChannel still animate for 150 ms.
            animator.setChangeDuration(0);
            animator.setMoveDuration(150);
            if (animator instanceof SimpleItemAnimator) {
                ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
            }
        }

        // Each click handler gets this fragment and its own index from 0 to 3; the alphabetical
        // button may be absent from the layout, so only it is checked.
        toggleAllButton.setOnClickListener(new ChannelVisibilityClickHandler(this, 0));
        resetOrderButton.setOnClickListener(new ChannelVisibilityClickHandler(this, 1));
        resetNamesButton.setOnClickListener(new ChannelVisibilityClickHandler(this, 2));
        if (alphabeticalSortButton != null) {
            alphabeticalSortButton.setOnClickListener(new ChannelVisibilityClickHandler(this, 3));
        }

        // Both observers are tied to the view lifecycle, so they stop when the view is destroyed
        // and a new view registers them again.
        channelRepository.playlistIdLiveData.observe(getViewLifecycleOwner(), new ChannelVisibilityObserver(this, 0));
        updateActionButtons();

        // onCreate always assigns sortViewModel, so the observer branch is the one taken; the else
        // branch only sets the A to Z label.
        if (sortViewModel != null) {
            sortViewModel.getSortState(groupId).observe(getViewLifecycleOwner(), new ChannelVisibilityObserver(this, 1));
        } else {
            if (alphabeticalSortButton != null) {
                alphabeticalSortButton.setText(R.string.button_channel_sort_alpha_az);
            }
        }

        return view;
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // shutdownNow interrupts a running task and drops queued ones, so a load or save still
        // pending when the fragment is destroyed may never complete.
        if (executor != null && !executor.isShutdown()) {
            executor.shutdownNow();
        }
    }

    /**
     * For an unusable group or no playlist, clears the list on the calling thread and resets
     * hasCustomOrder and the buttons; otherwise starts a ChannelVisibilityTask on the executor.
     * Example: groupId 0 with playlistId 5 clears; groupId -999 with playlistId 5 starts the task
     * with isSpecialGroup true.
     */
    public final void loadChannels() {
        isSpecialGroup = groupId == -999;
        if ((groupId <= 0 && !isSpecialGroup) || playlistId == -1) {
            channels.clear();
            if (adapter != null) adapter.notifyDataSetChanged();
            hasCustomOrder = false;
            updateToggleAllButton();
            updateActionButtons();
            updateSortButtonEnabled();
            return;
        }
        executor.execute(new ChannelVisibilityTask(this, isSpecialGroup, 1));
    }

    /**
     * wasVisible is the switch's new state, and the item's hidden flag takes its inverse. During
     * a reorder the click only redraws the row, so it shows its stored state again.
     */
    public final void toggleChannelVisibility(int position, boolean wasVisible) {
        // Out-of-range positions are ignored.
        if (position < 0 || position >= channels.size()) return;
        if (selectedPosition != -1) {
            adapter.notifyItemChanged(position);
            return;
        }
        ChannelItem item = channels.get(position);
        item.hidden = !wasVisible;
        adapter.notifyItemChanged(position);
        updateToggleAllButton();
        updateActionButtons();
        resetHelp();
        // The item and its row change first so the switch responds at once; the hidden value is
        // captured now and written by the background task.
        executor.execute(new ViewActionRunnable(this, item, item.hidden, 1));
        // Example: wasVisible true sets hidden to false and shows the single-channel "shown"
        // toast.
        int msgRes = wasVisible ? R.string.toast_channel_shown_single : R.string.toast_channel_hidden_single;
        Toast.makeText(requireContext(), msgRes, Toast.LENGTH_SHORT).show();
    }

    /** True while a channel is shown: the toggle then reads "hide all" and hides every channel. */
    public final boolean hasHiddenChannels() {
        // An empty list gives false, so the toggle then uses its "show all" label while being
        // disabled.
        if (channels.isEmpty()) return false;
        for (ChannelItem item : channels) {
            if (!item.hidden) return true;
        }
        return false;
    }

    /** Redraws the controls for the busy state (updateToggleAllButton). */
    public final void updateControls() {
        updateToggleAllButton();
    }

    public final void updateToggleAllButton() {
        if (toggleAllButton == null) return;
        boolean hasHidden = hasHiddenChannels();
        // Disabled while busy or when there are no channels. The label depends on whether any
        // channel is shown.
        toggleAllButton.setEnabled(!busy && !channels.isEmpty());
        toggleAllButton.setText(hasHidden ? R.string.button_channel_toggle_all_hide : R.string.button_channel_toggle_all_show);
    }

    /**
     * Moves one row during a reorder and keeps it selected at its new index. Only the list order
     * changes; item.position is left alone here and is renumbered from list order by
     * saveChannelOrder. Example: from 2 to 0 takes the third item, inserts it first and sets
     * selectedPosition to 0.
     */
    public final void moveChannel(int from, int to) {
        // Either index out of range makes the call a no-op.
        if (from < 0 || from >= channels.size() || to < 0 || to >= channels.size()) return;
        ChannelItem moved = channels.remove(from);
        channels.add(to, moved);
        adapter.notifyItemMoved(from, to);
        selectedPosition = to;
        adapter.setSelectedPosition(to);
    }

    /**
     * Sorts the list in place. The alphabetical orders use comparators built on a collator for the
     * default locale at primary strength, where only base-letter differences count, so case and
     * accents are ignored; any other order uses ORIGINAL_ORDER_COMPARATOR. mustReset scrolls back
     * to the top.
     */
    public final void sortChannels(SortOrder sortOrder, boolean mustReset) {
        if (channels.isEmpty()) {
            updateSortButtonEnabled();
            adapter.notifyDataSetChanged();
            return;
        }
        // An open reorder is ended without restoring the snapshot, so the moves made so far are in
        // the list that gets sorted.
        if (selectedPosition != -1) cancelReorder(false);
        ArrayList<ChannelItem> list = channels;
        Comparator<ChannelItem> comparator;
        if (sortOrder == SortOrder.ALPHA_ASC) {
            Collator collator = Collator.getInstance(Locale.getDefault());
            collator.setStrength(0);
            comparator = new ListOrderComparator(collator, 2);
        } else if (sortOrder == SortOrder.ALPHA_DESC) {
            Collator collator = Collator.getInstance(Locale.getDefault());
            collator.setStrength(0);
            comparator = new ListOrderComparator(collator, 2).reversed();
        } else {
            comparator = ORIGINAL_ORDER_COMPARATOR;
        }
        Collections.sort(list, comparator);
        // After an alphabetical sort, position is renumbered 0 to n-1 to match the new order and a
        // ChannelOrderRunnable is queued on the executor; any other order keeps the positions the
        // items already had.
        if (sortOrder == SortOrder.ALPHA_ASC || sortOrder == SortOrder.ALPHA_DESC) {
            for (int i = 0; i < list.size(); i++) {
                list.get(i).position = i;
            }
        }
        adapter.notifyDataSetChanged();
        if (mustReset && recyclerView != null) recyclerView.scrollToPosition(0);
        updateSortButtonEnabled();
        if (sortOrder == SortOrder.ALPHA_ASC || sortOrder == SortOrder.ALPHA_DESC) {
            if (!list.isEmpty()) executor.execute(new ChannelOrderRunnable(this, false, null, 0));
        }
    }

    public final void updateSortButtonEnabled() {
        if (alphabeticalSortButton != null) {
            alphabeticalSortButton.setEnabled(!channels.isEmpty());
        }
    }

    /**
     * Ends a reorder. With restore true and a snapshot the list is replaced by the snapshot,
     * otherwise the current order is kept and only redrawn. In both cases the selection, snapshot
     * and help highlight are cleared. Does nothing when no reorder is open.
     */
    public final void cancelReorder(boolean restore) {
        if (selectedPosition == -1) return;
        if (restore && originalChannels != null) {
            channels.clear();
            channels.addAll(originalChannels);
            adapter.notifyDataSetChanged();
        } else {
            adapter.notifyDataSetChanged();
        }
        originalChannels = null;
        selectedPosition = -1;
        adapter.setSelectedPosition(-1);
        if (managementFragment != null) {
            managementFragment.setHelpText(R.string.help_channel_visibility_default);
            View container = managementFragment.helpContainer;
            if (container != null) container.setActivated(false);
        }
        // A restored list may match the original positions again, so the reset buttons are
        // recomputed.
        updateActionButtons();
    }

    /**
     * Gate for channel edits: true when there is no SubscriptionManager or its premium value is
     * true. A null or false value opens the premium dialog and returns false, so the caller can
     * skip the edit.
     */
    public final boolean canManageChannels() {
        if (parentalControl == null) return true;
        Boolean isPremium = (Boolean) parentalControl.premiumStateView.getValue();
        if (isPremium == null || !isPremium) {
            IptvUtils.showPremiumDialog(requireActivity(), getString(R.string.menu_gestion_des_chaines), new MultiWrapper(this, 12));
            return false;
        }
        return true;
    }

    /**
     * Writes the current list order as positions 0 to n-1 and sets each item's position to match.
     * The DAOs are called directly; the method does not switch threads itself. The special group
     * writes favorites order, a custom order writes custom entry positions, and any other group
     * writes channel order.
     */
    public final void saveChannelOrder() {
        if (isSpecialGroup) {
            if (chaineFavoriteDao == null) return;
            for (int i = 0; i < channels.size(); i++) {
                ChannelItem item = channels.get(i);
                chaineFavoriteDao.updateFavoriteOrder((int) item.channelId, i, sourceId, playlistId);
                item.position = i;
            }
        } else if (hasCustomOrder) {
            if (customGroupEntryDao != null) {
                for (int i = 0; i < channels.size(); i++) {
                    ChannelItem item = channels.get(i);
                    // Items without a custom entry id get a new in-memory position, but nothing is
                    // written for them.
                    if (item.customEntryId != null) {
                        customGroupEntryDao.updatePosition(i, item.customEntryId);
                    }
                    item.position = i;
                }
            } else {
                for (int i = 0; i < channels.size(); i++) {
                    channels.get(i).position = i;
                }
            }
        } else {
            for (int i = 0; i < channels.size(); i++) {
                ChannelItem item = channels.get(i);
                chaineTvDao.updateOrder((int) item.channelId, i, sourceId, playlistId);
                item.position = i;
            }
        }
    }

    /**
     * Shows reset order only when some channel's position differs from its originalPosition, and
     * reset names only when some channel is renamed; the loop stops once both are found. If focus
     * sat on a button that has just been hidden, it is moved so it does not stay on a gone view.
     */
    public final void updateActionButtons() {
        // Both reset buttons must exist; otherwise nothing is updated, the sort button included.
        if (resetOrderButton == null || resetNamesButton == null) return;
        boolean orderChanged = false;
        boolean namesChanged = false;
        for (ChannelItem channel : channels) {
            if (!orderChanged && channel.position != channel.originalPosition) {
                orderChanged = true;
            }
            if (!namesChanged && channel.renamed) {
                namesChanged = true;
            }
            if (orderChanged && namesChanged) {
                break;
            }
        }
        resetOrderButton.setVisibility(orderChanged ? View.VISIBLE : View.GONE);
        resetNamesButton.setVisibility(namesChanged ? View.VISIBLE : View.GONE);

        View focusedView = null;
        if (getActivity() != null) {
            focusedView = getActivity().getCurrentFocus();
        }

        if (!orderChanged && focusedView == resetOrderButton) {
            focusActionButton(); // Determines the next best visible button for focus
        } else if (!namesChanged && focusedView == resetNamesButton) {
            focusActionButton(); // Determines the next best visible button for focus
        }

        updateSortButtonEnabled();
    }

    /**
     * Gives focus to the first usable button in the order reset order, alphabetical sort, reset
     * names, toggle all. Toggle all is taken whenever it exists, even when disabled.
     */
    public final void focusActionButton() {
        if (resetOrderButton != null && resetOrderButton.getVisibility() == View.VISIBLE) {
            resetOrderButton.requestFocus();
        } else if (alphabeticalSortButton != null && alphabeticalSortButton.isEnabled()) {
            alphabeticalSortButton.requestFocus();
        } else if (resetNamesButton != null && resetNamesButton.getVisibility() == View.VISIBLE) {
            resetNamesButton.requestFocus();
        } else if (toggleAllButton != null) {
            toggleAllButton.requestFocus();
        }
    }

    public final void hideKeyboard(View v) {
        InputMethodManager imm = (InputMethodManager) requireContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        // Does nothing for a null view.
        if (imm != null && v != null) {
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    /**
     * Same help reset as at the end of cancelReorder, without touching the selection.
     */
    public final void resetHelp() {
        if (managementFragment != null) {
            View container = managementFragment.helpContainer;
            if (container != null) container.setActivated(false);
            managementFragment.setHelpText(R.string.help_channel_visibility_default);
        }
    }

    /**
     * Queues this group's id in PendingIdQueue and sends a local broadcast with the playlist and
     * group ids as extras. Skipped when the fragment is not added, since requireContext would
     * throw.
     */
    public final void notifyChannelMetadataChanged() {
        if (!isAdded()) return;
        PendingIdQueue.addPendingId(groupId);
        Intent intent = new Intent("com.albevo.wave_iptv.ACTION_CHANNEL_METADATA_CHANGED");
        intent.putExtra("extra_playlist_id", playlistId);
        intent.putExtra("extra_group_id", groupId);
        LocalBroadcastManager.getInstance(requireContext()).sendBroadcast(intent);
    }

    /**
     * Moves focus into the list unless the current focus lies inside nav_view, found by walking up
     * the parents from the focused view. When the fragment is not added, that check is skipped and
     * focus is moved anyway.
     */
    public final void restoreFocus() {
        if (isAdded()) {
            View focusedView = requireActivity().getCurrentFocus();
            View navView = requireActivity().findViewById(R.id.nav_view);
            if (focusedView != null && navView != null) {
                boolean insideNav = false;
                View current = focusedView;
                while (current != null) {
                    if (current == navView) {
                        insideNav = true;
                        break;
                    }
                    // The walk ends at the root, whose parent is not a View.
                    if (!(current.getParent() instanceof View)) break;
                    current = (View) current.getParent();
                }
                if (insideNav) {
                    return;
                }
            }
        }
        if (recyclerView != null && recyclerView.getChildCount() != 0) {
            // getChildAt(0) is the first laid-out child, which after scrolling is the topmost
            // visible row rather than item 0; with no rows the RecyclerView itself takes focus.
            recyclerView.getChildAt(0).requestFocus();
        } else {
            recyclerView.requestFocus();
        }
    }
}
