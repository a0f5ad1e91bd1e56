package com.google.firebase.database.connection;

import app.epg.PendingRequest;

import com.albevo.wave_iptv.GroupVisibilityListFragment;

/**
 * UI step after a batch of group visibilities was saved (kind 1): the groups take the stored
 * visibility and the list redraws, the refreshing flag clears and the show/hide-all button follows
 * the new state, taking focus when the caller asked.
 */
public final class GroupVisibilityUiRunnable implements Runnable {
    public final GroupVisibilityListFragment fragment;
    public final boolean visible;
    public final boolean refreshOnDone;
    public final int kind;

    public GroupVisibilityUiRunnable(GroupVisibilityListFragment fragment, boolean visible, boolean refreshOnDone, int kind) {
        this.fragment = fragment;
        this.visible = visible;
        this.refreshOnDone = refreshOnDone;
        this.kind = kind;
    }

    @Override
    public void run() {
        for (PendingRequest group : fragment.groups) {
            group.flagged = visible;
        }
        fragment.refreshAdapter();
        fragment.updateAfterLoad(refreshOnDone);
    }
}
