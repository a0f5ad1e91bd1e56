/*
 * Deferred step on a remote-control mapping row: action 0 collapses the row, and any other action,
 * only while the row is collapsed, moves focus into it.
 */
package app.epg;

import android.view.View;

import app.remote.DpadKey;

import com.albevo.wave_iptv.RemoteControlMappingFragment;

public final class MappingFocusRunnable implements Runnable {
    public final RowBinding row;
    public final RemoteControlMappingFragment fragment;
    public final int action;

    public MappingFocusRunnable(RemoteControlMappingFragment remoteControlMappingFragment, RowBinding rowBinding, int i) {
        this.action = i;
        this.fragment = remoteControlMappingFragment;
        this.row = rowBinding;
    }

    @Override
    public final void run() {
        switch (this.action) {
            case 0:
                this.fragment.setKeyRowExpanded(this.row, false);
                return;
            default:
                RemoteControlMappingFragment remoteControlMappingFragment = this.fragment;
                RowBinding rowBinding = this.row;
                if (rowBinding.collapsed) {
                    // If the row's host has an assigned key, the view for that key is used; if no
                    // key is assigned, the row's selected view is used.
                    DpadKey dpadKey = (DpadKey) remoteControlMappingFragment.keyAssignments.get(rowBinding.host);
                    View view = dpadKey == null ? rowBinding.selectedView : (View) rowBinding.viewsByType.get(dpadKey);
                    // A null from either lookup falls back to the first view; if that is null as
                    // well, focus is left unchanged.
                    if (view == null) {
                        view = rowBinding.getFirstView();
                    }
                    if (view != null) {
                        view.requestFocus();
                        return;
                    }
                    return;
                }
                return;
        }
    }
}
