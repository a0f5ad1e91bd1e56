/*
 * Handles a click on a channel-history entry in one of two ways, chosen by kind. For kind 0 it
 * reaches the player activity through the adapter's click listener, which it treats as a
 * TvPlayerHolder. It then rebuilds ChannelCache from the recent-channel list so the chosen channel
 * becomes the current index of a "Historique" group, and switches to that channel. For any other
 * kind it deletes the entry from the adapter's list, in place when the row is found and otherwise
 * by rebuilding the list from ChannelHistoryManager. In both removal paths it also removes the
 * entry from the persisted history under the manager's lock.
 */
package app.epg;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.haxapps.waveiptv.R;
import com.albevo.wave_iptv.ChaineTVEntity;
import com.albevo.wave_iptv.VideoPlayerActivity_TV;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.util.StringFormatter;

public final class ChannelHistoryClickListener implements View.OnClickListener {
    public final ChannelHistoryAdapter adapter;
    public final ChannelHistoryItem historyItem;
    /**
     * 0 plays the clicked channel; every other value removes it from the history.
     */
    public final int kind;

    public ChannelHistoryClickListener(ChannelHistoryAdapter channelHistoryAdapter, ChannelHistoryItem channelHistoryItem, int kind) {
        this.kind = kind;
        this.adapter = channelHistoryAdapter;
        this.historyItem = channelHistoryItem;
    }

    @Override
    public final void onClick(View view) {
        int channelIndex;
        switch (this.kind) {
            case 0:
                ChannelHistoryHolder channelClickListener = this.adapter.clickListener;
                if (channelClickListener != null) {
                    ChannelHistoryItem historyItem = this.historyItem;
                    // The cast assumes the adapter's listener is a TvPlayerHolder; any other
                    // implementation throws ClassCastException here.
                    TvPlayerHolder tvPlayerHolder = (TvPlayerHolder) channelClickListener;
                    VideoPlayerActivity_TV videoPlayerActivity_TV = tvPlayerHolder.activity;
                    // Controls fade before any validation, so they also fade when the click is
                    // rejected just below.
                    videoPlayerActivity_TV.fadeOutControls();
                    ChaineTVEntity chaineTVEntity = historyItem.channel;
                    // A history entry without a channel ends the click here, without touching
                    // ChannelCache or switching channels.
                    if (chaineTVEntity == null) {
                        androidx.recyclerview.widget.j.t(videoPlayerActivity_TV, R.string.toast_erreur_chane_slectionne_invalide, videoPlayerActivity_TV, 0);
                        return;
                    }
                    ChannelHistoryManager channelHistoryManager = videoPlayerActivity_TV.channelAdapter2;
                    if (channelHistoryManager != null) {
                        // The recent list is copied into filteredChannels without null entries or
                        // entries whose tvgId is null; each dropped entry is logged by name and
                        // id.
                        ArrayList allChannels = channelHistoryManager.getRecentChannels();
                        ArrayList filteredChannels = new ArrayList();
                        Iterator it = allChannels.iterator();
                        while (it.hasNext()) {
                            ChaineTVEntity entity = (ChaineTVEntity) it.next();
                            if (entity != null && entity.tvgId != null) {
                                filteredChannels.add(entity);
                            } else {
                                Log.w("VideoPlayerActivity_TV", "ChannelHistory Click: Filtrage Cache - Chaîne historique ignorée car null ou tvgId null: " + (entity != null ? StringFormatter.appendAndBuild(new StringBuilder().append(VideoPlayerActivity_TV.getChannelName(entity)).append(" (ID: "), entity.id, ")") : "Objet ChaineTVEntity null"));
                            }
                        }
                        Long groupId;
                        // The history playlist replaces the cache only when the selected channel
                        // has a tvgId and a sourceId above 0; a null or zero sourceId only logs
                        // and skips the cache update.
                        if (chaineTVEntity.tvgId != null && (groupId = chaineTVEntity.sourceId) != null && groupId.longValue() > 0) {
                            // Linear search by id over the filtered list; channelIndex stays -1
                            // when the channel is not among the recent channels, e.g. history
                            // holds A and B and C is clicked.
                            int i = 0;
                            while (true) {
                                if (i >= filteredChannels.size()) {
                                    channelIndex = -1;
                                    break;
                                } else if (((ChaineTVEntity) filteredChannels.get(i)).id == chaineTVEntity.id) {
                                    channelIndex = i;
                                    break;
                                } else {
                                    i++;
                                }
                            }
                            // Group, list and index are written together so the stored index
                            // points into the list stored with it; if the channel was not found
                            // the cache keeps its previous state.
                            if (channelIndex != -1) {
                                ChannelCache.setCurrentGroup("Historique");
                                ChannelCache.setChannels(new ArrayList(filteredChannels));
                                ChannelCache.setCurrentChannelIndex(channelIndex);
                            }
                        } else {
                            Log.w("VideoPlayerActivity_TV", "ChannelHistory Click: Chaîne sélectionnée ('" + VideoPlayerActivity_TV.getChannelName(chaineTVEntity) + "') a un tvgId ou groupId invalide. ChannelCache NON mis à jour avec la liste historique.");
                        }
                    }
                    // The switch happens whether or not the cache was updated, and also when
                    // channelAdapter2 is null.
                    videoPlayerActivity_TV.switchToChannel(chaineTVEntity);
                    return;
                }
                // Without a click listener on the adapter the click does nothing.
                return;
            default:
                ChannelHistoryAdapter channelHistoryAdapter = this.adapter;
                // The popup is dismissed first, before either removal path runs.
                channelHistoryAdapter.dismissPopup();
                List list = channelHistoryAdapter.getCurrentList();
                int removeIndex = -1;
                // Finds the first ChannelRow whose channel id equals the clicked entry's; rows of
                // other types and rows with null channels are skipped.
                for (int i = 0; i < list.size(); i++) {
                    RowItem item = (RowItem) list.get(i);
                    if (item instanceof ChannelRow) {
                        ChannelRow channelRow = (ChannelRow) item;
                        ChannelHistoryItem channelHistoryItem = channelRow.channel;
                        if (channelHistoryItem != null && channelHistoryItem.channel != null && this.historyItem.channel != null && channelHistoryItem.channel.id == this.historyItem.channel.id) {
                            removeIndex = i;
                            break;
                        }
                    }
                }
                if (removeIndex != -1) {
                    // The removal is done on a copy, so the list returned by getCurrentList is not
                    // modified.
                    ArrayList remaining = new ArrayList(list);
                    remaining.remove(removeIndex);
                    channelHistoryAdapter.replaceChannels(remaining);
                    Context context = channelHistoryAdapter.playerActivity;
                    // this.historyItem.channel is non-null here because a row only matched when it
                    // was.
                    Toast.makeText(context, context.getString(R.string.toast_item_removed_from_history, this.historyItem.channel.getDisplayName()), 0).show();
                    ChannelHistoryManager historyManager = ChannelHistoryManager.getInstance();
                    ChaineTVEntity removedChannel = this.historyItem.channel;
                    // The persisted history is changed under the manager's lock, and saveHistory
                    // runs only when removeExisting reports that something was removed.
                    synchronized (historyManager) {
                        if (removedChannel != null && historyManager.removeExisting(removedChannel)) {
                            historyManager.saveHistory();
                        }
                    }
                    return;
                }
                // Fallback when no row matched: remove the channel from the manager, then rebuild
                // the whole list from it.
                Log.w("ChannelHistoryAdapter", "Item non trouvé pour suppression in-place, fallback sur reload complet");
                ChannelHistoryManager historyManager = ChannelHistoryManager.getInstance();
                ChaineTVEntity removedChannel = this.historyItem.channel;
                synchronized (historyManager) {
                    if (removedChannel != null && historyManager.removeExisting(removedChannel)) {
                        historyManager.saveHistory();
                    }
                }
                // If rebuilding throws, the adapter receives an empty list instead of keeping the
                // old one.
                try {
                    channelHistoryAdapter.submitChannels(ChannelHistoryManager.getInstance().buildHistoryItems(channelHistoryAdapter.playerActivity));
                    return;
                } catch (Exception e) {
                    Log.e("ChannelHistoryAdapter", "Erreur lors de la recréation de l'historique", e);
                    channelHistoryAdapter.submitChannels(new ArrayList());
                    return;
                }
        }
    }
}
