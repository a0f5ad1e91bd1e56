/*
 * Hosts the group-management screen: a horizontal tab strip of films, series and TV channels, a
 * container holding one GroupListFragment for the selected tab, and a help line. onSelected either
 * gives focus back to the list already shown or swaps in a new child through showTab. Each child
 * gets groupChangesListener and, on entering or leaving reorder mode, calls updateHelpText on its
 * target. onResume moves focus back to the tabs when focus is outside this screen, refreshes the
 * help text from the child's reorder state and asks for a premium-state refresh.
 */
package com.albevo.wave_iptv;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.haxapps.waveiptv.R;

import app.epg.FragmentObserver;
import app.epg.GroupFragmentTask;
import app.epg.SelectionListener;
import app.epg.TabAvatarAdapter;
import app.epg.TypedDelegate;
import app.epg.ViewKeyRouter;

import java.util.Arrays;
import java.util.List;

import app.session.SubscriptionManager;

public class GroupManagementFragment extends Fragment implements SelectionListener {

    public RecyclerView tabsRecyclerView;
    public TabAvatarAdapter tabsAdapter;
    /**
     * Title order matters: the tab index is passed as the child's type, so 0 films→VOD, 1
     * series→SERIE and 2 channels→LIVE.
     */
    public List tabTitles;
    public int selectedTab = 0;
    public GroupListFragment groupListFragment;

    public TextView helpText;
    public SubscriptionManager syncManager;
    public boolean liveObserving = false;
    /**
     * Passed to every child list; the child reads this delegate's target to call updateHelpText
     * when reorder mode changes.
     */
    public final TypedDelegate groupChangesListener = new TypedDelegate(this, 12);


    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_group_management, container, false);

        tabTitles = Arrays.asList(
                getString(R.string.tab_films),
                getString(R.string.tab_series),
                getString(R.string.tab_chaines_tv)
        );

        tabsRecyclerView = rootView.findViewById(R.id.tabsRecyclerView);

        FrameLayout fragmentContainer = rootView.findViewById(R.id.fragmentContainer);
        helpText = rootView.findViewById(R.id.tvHelpInfo);

        // If this throws, liveObserving stays false and syncManager may stay null, so onResume
        // skips the premium refresh.
        try {
            syncManager = SubscriptionManager.getInstance(requireContext());
            if (syncManager != null) {
                syncManager.premiumStateView.observe(getViewLifecycleOwner(), new FragmentObserver(this, 3));
            }
        } catch (Exception e) {
            // Fallback en cas d'erreur
            liveObserving = false;
        }

        tabsAdapter = new TabAvatarAdapter(tabTitles, this);
        tabsRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        tabsRecyclerView.setAdapter(tabsAdapter);

        tabsRecyclerView.setOnKeyListener(new ViewKeyRouter(this, 11));


        // Affichage initial de l'onglet sélectionné
            showTab(selectedTab);


        // Posted so it runs after the first layout of the root view.
        rootView.post(new GroupFragmentTask(this, 0));
        updateHelpText(false);

        return rootView;
    }

    @Override
    public final void onSelected(int position) {

        // Selecting the tab that is already showing a resumed list only moves focus into it and
        // does not rebuild the child.
        if (selectedTab == position && groupListFragment != null && groupListFragment.isResumed()) {
            // Onglet déjà actif : on rend le focus à la liste
            if (groupListFragment.getView() != null) {
                RecyclerView recyclerView = groupListFragment.getView().findViewById(R.id.recyclerView);
                // Focuses the first visible row, or the list itself when it has no rows yet, for
                // example while it is still loading or empty.
                if (recyclerView != null && recyclerView.getChildCount() > 0) {
                    // Donne le focus au premier élément visible
                    recyclerView.getChildAt(0).requestFocus();
                } else if (recyclerView != null) {
                    recyclerView.requestFocus();
                }
            }
            return;
        }

        selectedTab = position;
        tabsAdapter.selectPosition(position);

        showTab(position);

    }



    public final void showTab(int position) {

        // A new child is created on each call, so a reorder session or backup held by the previous
        // tab's list is dropped with it.
        groupListFragment = new GroupListFragment();
        Bundle args = new Bundle();
        args.putInt(GroupListFragment.ARG_TYPE, position);
        groupListFragment.setArguments(args);
        groupListFragment.setOnGroupChangesListener(groupChangesListener);

        // Lancement de la transaction
        FragmentManager fm = getChildFragmentManager();

        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.fragmentContainer, groupListFragment, null);
        // commitNow performs the replacement before showTab returns instead of on a later pass of
        // the main loop.
        ft.commitNow();

        // A new list starts outside reorder mode, so the help text goes back to the default form.
        updateHelpText(false);
    }



    public final void updateHelpText(boolean bottomMode) {

        String text;
        // Vérification du focus strict pour distinguer l'onglet actif des listes de groupes
        View focused = getActivity() != null ? getActivity().getCurrentFocus() : null;
        View focusedItem = focused != null ? tabsRecyclerView.findContainingItemView(focused) : null;
        // Tab focus takes priority: focus on a tab gives the tab hint even when bottomMode is
        // true; otherwise bottomMode picks the move hint and false picks the select/rename hint.
        boolean isTabFocused = focusedItem != null && tabsRecyclerView.getChildViewHolder(focusedItem) != null;

        if (isTabFocused) {
            text = getString(R.string.btn_ok_pour_selectionner_bas_pour_voir_les_groupes);
        } else if (bottomMode) {
            text = getString(R.string.text_flches_hautbas_pour_dplacer);
        } else {
            text = getString(R.string.btn_ok_pour_selectionner_un_groupe_appui_long_pour_renommer);
        }

        // helpText is assigned in onCreateView, so this method must not run before that.
        helpText.setText(text);
    }


    @Override
    public final void onResume() {
        super.onResume();

        // Sécurisation du focus : est-il déjà dans ce fragment ?
        View focused = getActivity() != null ? getActivity().getCurrentFocus() : null;
        boolean isAppFocused = false;
        View root = getView();
        if (focused != null && root != null) {
            // Walks up the parents of the focused view until it reaches this fragment's root or a
            // parent that is not a View, such as the window root.
            for (View current = focused; current != null; current = (View) current.getParent()) {
                if (current == root) {
                    isAppFocused = true;
                    break;
                }
                if (!(current.getParent() instanceof View)) {
                    break;
                }
            }
        }

        if (!isAppFocused) {
            // findViewByPosition returns null when the selected tab is not laid out; the first
            // child tab is then used.
            View targetTab = tabsRecyclerView.getLayoutManager() != null ? tabsRecyclerView.getLayoutManager().findViewByPosition(selectedTab) : null;
            if (targetTab != null) {
                targetTab.requestFocus();
            } else if (tabsRecyclerView.getChildCount() > 0) {
                tabsRecyclerView.getChildAt(0).requestFocus();
            }
        }

        // Passing the child's reorder state keeps the move hint shown if the screen resumes during
        // a reorder session.
        boolean isChildInReorderMode = groupListFragment != null && groupListFragment.reorderMode;

        // On rafraîchit selon l'état de l'enfant
        updateHelpText(isChildInReorderMode);

        if (syncManager != null) {
            syncManager.refreshPremiumState(true);
        }
    }
}
