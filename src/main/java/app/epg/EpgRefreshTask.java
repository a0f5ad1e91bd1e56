/*
 * Runnable that applies a map of EPG entries, keyed by tvgId, to the favourite-channel rows a
 * ChannelFavoritesManager's adapter already shows, and notifies only rows whose shown data
 * changed. For each given item it finds the adapter entry with the same channel id and binds the
 * matching EPGEntity. When there is none, it binds null to get the placeholder. It then compares
 * the name and start time with what was there. Both kinds do the same work and differ only in
 * logging. Nothing happens if the activity is finishing or destroyed or the adapter is null.
 */
package app.epg;

import android.util.Log;

import com.haxapps.waveiptv.R;
import com.albevo.wave_iptv.ChaineTVEntity;
import com.albevo.wave_iptv.EPGEntity;
import com.albevo.wave_iptv.VideoPlayerActivity_TV;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

public final class EpgRefreshTask implements Runnable
{
    public final int kind;
    public final ChannelFavoritesManager manager;
    /**
     * Raw list of FavoriteChannelItem; only each item's channel id is read, to find the matching
     * entry among the adapter's current items.
     */
    public final ArrayList items;
    /**
     * Maps tvgId to EPGEntity; a missing key means the channel has no EPG entry, which leads to
     * the placeholder path.
     */
    public final HashMap epgByTvgId;

    public EpgRefreshTask(ChannelFavoritesManager manager, ArrayList items, HashMap epgByTvgId, int kind) {
        this.kind = kind;
        this.manager = manager;
        this.items = items;
        this.epgByTvgId = epgByTvgId;
    }

    @Override
    public final void run() {
        ChannelFavoritesManager channelFavoritesManager = this.manager;
        ArrayList list = this.items;
        HashMap map = this.epgByTvgId;
        switch (this.kind) {
            case 0: {
                VideoPlayerActivity_TV activity = channelFavoritesManager.activity;
                // Checked before any adapter access, because the task may run after the activity
                // has started finishing or was destroyed.
                if (activity.isFinishing() || activity.isDestroyed() || channelFavoritesManager.adapter == null) {
                    return;
                }
                // bindEpg below changes the entries taken from this list, and the adapter is then
                // told which positions to rebind.
                ArrayList currentItems = ChannelFavoritesManager.extractChannels(channelFavoritesManager.adapter.getCurrentList());
                boolean changed = false;
                for (FavoriteChannelItem item : (ArrayList<FavoriteChannelItem>) list) {
                    FavoriteChannelItem existing = null;
                    int position = -1;
                    // Linear search by channel id where the first match wins, so n items against m
                    // rows cost up to n times m comparisons.
                    for (int i = 0; i < currentItems.size(); i++) {
                        if (((FavoriteChannelItem) currentItems.get(i)).channel.id == item.channel.id) {
                            existing = (FavoriteChannelItem) currentItems.get(i);
                            position = i;
                            break;
                        }
                    }
                    if (existing != null) {
                        String tvgId = existing.channel.tvgId;
                        EPGEntity epg = (EPGEntity) map.get(tvgId);
                        if (epg != null) {
                            String previousName = existing.channelName;
                            long previousStart = existing.startTime;
                            existing.bindEpg(epg);
                            // No notification when bindEpg left both the shown name and start time
                            // as before, for example when the same programme is bound again.
                            if (Objects.equals(previousName, existing.channelName) && previousStart == existing.startTime) {
                                continue;
                            }
                        } else {
                            // The placeholder state is the not-available string with start time 0;
                            // a row already in that state is skipped instead of being bound and
                            // notified again.
                            if (activity.getString(R.string.text_information_non_disponible).equals(existing.channelName) && existing.startTime == 0) {
                                continue;
                            }
                            existing.bindEpg(null);
                        }
                        // Adds one when the adapter's first item has view type 0, treating it as
                        // an extra leading row; for example, list index 2 becomes adapter position
                        // 3.
                        int adapterPosition = position + (channelFavoritesManager.adapter.getItemViewType(0) == 0 ? 1 : 0);
                        // Out-of-range positions are not notified, so changed turns true only for
                        // rows actually refreshed.
                        if (adapterPosition >= 0 && adapterPosition < channelFavoritesManager.adapter.getItemCount()) {
                            channelFavoritesManager.adapter.notifyItemChanged(adapterPosition);
                            changed = true;
                        }
                    }
                }
                if (changed) {
                    Log.d("ChannelFavManager", "[PERF] EPG silencieux: mises à jour appliquées");
                    return;
                }
                return;
            }
            // Same matching, binding and skipping as kind 0; only the logging differs.
            default: {
                VideoPlayerActivity_TV activity = channelFavoritesManager.activity;
                if (activity.isFinishing() || activity.isDestroyed() || channelFavoritesManager.adapter == null) {
                    return;
                }
                ArrayList currentItems = ChannelFavoritesManager.extractChannels(channelFavoritesManager.adapter.getCurrentList());
                boolean changed = false;
                for (FavoriteChannelItem item : (ArrayList<FavoriteChannelItem>) list) {
                    FavoriteChannelItem existing = null;
                    int position = -1;
                    for (int i = 0; i < currentItems.size(); i++) {
                        if (((FavoriteChannelItem) currentItems.get(i)).channel.id == item.channel.id) {
                            existing = (FavoriteChannelItem) currentItems.get(i);
                            position = i;
                            break;
                        }
                    }
                    if (existing != null) {
                        ChaineTVEntity channel = existing.channel;
                        String tvgId = channel.tvgId;
                        EPGEntity epg = (EPGEntity) map.get(tvgId);
                        if (epg != null) {
                            String previousName = existing.channelName;
                            long previousStart = existing.startTime;
                            existing.bindEpg(epg);
                            if (Objects.equals(previousName, existing.channelName) && previousStart == existing.startTime) {
                                continue;
                            }
                        } else {
                            if (activity.getString(R.string.text_information_non_disponible).equals(existing.channelName) && existing.startTime == 0) {
                                continue;
                            }
                            existing.bindEpg(null);
                        }
                        int adapterPosition = position + (channelFavoritesManager.adapter.getItemViewType(0) == 0 ? 1 : 0);
                        if (adapterPosition >= 0 && adapterPosition < channelFavoritesManager.adapter.getItemCount()) {
                            channelFavoritesManager.adapter.notifyItemChanged(adapterPosition);
                            changed = true;
                        } else {
                            // Logs the computed position and the channel's display name when the
                            // shifted index falls outside the adapter.
                            Log.e("ChannelFavManager", app.util.StringFormatter.prefixedBuilder(adapterPosition, "Phase 2: Position adaptateur invalide (", ") pour ").append(channel.getDisplayName()).toString());
                        }
                    }
                }
                if (changed) {
                    return;
                }
                // Reached when every item was unchanged, unmatched or out of range.
                Log.d("ChannelFavManager", "Phase 2: EPG détaillés chargés, aucun changement majeur détecté pour les items (ou déjà à jour avec placeholders).");
                return;
            }
        }
    }
}
