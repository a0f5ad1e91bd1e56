package app.epg;

import android.widget.CompoundButton;

import checkable.CheckGroup;
import checkable.CheckedStateCallback;
import checkable.GroupCheckedStateCallback;

import com.google.android.material.chip.Chip;
import com.albevo.wave_iptv.ChannelVisibilityListFragment;

/**
 * Mode 0 forwards a channel row's checkbox to the visibility fragment. Any other mode treats the
 * target as a Chip.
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
            case 0:
                ChannelViewHolder6 vh = (ChannelViewHolder6) this.target;
                ChannelVisibilityListFragment fragment = (ChannelVisibilityListFragment) vh.adapter.listener;
                if (fragment != null) {
                    // The position is read when the event fires. A row that is not currently bound
                    // reports RecyclerView.NO_POSITION (-1), which is passed through unchanged.
                    int adapterPosition = vh.getBindingAdapterPosition();
                    fragment.toggleChannelVisibility(adapterPosition, isChecked);
                    return;
                }
                return;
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
