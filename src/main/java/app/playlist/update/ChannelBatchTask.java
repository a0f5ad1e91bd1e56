/*
 * Receives each batch of JSON items loaded from the API and routes it by mode: 0 passes it to the
 * series routine, 1 processes live channels inline, and any other value passes it to the film
 * routine of UpdateServiceLogic. The constructors store every collection and one-element counter
 * array directly, so successive callbacks and the caller share the same group cache, stream-id
 * set, pending lists and counts. For channels, a first pass resolves or creates one LIVE group per
 * category. A second pass turns new or changed channels into pending rows, which are written in
 * one transaction once their count reaches batchSize.
 */
package app.playlist.update;

import android.util.Log;

import androidx.recyclerview.widget.UpdatePassProgress;

import api.ItemsCallback;

import app.epg.BatchSaveTask;
import app.epg.CallbackFunction;

import app.util.IptvUtils;

import com.haxapps.waveiptv.R;
import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.ChaineTVEntity;
import com.albevo.wave_iptv.dao.ContentHashDao;
import com.albevo.wave_iptv.entity.ContentHashEntity;
import com.albevo.wave_iptv.entity.GroupEntity;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * ChannelBatchTask — traite un lot d'éléments reçu de l'API lors de la synchronisation.
 *
 * <p>Pour les chaînes : création/mise à jour des {@link GroupEntity}, comptage par groupe,
 * remplissage des listes d'insertion/mise-à-jour et sauvegarde en DB dès que le seuil du
 * lot est atteint. Les autres modes délèguent le traitement à {@link UpdateServiceLogic}.
 * Reçoit toutes ses dépendances par constructeur.</p>
 */
public final class ChannelBatchTask implements ItemsCallback {
    /**
     * Selects the branch in onItemsLoaded: 0 for series, 1 for channels, any other value for
     * films; the first constructor always sets 1.
     */
    public final int mode;
    public final UpdateServiceLogic updateServiceLogic;
    public final UpdatePassProgress progress;
    public final HashMap categoryNames;
    public final HashSet groupKeys;
    public final HashMap groupCache;
    public final HashSet streamIds;
    /**
     * Counters are one-element arrays so that increments made here are seen by the caller and by
     * later batches through the same array; index 0 holds the count.
     */
    public final int[] processedCount;
    /**
     * Maps a stream id to its previously stored hash; it is only read here, once per channel in
     * the second pass.
     */
    public final Map existingHashes;
    public final ArrayList toInsert;
    public final int[] addedCount;
    public final ArrayList toUpdate;
    public final int[] updatedCount;
    public final ArrayList hashesToSave;
    public final int[] unchangedCount;
    /**
     * Threshold on toInsert plus toUpdate combined; reaching it triggers a save and the clearing
     * of all three pending lists.
     */
    public final int batchSize;
    public final ContentHashDao hashDao;

    /**
     * Fixes mode to 1, the live-channel branch; its parameter order differs from the other
     * constructor, so each argument must be matched to its position by name.
     */
    public ChannelBatchTask(UpdateServiceLogic updateServiceLogic, UpdatePassProgress progress, HashMap categoryNames, HashSet groupKeys, HashMap groupCache, HashSet streamIds, int[] processedCount, Map existingHashes, ArrayList toInsert, int[] addedCount, ArrayList toUpdate, int[] updatedCount, ArrayList hashesToSave, int[] unchangedCount, int batchSize, ContentHashDao hashDao) {
        this.mode = 1;
        this.updateServiceLogic = updateServiceLogic;
        this.progress = progress;
        this.categoryNames = categoryNames;
        this.groupKeys = groupKeys;
        this.groupCache = groupCache;
        this.streamIds = streamIds;
        this.processedCount = processedCount;
        this.existingHashes = existingHashes;
        this.toInsert = toInsert;
        this.addedCount = addedCount;
        this.toUpdate = toUpdate;
        this.updatedCount = updatedCount;
        this.hashesToSave = hashesToSave;
        this.unchangedCount = unchangedCount;
        this.batchSize = batchSize;
        this.hashDao = hashDao;
    }

    /**
     * Takes the mode explicitly, so the same shared state can drive the series, channel or film
     * branch.
     */
    public ChannelBatchTask(UpdateServiceLogic updateServiceLogic, UpdatePassProgress progress, HashMap categoryNames, Map existingHashes, HashMap groupCache, HashSet groupKeys, HashSet streamIds, ArrayList toInsert, ArrayList toUpdate, ArrayList hashesToSave, int[] processedCount, int[] addedCount, int[] updatedCount, int[] unchangedCount, int batchSize, ContentHashDao hashDao, int mode) {
        this.mode = mode;
        this.updateServiceLogic = updateServiceLogic;
        this.progress = progress;
        this.categoryNames = categoryNames;
        this.existingHashes = existingHashes;
        this.groupCache = groupCache;
        this.groupKeys = groupKeys;
        this.streamIds = streamIds;
        this.toInsert = toInsert;
        this.toUpdate = toUpdate;
        this.hashesToSave = hashesToSave;
        this.processedCount = processedCount;
        this.addedCount = addedCount;
        this.updatedCount = updatedCount;
        this.unchangedCount = unchangedCount;
        this.batchSize = batchSize;
        this.hashDao = hashDao;
    }

    @Override // api.ItemsCallback
    public final void onItemsLoaded(ArrayList items, int batchIndex, int total) {
        switch (this.mode) {
            case 0:
                if (progress.mayContinue()) {
                    try {
                        // A false result from the series routine becomes a RuntimeException that
                        // propagates out of onItemsLoaded; the total passed on is never smaller
                        // than the unchanged count so far.
                        if (!updateServiceLogic.processSeriesBatch(items, categoryNames, existingHashes, groupCache, groupKeys, streamIds, toInsert, toUpdate, hashesToSave, processedCount, addedCount, updatedCount, unchangedCount, Math.max(total, unchangedCount[0]), batchSize, updateServiceLogic.database, hashDao, progress, updateServiceLogic.playlistId, updateServiceLogic.userId)) {
                            throw new RuntimeException("Processing interrupted");
                        }
                        break;
                    } catch (RuntimeException e) {
                        throw e;
                    } catch (Exception e2) {
                        throw new RuntimeException(e2);
                    }
                }
                break;
            case 1:
                UpdateServiceLogic logic = this.updateServiceLogic;
                AppDatabase database = logic.database;
                // When progress says to stop, the whole batch is skipped and nothing is counted or
                // saved.
                if (progress.mayContinue()) {
                    Log.d("UpdateServiceLogic", "[Chaînes] Traitement batch " + batchIndex + " avec " + items.size() + " chaînes (total: " + total + ")");
                    // Première passe : résolution des groupes LIVE du lot
                    Iterator it = items.iterator();
                    while (it.hasNext()) {
                        JSONObject item = (JSONObject) it.next();
                        // Leaves the pass as soon as progress.mayContinue() returns false. The second pass
                        // checks it again before its first item.
                        if (!progress.mayContinue()) {
                            break;
                        }
                        String categoryId = UpdateServiceLogic.getCategoryId(item);
                        // Items without a category id get no group here and are skipped again in
                        // the second pass.
                        if (categoryId == null) {
                            continue;
                        }
                        // Category ids missing from categoryNames fall back to the group name
                        // Autres.
                        String groupName = (String) categoryNames.getOrDefault(categoryId, "Autres");
                        // Example: playlist 7 with category 12 named Sports gives the key
                        // 7_12_Sports_LIVE; the second pass rebuilds the same key to find the
                        // group in groupCache.
                        String groupKey = logic.playlistId + "_" + categoryId + "_" + groupName + "_LIVE";
                        // groupKeys is shared across calls, so each key is resolved at most once
                        // while the same set is passed in. If resolution below throws, the key
                        // stays marked but never reaches groupCache, and channels of that category
                        // are then skipped.
                        if (!groupKeys.add(groupKey)) {
                            continue;
                        }
                        try {
                            // Looks first for an exact match on playlist, category id, name and
                            // type.
                            GroupEntity group = database.getGroupDao().findGroup(logic.playlistId, categoryId, groupName, "LIVE");
                            if (group == null) {
                                // Without an exact match, a group with the same name is reused,
                                // keeping its id and stored settings, so that a changed category
                                // id does not create a second group.
                                GroupEntity existingGroup = database.getGroupDao().findGroupByNames(logic.playlistId, groupName, "LIVE");
                                if (existingGroup != null) {
                                    boolean changed;
                                    // Only category id, user id and type are realigned, and the
                                    // row is written only when at least one of them differed.
                                    if (existingGroup.categoryId != null && existingGroup.categoryId.equals(categoryId)) {
                                        changed = false;
                                    } else {
                                        existingGroup.categoryId = categoryId;
                                        changed = true;
                                    }
                                    if (existingGroup.userId == null || existingGroup.userId.longValue() != logic.userId) {
                                        existingGroup.userId = logic.userId;
                                        changed = true;
                                    }
                                    if (!"LIVE".equals(existingGroup.type)) {
                                        existingGroup.type = "LIVE";
                                        changed = true;
                                    }
                                    if (changed) {
                                        database.getGroupDao().updateGroup(existingGroup);
                                        Log.d("UpdateServiceLogic", "[Chaînes] Groupe réutilisé via originalName: " + groupName + " (mise à jour technique)");
                                    } else {
                                        Log.d("UpdateServiceLogic", "[Chaînes] Groupe réutilisé via originalName: " + groupName);
                                    }
                                    groupCache.put(groupKey, existingGroup);
                                    continue;
                                }
                                GroupEntity groupEntity = new GroupEntity();
                                groupEntity.playlistId = logic.playlistId;
                                groupEntity.categoryId = categoryId;
                                groupEntity.originalName = groupName;
                                groupEntity.customName = groupName;
                                groupEntity.type = "LIVE";
                                groupEntity.addedOn = new Date();
                                groupEntity.isVisible = true;
                                groupEntity.userId = logic.userId;
                                // Le nouveau groupe est placé après le plus grand ordre existant
                                Iterator groupIterator = database.getGroupDao().getVisibleGroups(logic.playlistId).iterator();
                                int maxOrder = 0;
                                while (groupIterator.hasNext()) {
                                    GroupEntity otherGroup = (GroupEntity) groupIterator.next();
                                    if (otherGroup.getOrder() > maxOrder) {
                                        maxOrder = otherGroup.getOrder();
                                    }
                                }
                                maxOrder++;
                                groupEntity.order = maxOrder;
                                long insertedId = database.getGroupDao().insertGroup(groupEntity);
                                // A non-positive id is treated as a failed insert, after which the
                                // group is looked up by name again in case a row with that name
                                // already exists.
                                if (insertedId > 0L) {
                                    groupEntity.id = insertedId;
                                    groupCache.put(groupKey, groupEntity);
                                    Log.d("UpdateServiceLogic", "[Chaînes] Nouveau groupe créé: " + groupName + " (ID=" + insertedId + ", order=" + groupEntity.order + ")");
                                    continue;
                                }
                                Log.w("UpdateServiceLogic", "[Chaînes] Échec d'insertion du groupe: " + groupName + ", tentative de récupération via originalName...");
                                GroupEntity conflictGroup = database.getGroupDao().findGroupByNames(logic.playlistId, groupName, "LIVE");
                                if (conflictGroup != null) {
                                    groupCache.put(groupKey, conflictGroup);
                                    Log.d("UpdateServiceLogic", "[Chaînes] Groupe LIVE existant trouvé après conflit: " + groupName);
                                } else {
                                    // With no group cached, this category's channels are skipped
                                    // in the second pass.
                                    Log.e("UpdateServiceLogic", "[Chaînes] Impossible de créer ou récupérer le groupe LIVE: " + groupName);
                                }
                            } else {
                                Log.d("UpdateServiceLogic", "[Chaînes] Groupe existant trouvé: " + group.getCustomName() + " (visible=" + group.isVisible + ", order=" + group.getOrder() + ")");
                                boolean changed;
                                // Only category id and type are corrected; custom name,
                                // visibility, order and user id are left as stored.
                                if (!categoryId.equals(group.categoryId)) {
                                    group.categoryId = categoryId;
                                    changed = true;
                                } else {
                                    changed = false;
                                }
                                if (!"LIVE".equals(group.type)) {
                                    group.type = "LIVE";
                                    changed = true;
                                }
                                if (changed) {
                                    database.getGroupDao().updateGroup(group);
                                    Log.d("UpdateServiceLogic", "[Chaînes] Groupe mis à jour techniquement (préservation des personnalisations)");
                                }
                                groupCache.put(groupKey, group);
                            }
                        } catch (Exception e) {
                            // A failure affects only this group, and the loop continues with the
                            // next item.
                            Log.e("UpdateServiceLogic", "[Chaînes] Erreur lors de la gestion du groupe: " + groupKey, e);
                        }
                    }
                    // Seconde passe : construction des chaînes nouvelles ou modifiées
                    HashMap groupOrders = new HashMap(200);
                    Iterator it2 = items.iterator();
                    while (it2.hasNext()) {
                        JSONObject item = (JSONObject) it2.next();
                        if (!progress.mayContinue()) {
                            break;
                        }
                        try {
                            // Items without a stream_id are skipped before they are counted.
                            int streamId = item.optInt("stream_id", -1);
                            if (streamId == -1) {
                                continue;
                            }
                            // The id is recorded and counted even when the item is later skipped
                            // for a missing category, a missing group or an invalid channel.
                            streamIds.add(streamId);
                            processedCount[0] = processedCount[0] + 1;
                            String hash = IptvUtils.hashLiveStream(item);
                            String oldHash = (String) existingHashes.get(streamId);
                            String categoryId = UpdateServiceLogic.getCategoryId(item);
                            if (categoryId == null) {
                                continue;
                            }
                            // Channels whose hash is not reported as different are counted as
                            // unchanged and produce no row and no hash record.
                            if (!IptvUtils.differs(oldHash, hash)) {
                                unchangedCount[0]++;
                                continue;
                            }
                            String groupName = (String) categoryNames.getOrDefault(categoryId, "Autres");
                            GroupEntity group = (GroupEntity) groupCache.get(logic.playlistId + "_" + categoryId + "_" + groupName + "_LIVE");
                            // Channels whose group failed to resolve, or was cached without a
                            // positive id, are skipped in this pass.
                            if (group == null || group.getId() <= 0L) {
                                continue;
                            }
                            ChaineTVEntity channel = logic.createChannel(item, categoryNames, logic.userId, logic.playlistId, group.getId());
                            // Validation runs after the hash check, so a rejected channel is
                            // counted neither as added nor as updated, and its hash is not queued.
                            if (!IptvUtils.isValidChannel(channel)) {
                                Log.v("UpdateServiceLogic", "[Chaînes][Logic] Canal ignoré (dummy ou vide): " + channel.name);
                                continue;
                            }
                            // The stored row decides between insert and update, regardless of
                            // whether a stored hash was found.
                            ChaineTVEntity existingChannel = database.getChaineTvDao().findFirstById(streamId, logic.playlistId, logic.userId);
                            if (existingChannel == null) {
                                Long groupId = group.getId();
                                // The first new channel of a group takes the seed returned by
                                // computeIfAbsent plus one, and the incremented value is stored
                                // back. With a seed of 10, the next two new channels in that group
                                // get 11 and 12.
                                int displayOrder = ((Integer) groupOrders.computeIfAbsent(groupId, new CallbackFunction(logic, 9))).intValue() + 1;
                                channel.displayOrder = displayOrder;
                                // groupIndex is the running processed count at this item, which
                                // gives new channels their position in processing order across all
                                // batches.
                                channel.groupIndex = processedCount[0];
                                channel.favorite = false;
                                groupOrders.put(groupId, displayOrder);
                                toInsert.add(channel);
                                addedCount[0]++;
                                Log.v("UpdateServiceLogic", "[Chaînes] Nouvelle chaîne: " + channel.name + " (groupe=" + group.getCustomName() + ", displayOrder=" + displayOrder + ")");
                            } else {
                                // Display order, group index, custom group and favorite flag are
                                // copied from the stored row, so a changed provider entry keeps
                                // these user-facing values.
                                channel.displayOrder = existingChannel.displayOrder;
                                channel.groupIndex = existingChannel.groupIndex;
                                channel.setCustomGroup(existingChannel.getCustomGroup());
                                channel.favorite = existingChannel.favorite;
                                toUpdate.add(channel);
                                updatedCount[0]++;
                                // A stored row without a stored hash is logged as a reimport
                                // rather than as a modification.
                                if (oldHash == null) {
                                    Log.v("UpdateServiceLogic", "[Chaînes] Chaîne réimportée: " + channel.name + " (préférences préservées, hash absent)");
                                } else {
                                    Log.v("UpdateServiceLogic", "[Chaînes] Chaîne modifiée: " + channel.name + " (displayOrder préservé=" + channel.displayOrder + ")");
                                }
                            }
                            // A hash record is queued for every added or updated channel, so it is
                            // saved in the same transaction as the channel row.
                            ContentHashEntity contentHashEntity = new ContentHashEntity();
                            contentHashEntity.contentType = "channel";
                            contentHashEntity.contentId = streamId;
                            contentHashEntity.userId = logic.userId;
                            contentHashEntity.playlistId = logic.playlistId;
                            contentHashEntity.hash = hash;
                            contentHashEntity.lastChecked = new Date();
                            hashesToSave.add(contentHashEntity);
                        } catch (Exception e) {
                            // A failing item is logged and skipped without stopping the batch.
                            Log.e("UpdateServiceLogic", "[Chaînes] Erreur lors du traitement d'une chaîne", e);
                        }
                    }
                    int size = toInsert.size();
                    // Rows accumulate across calls until insert plus update counts reach
                    // batchSize; below that they stay in the shared lists for later batches or the
                    // caller.
                    if (toUpdate.size() + size >= batchSize) {
                        try {
                            database.runInTransaction(new BatchSaveTask(toInsert, database, toUpdate, hashesToSave, hashDao, 4));
                        } catch (Exception e) {
                            Log.e("UpdateServiceLogic", "[Chaînes] Erreur lors de la sauvegarde du lot", e);
                        }
                        // The lists are cleared whether or not the transaction succeeded, so rows
                        // from a failed save are not carried into later batches.
                        toInsert.clear();
                        toUpdate.clear();
                        hashesToSave.clear();
                        Log.d("UpdateServiceLogic", "[Chaînes] Batch " + batchIndex + " sauvegardé - " + addedCount[0] + " ajouts, " + updatedCount[0] + " mises à jour, " + unchangedCount[0] + " inchangées");
                    }
                    int processed = processedCount[0];
                    // Progress is reported only when the running count is an exact multiple of
                    // 500, including 0 when no item has been counted yet.
                    if (processed % 500 == 0) {
                        // Progression des chaînes : plage de 50 à 80
                        Object[] formatArgs = {processed};
                        String message = logic.context.getString(R.string.update_processing_channels, formatArgs);
                        // Example: 1500 processed of 3000 gives min(30, 15) + 50 = 65. Math.max(1,
                        // total) avoids division by zero when total is 0, and the cap keeps the
                        // result between 50 and 80.
                        progress.reportProgress(Math.min(30, processedCount[0] * 30 / Math.max(1, total)) + 50, message);
                    }
                }
                break;
            default:
                if (progress.mayContinue()) {
                    try {
                        // Same contract as the series branch: a false result or a checked
                        // exception surfaces as a RuntimeException.
                        if (!updateServiceLogic.processFilmBatch(items, categoryNames, existingHashes, groupCache, groupKeys, streamIds, toInsert, toUpdate, hashesToSave, processedCount, addedCount, updatedCount, unchangedCount, Math.max(total, unchangedCount[0]), batchSize, updateServiceLogic.database, hashDao, progress, updateServiceLogic.playlistId, updateServiceLogic.userId)) {
                            throw new RuntimeException("Processing interrupted");
                        }
                        break;
                    } catch (RuntimeException e) {
                        throw e;
                    } catch (Exception e2) {
                        throw new RuntimeException(e2);
                    }
                }
                break;
        }
    }
}
