/*
 * Shows a list of groups (PendingRequest items) in a RecyclerView under two buttons, a
 * parental-access button and a show/hide-all toggle, and moves focus between them and the parent
 * screen's tab list. onCreateView inflates the layout, takes the DAOs from AppDatabase, attaches
 * listener objects that call back into this fragment, and observes premium state and user-id
 * LiveData for the view's lifetime. The groups list is the adapter's item list itself, so
 * refreshAdapter and updateToggleButton must follow any change to it for the screen to match.
 * Focus moves are reported to the parent through notifyFragmentState, which casts the interaction
 * listener to GroupVisibilityFragment and sets its visibilityType to a numeric code. getExecutor
 * supplies a single-thread executor, recreated when missing or shut down, and onDestroyView shuts
 * it down.
 */
package com.albevo.wave_iptv;

import androidx.appcompat.app.AlertDialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.media3.exoplayer.analytics.PairCallback;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.epg.DialogShowListener3;
import app.epg.DismissListener;
import app.epg.EmptyMarker2;
import app.epg.GroupObserver;
import app.epg.GroupVisibilityClickListener;
import app.epg.GroupVisibilityFocusListener;
import app.epg.GroupVisibilityKeyListener;
import app.epg.GroupVisibilityRunnable;
import app.epg.PendingRequest;
import app.session.SessionManager2;
import app.session.SubscriptionManager;
import app.style.ButtonStyler;
import app.tagged.MultiWrapper;
import android.view.ContextThemeWrapper;
import app.util.DismissClickListener;
import app.util.IptvUtils;
import app.util.MultiTypeAdapter;

import com.haxapps.waveiptv.R;
import com.albevo.wave_iptv.dao.CustomGroupEntryDao;
import com.albevo.wave_iptv.dao.GroupDao;
import com.albevo.wave_iptv.dao.GroupLockDao;
import com.albevo.wave_iptv.dao.GroupVisibilityDao;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class GroupVisibilityListFragment extends Fragment {
    public RecyclerView recyclerView;
    public MultiTypeAdapter adapter;
    public Button parentalAccessButton;
    public Button toggleAllButton;

    /**
     * Final and shared by reference with the adapter (adapter.items = groups), so it must be
     * changed in place and never replaced; when it is empty the toggle button is disabled and
     * focusFirstItem reports code 6.
     */
    public final ArrayList<PendingRequest> groups = new ArrayList<>();
    public AppDatabase database;
    public GroupDao groupDao;
    public GroupVisibilityDao groupVisibilityDao;
    public GroupLockDao groupLockDao;
    public CustomGroupEntryDao customGroupEntryDao;
    public SessionManager2 parentalLockModel;
    public ExecutorService executor;
    /**
     * Read from the "type" fragment argument in onCreateView, defaulting to 0 when there are no
     * arguments or no such key.
     */
    public int visibilityType = 0;

    public long lastLoadTime = 0;
    public long lastChangeTime = 0;
    /**
     * Reset to false when the SubscriptionManager lookup in onCreateView throws.
     */
    public boolean parentalReady = false;
    public boolean refreshing = false;
    /**
     * Drives the parental button's activated state and its text in updateParentalButton.
     */
    public boolean parentalUnlocked = false;

    /** The end of a show/hide-all run (updateAfterLoad). */
    public final void refreshList(boolean focusToggle) {
        updateAfterLoad(focusToggle);
    }

    /**
     * Clears the refreshing flag before re-evaluating the toggle's label and enabled state, and
     * only then optionally moves focus onto the toggle.
     */
    public final void updateAfterLoad(boolean focusToggle) {
        refreshing = false;
        updateToggleButton();
        if (focusToggle && toggleAllButton != null) {
            toggleAllButton.requestFocus();
        }
    }
    /**
     * Must be a GroupVisibilityFragment: notifyFragmentState and restoreFocus cast it, so any
     * other EmptyMarker2 implementation would throw ClassCastException.
     */
    public EmptyMarker2 interactionListener;

    public final ExecutorService getExecutor() {
        // A shut-down executor rejects new tasks, so one shut down by onDestroyView is replaced
        // here instead of being reused.
        if (executor == null || executor.isShutdown()) {
            executor = Executors.newSingleThreadExecutor();
        }
        return executor;
    }
    /**
     * Codes used in this class: 2 parental button, 3 toggle button, 4 list item, 6 empty list;
     * restoreFocus sets 1 directly. Does nothing while no listener is set.
     */
    public final void notifyFragmentState(int newType) {
        if (interactionListener != null) {
            GroupVisibilityFragment fragment = (GroupVisibilityFragment) interactionListener;
            fragment.visibilityType = newType;
            fragment.updateHelpText();
        }
    }
    /**
     * Tries the parental button, then the toggle, then the first row; a button counts only if it
     * is visible, enabled and its requestFocus call actually returns true.
     */
    public final boolean requestButtonFocus() {
        // Try parental button first
        if (parentalAccessButton != null &&
                parentalAccessButton.getVisibility() == View.VISIBLE &&
                parentalAccessButton.isEnabled() &&
                parentalAccessButton.requestFocus()) {
            notifyFragmentState(2); // Focus at parental button
            return true;
        }

        // Try toggle button second
        if (toggleAllButton != null &&
                toggleAllButton.getVisibility() == View.VISIBLE &&
                toggleAllButton.isEnabled() &&
                toggleAllButton.requestFocus()) {
            notifyFragmentState(3); // Focus at toggle button
            return true;
        }

        // If no buttons available, focus on first item
        return focusFirstItem();
    }

    /**
     * Returns true only when row 0 is already laid out and takes focus; a missing layout manager
     * returns false without reporting any state.
     */
    public final boolean focusFirstItem() {
        if (recyclerView == null || groups.isEmpty()) {
            notifyFragmentState(6); // Focus at empty
            return false;
        }

        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager == null) return false;

        View firstChild = layoutManager.findViewByPosition(0);
        if (firstChild != null && firstChild.requestFocus()) {
            notifyFragmentState(4); // Focus at list item
            return true;
        } else {
            // When row 0 is not laid out yet, the posted task runs on a later main-thread pass,
            // after the scroll below has been requested, and this call still returns false even if
            // that later attempt succeeds.
            recyclerView.post(new GroupVisibilityRunnable(this, 0));
            recyclerView.scrollToPosition(0);
            return false;
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_group_list_visibility, container, false);

        // Initialize views
        parentalAccessButton = view.findViewById(R.id.buttonParentalAccess);
        toggleAllButton = view.findViewById(R.id.buttonToggleAllVisibility);

        if (parentalAccessButton != null) {
            ButtonStyler.style(parentalAccessButton);
        }
        if (toggleAllButton != null) {
            ButtonStyler.style(toggleAllButton);
        }
        // Unlike the buttons, the RecyclerView is used without a null check, so the layout must
        // contain it.
        recyclerView = view.findViewById(R.id.recyclerViewVisibility);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setOnFocusChangeListener(new GroupVisibilityFocusListener(this, 0));
        visibilityType = (getArguments() != null) ? getArguments().getInt("type", 0) : 0;

        database = AppDatabase.getInstance(requireContext());
        groupDao = database.getGroupDao();
        groupVisibilityDao = database.getGroupVisibilityDao();
        groupLockDao = database.getGroupLockDao();
        customGroupEntryDao = database.getCustomGroupEntryDao();
        parentalLockModel = SessionManager2.getInstance(requireContext());
        // Any exception while fetching SubscriptionManager leaves parentalReady false and skips
        // observing the premium state entirely.
        try {
            SubscriptionManager subscriptionManager = SubscriptionManager.getInstance(requireContext());
            if (subscriptionManager != null) {
                subscriptionManager.premiumStateView.observe(getViewLifecycleOwner(), 
                    new GroupObserver(this, 0));
            }
        } catch (Exception e) {
            parentalReady = false;
        }

        // The adapter gets the live groups list, not a copy, and this fragment as its source.
        adapter = new MultiTypeAdapter();
        adapter.items = groups;
        adapter.source = this;
        recyclerView.setAdapter(adapter);

        // Setup parental button if it exists
        if (parentalAccessButton != null) {
            parentalAccessButton.setOnClickListener(new GroupVisibilityClickListener(this, 0));
            parentalAccessButton.setOnFocusChangeListener(new GroupVisibilityFocusListener(this, 1));
            parentalAccessButton.setOnKeyListener(new GroupVisibilityKeyListener(this, 0));
            // Sets the initial text and activated state before any LiveData update arrives.
            updateParentalButton();
        }

        if (toggleAllButton != null) {
            toggleAllButton.setOnClickListener(new GroupVisibilityClickListener(this, 1));
            toggleAllButton.setOnFocusChangeListener(new GroupVisibilityFocusListener(this, 2));
            toggleAllButton.setOnKeyListener(new GroupVisibilityKeyListener(this, 1));
            updateToggleButton();
        }

        // Observing with the view lifecycle owner stops delivery at onDestroyView, so these
        // observers never touch the views nulled there.
        parentalLockModel.userIdLiveData.observe(getViewLifecycleOwner(), 
            new GroupObserver(this, 1));

        return view;
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with getExecutor: a later view gets a fresh executor instead of the shut-down one.
        if (executor != null && !executor.isShutdown()) {
            executor.shutdown();
        }
        // Nulling these makes the null checks in focusFirstItem, updateAfterLoad and
        // updateToggleButton skip UI work once the view is gone.
        recyclerView = null;
        toggleAllButton = null;
        refreshing = false;
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Creates the executor eagerly; the returned instance is not needed here.
        getExecutor();
    }
    /**
     * Hands focus back to the parent's tab list: the selected tab if it is laid out, otherwise the
     * tab list's first child, setting visibilityType 1 either way; nothing happens if the
     * listener, tab list or tab adapter is missing or the list has no children.
     */
    public final void restoreFocus() {
        // Get the fragment's interaction listener (which is GroupVisibilityFragment)
        if (interactionListener != null) {
            GroupVisibilityFragment fragment = (GroupVisibilityFragment) interactionListener;
            RecyclerView tabList = fragment.tabsRecyclerView;
            if (tabList != null && fragment.tabsAdapter != null) {
                RecyclerView.LayoutManager layoutManager = tabList.getLayoutManager();
                if (layoutManager != null) {
                    View selectedTab = layoutManager.findViewByPosition(fragment.tabsAdapter.selectedPosition);
                    if (selectedTab != null) {
                        selectedTab.requestFocus();
                        fragment.visibilityType = 1;
                        fragment.updateHelpText();
                        return;
                    }
                }
                if (fragment.tabsRecyclerView.getChildCount() > 0) {
                    fragment.tabsRecyclerView.getChildAt(0).requestFocus();
                    fragment.visibilityType = 1;
                    fragment.updateHelpText();
                }
            }
        }
    }
    /**
     * True when the list is empty or any group has flagged false. Example: flags [true, false]
     * give true and the "show all" label; [true, true] give false and the "hide all" label.
     */
    public final boolean hasHiddenGroups() {
        if (groups.isEmpty()) {
            return true;
        }

        for (PendingRequest group : groups) {
            if (!group.flagged) {
                return true;
            }
        }
        return false;
    }
    /**
     * Builds a themed create-PIN dialog. Both PIN fields and the PairCallback callback, which wraps
     * onSuccess, go to DialogShowListener3, and that listener is attached through
     * ButtonStyler.setupDialog.
     */
    public final void showCreatePinDialog(Runnable onSuccess) {
        FragmentActivity activity = requireActivity();

        String dialogTitle = getString(R.string.dialog_create_pin_title);
        String dialogMessage = getString(R.string.dialog_parental_create_message);
        String positiveButtonText = getString(R.string.dialog_create_pin_button);

        // Wraps onSuccess with this fragment under code 22; the dialog reaches it only through
        // DialogShowListener3.
        PairCallback callback = new PairCallback(this, onSuccess, 22);

        // The themed context makes both the inflated view and the AlertDialog use AppTheme,
        // independent of the activity's own theme.
        ContextThemeWrapper context = new ContextThemeWrapper(activity, R.style.AppTheme);
        LayoutInflater inflater = LayoutInflater.from(context);
        View dialogView = inflater.inflate(R.layout.dialog_create_parental_pin, null);

        TextView messageTextView = dialogView.findViewById(R.id.tvCreatePinMessage);
        EditText pinEditText = dialogView.findViewById(R.id.editTextCreatePin);
        EditText confirmPinEditText = dialogView.findViewById(R.id.editTextConfirmPin);

        messageTextView.setText(dialogMessage);

        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(dialogTitle)
                .setView(dialogView)
                .setNegativeButton(R.string.text_annuler, new DismissClickListener(5));
        builder.setPositiveButton(positiveButtonText, null);

        DialogShowListener3 setUpListener = new DialogShowListener3(pinEditText, confirmPinEditText, activity, callback, 1);

        AlertDialog dialog = builder.create();
        ButtonStyler.setupDialog(dialog, setUpListener);
        // Both PIN fields go to the dismiss listener too, whether the dialog is cancelled or
        // completed.
        dialog.setOnDismissListener(new DismissListener(pinEditText, confirmPinEditText, 3));

        dialog.show();
        // Requested after show() so the field is already attached to the dialog's window.
        pinEditText.requestFocus();
    }
    public final void showMessage(String message) {
        // requireActivity throws when the fragment is not attached, so detached calls return
        // early.
        if (!isAdded()) return;
        IptvUtils.showDialog(requireActivity(), message, new MultiWrapper(this, 14));
    }
    public void setInteractionListener(EmptyMarker2 listener) {
        this.interactionListener = listener;
    }
    public final void updateParentalButton() {
        if (parentalAccessButton == null) return;

        parentalAccessButton.setActivated(parentalUnlocked);
        if (parentalUnlocked) {
            parentalAccessButton.setText(getString(R.string.group_visibility_parental_button_unlocked));
        } else {
            parentalAccessButton.setText(getString(R.string.group_visibility_parental_button));
        }
    }
    public final void refreshAdapter() {
        // Skips when detached or without a view; any exception from notifyDataSetChanged is
        // swallowed.
        if (!isAdded() || getView() == null) return;

        try {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
        }
    }
    public final void updateToggleButton() {
        if (toggleAllButton == null) return;

        // Example: three groups with one not flagged give an enabled button labelled "show all";
        // an empty list gives a disabled "show all" button, because hasHiddenGroups returns true
        // when empty.
        boolean enabled = !groups.isEmpty();
        int textRes = hasHiddenGroups()
                ? R.string.group_visibility_toggle_show_all
                : R.string.group_visibility_toggle_hide_all;

        toggleAllButton.setText(textRes);
        toggleAllButton.setEnabled(enabled);
    }
}
