package androidx.fragment.app;

import com.albevo.wave_iptv.GroupVisibilityListFragment;
import com.haxapps.waveiptv.R;

/**
 * A pending step of the parental PIN dialogs, chosen by kind. Kinds 6 (EPG screen) and 7 (films
 * screen) are the refusal of a group unlock, read by the dialog's cancel button (owner the screen,
 * c the request time, d the group, e the follow-up). Kind 8 receives the result of saving a new
 * PIN through c(boolean) (owner the fragment, c the action to run once saved).
 */
public final class PendingPinStep {
    public final int kind;
    public final Object owner;
    public final Object c;
    public final Object d;
    public final Object e;

    public PendingPinStep(int kind, Object owner, Object c, Object d, Object e) {
        this.kind = kind;
        this.owner = owner;
        this.c = c;
        this.d = d;
        this.e = e;
    }

    /** Result of saving a new PIN: the pending action runs, or the fragment shows the error. */
    public void c(boolean saved) {
        GroupVisibilityListFragment fragment = (GroupVisibilityListFragment) owner;
        if (saved) {
            if (c != null) {
                ((Runnable) c).run();
            }
        } else if (fragment.isAdded()) {
            fragment.showMessage(fragment.getString(R.string.error_pin_generic));
        }
    }
}
