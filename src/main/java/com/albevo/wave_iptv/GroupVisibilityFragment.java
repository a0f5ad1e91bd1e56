/*
 * Hosts the group-visibility screen with the same three tabs, placing a
 * GroupVisibilityListFragment for the selected tab in its container and showing a help line. The
 * child gets this fragment as its interaction listener. visibilityType picks the help message in
 * updateHelpText, and showTab resets it to 1, the tabs message. Re-selecting the active tab only
 * moves focus into the child, asking it to focus a button first.
 */
package com.albevo.wave_iptv;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.haxapps.waveiptv.R;

import app.epg.EmptyMarker2;
import app.epg.SelectionListener;
import app.epg.SwitchRunnable;
import app.epg.TabAvatarAdapter;
import app.epg.ViewKeyRouter;

import java.util.Arrays;
import java.util.List;


public class GroupVisibilityFragment extends Fragment implements SelectionListener, EmptyMarker2 {

    public RecyclerView tabsRecyclerView;
    public TabAvatarAdapter tabsAdapter;
    public List tabTitles;
    public int selectedTab = 0;
    public GroupVisibilityListFragment visibilityListFragment;
    public TextView helpText;

    /**
     * Selects the help text in updateHelpText; 1 and any value outside 2..6 give the tabs message.
     */
    public int visibilityType = 1;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_group_visibility, container, false);

        // --- LA MÊME LOGIQUE D'ONGLETS QUE GESTION DE GROUPE ---

        tabsRecyclerView = rootView.findViewById(R.id.tabsRecyclerViewVisibility);

        helpText = rootView.findViewById(R.id.tvHelpInfoVisibility);

        tabTitles = Arrays.asList(
                getString(R.string.tab_films),
                getString(R.string.tab_series),
                getString(R.string.tab_chaines_tv)
        );

        tabsAdapter = new TabAvatarAdapter(tabTitles, this);
        tabsRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        tabsRecyclerView.setAdapter(tabsAdapter);

        // Gestion des touches
        tabsRecyclerView.setOnKeyListener(new ViewKeyRouter(this, 12));

        showTab(selectedTab);


        // Posted so it runs after the first layout of the root view.
        rootView.post(new SwitchRunnable(this, 6));
        return rootView;
    }

    // Réception de la sélection d'un onglet
    @Override
    public final void onSelected(int position) {

        // Onglet déjà actif
        if (selectedTab == position && visibilityListFragment != null && visibilityListFragment.isResumed()) {
            // requestButtonFocus reports whether the child took focus. When it did not, the list
            // gets focus and the child is told 6 if it has no groups, 5 otherwise.
            if (!visibilityListFragment.requestButtonFocus()) {
                // Sinon, on donne le focus au RecyclerView
                View recyclerView = visibilityListFragment.recyclerView;

                if (recyclerView != null) {
                    recyclerView.requestFocus();
                    visibilityListFragment.notifyFragmentState(visibilityListFragment.groups.isEmpty() ? 6 : 5);
                }

            }

            return;
        }

        selectedTab = position;
        tabsAdapter.selectPosition(position);

        showTab(position);
    }

    /**
     * A new child is created for every tab change; commitNow completes the swap before the help
     * text is updated.
     */
    public final void showTab(int position) {

        visibilityListFragment = new GroupVisibilityListFragment();
        Bundle args = new Bundle();
        args.putInt("type", position);
        visibilityListFragment.setArguments(args);
        visibilityListFragment.setInteractionListener(this);

        // Lancement de la transaction
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.fragmentContainerVisibility, visibilityListFragment, null);
        ft.commitNow();

        // A freshly shown tab always starts from the tabs help message.
        visibilityType = 1;
        updateHelpText();

    }

    // --- LOGIQUE DE VISIBILITÉ ENTRE FRAGMENTS ---

    public final void updateHelpText() {

        // getString needs an attached fragment, so calls while detached are ignored.
        if (!isAdded()) return;

        int resId;
        // Example: visibilityType 4 gives case 3, the item message; visibilityType 1 gives 0,
        // which falls to the default tabs message.
        switch (visibilityType - 1) { // visibilityType counts from 1, the ordinal from 0
            case 1:
                resId = R.string.help_visibility_parental;
                break;
            case 2:
                resId = R.string.help_visibility_toggle_all;
                break;
            case 3:
                resId = R.string.help_visibility_item;
                break;
            case 4:
                resId = R.string.help_visibility_container;
                break;
            case 5:
                resId = R.string.help_visibility_empty;
                break;
            default:
                resId = R.string.help_visibility_tabs;
                break;
        }
        helpText.setText(getString(resId));
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Resuming redraws the message for the current visibilityType.
        updateHelpText();
    }
}
