/*
 * Relays a checkbox toggle to the ChannelVisibilityListFragment set as the listener of the row
 * holder's adapter, passing the row's binding position and the new checked state; modes other than
 * 0 ignore the event.
 */
package app.epg;

import android.widget.CompoundButton;


import com.albevo.wave_iptv.ChannelVisibilityListFragment;

/**
 * Mode 0 forwards a channel row's checkbox to the visibility fragment. (The Chip mode R8 merged in
 * stays in CheckChangeListenerLibraryKinds.java.)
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
                    // This returns RecyclerView.NO_POSITION (-1) when the holder is not bound, and
                    // that value is passed on unchanged.
                    int adapterPosition = vh.getBindingAdapterPosition();
                    fragment.toggleChannelVisibility(adapterPosition, isChecked);
                    return;
                }
                return;
        }
    }
}
