/*
 * Handles D-pad keys for GroupVisibilityListFragment, with kind choosing which sideways move is
 * handled. Kind 0 sends RIGHT to the toggle-all button and any other kind sends LEFT to the
 * parental access button, each only when that button is shown, and then reports the new state to
 * the fragment. In both kinds DOWN goes to the first group when the list is non-empty and UP
 * restores earlier focus. Returning true consumes the key; false lets the system handle it.
 */
package app.epg;

import android.view.KeyEvent;
import android.view.View;

import com.albevo.wave_iptv.GroupVisibilityListFragment;

public final class GroupVisibilityKeyListener implements View.OnKeyListener {
    public final GroupVisibilityListFragment fragment;
    public final int kind;

    public GroupVisibilityKeyListener(GroupVisibilityListFragment groupVisibilityListFragment, int i) {
        this.kind = i;
        this.fragment = groupVisibilityListFragment;
    }

    @Override // android.view.View.OnKeyListener
    public final boolean onKey(View v, int keyCode, KeyEvent event) {
        switch (this.kind) {
            case 0:
                GroupVisibilityListFragment groupVisibilityListFragment = this.fragment;
                // Only ACTION_DOWN (0) is handled; key-up events return false.
                if (event.getAction() != 0) {
                    return false;
                }
                // 22 is DPAD_RIGHT; state 3 goes to notifyFragmentState after focus moves. If the
                // button is missing or hidden, the key falls through to return false.
                if (keyCode == 22) {
                    View view = groupVisibilityListFragment.toggleAllButton;
                    if (view != null && view.isShown()) {
                        groupVisibilityListFragment.toggleAllButton.requestFocus();
                        groupVisibilityListFragment.notifyFragmentState(3);
                        return true;
                    }
                } else {
                    // 20 is DPAD_DOWN; with no groups it is not consumed.
                    if (keyCode == 20) {
                        if (!groupVisibilityListFragment.groups.isEmpty()) {
                            groupVisibilityListFragment.focusFirstItem();
                            return true;
                        }
                    } else if (keyCode == 19) {
                        // DPAD_UP (19) is always consumed and hands focus back through
                        // restoreFocus.
                        groupVisibilityListFragment.restoreFocus();
                        return true;
                    }
                }
                return false;
            default:
                GroupVisibilityListFragment groupVisibilityListFragment2 = this.fragment;
                if (event.getAction() != 0) {
                    return false;
                }
                // 21 is DPAD_LEFT; state 2 is reported once the parental access button has focus.
                if (keyCode == 21) {
                    View view2 = groupVisibilityListFragment2.parentalAccessButton;
                    if (view2 != null && view2.isShown()) {
                        groupVisibilityListFragment2.parentalAccessButton.requestFocus();
                        groupVisibilityListFragment2.notifyFragmentState(2);
                        return true;
                    }
                } else {
                    // Here UP is tested before DOWN, with the same results as in kind 0.
                    if (keyCode == 19) {
                        groupVisibilityListFragment2.restoreFocus();
                        return true;
                    }
                    if (keyCode == 20 && !groupVisibilityListFragment2.groups.isEmpty()) {
                        groupVisibilityListFragment2.focusFirstItem();
                        return true;
                    }
                }
                return false;
        }
    }
}
