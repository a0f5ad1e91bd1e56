/*
 * Shows one category of groups in a vertical list and lets the user move a group to a new
 * position. onCreateView turns the int "type" argument into a group-type string, opens the
 * database DAOs, builds the list and its adapter, observes the subscription's premium state and
 * starts a one-shot background GroupListAction. Reordering is a mode. enterReorderMode takes a
 * deep snapshot of the list. moveItem changes the shared groups list in place and queues a save of
 * a copy on one shared single-thread executor. exitReorderMode either restores the snapshot or
 * keeps the new order. The back callback added in onViewCreated is switched on and off by those
 * two methods.
 */
package com.albevo.wave_iptv;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentBackCallback;
import androidx.media3.exoplayer.audio.DataActionRunnable;
import androidx.media3.exoplayer.audio.FourSlotRunnable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import app.util.IptvUtils;

import com.haxapps.waveiptv.R;
import com.albevo.wave_iptv.dao.CustomGroupEntryDao;
import com.albevo.wave_iptv.dao.GroupVisibilityDao;
import com.albevo.wave_iptv.utils.recyclerview.StickyFocusLinearLayoutManager;

import app.epg.ChannelHistoryManager;
import app.epg.FragmentObserver;
import app.epg.GroupItem;
import app.epg.GroupListAction;
import app.epg.GroupListTask;
import app.epg.GroupTimelineAdapter;
import app.epg.Marker;
import app.epg.TypedDelegate;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.session.SubscriptionManager;

import app.util.DebugLog;

public class GroupListFragment extends Fragment {
    /**
     * Key of the int argument that selects the category: 0 gives "VOD", 1 "SERIE", 2 "LIVE", and
     * any other value an empty group type.
     */
    public static final String ARG_TYPE = "type";
    private static final String TAG = "GroupListFragment";
    // Saves of the group order run one after another, in the order the moves were made.
    private static final ExecutorService ORDER_SAVE_EXECUTOR = Executors.newSingleThreadExecutor();

    public AppDatabase database;
    public GroupVisibilityDao visibilityDao;
    public RecyclerView recyclerView;
    public GroupTimelineAdapter adapter;
    /**
     * The list the adapter displays; moveItem and exitReorderMode change it in place, so each
     * change is followed by an adapter notification.
     */
    public final ArrayList<GroupItem> groups = new ArrayList<>();
    public String groupType;
    public int type;
    /**
     * Item-by-item copy taken on the first enterReorderMode call; exitReorderMode uses it to undo
     * a cancelled session and resets it to null.
     */
    public ArrayList<GroupItem> groupsBackup = null;
    public boolean reorderMode = false;
    /**
     * Gates enterReorderMode: while false it shows the feature-unavailable message instead of
     * entering reorder mode; it is set false if subscription observation throws.
     */
    public boolean liveObserving = false;


    /**
     * Index of the row being moved while reordering, -1 otherwise; exitReorderMode reads it to
     * recover the moved group's id.
     */
    public int movedPosition = -1;


    public FragmentBackCallback backCallback;
    public CustomGroupEntryDao customGroupDao;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_group_list, container, false);
        Bundle args = getArguments();
        // getArguments() must be non-null, so the fragment has to be created with setArguments as
        // GroupManagementFragment.showTab does; a missing key gives 0, which maps to "VOD".
        type = args.getInt(ARG_TYPE, 0);

            switch (type) {
                case 1:
                    groupType = "SERIE";
                    break;
                case 2:
                    groupType = "LIVE";
                    break;
                case 0:
                    groupType = "VOD";
                    break;
                default:
                    groupType = "";
                    break;
            }

        // Initialiser la base de données
        database = AppDatabase.getInstance(requireContext());
        visibilityDao = database.getGroupVisibilityDao();
        customGroupDao = database.getCustomGroupEntryDao();



            recyclerView = rootView.findViewById(R.id.recyclerView);

            StickyFocusLinearLayoutManager layoutManager = new StickyFocusLinearLayoutManager();
            layoutManager.setEdgeItemCount(4);
            layoutManager.setAnchorRatio(0.5f);

            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setHasFixedSize(true);

            adapter = new GroupTimelineAdapter(this);
            recyclerView.setAdapter(adapter);

            // Réglage des animations de la liste
            RecyclerView.ItemAnimator animator = recyclerView.getItemAnimator();
            if (animator != null) {
                // A zero change duration and disabled change animations keep the rows rebound by
                // notifyItemRangeChanged in moveItem from cross-fading, so only the 150 ms move
                // animation is seen.
                animator.setChangeDuration(0L);
                animator.setMoveDuration(150L);
                if (animator instanceof SimpleItemAnimator) {
                    ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
                }
            }

        // If getting the SubscriptionManager throws, liveObserving stays false, which keeps
        // reorder mode locked.
        try {
            SubscriptionManager subscriptionManager = SubscriptionManager.getInstance(requireContext());
            if (subscriptionManager != null) {
                // Bound to the view lifecycle owner, so the observer is removed when this
                // fragment's view is destroyed.
                subscriptionManager.premiumStateView.observe(getViewLifecycleOwner(), new FragmentObserver(this, 2));
            }
        } catch (Exception e) {
            // Fallback en cas d'erreur
            liveObserving = false;
        }


        // A fresh executor runs this single task; shutdown lets the queued task finish and then
        // frees the thread.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(new GroupListAction(this, 3));
        executor.shutdown();


        return rootView;
    }




    // ==================== LONG PRESS HANDLER ====================

    public static void handleLongClick(GroupListFragment fragment, int position) {
        DebugLog.logNumber(position, "*** handleLongClick exécuté pour la position: ", TAG);
        if (position >= 0 && position < fragment.groups.size()) {
            // Posted to the list's message queue so it runs after the current key or touch event
            // has been handled.
            fragment.recyclerView.post(new GroupListTask(fragment, position, 1));
        }
    }


    public static void moveItem(GroupListFragment fragment, int fromPosition, int toPosition) {
        // Out-of-range positions are ignored. Both indices must be below the current size, which
        // keeps the later add() index valid after remove() shrinks the list by one.
        if (fromPosition < 0 || toPosition < 0 ||
                fromPosition >= fragment.groups.size() || toPosition >= fragment.groups.size()) {
            return;
        }

        // Modifier la liste
        GroupItem movedItem = fragment.groups.remove(fromPosition);
        fragment.groups.add(toPosition, movedItem);

        // Mettre à jour la position déplacée
        fragment.movedPosition = toPosition;

        // Notifier l'adaptateur
        if (fragment.adapter != null) {
            // The structural move must be reported before the range rebind, so the adapter's
            // positions match the list when rows are rebound.
            fragment.adapter.notifyItemMoved(fromPosition, toPosition);  // 1. D'abord le changement structurel

            // 2. Puis actualiser tout le range affecté
            int startPos = Math.min(fromPosition, toPosition);
            int endPos = Math.max(fromPosition, toPosition);
            // Every row between the two positions shifts by one. For 1→3 this gives start 1 and
            // count 3, so rows 1, 2 and 3 are rebound.
            int itemCount = endPos - startPos + 1;
            fragment.adapter.notifyItemRangeChanged(startPos, itemCount);

            // 3. Mettre à jour la sélection visuelle
            fragment.adapter.setSelectedPosition(toPosition);
        }

        // Tâche en arrière-plan sur une copie de la liste
        final ArrayList<GroupItem> groupsCopy = new ArrayList<>(fragment.groups);
        final String groupType = fragment.groupType;
        final ExecutorService executor = Executors.newSingleThreadExecutor();
        // The shared single-thread executor runs saves one at a time in submission order. Each
        // task also gets its own new executor.
        ORDER_SAVE_EXECUTOR.execute(new FourSlotRunnable(14, fragment, groupType, groupsCopy, executor));

        // Posted after the adapter notifications so it runs once the list has processed the move.
        fragment.recyclerView.post(new GroupListAction(fragment, 7));
    }



    public final void enterReorderMode(int position) {
        if (position < 0 || position >= groups.size()) return;

        if (liveObserving) {
            // The snapshot is taken only on first entry, so calling again while already reordering
            // keeps the original order for a cancel. New GroupItem objects keep the backup
            // independent of the live items.
            if (!reorderMode) {
                // Sauvegarde des groupes avant réorganisation
                groupsBackup = new ArrayList<>();
                for (GroupItem g : groups) {
                    groupsBackup.add(new GroupItem(g.group, g.rank, g.id, g.label));
                }

            }
            movedPosition = position;
            reorderMode = true;

            // changesListener must be a TypedDelegate whose target is a GroupManagementFragment,
            // as GroupManagementFragment.showTab sets up; any other Marker makes this cast throw.
            if (changesListener != null) ((GroupManagementFragment)((TypedDelegate) changesListener).target).updateHelpText(true);
            // The back callback is enabled only while reordering; exitReorderMode disables it
            // again.
            if (backCallback != null) backCallback.setEnabled(true);
            if (adapter != null) adapter.setSelectedPosition(position); // Feedback visuel du choix
        } else {
            // Sinon, informer sans entrer en mode réorganisation
            String feature = getString(R.string.menu_gestion_des_groupes);
            // Guards requireActivity(), which throws when the fragment is not attached.
            if (isAdded()) {
                IptvUtils.showFeatureUnavailable(requireActivity(), feature, new ChannelHistoryManager(this, 12));
            }
        }
    }

    public final void exitReorderMode(boolean cancelled) {
        // Does nothing outside reorder mode, so a second call has no effect.
        if (!reorderMode) return;

        long safeId = -1;

        // On sécurise l'identifiant avant le vidage
        if (movedPosition >= 0 && movedPosition < groups.size()) {
            safeId = groups.get(movedPosition).id;
        } else if (movedPosition >= 0 && groupsBackup != null && movedPosition < groupsBackup.size()) {
            safeId = groupsBackup.get(movedPosition).id;
        }

        // A cancel rebuilds the list from copies of the backup. The whole order may differ, so the
        // entire data set is refreshed.
        if (cancelled && groupsBackup != null) {
            groups.clear();
            for (GroupItem g : groupsBackup) {
                groups.add(new GroupItem(g.group, g.rank, g.id, g.label));
            }
            if (adapter != null) adapter.notifyDataSetChanged();
        }

        // State is reset before the help text, back callback and selection are updated, so
        // listeners see the mode as ended.
        groupsBackup = null;
        movedPosition = -1;
        reorderMode = false;

        if (changesListener != null) ((GroupManagementFragment)((TypedDelegate) changesListener).target).updateHelpText(false);
        if (backCallback != null) backCallback.setEnabled(false);
        if (adapter != null) adapter.setSelectedPosition(-1);

        // On utilise l'ID capturé
        if (safeId != -1) {
            recyclerView.post(new DataActionRunnable(this, safeId, 5));
        }

    }

    public final void hideKeyboard(View view) {
        // A null view is ignored; otherwise the soft keyboard bound to that view's window is
        // hidden.
        if (view == null) return;

        InputMethodManager imm = (InputMethodManager) requireContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    // ==================== INTERFACE POUR NOTIFICATION PARENT ====================

    public Marker changesListener;

    /**
     * Must be set before reorder mode changes for the parent's help text to follow them.
     */
    public void setOnGroupChangesListener(Marker listener) {
        this.changesListener = listener;
    }

    // ==================== LIFECYCLE ====================



    @Override
    public final void onViewCreated(@NonNull View rootView, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);
        // ═══════════════════════════════════════════════════════════════
        // INTERCEPTION BACK en mode édition
        // ═══════════════════════════════════════════════════════════════

        backCallback = new FragmentBackCallback(this, 2);
        requireActivity().getOnBackPressedDispatcher().addCallback(getViewLifecycleOwner(), backCallback);
    }
}
