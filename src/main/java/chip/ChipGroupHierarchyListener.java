/*
 * Keeps a ChipGroup's CheckedStateTracker in step with its Chip children. Added chips get an id if
 * needed, are registered, have an existing checked state applied and get an internal check
 * listener. Removed chips lose that listener and are dropped from the tracker. Every event is then
 * forwarded to the optional delegate, including events for other parents or non-Chip children.
 */
package chip;

import android.view.View;
import android.view.ViewGroup;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;

import widget.CheckedChangeListener;
import widget.CheckedStateTracker;

public final class ChipGroupHierarchyListener implements ViewGroup.OnHierarchyChangeListener {
    public final ChipGroup chipGroup;
    public ViewGroup.OnHierarchyChangeListener delegate;

    public ChipGroupHierarchyListener(ChipGroup chipGroup) {
        this.chipGroup = chipGroup;
    }

    @Override
    public final void onChildViewAdded(View parent, View child) {
        if (parent == chipGroup && child instanceof Chip) {
            // Chips are keyed by view id, so a chip without one gets a generated id first.
            // Otherwise such chips would all share NO_ID and overwrite each other in checkables.
            if (child.getId() == View.NO_ID) {
                child.setId(View.generateViewId());
            }
            final Chip chip = (Chip) child;
            CheckedStateTracker tracker = chipGroup.k;
            tracker.checkables.put(chip.getId(), chip);
            // A chip that is already checked when added goes through tracker.check, so the
            // tracker's state matches it.
            if (chip.isChecked()) {
                tracker.check(chip);
            }
            chip.setInternalOnCheckedChangeListener(new CheckedChangeListener(tracker));
        }

        if (delegate != null) {
            delegate.onChildViewAdded(parent, child);
        }
    }

    @Override
    public final void onChildViewRemoved(View parent, View child) {
        if (parent == chipGroup && child instanceof Chip) {
            Chip chipChild = (Chip) child;
            CheckedStateTracker tracker = chipGroup.k;
            // The listener is detached first, then the chip's id is removed from both checkables
            // and checkedIds.
            chipChild.setInternalOnCheckedChangeListener(null);
            tracker.checkables.remove(Integer.valueOf(chipChild.getId()));
            tracker.checkedIds.remove(chipChild.getId());
        }

        if (delegate != null) {
            delegate.onChildViewRemoved(parent, child);
        }
    }
}
