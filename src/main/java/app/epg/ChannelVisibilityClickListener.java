/*
 * Dialog button handler for the channel visibility list, where a mode fixed at construction picks
 * the action. Mode 0 queues ChannelVisibilityTask2 with mode 2 on the fragment's executor, mode 2
 * cancels the reorder and then queues ChannelVisibilityTask2 with mode 0, and mode 1 or any other
 * value moves focus to the action button.
 */
package app.epg;

import android.content.DialogInterface;

import com.albevo.wave_iptv.ChannelVisibilityListFragment;

public final class ChannelVisibilityClickListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final ChannelVisibilityListFragment fragment;

    public ChannelVisibilityClickListener(ChannelVisibilityListFragment channelVisibilityListFragment, int i) {
        this.mode = i;
        this.fragment = channelVisibilityListFragment;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        ChannelVisibilityListFragment channelVisibilityListFragment = this.fragment;
        switch (mode) {
            case 0:
                channelVisibilityListFragment.executor.execute(new ChannelVisibilityTask2(channelVisibilityListFragment, 2));
                return;
            case 1:
                channelVisibilityListFragment.focusActionButton();
                return;
            case 2:
                // cancelReorder(false) runs on the calling thread and finishes before the task is
                // handed to the executor.
                channelVisibilityListFragment.cancelReorder(false);
                channelVisibilityListFragment.executor.execute(new ChannelVisibilityTask2(channelVisibilityListFragment, 0));
                return;
            default:
                channelVisibilityListFragment.focusActionButton();
                return;
        }
    }
}
