/*
 * Runnable for one row of remote-control mapping views, with the behaviour chosen by the variant
 * passed in. Variant 0 moves focus into the row only when the row is marked selected. It tries, in
 * order, the view of the button assigned to the row's host in the fragment's epgAssignments, then
 * the row's cachedView, then its first view. Any other variant tells the fragment to collapse the
 * row through setEpgRowExpanded with false.
 */
package app.epg;

import android.view.View;

import app.remote.ColorButton;

import com.albevo.wave_iptv.RemoteControlMappingFragment;

public final class FocusRequestRunnable implements Runnable {
    public final int variant;
    public final RemoteControlMappingFragment fragment;
    public final ViewSlots slots;

    public FocusRequestRunnable(RemoteControlMappingFragment remoteControlMappingFragment, ViewSlots viewSlots, int i) {
        this.variant = i;
        this.fragment = remoteControlMappingFragment;
        this.slots = viewSlots;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.variant) {
            case 0:
                RemoteControlMappingFragment remoteControlMappingFragment = this.fragment;
                remoteControlMappingFragment.getClass();
                ViewSlots viewSlots = this.slots;
                // An unselected row is left alone, so focus stays where it is.
                if (viewSlots.selected) {
                    ColorButton assignedButton = (ColorButton) remoteControlMappingFragment.epgAssignments.get(viewSlots.host);
                    View focusTarget;
                    if (assignedButton == null) {
                        focusTarget = viewSlots.cachedView;
                    } else {
                        focusTarget = (View) viewSlots.viewsByType.get(assignedButton);
                    }
                    // Covers a missing cachedView as well as an assigned button that has no entry
                    // in viewsByType.
                    if (focusTarget == null) {
                        focusTarget = viewSlots.findFirstView();
                    }
                    // If the row has no views at all, no focus request is made.
                    if (focusTarget != null) {
                        focusTarget.requestFocus();
                    }
                }
                break;
            default:
                this.fragment.setEpgRowExpanded(this.slots, false);
                break;
        }
    }
}
