/*
 * Handles clicks for a group visibility list fragment, and the mode passed to the constructor
 * picks one of two actions. Mode 0 starts TaskRunnable2 on the fragment's executor once the
 * parental state is ready and both timestamps are set. Any other mode hands a copy of the
 * fragment's groups, whether any are hidden, and the toggle button's focus to a
 * GroupVisibilityUpdater on the same executor. Both branches read and write the fragment's fields
 * directly from the click callback. Only the second branch uses the refreshing flag to guard
 * against overlapping updates.
 */
package app.epg;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import app.session.FilmDaoImpl;

import com.haxapps.waveiptv.R;
import com.albevo.wave_iptv.GroupVisibilityListFragment;

import java.util.ArrayList;

public final class GroupVisibilityClickListener implements View.OnClickListener {
    /**
     * Picks the branch in onClick: 0 runs the first action, and any other value runs the group
     * update.
     */
    public final int mode;
    public final GroupVisibilityListFragment fragment;

    public GroupVisibilityClickListener(GroupVisibilityListFragment fragment, int mode) {
        this.mode = mode;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        switch (mode) {
            case 0:
                {
                    GroupVisibilityListFragment fragment = this.fragment;
                    // Nothing runs while the fragment is detached, because requireContext below
                    // would throw an IllegalStateException.
                    if (fragment.isAdded()) {
                        if (!fragment.parentalReady) {
                            fragment.showMessage(fragment.getString(R.string.menu_visibilité_des_groupes));
                        } else if (fragment.lastChangeTime != 0L && fragment.lastLoadTime != 0L) {
                            FilmDaoImpl dao = FilmDaoImpl.getInstance(fragment.requireContext());
                            // TaskRunnable2 gets the shared DAO instance and selector 3, and runs
                            // on the fragment's executor.
                            fragment.getExecutor().execute(new TaskRunnable2(fragment, dao, 3));
                        } else {
                            Toast.makeText(fragment.requireContext(),
                                    fragment.getString(R.string.toast_erreur_utilisateur_impossible_de), 0).show();
                        }
                    }
                    return;
                }
            default:
                {
                    GroupVisibilityListFragment fragment = this.fragment;
                    // A click while an update is still in progress does nothing; the flag is set
                    // further down, just before the update is queued.
                    if (!fragment.refreshing) {
                        if (!fragment.parentalReady) {
                            fragment.showMessage(fragment.getString(R.string.menu_visibilité_des_groupes));
                        } else {
                            ArrayList groups = fragment.groups;
                            // With no groups there is nothing to change, so only the button and
                            // the fragment state (6) are refreshed.
                            if (groups.isEmpty()) {
                                fragment.updateToggleButton();
                                fragment.notifyFragmentState(6);
                            } else if (fragment.lastChangeTime == 0L) {
                                Context context = fragment.getContext();
                                if (context != null) {
                                    Toast.makeText(context,
                                            context.getString(R.string.toast_erreur_utilisateur_impossible_de), 0)
                                            .show();
                                }
                                fragment.updateToggleButton();
                            } else {
                                Context context = fragment.getContext();
                                // A detached fragment has no context, so the button is reset and
                                // no work starts.
                                if (context == null) {
                                    fragment.updateToggleButton();
                                } else {
                                    View toggleAllButton = fragment.toggleAllButton;
                                    // Focus is read here in the click callback, before any work is
                                    // queued, so the updater receives the state as it was at click
                                    // time.
                                    boolean hadFocus = toggleAllButton != null && toggleAllButton.hasFocus();
                                    boolean hidden = fragment.hasHiddenGroups();
                                    // The copy keeps the updater's list separate from later
                                    // changes to fragment.groups.
                                    ArrayList list = new ArrayList<>(groups);
                                    // The flag is set before execute, so a second click that
                                    // arrives while the task is queued is ignored by the check
                                    // above.
                                    fragment.refreshing = true;
                                    fragment.getExecutor().execute(new GroupVisibilityUpdater(fragment, list, hidden, context, hadFocus));
                                }
                            }
                        }
                    }
                    return;
                }
        }
    }
}
