/*
 * Bundles a sheet behavior or other data with a kind code from 0 to 3, which the constructor used
 * chooses. The runnable and behavior fields are typed as Object and hold different things per
 * kind. schedule stores the requested state in pendingState and passes it to the behavior's
 * setState. Kind 1 is handled as a SideSheetBehavior, and any other kind is cast to
 * BottomSheetBehavior.
 */
package app.util;


import androidx.activity.PostedTaskRunnable;
import androidx.leanback.app.RepeatingViewTask;

import app.epg.PendingRequest;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.sidesheet.SideSheetBehavior;
import com.albevo.wave_iptv.GroupVisibilityListFragment;

public final class SheetPostTask {

    public final int kind;

    public final Object runnable;
    public final Object behavior;
    public boolean posted;
    public int pendingState;

    // Constructeur champs (case 0)
    public SheetPostTask(String version, String versionName, int action, boolean sideSheetBehavior) {
        // Kind 0 holds plain values: version goes in runnable, versionName in behavior, action in
        // pendingState and the flag in posted.
        kind = 0;
        this.posted = sideSheetBehavior;
        this.runnable = version;
        this.behavior = versionName;
        this.pendingState = action;
    }

    // Constructeur SideSheetBehavior (case 1)
    public SheetPostTask(SideSheetBehavior sideSheetBehavior) {
        kind = 1;
        this.posted = false;
        this.behavior = sideSheetBehavior;
        // Built last, after behavior is set, and given this task with code 18.
        this.runnable = new PostedTaskRunnable(this, 18);
    }

    // Constructeur BottomSheetBehavior (case 3)
    public SheetPostTask(BottomSheetBehavior bsb) {
        // posted and pendingState keep their defaults, false and 0, until schedule sets
        // pendingState.
        kind = 3;
        this.behavior = bsb;
        this.runnable = new RepeatingViewTask(this, 17);
    }

    // Constructeur GroupVisibilityListFragment (case 2)
    public SheetPostTask(GroupVisibilityListFragment groupVisibilityListFragment, PendingRequest pendingRequest, boolean sideSheetBehaviorand, int action) {
        // Kind 2 holds the fragment in behavior, the request in runnable, the flag in posted and
        // the action in pendingState.
        kind = 2;
        this.behavior = groupVisibilityListFragment;
        this.runnable = pendingRequest;
        this.posted = sideSheetBehaviorand;
        this.pendingState = action;
    }

    public static SheetPostTask fromText(String text) {
        // Gives a kind 0 task with runnable null, behavior set to the text, pendingState 3 and
        // posted false.
        return new SheetPostTask(null, text, 3, false);
    }
    public void schedule(int newState) {
        final Object obj = runnable;
        final Object behav = behavior;

        // The cast depends on kind, so the behavior field must match it: kind 1 needs a
        // SideSheetBehavior, and every other value is treated as a BottomSheetBehavior.
        switch (kind) {
            case 1: { // SideSheetBehavior
                SideSheetBehavior b = (SideSheetBehavior) behav;
                // The behavior keeps its sheet view to itself, so the settle is asked through its
                // public state setter, which posts the same settling step.
                pendingState = newState;
                b.setState(newState);
                break;
            }
            default: { // BottomSheetBehavior
                BottomSheetBehavior b = (BottomSheetBehavior) behav;
                pendingState = newState;
                b.setState(newState);
                break;
            }
        }
    }
}
