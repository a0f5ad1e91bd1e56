package app.epg;

import android.widget.CompoundButton;

import checkable.CheckGroup;
import checkable.CheckedStateCallback;
import checkable.GroupCheckedStateCallback;

import com.google.android.material.chip.Chip;

/**
 * Second declaration of {@link CheckChangeListener} holding the library mode R8 merged into it
 * (a Material Chip's checked change handed to its ChipGroup's check state, through the chip's
 * package-private callback fields). Material runs this step itself; no app code creates this mode.
 * CheckChangeListener.java (mode 0, the channel visibility checkbox) is the copy the build compiles.
 */
public final class CheckChangeListener implements CompoundButton.OnCheckedChangeListener
{
    public final int mode;
    public final Object target;

    public CheckChangeListener(Object obj, int mode)
    {
        this.mode = mode;
        this.target = obj;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked)
    {
        switch (this.mode) {
            default:
                Chip chip = (Chip) this.target;
                CheckedStateCallback callback = chip.m;
                if (callback != null) {
                    CheckGroup group = (CheckGroup) ((GroupCheckedStateCallback) callback).group;
                    boolean changed = isChecked ? group.check(chip) : group.uncheck(chip, group.selectionRequired);
                    // Group listeners are notified only when check or uncheck reports an actual
                    // change.
                    if (changed) {
                        group.notifyCheckedChanged();
                    }
                }
                // The chip's own listener runs after the group has been updated.
                CompoundButton.OnCheckedChangeListener onCheckedChangeListener = chip.l;
                if (onCheckedChangeListener != null) {
                    onCheckedChangeListener.onCheckedChanged(compoundButton, isChecked);
                }
                return;
        }
    }
}
