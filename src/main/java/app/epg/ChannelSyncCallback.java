/*
 * Processes each batch of JSON items handed to onItemsLoaded during a content update driven by
 * UpdateService. Mode 0 passes the batch to the service's series processing, mode 1 to its film
 * processing, and any other mode handles live channels here. The caller supplies every collection
 * and one-element int counter, and they are changed in place, so results build up across calls and
 * stay visible to the caller. For channels, a first pass resolves or creates a LIVE group per
 * category key. A second pass hashes each stream, sorts it into new, updated or unchanged, and
 * saves pending rows once they reach batchSize.
 */
package app.epg;

import android.content.Context;
import android.util.Log;

import com.haxapps.waveiptv.R;
import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.ChaineTVEntity;
import com.albevo.wave_iptv.UpdateService;
import com.albevo.wave_iptv.dao.ContentHashDao;
import com.albevo.wave_iptv.entity.ContentHashEntity;
import com.albevo.wave_iptv.entity.GroupEntity;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import api.ItemsCallback;
import app.util.IptvUtils;

/**
 * Per-batch processor for UpdateService content fetches.
 * mode 0: series, mode 1: films, mode 2: channels.
 */
public final class ChannelSyncCallback implements ItemsCallback {
    /**
     * 0 routes to series processing, 1 to films, and any other value to the channel code in
     * onItemsLoaded.
     */
    public final int mode;
    public final UpdateService service;
    /**
     * Category id to group name; a category missing here is filed under "Autres".
     */
    public final HashMap groupNames;
    /**
     * Group keys already handled; a key is added before its database lookup, so each category's
     * group is resolved at most once while this set is shared.
     */
    public final HashSet groupKeys;
    /**
     * Group key to the resolved GroupEntity, read by the channel pass to obtain the group id.
     */
    public final HashMap groupsByKey;
    /**
     * String form of every stream id seen in the feed, recorded whether or not the channel
     * changed.
     */
    public final HashSet seenStreamIds;
    /**
     * One-element arrays act as counters the caller can read afterwards; index 0 holds the value.
     */
    public final int[] processedCounts;
    /**
     * Stored content hash per stream id, keyed by Integer.
     */
    public final Map streamHashes;
    /**
     * Pending inserts; with updatedChannels and newHashes they are flushed and cleared once new
     * plus updated channels reach batchSize.
     */
    public final ArrayList newChannels;
    public final int[] insertedCounts;
    public final ArrayList updatedChannels;
    public final int[] updatedCounts;
    public final ArrayList newHashes;
    public final int[] unchangedCounts;
    /**
     * Threshold of pending new plus updated channels that triggers a save.
     */
    public final int batchSize;
    public final ContentHashDao hashDao;
    /**
     * Same type as service; the channel code uses it only to read string resources.
     */
    public final UpdateService context;

    /**
     * Takes the mode explicitly; its parameter order differs from the channel constructor below,
     * so arguments must be matched by position with care.
     */
    public ChannelSyncCallback(UpdateService service, HashMap groupNames, Map streamHashes, HashMap groupsByKey, HashSet groupKeys, HashSet seenStreamIds, ArrayList newChannels, ArrayList updatedChannels, ArrayList newHashes, int[] processedCounts, int[] insertedCounts, int[] updatedCounts, int[] unchangedCounts, int batchSize, ContentHashDao hashDao, UpdateService context, int mode) {
        this.mode = mode;
        this.service = service;
        this.groupNames = groupNames;
        this.streamHashes = streamHashes;
        this.groupsByKey = groupsByKey;
        this.groupKeys = groupKeys;
        this.seenStreamIds = seenStreamIds;
        this.newChannels = newChannels;
        this.updatedChannels = updatedChannels;
        this.newHashes = newHashes;
        this.processedCounts = processedCounts;
        this.insertedCounts = insertedCounts;
        this.updatedCounts = updatedCounts;
        this.unchangedCounts = unchangedCounts;
        this.batchSize = batchSize;
        this.hashDao = hashDao;
        this.context = context;
    }

    /**
     * Always builds a channel-mode callback (mode 2), with the counters interleaved among the
     * collections in its parameter list.
     */
    public ChannelSyncCallback(UpdateService service, HashMap groupNames, HashSet groupKeys, HashMap groupsByKey, HashSet seenStreamIds, int[] processedCounts, Map streamHashes, ArrayList newChannels, int[] insertedCounts, ArrayList updatedChannels, int[] updatedCounts, ArrayList newHashes, int[] unchangedCounts, int batchSize, ContentHashDao hashDao, UpdateService context) {
        this.mode = 2;
        this.service = service;
        this.groupNames = groupNames;
        this.groupKeys = groupKeys;
        this.groupsByKey = groupsByKey;
        this.seenStreamIds = seenStreamIds;
        this.processedCounts = processedCounts;
        this.streamHashes = streamHashes;
        this.newChannels = newChannels;
        this.insertedCounts = insertedCounts;
        this.updatedChannels = updatedChannels;
        this.updatedCounts = updatedCounts;
        this.newHashes = newHashes;
        this.unchangedCounts = unchangedCounts;
        this.batchSize = batchSize;
        this.hashDao = hashDao;
        this.context = context;
    }

    @Override
    public final void onItemsLoaded(ArrayList items, int batchNumber, int totalItems) {
        switch (this.mode) {
            case 0:
                UpdateService service = this.service;
                HashMap groupNames = this.groupNames;
                Map streamHashes = this.streamHashes;
                HashMap groupsByKey = this.groupsByKey;
                HashSet groupKeys = this.groupKeys;
                HashSet seenStreamIds = this.seenStreamIds;
                ArrayList<ChaineTVEntity> newChannels = this.newChannels;
                ArrayList<ChaineTVEntity> updatedChannels = this.updatedChannels;
                ArrayList newHashes = this.newHashes;
                int[] processedCounts = this.processedCounts;
                int[] insertedCounts = this.insertedCounts;
                int[] updatedCounts = this.updatedCounts;
                int[] unchangedCounts = this.unchangedCounts;
                int batchSize = this.batchSize;
                ContentHashDao contentHashDao = this.hashDao;
                UpdateService context = this.context;
                // When the update has been stopped the batch is dropped without touching counters
                // or lists.
                if (service.shouldContinueUpdate()) {
                    try {
                        // A false result from processSeries becomes a RuntimeException, and
                        // checked exceptions are wrapped so they can leave this interface method.
                        // The total passed is the larger of totalItems and the unchanged count,
                        // e.g. totalItems 0 with 40 unchanged gives 40.
                        if (!service.processSeries(items, groupNames, streamHashes, groupsByKey, groupKeys, seenStreamIds, (ArrayList) newChannels, (ArrayList) updatedChannels, newHashes, processedCounts, insertedCounts, updatedCounts, unchangedCounts, Math.max(totalItems, unchangedCounts[0]), batchSize, service.database, contentHashDao, context, service.playlistId, service.userId)) {
                            throw new RuntimeException("Processing interrupted");
                        }
                        return;
                    } catch (RuntimeException e) {
                        throw e;
                    } catch (Exception ex) {
                        throw new RuntimeException(ex);
                    }
                }
                return;
            case 1:
                UpdateService service2 = this.service;
                HashMap groupNames2 = this.groupNames;
                Map streamHashes2 = this.streamHashes;
                HashMap groupsByKey2 = this.groupsByKey;
                HashSet groupKeys2 = this.groupKeys;
                HashSet seenStreamIds2 = this.seenStreamIds;
                ArrayList<ChaineTVEntity> newChannels2 = this.newChannels;
                ArrayList<ChaineTVEntity> updatedChannels2 = this.updatedChannels;
                ArrayList newHashes2 = this.newHashes;
                int[] processedCounts2 = this.processedCounts;
                int[] insertedCounts2 = this.insertedCounts;
                int[] updatedCounts2 = this.updatedCounts;
                int[] unchangedCounts2 = this.unchangedCounts;
                int batchSize2 = this.batchSize;
                ContentHashDao hashDao = this.hashDao;
                UpdateService context2 = this.context;
                if (service2.shouldContinueUpdate()) {
                    try {
                        // Same flow as the series case, delegating to processFilms.
                        if (!service2.processFilms(items, groupNames2, streamHashes2, groupsByKey2, groupKeys2, seenStreamIds2, (ArrayList) newChannels2, (ArrayList) updatedChannels2, newHashes2, processedCounts2, insertedCounts2, updatedCounts2, unchangedCounts2, Math.max(totalItems, unchangedCounts2[0]), batchSize2, service2.database, hashDao, context2, service2.playlistId, service2.userId)) {
                            throw new RuntimeException("Processing interrupted");
                        }
                        return;
                    } catch (RuntimeException e2) {
                        throw e2;
                    } catch (Exception ex2) {
                        throw new RuntimeException(ex2);
                    }
                }
                return;
            default:
                // Channels
                UpdateService service3 = this.service;
                HashMap groupNames3 = this.groupNames;
                HashSet groupKeys3 = this.groupKeys;
                HashMap groupsByKey3 = this.groupsByKey;
                HashSet seenStreamIds3 = this.seenStreamIds;
                int[] processedCounts3 = this.processedCounts;
                Map streamHashes3 = this.streamHashes;
                ArrayList<ChaineTVEntity> newChannels3 = this.newChannels;
                int[] insertedCounts3 = this.insertedCounts;
                ArrayList<ChaineTVEntity> updatedChannels3 = this.updatedChannels;
                int[] updatedCounts3 = this.updatedCounts;
                ArrayList newHashes3 = this.newHashes;
                int[] unchangedCounts3 = this.unchangedCounts;
                int batchSize3 = this.batchSize;
                ContentHashDao hashDao3 = this.hashDao;
                Context context3 = this.context;
                if (service3.shouldContinueUpdate()) {
                    Log.d("UpdateService", app.util.StringFormatter.prefixedBuilder(batchNumber, "[Chaînes] Traitement batch ", " avec ").append(items.size()).append(" chaînes (total: ").append(totalItems).append(")").toString());
                    // First pass: make sure every category of the batch has a group
                    Iterator it = items.iterator();
                    while (it.hasNext()) {
                        // Cancellation is checked per item, so a stop mid-batch leaves later
                        // categories unresolved.
                        if (!service3.shouldContinueUpdate()) {
                            break;
                        }
                        JSONObject jsonObject = (JSONObject) it.next();
                        // A missing category_id becomes an empty id, and its group name falls back
                        // to "Autres".
                        String categoryId = jsonObject.optString("category_id", "");
                        String country = (String) groupNames3.getOrDefault(categoryId, "Autres");
                        // Key joins playlist, category id, group name and type: playlist 3,
                        // category "12" and name "Sports" give "3_12_Sports_LIVE". The channel
                        // pass rebuilds the same key to find the group.
                        String uniqueKey = service3.playlistId + "_" + categoryId + "_" + country + "_LIVE";
                        // add returns false for a key already handled in this or an earlier batch,
                        // which skips all database work. Because the key is marked before the
                        // lookup, a failure below leaves it without a groupsByKey entry, and that
                        // category's channels are then skipped.
                        if (groupKeys3.add(uniqueKey)) {
                            try {
                                // Exact match on playlist, category id, group name and LIVE type.
                                GroupEntity existingGroup = service3.database.getGroupDao().findGroup(service3.playlistId, categoryId, country, "LIVE");
                                if (existingGroup != null) {
                                    Log.d("UpdateService", "[Chaînes] Groupe existant trouvé: " + existingGroup.getCustomName() + " (visible=" + existingGroup.isVisible + ", order=" + existingGroup.getOrder() + ")");
                                    // Only categoryId and type are corrected; custom name,
                                    // visibility and order are left as stored.
                                    boolean technicalUpdateNeeded = false;
                                    if (!categoryId.equals(existingGroup.categoryId)) {
                                        existingGroup.categoryId = categoryId;
                                        technicalUpdateNeeded = true;
                                    }
                                    if (!"LIVE".equals(existingGroup.type)) {
                                        existingGroup.type = "LIVE";
                                        technicalUpdateNeeded = true;
                                    }
                                    if (technicalUpdateNeeded) {
                                        service3.database.getGroupDao().updateGroup(existingGroup);
                                        Log.d("UpdateService", "[Chaînes] Groupe mis à jour techniquement (préservation des personnalisations)");
                                    }
                                    groupsByKey3.put(uniqueKey, existingGroup);
                                } else {
                                    // Fallback match on group name and type alone, which finds
                                    // groups stored under a different or null category id;
                                    // categoryId, userId and type are then brought in line.
                                    GroupEntity legacyGroup = service3.database.getGroupDao().findGroupByNames(service3.playlistId, country, "LIVE");
                                    if (legacyGroup != null) {
                                        boolean technicalUpdateNeeded2 = false;
                                        if (legacyGroup.categoryId == null || !legacyGroup.categoryId.equals(categoryId)) {
                                            legacyGroup.categoryId = categoryId;
                                            technicalUpdateNeeded2 = true;
                                        }
                                        if (legacyGroup.userId == null || legacyGroup.userId.longValue() != service3.userId) {
                                            legacyGroup.userId = Long.valueOf(service3.userId);
                                            technicalUpdateNeeded2 = true;
                                        }
                                        if (!"LIVE".equals(legacyGroup.type)) {
                                            legacyGroup.type = "LIVE";
                                            technicalUpdateNeeded2 = true;
                                        }
                                        if (technicalUpdateNeeded2) {
                                            service3.database.getGroupDao().updateGroup(legacyGroup);
                                            Log.d("UpdateService", "[Chaînes] Groupe réutilisé via originalName: " + country + " (mise à jour technique)");
                                        } else {
                                            Log.d("UpdateService", "[Chaînes] Groupe réutilisé via originalName: " + country);
                                        }
                                        groupsByKey3.put(uniqueKey, legacyGroup);
                                    } else {
                                        // No group exists yet: create a visible one whose custom
                                        // name starts equal to the feed name.
                                        GroupEntity newGroup = new GroupEntity();
                                        newGroup.playlistId = service3.playlistId;
                                        newGroup.categoryId = categoryId;
                                        newGroup.originalName = country;
                                        newGroup.customName = country;
                                        newGroup.type = "LIVE";
                                        newGroup.addedOn = new Date();
                                        newGroup.isVisible = true;
                                        newGroup.userId = service3.userId;
                                        // Placed after every group of the playlist: existing
                                        // orders 1, 4 and 2 give 5, and a playlist with no groups
                                        // gives 1.
                                        List<GroupEntity> existingGroups = service3.database.getGroupDao().getGroups(service3.playlistId);
                                        int maxOrder = 0;
                                        for (GroupEntity grp : existingGroups) {
                                            if (grp.getOrder() > maxOrder) {
                                                maxOrder = grp.getOrder();
                                            }
                                        }
                                        newGroup.order = maxOrder + 1;
                                        long newGroupId = service3.database.getGroupDao().insertGroup(newGroup);
                                        // An id of zero or less counts as a failed insert, and the
                                        // group is looked up again by name; if that also finds
                                        // nothing, the key stays without a group.
                                        if (newGroupId > 0) {
                                            newGroup.id = newGroupId;
                                            groupsByKey3.put(uniqueKey, newGroup);
                                            Log.d("UpdateService", "[Chaînes] Nouveau groupe créé: " + country + " (ID=" + newGroupId + ", order=" + newGroup.order + ")");
                                        } else {
                                            Log.w("UpdateService", "[Chaînes] Échec d'insertion du groupe: " + country + ", tentative de récupération via originalName...");
                                            GroupEntity retryGroup = service3.database.getGroupDao().findGroupByNames(service3.playlistId, country, "LIVE");
                                            if (retryGroup != null) {
                                                groupsByKey3.put(uniqueKey, retryGroup);
                                                Log.d("UpdateService", "[Chaînes] Groupe LIVE existant trouvé après conflit: " + country);
                                            } else {
                                                Log.e("UpdateService", "[Chaînes] Impossible de créer ou récupérer le groupe LIVE: " + country);
                                            }
                                        }
                                    }
                                }
                            } catch (Exception e4) {
                                Log.e("UpdateService", "[Chaînes] Erreur lors de la gestion du groupe: " + uniqueKey, e4);
                            }
                        }
                    }
                    // Second pass: sort channels into new, changed and unchanged
                    HashMap orderPerGroup = new HashMap(200);
                    for (JSONObject channel : (ArrayList<JSONObject>) items) {
                        if (!service3.shouldContinueUpdate()) {
                            break;
                        }
                        try {
                            // Items without stream_id (read as -1) are skipped entirely and not
                            // counted.
                            int streamId = channel.optInt("stream_id", -1);
                            if (streamId != -1) {
                                seenStreamIds3.add(String.valueOf(streamId));
                                // Incremented before parsing, so the value is a 1-based running
                                // index across all batches. It is used as the new channel's
                                // originalOrder.
                                processedCounts3[0] = processedCounts3[0] + 1;
                                // isNew means no stored hash; the channel is parsed only when
                                // IptvUtils.differs reports a difference, otherwise it counts as
                                // unchanged.
                                String computedHash = IptvUtils.hashLiveStream(channel);
                                String existingHash = (String) streamHashes3.get(Integer.valueOf(streamId));
                                boolean isNew = existingHash == null;
                                boolean hasChanged = IptvUtils.differs(existingHash, computedHash);
                                if (hasChanged) {
                                    String categoryId2 = channel.optString("category_id", "");
                                    String country2 = (String) groupNames3.getOrDefault(categoryId2, "Autres");
                                    GroupEntity group = (GroupEntity) groupsByKey3.get(service3.playlistId + "_" + categoryId2 + "_" + country2 + "_LIVE");
                                    // Without a resolved group with a positive id the channel is
                                    // dropped without being counted and without a hash record.
                                    if (group != null && group.getId() > 0) {
                                        ChaineTVEntity parsedChannel = service3.parseChannel(channel, service3.userId, service3.playlistId, group.getId(), processedCounts3[0]);
                                        // Channels rejected by isValidChannel get no hash record
                                        // either.
                                        if (IptvUtils.isValidChannel(parsedChannel)) {
                                            // Insert versus update is decided by the stored row,
                                            // not by the hash: an existing row with no stored hash
                                            // is handled as an update that keeps its preferences.
                                            ChaineTVEntity existingChannel = service3.database.getChaineTvDao().findFirstById(streamId, service3.playlistId, service3.userId);
                                            if (existingChannel == null) {
                                                long groupId = group.getId();
                                                // The group's counter is seeded on first use through
                                                // CallbackFunction, then each new channel takes the
                                                // next value: a seed of 9 yields 10, then 11.
                                                int order = ((Integer) orderPerGroup.computeIfAbsent(groupId, new CallbackFunction(service3, 7))).intValue() + 1;
                                                parsedChannel.displayOrder = order;
                                                parsedChannel.groupIndex = processedCounts3[0];
                                                parsedChannel.setFavorite(false);
                                                orderPerGroup.put(groupId, order);
                                                newChannels3.add(parsedChannel);
                                                insertedCounts3[0] = insertedCounts3[0] + 1;
                                                Log.v("UpdateService", "[Chaînes] Nouvelle chaîne: " + parsedChannel.getNom() + " (groupe=" + group.getCustomName() + ", displayOrder=" + order + ")");
                                            } else {
                                                // Display order, group index, the stored customGroup
                                                // value and the favorite flag are copied from the
                                                // existing row so user choices survive the refresh.
                                                parsedChannel.displayOrder = existingChannel.displayOrder;
                                                parsedChannel.groupIndex = existingChannel.groupIndex;
                                                parsedChannel.setCustomName(existingChannel.customGroup);
                                                parsedChannel.setFavorite(existingChannel.isFavorite());
                                                updatedChannels3.add(parsedChannel);
                                                updatedCounts3[0] = updatedCounts3[0] + 1;
                                                if (isNew) {
                                                    Log.v("UpdateService", "[Chaînes] Chaîne réimportée: " + parsedChannel.getNom() + " (préférences préservées, hash absent)");
                                                } else {
                                                    Log.v("UpdateService", "[Chaînes] Chaîne modifiée: " + parsedChannel.getNom() + " (displayOrder préservé=" + parsedChannel.displayOrder + ")");
                                                }
                                            }
                                            // A hash record is queued for both new and updated
                                            // channels so it is saved together with the channel
                                            // rows.
                                            ContentHashEntity hashEntity = new ContentHashEntity();
                                            hashEntity.contentType = "channel";
                                            hashEntity.contentId = streamId;
                                            hashEntity.userId = service3.userId;
                                            hashEntity.playlistId = service3.playlistId;
                                            hashEntity.hash = computedHash;
                                            hashEntity.lastChecked = new Date();
                                            newHashes3.add(hashEntity);
                                        } else {
                                            Log.v("UpdateService", "[Chaînes] Canal ignoré (dummy ou vide): " + parsedChannel.getNom());
                                        }
                                    }
                                } else {
                                    unchangedCounts3[0] = unchangedCounts3[0] + 1;
                                }
                            }
                        } catch (Exception e3) {
                            Log.e("UpdateService", "[Chaînes] Erreur lors du traitement d'une chaîne", e3);
                        }
                    }
                    // Save only when new plus updated reach batchSize, e.g. 320 new and 190
                    // updated against 500; smaller remainders stay pending for later batches or
                    // the caller.
                    if (newChannels3.size() + updatedChannels3.size() >= batchSize3) {
                        AppDatabase database = service3.database;
                        try {
                            // The pending lists and hashes go to BatchSaveTask inside one database
                            // transaction.
                            database.runInTransaction(new BatchSaveTask(newChannels3, database, updatedChannels3, newHashes3, hashDao3, 0));
                        } catch (Exception e5) {
                            Log.e("UpdateService", "[Chaînes] Erreur lors de la sauvegarde du lot", e5);
                        }
                        // Lists are cleared even after a failed save, so a failed lot is dropped
                        // from the pending lists.
                        newChannels3.clear();
                        updatedChannels3.clear();
                        newHashes3.clear();
                        Log.d("UpdateService", "[Chaînes] Batch " + batchNumber + " sauvegardé - " + insertedCounts3[0] + " ajouts, " + updatedCounts3[0] + " mises à jour, " + unchangedCounts3[0] + " inchangées");
                    }
                    // Progress is reported only when the running count is a multiple of 500 after
                    // the batch, including 0.
                    int p = processedCounts3[0];
                    if (p % 500 == 0) {
                        int max = Math.max(totalItems, p);
                        // Percent runs from 50 to 80: 1000 processed of 4000 gives 50 + 7 = 57.
                        // Math.max(1, totalItems) avoids division by zero, and the total sent is
                        // -1 when both counts are 0.
                        service3.reportContentProgress("channels", Math.min(30, (processedCounts3[0] * 30) / Math.max(1, totalItems)) + 50, processedCounts3[0], context3.getString(R.string.update_processing_channels, Integer.valueOf(processedCounts3[0])), max > 0 ? max : -1);
                    }
                    return;
                }
                return;
        }
    }
}
