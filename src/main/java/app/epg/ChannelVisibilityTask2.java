/*
 * Runs one of several channel-list actions for a visibility fragment, picked by the action code.
 * Codes 0 and 2 reset channel order or custom names through the DAOs and update the in-memory
 * channel items. They then post a follow-up instance of this class to the UI thread: 5 or 3 on
 * success, 6 or 4 on failure. The other codes do that UI-side work: refreshing the adapter or
 * re-applying the saved sort, updating buttons, moving focus, showing an error toast, cancelling a
 * reorder or restoring focus. Follow-ups are posted only while the fragment is added, because
 * requireActivity throws otherwise.
 */
package app.epg;

import android.util.Log;
import android.widget.Toast;

import com.haxapps.waveiptv.R;
import com.albevo.wave_iptv.ChannelVisibilityListFragment;
import com.albevo.wave_iptv.ChannelVisibilitySortViewModel;

import java.util.ArrayList;
import java.util.Collections;

public final class ChannelVisibilityTask2 implements Runnable {
    /**
     * Selects the branch in run. Codes 0 and 2 touch the DAOs and post other codes, and any code
     * not listed falls through to the default button refresh.
     */
    public final int action;
    public final ChannelVisibilityListFragment fragment;

    public ChannelVisibilityTask2(ChannelVisibilityListFragment channelVisibilityListFragment, int i) {
        this.action = i;
        this.fragment = channelVisibilityListFragment;
    }

    @Override
    public final void run() {
        switch (this.action) {
            // Resetting order takes one of three paths. Special groups restore favorite order,
            // groups with a custom order restore custom entry positions, and all other groups
            // reset the stored positions in the channel table.
            case 0:
                try {
                    if (this.fragment.isSpecialGroup) {
                        // After sorting, each channel's position is set back to its
                        // originalPosition. When a favorite DAO exists, that order is also written
                        // to storage, keyed by source and playlist.
                        Collections.sort(this.fragment.channels, new androidx.media3.datasource.cache.MultiComparator(12));
                        if (this.fragment.chaineFavoriteDao != null) {
                            for (ChannelItem channelItem : (ArrayList<ChannelItem>) this.fragment.channels) {
                                int originalOrder = channelItem.originalPosition;
                                this.fragment.chaineFavoriteDao.updateFavoriteOrder(channelItem.id, originalOrder, this.fragment.sourceId, this.fragment.playlistId);
                                channelItem.position = originalOrder;
                            }
                        } else {
                            for (ChannelItem channelItem2 : (ArrayList<ChannelItem>) this.fragment.channels) {
                                channelItem2.position = channelItem2.originalPosition;
                            }
                        }
                    } else if (this.fragment.hasCustomOrder) {
                        Collections.sort(this.fragment.channels, new androidx.media3.datasource.cache.MultiComparator(13));
                        if (this.fragment.customGroupEntryDao != null) {
                            int i = 0;
                            for (ChannelItem channelItem3 : (ArrayList<ChannelItem>) this.fragment.channels) {
                                int originalOrder2 = channelItem3.originalPosition;
                                // A negative originalPosition is replaced by the item's index in
                                // the sorted list. For example, the third item with -1 gets
                                // position 2.
                                if (originalOrder2 < 0) {
                                    originalOrder2 = i;
                                }
                                Long l = channelItem3.entryId;
                                // Only items with an entryId are written to the custom group
                                // table; items without one are still renumbered in memory.
                                if (l != null) {
                                    this.fragment.customGroupEntryDao.updatePosition(originalOrder2, l);
                                }
                                channelItem3.position = originalOrder2;
                                i++;
                            }
                        } else {
                            int i2 = 0;
                            for (ChannelItem channelItem4 : (ArrayList<ChannelItem>) this.fragment.channels) {
                                int originalOrder3 = channelItem4.originalPosition;
                                if (originalOrder3 < 0) {
                                    originalOrder3 = i2;
                                }
                                channelItem4.position = originalOrder3;
                                i2++;
                            }
                        }
                    } else {
                        // The stored positions for the whole group are reset first, and then the
                        // in-memory list is sorted and each item takes its originalPosition.
                        this.fragment.chaineTvDao.resetPositions(this.fragment.sourceId, this.fragment.playlistId, this.fragment.groupId);
                        Collections.sort(this.fragment.channels, new androidx.media3.datasource.cache.MultiComparator(14));
                        for (ChannelItem channelItem5 : (ArrayList<ChannelItem>) this.fragment.channels) {
                            channelItem5.position = channelItem5.originalPosition;
                        }
                    }
                    // The metadata change is reported before the UI follow-up is posted, in both
                    // the order reset and the name reset.
                    this.fragment.notifyChannelMetadataChanged();
                    if (this.fragment.isAdded()) {
                        this.fragment.requireActivity().runOnUiThread(new ChannelVisibilityTask2(this.fragment, 5));
                        return;
                    }
                    return;
                } catch (Exception e) {
                    Log.e("ContentValues", "performResetOrder error", e);
                    if (this.fragment.isAdded()) {
                        this.fragment.requireActivity().runOnUiThread(new ChannelVisibilityTask2(this.fragment, 6));
                    }
                    return;
                }
            case 1:
                // Code 1 shows the error and also clears busy, so the toggle and action buttons
                // are refreshed as not busy before focus returns to the toggle-all button. The
                // toast uses the short duration.
                Toast.makeText(this.fragment.requireContext(), R.string.toast_channel_toggle_error, 0).show();
                this.fragment.busy = false;
                this.fragment.updateToggleAllButton();
                this.fragment.updateActionButtons();
                this.fragment.toggleAllButton.requestFocus();
                return;
            case 2:
                try {
                    // With a custom order, each channel's stored custom name is cleared row by row
                    // by writing null. Otherwise one call resets every custom name in the group,
                    // and the loop only updates memory.
                    if (this.fragment.hasCustomOrder) {
                        for (ChannelItem channelItem6 : (ArrayList<ChannelItem>) this.fragment.channels) {
                            String str = channelItem6.originalName;
                            // A missing originalName becomes an empty string, so name is never set
                            // to null here.
                            if (str == null) {
                                str = "";
                            }
                            channelItem6.name = str;
                            channelItem6.renamed = false;
                            this.fragment.chaineTvDao.updateCustomName(null, this.fragment.sourceId, channelItem6.id, this.fragment.playlistId);
                        }
                    } else {
                        this.fragment.chaineTvDao.resetCustomNames(this.fragment.sourceId, this.fragment.playlistId, this.fragment.groupId);
                        for (ChannelItem channelItem7 : (ArrayList<ChannelItem>) this.fragment.channels) {
                            String str2 = channelItem7.originalName;
                            if (str2 == null) {
                                str2 = "";
                            }
                            channelItem7.name = str2;
                            channelItem7.renamed = false;
                        }
                    }
                    this.fragment.notifyChannelMetadataChanged();
                    if (this.fragment.isAdded()) {
                        this.fragment.requireActivity().runOnUiThread(new ChannelVisibilityTask2(this.fragment, 3));
                        return;
                    }
                    return;
                } catch (Exception e2) {
                    Log.e("ContentValues", "performResetNames error", e2);
                    if (this.fragment.isAdded()) {
                        this.fragment.requireActivity().runOnUiThread(new ChannelVisibilityTask2(this.fragment, 4));
                        return;
                    }
                    return;
                }
            case 3:
                // Code 3 follows a successful name reset. A full data-set refresh redraws every
                // row whose name changed.
                this.fragment.adapter.notifyDataSetChanged();
                this.fragment.updateToggleAllButton();
                this.fragment.updateActionButtons();
                this.fragment.focusActionButton();
                this.fragment.resetHelp();
                return;
            case 4:
                Toast.makeText(this.fragment.requireContext(), R.string.toast_channel_toggle_error, 0).show();
                return;
            case 5:
                ChannelVisibilityListFragment channelVisibilityListFragment = this.fragment;
                ChannelVisibilitySortViewModel channelVisibilitySortViewModel = channelVisibilityListFragment.sortViewModel;
                // The sort order falls back to NONE when there is no view model or its state holds
                // no value, so sortChannels always gets a non-null order.
                SortOrder sortOrder = SortOrder.NONE;
                if (channelVisibilitySortViewModel != null) {
                    SortOrder sortOrder2 = (SortOrder) channelVisibilitySortViewModel.getSortState(channelVisibilityListFragment.groupId).getValue();
                    if (sortOrder2 == null) {
                        sortOrder2 = SortOrder.NONE;
                    }
                    sortOrder = sortOrder2;
                }
                channelVisibilityListFragment.sortChannels(sortOrder, false);
                channelVisibilityListFragment.updateToggleAllButton();
                channelVisibilityListFragment.updateActionButtons();
                channelVisibilityListFragment.focusActionButton();
                channelVisibilityListFragment.resetHelp();
                return;
            case 6:
                Toast.makeText(this.fragment.requireContext(), R.string.toast_channel_toggle_error, 0).show();
                return;
            // Codes 7 and 9 each make a single fragment call. Code 8 shows the same error toast as
            // codes 4 and 6, without touching busy or the buttons.
            case 7:
                this.fragment.cancelReorder(false);
                return;
            case 8:
                Toast.makeText(this.fragment.requireContext(), R.string.toast_channel_toggle_error, 0).show();
                return;
            case 9:
                this.fragment.restoreFocus();
                return;
            default:
                // Any unlisted code only refreshes the toggle-all and action buttons.
                ChannelVisibilityListFragment channelVisibilityListFragment2 = this.fragment;
                channelVisibilityListFragment2.updateToggleAllButton();
                channelVisibilityListFragment2.updateActionButtons();
                return;
        }
    }
}
