package app.epg;

import android.view.View;

import com.albevo.wave_iptv.GroupVisibilityListFragment;

/**
 * Focus listener for the buttons of GroupVisibilityListFragment; reports the
 * focused button's state to the fragment.
 */
public final class GroupVisibilityFocusListener implements View.OnFocusChangeListener {

   
    public final GroupVisibilityListFragment fragment;
    public final int kind;

    public GroupVisibilityFocusListener(GroupVisibilityListFragment fragment, int kind) {

        this.kind = kind;
        this.fragment    = fragment;
    }

    /**
     * A state is reported only when focus is gained; losing focus reports nothing.
     */
    @Override
    public void onFocusChange(View v2, boolean hasFocus) {
        switch (kind) {

            case 0: { // state depends on whether the group list is empty
                if (hasFocus) {
                    // An empty group list reports state 6, otherwise 5.
                    fragment.notifyFragmentState(fragment.groups.isEmpty() ? 6 : 5);
                }
                break;
            }
            case 1: {
                if (hasFocus) {
                    fragment.notifyFragmentState(2);
                }
                break;
            }
            // Any kind other than 0 and 1 reports state 3.
            default: {
                if (hasFocus) {
                    fragment.notifyFragmentState(3);
                }
                break;
            }
        }
    }
}
