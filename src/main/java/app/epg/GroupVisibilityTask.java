/*
 * A runnable that acts on a group visibility list fragment. Kinds 0 and 1 refresh the fragment
 * with the stored flag. Kind 2 is set by the constructor that takes a film DAO and handles the
 * parental lock. For kind 2, true shows a dialog to verify the PIN and false shows one to create a
 * PIN. Creating a PIN then marks the fragment unlocked and refreshes its parental button.
 */
package app.epg;

import app.session.FilmDaoImpl;
import com.haxapps.waveiptv.R;
import com.albevo.wave_iptv.GroupVisibilityListFragment;
import app.util.TextFieldUtil;

public final class GroupVisibilityTask implements Runnable {
    public final GroupVisibilityListFragment fragment;

    public final boolean visible;

    public final int kind;

    public GroupVisibilityTask(GroupVisibilityListFragment fragment, boolean visible, int kind) {
        this.kind = kind;
        this.fragment = fragment;
        this.visible = visible;
    }

    /**
     * The DAO argument is not stored; its only effect is to select kind 2.
     */
    public GroupVisibilityTask(GroupVisibilityListFragment fragment, boolean visible, FilmDaoImpl filmDao) {
        kind = 2;
        this.fragment = fragment;
        this.visible = visible;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                fragment.updateAfterLoad(visible);
                break;
            case 1:
                fragment.updateAfterLoad(visible);
                break;
            default:
                // Does nothing once the fragment is detached, since requireActivity and getString
                // need an attached fragment.
                if (fragment.isAdded()) {
                    // Demande le code parental si nécessaire, sinon exécute l'action directement
                    if (visible) {
                        TextFieldUtil.showPinDialog(fragment.requireActivity(), fragment.parentalLockModel.getActiveUserId(),
                                fragment.getString(R.string.dialog_parental_verify_title),
                                fragment.getString(R.string.dialog_parental_verify_message),
                                fragment.getString(R.string.dialog_parental_verify_button),
                                new ParentalAccessCallback(fragment), null, new ParentalAccessCallback(fragment));
                    } else {
                        fragment.showCreatePinDialog(() -> { fragment.parentalUnlocked = true; fragment.updateParentalButton(); });
                    }
                }
        }
    }
}
