package com.albevo.wave_iptv

import android.app.Service
import android.util.Log
import api.IdApiClient
import com.haxapps.waveiptv.R
import app.epg.BatchSaveTask
import app.epg.ChannelSyncCallback
import app.epg.ContentHashCache
import app.util.IptvUtils
import java.util.ArrayList
import java.util.HashMap
import java.util.HashSet
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class UpdateService : Service() {

    companion object {
        private const val TAG = "UpdateService"
        private const val HASH_CHANNEL = "channel"
    }

    @Volatile
    lateinit var database: AppDatabase
    lateinit var updateListener: IdApiClient
    var singleExecutor: ExecutorService = Executors.newSingleThreadExecutor()
    val activeRequests = HashSet<Any>()

    val channelCache2: ConcurrentHashMap<Long, Any> = ConcurrentHashMap<Long, Any>()
    var userId: Long = 0L
    var playlistId: Long = 0L

    fun updateChannels(): Boolean {
        try {
            broadcastUpdateStatus(50, getString(R.string.update_channels_analysis))
            // A null category result aborts before any database work, so existing channels stay
            // untouched.
            val categoriesAheadJson = updateListener.fetchLiveCategories().get()
                ?: run {
                    broadcastUpdateStatus(50, getString(R.string.update_error_live_categories))
                    return false
                }

            val catMap = HashMap<String, String>()
            for (j in 0 until categoriesAheadJson.length()) {
                val cat = categoriesAheadJson.getJSONObject(j)
                // A category without an id is stored under an empty key. A repeated id keeps the
                // last name read.
                catMap[cat.optString("category_id", "")] = cat.optString("category_name", "Autres")
            }

            val dao = database.contentHashDao()

            val totalHashes = dao.countHashes(userId, playlistId, HASH_CHANNEL)
            Log.d(TAG, "[Chaînes] Hash count total: $totalHashes")

            // Above 20000 stored hashes, a ContentHashCache is used instead of loading every hash
            // into one map, to avoid running out of memory. Both branches are passed to the
            // callback as the same lookup of existing hashes.
            val existing = if (totalHashes > 20000) { // >20k → cache LRU
                Log.d(TAG, "[Chaînes] Utilisation cache LRU pour $totalHashes hashes (éviter OOM)")
                ContentHashCache(dao, HASH_CHANNEL, userId, playlistId)
            } else { // sinon méthode normale
                Log.d(TAG, "[Chaînes] Chargement normal des $totalHashes hashes")
                dao.getHashMap(userId, playlistId, HASH_CHANNEL)
            }

            // Compteurs pour tous les résultats possibles
            val addedCount = intArrayOf(0)
            val updatedCount = intArrayOf(0)
            val unchangedCount = intArrayOf(0)
            val deletedCount = intArrayOf(0)
            val totalProcessed = intArrayOf(0)
            val parsedChannelsHash = HashMap<String, ChaineTVEntity>()
            val keptHashes = HashSet<String>()
            val newItems = ArrayList<ChaineTVEntity>()
            val updatedItems = ArrayList<ChaineTVEntity>()
            val hashToSave = ArrayList<Any>()
            val processedChannels = HashSet<String>()

            val batchSize = IdApiClient.adaptiveBatchSize()
            Log.d(TAG, "[Chaînes] Utilisation batch adaptatif: $batchSize")

            Log.d(TAG, "[Chaînes] STREAMING des chaînes avec préservation des groupes personnalisés...")

            try {
                updateListener.streamLiveStreams(
                    ChannelSyncCallback(
                        this,
                        catMap,
                        processedChannels,
                        parsedChannelsHash,
                        keptHashes,
                        totalProcessed,
                        existing,
                        newItems,
                        addedCount,
                        updatedItems,
                        updatedCount,
                        hashToSave,
                        unchangedCount,
                        batchSize,
                        dao,
                        this
                    )
                )
            } catch (e: Exception) {
                Log.e(TAG, "[Chaînes] Erreur lors du streaming Live", e)
                broadcastUpdateStatus(50, getString(R.string.update_error_channels))
                return false
            }

            // Sauvegarder les derniers chunks restants
            if (newItems.isNotEmpty() || updatedItems.isNotEmpty()) {
                try {
                    database.r(BatchSaveTask(newItems, database, updatedItems, hashToSave, dao, 0))
                } catch (e: Exception) {
                    Log.e(TAG, "[Chaînes] Erreur lors de la sauvegarde du lot", e)
                }
            }

            // Nettoyage des chaînes obsolètes
            try {
                Log.d(TAG, "[Chaînes] Nettoyage des chaînes obsolètes...")
                val allExistingChannels = database.chaineTVDao()
                    .getChannelIds(userId, playlistId)
                // Every stored channel id that the stream did not add to keptHashes is deleted. If
                // the stream yields no channels, keptHashes is empty and every channel of this
                // user and playlist is removed.
                val channelsToDelete = HashSet(allExistingChannels)
                channelsToDelete.removeAll(keptHashes)

                if (channelsToDelete.isNotEmpty()) {
                    deletedCount[0] = channelsToDelete.size
                    val deleteList = ArrayList<String>(channelsToDelete)
                    database.chaineTVDao()
                        .deleteByChannelIds(userId, playlistId, deleteList)
                    // Obsolete hashes are pruned only when at least one channel was deleted.
                    // Otherwise the hash table is left as the stream wrote it.
                    deleteObsoleteHashes(dao, HASH_CHANNEL, userId, playlistId, ArrayList<String>(keptHashes))
                    Log.d(TAG, "[Chaînes] ${deletedCount[0]} chaînes obsolètes supprimées")
                }

                Log.d(
                    TAG,
                    "[Chaînes] STREAMING TERMINÉ - Total traités: ${totalProcessed[0]} | Ajouts: ${addedCount[0]} | Mises à jour: ${updatedCount[0]} | Inchangées: ${unchangedCount[0]} | Supprimées: ${deletedCount[0]}"
                )

                // Normalisation post-sync des tvgId
                try {
                    val entities = database.chaineTVDao().getChannels(userId, playlistId)
                    var modified = 0
                    for (e in entities) {
                        val original = e.tvgId
                        val normalized = IptvUtils.normalizeTvgId(original)
                        // A row is written only when normalization changes the value, including
                        // null becoming non-null. When both are null, nothing is written.
                        if ((original != null && original != normalized) || (original == null && normalized != null)) {
                            e.setTvgId(normalized)
                            database.chaineTVDao().update(e)
                            modified++
                        }
                    }
                    if (modified > 0) Log.d(TAG, "[Chaînes] Normalisation post-update appliquée: $modified tvgId ajustés")
                } catch (e: Exception) {
                    Log.w(TAG, "[Chaînes] Échec normalisation post-update (non critique)", e)
                }

                Log.i(
                    TAG,
                    String.format(
                        Locale.getDefault(),
                        "[Chaînes] Mise à jour STREAMING terminée: %d ajoutées, %d modifiées, %d inchangées, %d supprimées",
                        addedCount[0], updatedCount[0], unchangedCount[0], deletedCount[0]
                    )
                )

                // Log des statistiques du cache LRU si utilisé
                if (existing is ContentHashCache) {
                    Log.d(TAG, existing.cacheStats())
                }

                // The total shown is the larger of processed and kept counts. When both are 0, -1
                // is sent instead.
                val totalConsidered = Math.max(totalProcessed[0], keptHashes.size)
                val savingLabel = getString(R.string.update_saving_changes)
                broadcastProgress(
                    "channels",
                    90,
                    totalProcessed[0],
                    savingLabel,
                    if (totalConsidered > 0) totalConsidered else -1
                )
                broadcastUpdateStatus(100, getString(R.string.update_channels_completed))
                // The cached entry for this playlist is dropped only after a successful sync and
                // only for a positive id.
                val fetchedPlaylistId = this.playlistId
                if (fetchedPlaylistId > 0) {
                    channelCache2.remove(fetchedPlaylistId)
                }
                return true

            } catch (e: Exception) {
                Log.e(TAG, "[Chaînes] Erreur majeure lors de la mise à jour streaming optimisée", e)
                broadcastUpdateStatus(50, getString(R.string.update_error_channels_failed, e.message))
                return false
            }

        } catch (e: Exception) {
            Log.e(
                TAG,
                "[Chaînes] Erreur majeure lors de la mise à jour streaming optimisée",
                e
            )
            broadcastUpdateStatus(50, getString(R.string.update_error_channels_failed, e.message))
            return false
        }
    }
}
