/*
 * Runs one of three steps of a channel visibility screen, chosen by the action code. Code 0 hides
 * or shows every channel of the fragment's list, both in storage and in memory. Code 1 builds the
 * list of channel rows for favorites, a custom group or a plain group. Any other code refreshes
 * the screen after a bulk toggle. Codes 0 and 1 read the database and hand their results to the UI
 * thread by posting new runnables through the fragment's activity; a successful toggle posts this
 * same class with code 2 to finish. The fragment's busy flag is cleared at the end of a bulk
 * toggle whether it succeeds, fails or finds the fragment detached.
 */
package app.epg;

import android.util.Log;
import android.widget.Toast;

import app.background.ViewActionRunnable;

import com.haxapps.waveiptv.R;
import com.albevo.wave_iptv.ChaineTVEntity;
import com.albevo.wave_iptv.ChannelVisibilityListFragment;
import com.albevo.wave_iptv.dao.ChaineFavoriteDao;
import com.albevo.wave_iptv.dao.CustomGroupEntryDao;
import com.albevo.wave_iptv.dao.GroupDao;
import com.albevo.wave_iptv.entity.CustomGroupEntryEntity;
import com.albevo.wave_iptv.entity.GroupEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public final class ChannelVisibilityTask implements Runnable {
    public final int action;
    /**
     * Means "hide" for codes 0 and 2, and "load favorites only" for code 1.
     */
    public final boolean flag;
    public final ChannelVisibilityListFragment fragment;

    public ChannelVisibilityTask(ChannelVisibilityListFragment channelVisibilityListFragment, boolean flag, int action) {
        this.action = action;
        this.fragment = channelVisibilityListFragment;
        this.flag = flag;
    }

    @Override
    public final void run() {
        List items;
        List entries;
        switch (this.action) {
            case 0: {
                ChannelVisibilityListFragment fragment = this.fragment;
                boolean hidden = this.flag;
                try {
                    boolean hasCustomOrder = fragment.hasCustomOrder;
                    ArrayList channels = fragment.channels;
                    // With a custom order or a special group, each listed channel is updated by
                    // its own id. Otherwise one update keyed on the group id covers the whole
                    // group, and the in-memory rows are then set to match.
                    if (hasCustomOrder || fragment.isSpecialGroup) {
                        for (ChannelItem item : (ArrayList<ChannelItem>) channels) {
                            item.hidden = hidden;
                            fragment.chaineTvDao.updateFlag(fragment.sourceId, item.id, fragment.playlistId, hidden);
                        }
                    } else {
                        fragment.chaineTvDao.updateVisibility(fragment.sourceId, fragment.playlistId, fragment.groupId, hidden);
                        Iterator iterator = channels.iterator();
                        while (iterator.hasNext()) {
                            ((ChannelItem) iterator.next()).hidden = hidden;
                        }
                    }
                    // Called once storage and the in-memory rows agree, before the UI step is
                    // posted.
                    fragment.notifyChannelMetadataChanged();
                    // A detached fragment has no activity to post to, so the busy flag is cleared
                    // here instead of in the UI step.
                    if (fragment.isAdded()) {
                        fragment.requireActivity().runOnUiThread(new ChannelVisibilityTask(fragment, hidden, 2));
                        return;
                    } else {
                        fragment.busy = false;
                        return;
                    }
                } catch (Exception e) {
                    // Any failure in the per-row loop or the group-wide update lands here, and the
                    // UI is informed through a separate runnable rather than the code 2 step.
                    Log.e("ContentValues", "handleToggleAll: unable to toggle visibility for group=" + fragment.groupId, e);
                    if (fragment.isAdded()) {
                        fragment.requireActivity().runOnUiThread(new ChannelVisibilityTask2(fragment, 1));
                        return;
                    } else {
                        fragment.busy = false;
                        return;
                    }
                }
            }
            case 1: {
                ChannelVisibilityListFragment fragment = this.fragment;
                boolean favoritesOnly = this.flag;
                GroupEntity group = null;
                // Group metadata is looked up only for a group listing. A failed lookup is logged,
                // and the group is then treated as non-custom.
                if (!favoritesOnly) {
                    try {
                        GroupDao groupDao = fragment.groupDao;
                        if (groupDao != null) {
                            group = groupDao.getGroupById(fragment.groupId);
                        }
                    } catch (Exception e) {
                        Log.w("ContentValues", "loadChannels: unable to load group metadata for id=" + fragment.groupId, e);
                    }
                }
                final boolean isCustomGroup = !favoritesOnly && group != null && group.isCustom;
                if (favoritesOnly) {
                    ChaineFavoriteDao chaineFavoriteDao = fragment.chaineFavoriteDao;
                    // A missing DAO, or a source or playlist id still at -1, yields an empty
                    // immutable list.
                    if (chaineFavoriteDao != null && fragment.sourceId != -1 && fragment.playlistId != -1) {
                        ArrayList favorites = chaineFavoriteDao.getFavoriteChaines(fragment.sourceId, fragment.playlistId);
                        items = new ArrayList(favorites.size());
                        // Favorites keep the DAO's order. The running index fills both position
                        // fields, so the third favorite gets 2 and 2.
                        int i = 0;
                        for (ChaineTVEntity channel : (ArrayList<ChaineTVEntity>) favorites) {
                            String label = channel.customGroup;
                            boolean hasLogo = channel.getLogoUrl() != null && !channel.getLogoUrl().isEmpty();
                            Long streamId = (long) channel.id;
                            items.add(new ChannelItem(channel.id, streamId != null ? streamId.longValue() : -1, channel.getNom(), label, channel.isHidden(), i, i, hasLogo, null));
                            i++;
                        }
                    } else {
                        items = Collections.emptyList();
                    }
                } else if (isCustomGroup) {
                    CustomGroupEntryDao customGroupEntryDao = fragment.customGroupEntryDao;
                    if (customGroupEntryDao != null) {
                        entries = customGroupEntryDao.getEntries(fragment.groupId);
                    } else {
                        entries = Collections.emptyList();
                    }
                    items = new ArrayList(entries.size());
                    int index = 0;
                    for (CustomGroupEntryEntity entry : (List<CustomGroupEntryEntity>) entries) {
                        // Only entries whose content type is LIVE (in any case) count, and only
                        // those with playlist id 0 or the fragment's own playlist.
                        if (entry != null && "LIVE".equalsIgnoreCase(entry.contentType)) {
                            long entryPlaylistId = entry.playlistId;
                            if (entryPlaylistId == 0 || entryPlaylistId == fragment.playlistId) {
                                // Looks the channel up within the current playlist and source
                                // first, then falls back to the id alone.
                                ChaineTVEntity channel = fragment.chaineTvDao.findFirstById((int) entry.contentId, fragment.playlistId, fragment.sourceId);
                                if (channel == null) {
                                    channel = fragment.chaineTvDao.findChannelById((int) entry.contentId);
                                }
                                if (channel != null) {
                                    // A negative stored position falls back to the running index
                                    // of matching entries. The index advances even when the
                                    // channel is not found, so a later fallback skips that slot:
                                    // entries at -1, 4 and -1, where the second channel is
                                    // missing, give positions 0 and 2.
                                    int position = entry.position;
                                    if (position < 0) {
                                        position = index;
                                    }
                                    String label = channel.customGroup;
                                    boolean hasLogo = channel.getLogoUrl() != null && !channel.getLogoUrl().isEmpty();
                                    Long streamId = (long) channel.id;
                                    // Only this branch passes the entry's id as the last argument;
                                    // the others pass null.
                                    items.add(new ChannelItem(channel.id, streamId != null ? streamId.longValue() : -1, channel.getNom(), label, channel.isHidden(), position, position, hasLogo, entry.id));
                                }
                                index++;
                            }
                        }
                    }
                    Collections.sort(items, Comparator.comparingInt(new IntValueExtractor(1)));
                } else {
                    ArrayList channels = fragment.chaineTvDao.listByGroup(fragment.groupId, fragment.playlistId);
                    items = new ArrayList(channels.size());
                    for (ChaineTVEntity channel : (ArrayList<ChaineTVEntity>) channels) {
                        String label = channel.customGroup;
                        boolean hasLogo = channel.getLogoUrl() != null && !channel.getLogoUrl().isEmpty();
                        // A channel with no displayOrder or no groupIndex gets Integer.MAX_VALUE
                        // for that field.
                        int originalPosition = Integer.MAX_VALUE;
                        Long streamId = (long) channel.id;
                        long streamIdValue = streamId != null ? streamId.longValue() : -1;
                        String name = channel.getNom();
                        Integer sortPosition = channel.displayOrder;
                        int sortPositionValue = sortPosition != null ? sortPosition.intValue() : Integer.MAX_VALUE;
                        Integer storedOriginalPosition = channel.groupIndex;
                        if (storedOriginalPosition != null) {
                            originalPosition = storedOriginalPosition.intValue();
                        }
                        items.add(new ChannelItem(channel.id, streamIdValue, name, label, channel.isHidden(), sortPositionValue, originalPosition, hasLogo, null));
                    }
                    Collections.sort(items, Comparator.comparingInt(new IntValueExtractor(0)));
                }
                // If the fragment is no longer added, the built list is dropped and nothing is
                // posted.
                if (fragment.isAdded()) {
                    fragment.requireActivity().runOnUiThread(new ViewActionRunnable(fragment, isCustomGroup, items, 2));
                    return;
                }
                return;
            }
            // Runs on the UI thread, posted by code 0 after a successful toggle; the flag picks
            // the hidden or shown message.
            default: {
                ChannelVisibilityListFragment fragment = this.fragment;
                boolean hidden = this.flag;
                fragment.adapter.notifyDataSetChanged();
                int message;
                if (hidden) {
                    message = R.string.toast_channels_hidden;
                } else {
                    message = R.string.toast_channels_shown;
                }
                // 0 is Toast.LENGTH_SHORT.
                Toast.makeText(fragment.requireContext(), message, 0).show();
                fragment.busy = false;
                fragment.updateToggleAllButton();
                fragment.updateActionButtons();
                fragment.toggleAllButton.requestFocus();
                fragment.resetHelp();
                return;
            }
        }
    }
}
