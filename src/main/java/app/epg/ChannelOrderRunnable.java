/*
 * Saves a fragment's channel order and reports the outcome in two stages run by the same class.
 * Kind 0 saves the order and notifies that channel metadata changed. If the fragment is still
 * added, it then posts a kind 1 instance to the UI thread. Kind 1 shows an optional toast, runs
 * onDone and calls resetHelp. When saving fails, kind 0 instead posts a ChannelVisibilityTask2
 * built with 8, together with onDone, to the UI thread.
 */
package app.epg;

import android.util.Log;
import android.widget.Toast;

import com.haxapps.waveiptv.R;
import com.albevo.wave_iptv.ChannelVisibilityListFragment;

public final class ChannelOrderRunnable implements Runnable {
    // 0: persists the order in the background; otherwise: reports the result on the UI thread
    public final int kind;
    /**
     * Optional callback; on both the success and failure paths it runs on the UI thread, and only
     * while the fragment is added.
     */
    public final ChannelVisibilityTask2 onDone;
    public final ChannelVisibilityListFragment fragment;
    public final boolean showSavedToast;

    public ChannelOrderRunnable(ChannelVisibilityListFragment channelVisibilityListFragment, boolean showSavedToast, ChannelVisibilityTask2 onDone, int kind) {
        this.kind = kind;
        this.fragment = channelVisibilityListFragment;
        this.showSavedToast = showSavedToast;
        this.onDone = onDone;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                ChannelVisibilityTask2 runnable = this.onDone;
                ChannelVisibilityListFragment fragment = this.fragment;
                boolean showSavedToast = this.showSavedToast;
                // The outer try exists only for its finally, which runs after success and failure
                // alike.
                try {
                    try {
                        fragment.saveChannelOrder();
                        fragment.notifyChannelMetadataChanged();
                        // Each UI post is guarded by isAdded because requireActivity throws once
                        // the fragment is detached.
                        if (fragment.isAdded()) {
                            fragment.requireActivity().runOnUiThread(new ChannelOrderRunnable(fragment, showSavedToast, runnable, 1));
                        }
                    } catch (Exception e) {
                        Log.e("ContentValues", "persistCurrentOrderAsync: unable to persist order for group=" + fragment.groupId, e);
                        if (fragment.isAdded()) {
                            fragment.requireActivity().runOnUiThread(new ChannelVisibilityTask2(fragment, 8));
                        }
                        if (runnable != null && fragment.isAdded()) {
                            fragment.requireActivity().runOnUiThread(runnable);
                        }
                    }
                } finally {
                    // A fragment that is no longer added has its selectedPosition cleared to -1.
                    if (!fragment.isAdded()) {
                        fragment.selectedPosition = -1;
                    }
                }
                return;
            }
            default: {
                ChannelVisibilityListFragment channelVisibilityListFragment = this.fragment;
                if (this.showSavedToast) {
                    // The toast is optional; onDone and resetHelp run in either case.
                    Toast.makeText(channelVisibilityListFragment.requireContext(), R.string.toast_channel_order_saved, 0).show();
                }
                ChannelVisibilityTask2 channelVisibilityTask2 = this.onDone;
                if (channelVisibilityTask2 != null) {
                    channelVisibilityTask2.run();
                }
                channelVisibilityListFragment.resetHelp();
                return;
            }
        }
    }
}
