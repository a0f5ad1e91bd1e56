/*
 * Runnable for the favourite-channels panel, whose id picks the step. Kind 0 compares a freshly
 * built channel list with the adapter's, applies it only when the ids or their order differ, and
 * queues kind 2 on refreshScheduler to reload programme data. Kinds 1 and 2 gather keys from their
 * items, load EPG data through the owner and post an EpgRefreshTask to the main looper. Any other
 * id puts the list in the adapter and switches between the empty message and the list. Every kind
 * first checks that the owner's activity is neither finishing nor destroyed.
 */
package app.epg;

public final class PlaylistUpdateTask implements java.lang.Runnable
{
    public final java.util.ArrayList items;
    public final ChannelFavoritesManager owner;
    public final int id;

    public PlaylistUpdateTask(ChannelFavoritesManager owner, java.util.ArrayList items, int id) {
        this.id = id;
        this.owner = owner;
        this.items = items;
    }

    @Override
    public void run() {
        switch (id) {
            case 0:
            {
                final ChannelFavoritesManager owner0 = this.owner;
                java.util.ArrayList items = this.items;
                if (!owner0.activity.isFinishing() && !owner0.activity.isDestroyed()) {
                    final java.util.ArrayList currentChannels = ChannelFavoritesManager.copyList(owner0.adapter.getCurrentList());
                    final java.util.ArrayList newChannels = items;
                    // The lists count as changed if their sizes differ or any position holds a
                    // different channel id. For example, current ids 3,5 and new ids 5,3 differ at
                    // position 0, and the loop stops at that first difference.
                    boolean changed = currentChannels.size() != newChannels.size();
                    if (!changed) {
                        for (int i = 0; i < currentChannels.size() && !changed; i++) {
                            final FavoriteChannelItem current = (FavoriteChannelItem) currentChannels.get(i);
                            final FavoriteChannelItem updated = (FavoriteChannelItem) newChannels.get(i);
                            if (current.channel.id != updated.channel.id) {
                                changed = true;
                            }
                        }
                    }
                    if (!changed) {
                        // Same channels in the same order: keep the displayed list and only reload their data
                        if (!currentChannels.isEmpty()) {
                            // The refresh gets a copy of the current items, so the adapter keeps
                            // its displayed objects. An empty list schedules nothing.
                            owner0.refreshScheduler.execute(new PlaylistUpdateTask(owner0, new java.util.ArrayList<>(currentChannels), 2));
                        }
                        return;
                    }
                    owner0.adapter.setItems(newChannels);
                    // An empty list hides the panel only while it is visible. A non-empty one has
                    // its programme data reloaded through kind 2.
                    if (newChannels.isEmpty() && owner0.visible) {
                        owner0.hidePanel();
                    } else if (!newChannels.isEmpty()) {
                        owner0.refreshScheduler.execute(new PlaylistUpdateTask(owner0, newChannels, 2));
                    }
                }
                return;
            }
            case 1:
            {
                ChannelFavoritesManager owner1 = this.owner;
                if (!this.items.isEmpty() && !owner1.activity.isFinishing() && !owner1.activity.isDestroyed()) {
                    // Items are mapped, filtered and de-duplicated before the lookup, so each key
                    // is asked for once. Kind 1 maps with MappingFunction 3 and kind 2 with
                    // MappingFunction 1.
                    final java.util.HashMap epgDataMap = owner1.loadEpgForChannels(
            (java.util.List) ((java.util.ArrayList) this.items).stream()
                    .map(new app.util.MappingFunction(3))
                    .filter(new app.epg.EntityFilter(0))
                    .distinct()
                    .collect(java.util.stream.Collectors.toList())
        );
                    // The map is handed to the main looper so the EpgRefreshTask runs on the main
                    // thread. Kind 1 posts EpgRefreshTask kind 1, and kind 2 posts kind 0.
                    new android.os.Handler(android.os.Looper.getMainLooper())
                            .post(new app.epg.EpgRefreshTask(owner1, this.items, epgDataMap, 1));
                }
                return;
            }
            case 2:
            {
                ChannelFavoritesManager owner2 = this.owner;
                if (!this.items.isEmpty() && !owner2.activity.isFinishing() && !owner2.activity.isDestroyed()) {
                    final java.util.HashMap epgDataMap = owner2.loadEpgForChannels(
            (java.util.List) ((java.util.ArrayList) this.items).stream()
                    .map(new app.util.MappingFunction(1))
                    .filter(new app.epg.EntityFilter(0))
                    .distinct()
                    .collect(java.util.stream.Collectors.toList())
        );
                    new android.os.Handler(android.os.Looper.getMainLooper())
                            .post(new app.epg.EpgRefreshTask(owner2, this.items, epgDataMap, 0));
                }
                return;
            }
            default:
            {
                final ChannelFavoritesManager owner = this.owner;
                java.util.ArrayList favoriteChannels = this.items;
                if (!owner.activity.isFinishing() && !owner.activity.isDestroyed()) {
                    owner.adapter.setItems(favoriteChannels);
                    // hasItems and loading are set after setItems. The views below are
                    // null-checked because either may be absent.
                    owner.hasItems = true;
                    owner.loading = false;
                    if (favoriteChannels.isEmpty()) {
                        if (owner.emptyMessage != null) {
                            owner.emptyMessage.setVisibility(android.view.View.VISIBLE);
                        }
                        if (owner.recyclerView != null) {
                            owner.recyclerView.setVisibility(android.view.View.GONE);
                        }
                    } else {
                        if (owner.emptyMessage != null) {
                            owner.emptyMessage.setVisibility(android.view.View.GONE);
                        }
                        if (owner.recyclerView != null) {
                            owner.recyclerView.setVisibility(android.view.View.VISIBLE);
                        }
                    }
                } else {
                    // loading is cleared even when the activity is going away, so the flag never
                    // stays set after this task.
                    owner.loading = false;
                }
                return;
            }
    }
    }
}
