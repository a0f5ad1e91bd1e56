/*
 * Holds one process-wide channel list with its selection state (index, selected channel id, last
 * group id, favourites mode) and lookup structures built from that list, all scoped to the session
 * set by setActiveSession. Most mutators and some getters return early while either session id is
 * still -1, so setActiveSession must run before setChannels, setCurrentGroup or any selection
 * setter has an effect. setChannels filters the list, re-derives the focus, and rebuilds the tvgId
 * maps and the paged cache. setCurrentGroup and exitFavoritesMode reset the list by passing an
 * empty list to setChannels. Each visible change is pushed to observers with LiveData.postValue.
 */
package app.epg

import com.albevo.wave_iptv.ChaineTVEntity

@Suppress("unused")
object ChannelCache {
    /**
     * The value -1 for either id means "no session"; isSessionValid needs both ids to differ from
     * -1.
     */
    private var currentUserId = -1L
    private var currentPlaylistId = -1L

    /**
     * Vide TOUS les caches de chaînes et réinitialise la session.
     */
    @JvmStatic
    fun clear() {
        android.util.Log.d("ChannelCache", "=== clear CALLED ===")
        android.util.Log.i("ChannelCache", "clear: Vidage complet du cache demandé")
        // clearAllCaches performs no session check, so it wipes the data first. Resetting both ids
        // afterwards means every guarded setter is ignored until setActiveSession runs again.
        clearAllCaches()
        val oldUserId = currentUserId
        val oldPlaylistId = currentPlaylistId
        currentUserId = -1L
        currentPlaylistId = -1L
        android.util.Log.i("ChannelCache", "clear: Session réinitialisée de ($oldUserId, $oldPlaylistId) vers (-1, -1)")

        android.util.Log.d("ChannelCache", "=== clear FINISHED ===")
    }

    /**
     * Quitte le mode favoris et restaure le groupe précédent.
     */
    fun exitFavoritesMode() {
        android.util.Log.d("ChannelCache", "=== exitFavoritesMode CALLED ===")

        // Unlike clear, this method is guarded, so with no session the favourites flag and the
        // saved group stay as they are.
        if (!isSessionValid()) {
            android.util.Log.e("ChannelCache", "exitFavoritesMode: Session invalide, opération IGNORÉE")
            return
        }

        // Without this check, a call outside favourites mode would still wipe the current list
        // through setChannels(emptyList()).
        if (!inFavoritesMode) {
            android.util.Log.d("ChannelCache", "exitFavoritesMode: Pas en mode favoris, aucune action")
            return
        }

        inFavoritesMode = false
        // -999 is the favourites group id written by setCurrentChannelIndex. setCurrentGroup
        // treats it as favourites even when inFavoritesMode is false, so it must be turned back
        // into -1 (no group) here.
        if (lastSelectedGroupId == -999L) lastSelectedGroupId = -1L
        val restoredGroup = groupBeforeFavorites
        groupBeforeFavorites = null
        android.util.Log.i("ChannelCache", "exitFavoritesMode: Mode favoris désactivé, restauration du groupe: '$restoredGroup'")
        // currentGroup is assigned directly instead of through setCurrentGroup, which would return
        // early on a -999 id. When nothing was saved, currentGroup keeps its favourites key. The
        // empty setChannels call that follows sets the index to -1, clears the selected channel
        // id, and empties the page list for the restored group's key.
        if (restoredGroup != null) {
            currentGroup = restoredGroup
            groupLiveData.postValue(restoredGroup)
        }
        // Réinitialiser la liste pour le groupe restauré
        setChannels(emptyList())

        android.util.Log.d("ChannelCache", "=== exitFavoritesMode FINISHED ===")
    }

    /**
     * A group key string, either "groupId:<id>" or any other name. Java code can write it directly
     * as a static field, and such a write posts nothing to groupLiveData.
     */
    @JvmField var currentGroup: String? = null
    private var channels: List<ChaineTVEntity> = emptyList()
    /**
     * -1 means no channel is focused. Otherwise it is a position in channels, kept inside
     * channels.indices by setChannels and setCurrentChannelIndex.
     */
    @JvmField var currentChannelIndex = -1
    /**
     * Stores a channel's id as text (id.toString()), so every comparison against channels converts
     * each id to a string first.
     */
    private var lastSelectedChannelId: String? = null
    /**
     * -1 means no group and -999 means favourites. getLastSelectedGroupId reports -1 as null.
     */
    private var lastSelectedGroupId: Long? = -1L

    /**
     * postValue hands values to the main thread, so observers see them later. When several posts
     * arrive before dispatch, only the last is delivered.
     */
    val groupLiveData = androidx.lifecycle.MutableLiveData<String?>()
    val channelsLiveData = androidx.lifecycle.MutableLiveData<List<ChaineTVEntity>>()
    val channelIndexLiveData = androidx.lifecycle.MutableLiveData<Int>()

    val selectedChannelIdLiveData = androidx.lifecycle.MutableLiveData<String?>()

    /**
     * Maps "userId_playlistId_group" to the current list cut into pages of PAGE_SIZE. Entries for
     * other groups stay until clearAllCaches, so changing group does not drop them.
     */
    private val pagedCache = mutableMapOf<String, MutableList<List<ChaineTVEntity>>>()
    private const val PAGE_SIZE = 20

    /**
     * These three maps are rebuilt together from channels on each setChannels call. Channels whose
     * tvgId is null or blank are left out. When two channels share a tvgId, the later one
     * overwrites the earlier.
     */
    private val channelByTvgId = mutableMapOf<String, ChaineTVEntity>()

    // nouveaux index pour recherches rapides
    private val tvgIdPositions = mutableMapOf<String, Int>() // tvgId -> index dans la liste courante
    /**
     * The value comes from the channel's id field, the same id that getChannelByInternalId
     * matches.
     */
    private val internalIdsByTvgId = mutableMapOf<String, Int>() // tvgId -> internal/player channelId

    /**
     * Holds at most 100 entries, with the least recently used entry evicted first. Only
     * clearAllCaches empties it and timestamps.
     */
    private val epgCache = androidx.collection.LruCache<String, List<LiveProgram>>(100)
    private val timestamps = mutableMapOf<String, Any>()

    fun clearAllCaches() {
        android.util.Log.d("ChannelCache", "=== clearAllCaches CALLED ===")
        android.util.Log.i("ChannelCache", "clearAllCaches: Vidage de tous les caches en cours...")

        // Sauvegarder les valeurs actuelles pour le log
        val oldGroup = currentGroup
        val oldChannelsSize = channels.size
        val oldChannelIndex = currentChannelIndex
        val oldSelectedChannelId = lastSelectedChannelId
        val oldSelectedGroupId = lastSelectedGroupId

        // Réinitialiser toutes les variables
        currentGroup = null
        // Favourites mode and the saved group are reset as well, so a session change never carries
        // favourites state over. The session ids are left untouched.
        channels = emptyList()
        currentChannelIndex = -1
        lastSelectedChannelId = null
        lastSelectedGroupId = -1L
        inFavoritesMode = false
        groupBeforeFavorites = null	// effacer le groupe sauvegardé
        // Mettre à jour les LiveData
        groupLiveData.postValue(null)
        channelsLiveData.postValue(emptyList())
        channelIndexLiveData.postValue(-1)
        selectedChannelIdLiveData.postValue(null)
        // Vider les caches
        // Total avant vidage

        val totalIndexBefore = channelByTvgId.size

        val totalPagedBefore = pagedCache.size

        val totalEpgBefore = epgCache.size()

        val totalTimestampsBefore = timestamps.size

        // The sizes were read just above because these clear calls drop them, and they are needed
        // only for the log line.
        channelByTvgId.clear()
        tvgIdPositions.clear()
        internalIdsByTvgId.clear()
        pagedCache.clear()
        epgCache.evictAll()
        timestamps.clear()
        android.util.Log.i("ChannelCache", "clearAllCaches: Caches vidés - Groupe: '$oldGroup'->null, Chaînes: $oldChannelsSize->0, Index: $oldChannelIndex->-1")
        android.util.Log.i("ChannelCache", "clearAllCaches: ChannelId: '$oldSelectedChannelId'->null, GroupId: $oldSelectedGroupId->-1")
        android.util.Log.i("ChannelCache", "clearAllCaches: Index: $totalIndexBefore->0, Paginé: $totalPagedBefore->0, EPG: $totalEpgBefore->0, Timestamps: $totalTimestampsBefore->0")

        android.util.Log.d("ChannelCache", "=== clearAllCaches FINISHED ===")
    }

    // Méthode utilitaire pour vérifier la validité de la session
    fun isSessionValid(): Boolean {
        // The warning is logged here, so any guarded call on an invalid session logs twice: once
        // here and once in the caller.
        val isValid = currentUserId != -1L && currentPlaylistId != -1L
        if (!isValid) {
            android.util.Log.w("ChannelCache", "isSessionValid: Session INVALIDE - currentUserId=$currentUserId, currentPlaylistId=$currentPlaylistId")
        }
        return isValid
    }

    fun getChannelByInternalId(internalId: Int): ChaineTVEntity? {
        if (!isSessionValid()) {
            android.util.Log.w("ChannelCache", "getChannelByInternalId: Session invalide -> null")
            return null
        }
        // A linear scan of the visible list by id. Hidden channels were filtered out by
        // setChannels, so they are never found.
        val channel = channels.firstOrNull { it.id == internalId }
        android.util.Log.v("ChannelCache", "getChannelByInternalId: internalId=$internalId -> ${channel?.name ?: "null"}")
        return channel
    }

    fun getChannelByTvgId(tvgId: String?): ChaineTVEntity? {
        if (!isSessionValid()) {
            android.util.Log.w("ChannelCache", "getChannelByTvgId: Session invalide -> null")
            return null
        }
        // A null argument and a blank tvgId both return null, because setChannels never stores
        // blank keys.
        val channel = if (tvgId != null) channelByTvgId[tvgId] else null
        android.util.Log.v("ChannelCache", "getChannelByTvgId: tvgId='$tvgId' -> ${channel?.name ?: "null"}")
        return channel
    }

    @JvmStatic
    fun getChannels(): List<ChaineTVEntity> {
        // No session check is made here. The list held is returned as is, and it is empty after
        // clear or clearAllCaches.
        android.util.Log.v("ChannelCache", "getChannels: Retour de ${channels.size} chaînes")
        return channels
    }

    @JvmStatic
    fun getLastSelectedChannelId(): String? {
        // Not guarded, unlike getLastSelectedGroupId, so the field is read even without a session
        // (it is null after any clear).
        android.util.Log.v("ChannelCache", "getLastSelectedChannelId: Retour de '$lastSelectedChannelId'")
        return lastSelectedChannelId
    }

    fun getLastSelectedGroupId(): Long? {
        if (!isSessionValid()) {
            android.util.Log.w("ChannelCache", "getLastSelectedGroupId: Session invalide, retour null")
            return null
        }
        // retourner null au lieu de -1 pour éviter de forcer le premier groupe
        // Mais conserver la valeur interne -1L
        val result = if (lastSelectedGroupId == -1L) null else lastSelectedGroupId
        // Worked example: an internal -1 returns null, 42 returns 42, and the favourites value
        // -999 is returned unchanged.
        android.util.Log.v("ChannelCache", "getLastSelectedGroupId: Retour de $result (valeur interne: $lastSelectedGroupId)")
        return result
    }

    fun setActiveSession(userId: Long, playlistId: Long) {
        android.util.Log.d("ChannelCache", "=== setActiveSession CALLED ===")
        android.util.Log.d("ChannelCache", "setActiveSession: Paramètres reçus - userId=$userId, playlistId=$playlistId")
        android.util.Log.d("ChannelCache", "setActiveSession: Session actuelle - currentUserId=$currentUserId, currentPlaylistId=$currentPlaylistId")
        // Calling again with the same pair keeps every cache and the current selection. Passing -1
        // for either id stores an invalid session.
        if (currentUserId != userId || currentPlaylistId != playlistId) {
            android.util.Log.w("ChannelCache", "setActiveSession: CHANGEMENT DE SESSION détecté!")
            android.util.Log.w("ChannelCache", "setActiveSession: Ancienne session ($currentUserId, $currentPlaylistId) -> Nouvelle session ($userId, $playlistId)")
            // The clear runs before the new ids are stored, so no data from the previous user or
            // playlist survives under the new session.
            clearAllCaches() // Garantir l'isolement total

            currentUserId = userId
            currentPlaylistId = playlistId

            android.util.Log.i("ChannelCache", "setActiveSession: Session mise à jour et caches vidés pour utilisateur $userId, playlist $playlistId")
        } else {
            android.util.Log.d("ChannelCache", "setActiveSession: Session inchangée, pas de vidage de cache nécessaire")
        }

        android.util.Log.d("ChannelCache", "=== setActiveSession FINISHED ===")
    }

    @JvmStatic
    fun setChannels(channelList: List<ChaineTVEntity>) {
        android.util.Log.d("ChannelCache", "=== setChannels CALLED ===")
        android.util.Log.d("ChannelCache", "setChannels: Paramètre reçu - ${channelList.size} chaînes")

        if (!isSessionValid()) {
            android.util.Log.e("ChannelCache", "setChannels: Session invalide, opération IGNORÉE")
            return
        }

        val originalSize = channelList.size
        // Channels flagged hidden are dropped before anything else, so indexes, positions and
        // pages all refer to the filtered list.
        val sanitized = channelList.filter { !it.hidden }

        if (sanitized.size != originalSize) {
            android.util.Log.d("ChannelCache", "setChannels: ${originalSize - sanitized.size} chaînes filtrées car masquées")
        }

        if (sanitized.isNotEmpty()) {
            android.util.Log.d("ChannelCache", "setChannels: Première chaîne - ID=${sanitized.first().id}, nom='${sanitized.first().name}', tvgId='${sanitized.first().tvgId}'")
            if (sanitized.size > 1) {
                android.util.Log.d("ChannelCache", "setChannels: Dernière chaîne - ID=${sanitized.last().id}, nom='${sanitized.last().name}', tvgId='${sanitized.last().tvgId}'")
            }
        }

        android.util.Log.i("ChannelCache", "setChannels: Mise à jour avec ${sanitized.size} chaînes visibles pour session ($currentUserId, $currentPlaylistId), groupe '$currentGroup'")

        channels = sanitized

        // An empty list forces index -1. setLastSelectedChannelId(null) then clears the selected
        // id and posts null if one was set.
        if (channels.isEmpty()) {
            currentChannelIndex = -1
            android.util.Log.d("ChannelCache", "setChannels: Liste vide, réinitialisation de l'index à -1")
            channelIndexLiveData.postValue(-1)

            android.util.Log.d("ChannelCache", "setChannels: Liste vide, effacement de lastSelectedChannelId")
            setLastSelectedChannelId(null)
        } else {
            // Stratégie de conservation du focus basée sur l'ID de chaîne sélectionné
            val selectedId = lastSelectedChannelId
            var newIndex = -1
            if (selectedId != null) {
                // Worked example: selected id "7" and new ids [3, 7, 9] give index 1, so focus
                // follows the channel rather than the old position.
                newIndex = channels.indexOfFirst { it.id.toString() == selectedId }
            }
            // selectedChannelIdLiveData is posted even when the id did not change, so observers
            // re-run after each list replacement.
            if (newIndex >= 0) {
                android.util.Log.d("ChannelCache", "setChannels: Chaîne sélectionnée '$selectedId' retrouvée à l'index $newIndex, conservation du focus utilisateur.")
                // Mise à jour silencieuse de l'index (mêmes valeurs tolérées) et refresh LiveData
                if (currentChannelIndex != newIndex) {
                    currentChannelIndex = newIndex
                    channelIndexLiveData.postValue(newIndex)
                }
                // Pas de changement de selectedChannelId nécessaire, mais on pousse quand même pour informer l'UI d'un éventuel recalcul
                if (selectedId != null) selectedChannelIdLiveData.postValue(selectedId)
            } else {
                // selectedId non trouvé (probablement chaîne supprimée) -> on conserve si possible un index valide
                if (currentChannelIndex in channels.indices) {
                    // The old position is kept and the selected id is taken from the channel now
                    // at that position. The field is set directly rather than through
                    // setLastSelectedChannelId, so no lookup or setCurrentChannelIndex call
                    // follows, and the group id and channelIndexLiveData stay as they were.
                    android.util.Log.d("ChannelCache", "setChannels: Index $currentChannelIndex reste valide, conservation du focus courant.")
                    val currentId = channels[currentChannelIndex].id.toString()
                    if (lastSelectedChannelId != currentId) {
                        lastSelectedChannelId = currentId
                        selectedChannelIdLiveData.postValue(currentId)
                    } else {
                        selectedChannelIdLiveData.postValue(currentId)
                    }
                } else {
                    // Réinitialisation propre (ancienne valeur index devient invalide après filtrage)
                    android.util.Log.w("ChannelCache", "setChannels: Index $currentChannelIndex invalide pour liste de ${channels.size} éléments, recentrage sur la première chaîne.")
                    // Reached when there is no selection and the index is -1, or when the old
                    // index is beyond the new size. Example: index 5 with a 3-channel list moves
                    // focus to 0.
                    currentChannelIndex = 0
                    channelIndexLiveData.postValue(0)
                    val firstId = channels[0].id.toString()
                    if (lastSelectedChannelId != firstId) {
                        lastSelectedChannelId = firstId
                        selectedChannelIdLiveData.postValue(firstId)
                    } else {
                        selectedChannelIdLiveData.postValue(firstId)
                    }
                }
            }
        }

        // Observers receive the list before the tvgId maps below are rebuilt.
        channelsLiveData.postValue(channels)
        android.util.Log.d("ChannelCache", "setChannels: Reconstruction des index...")

        // The maps are cleared first so that entries for channels no longer in the list cannot
        // remain.
        channelByTvgId.clear()
        tvgIdPositions.clear()
        internalIdsByTvgId.clear()

        channels.forEachIndexed { idx, ch ->
            val tvg = ch.tvgId
            if (!tvg.isNullOrBlank()) {
                // The position stored is the index in the filtered list, and it matches what
                // currentChannelIndex uses.
                channelByTvgId[tvg] = ch
                tvgIdPositions[tvg] = idx
                internalIdsByTvgId[tvg] = ch.id
                android.util.Log.v("ChannelCache", "setChannels: Index ajouté - tvgId='$tvg' -> position=$idx, internalId=${ch.id}")
            } else {
                android.util.Log.w("ChannelCache", "setChannels: Chaîne ${ch.name} (ID ${ch.id}) a un tvgId ${if (tvg == null) "null" else "vide"}")
            }
        }

        android.util.Log.i("ChannelCache", "setChannels: Index reconstruits avec ${channelByTvgId.size} entrées")

        currentGroup?.let { group ->
            // Clé de cache : utilisateur, playlist et groupe
            val pageKey = "${currentUserId}_${currentPlaylistId}_$group"
            // Example: user 5, playlist 2 and group "groupId:12" give the key "5_2_groupId:12". No
            // paging happens while currentGroup is null.
            android.util.Log.v("ChannelCache", "generateCacheKey: '$group' -> '$pageKey'")
            android.util.Log.d("ChannelCache", "setChannels: Mise à jour du cache paginé pour clé '$pageKey'")
            // Nettoyer les anciennes pages (pour éviter mélange)
            val pages = pagedCache.computeIfAbsent(pageKey) { mutableListOf() }
            pages.clear()
            // The page count is rounded up. Example: 45 channels give (45+19)/20 = 3 pages
            // covering 0–20, 20–40 and 40–45. An empty list gives 0 pages, which leaves an empty
            // entry under this key.
            val totalPages = (channels.size + PAGE_SIZE - 1) / PAGE_SIZE
            for (page in 0 until totalPages) {
                val start = page * PAGE_SIZE
                val end = minOf(start + PAGE_SIZE, channels.size)
                if (start < channels.size) {
                    pages.add(channels.subList(start, end))
                }
            }
            android.util.Log.i("ChannelCache", "setChannels: Cache paginé mis à jour pour '$group' avec ${pages.size} pages (session $currentUserId, $currentPlaylistId)")
        }

        android.util.Log.d("ChannelCache", "=== setChannels FINISHED ===")
    }

    @JvmStatic
    fun setCurrentChannelIndex(index: Int) {
        android.util.Log.d("ChannelCache", "=== setCurrentChannelIndex CALLED ===")
        android.util.Log.d("ChannelCache", "setCurrentChannelIndex: Paramètre reçu - index=$index")
        android.util.Log.d("ChannelCache", "setCurrentChannelIndex: Index actuel - currentChannelIndex=$currentChannelIndex")
        android.util.Log.d("ChannelCache", "setCurrentChannelIndex: Taille de la liste - ${channels.size}")

        if (!isSessionValid()) {
            android.util.Log.e("ChannelCache", "setCurrentChannelIndex: Session invalide, opération IGNORÉE")
            return
        }

        // accepter l'index -1 quand la liste est vide
        if (index >= 0 && index < channels.size) {
            // Only positions inside the list are accepted. The value -1 is accepted only when the
            // list is empty, and any other value is logged and ignored.
            val oldIndex = currentChannelIndex
            if (oldIndex != index) {
                currentChannelIndex = index
                channelIndexLiveData.postValue(currentChannelIndex)

                val channel = channels[index]
                android.util.Log.i("ChannelCache", "setCurrentChannelIndex: Index mis à jour de $oldIndex vers $index")
                android.util.Log.i("ChannelCache", "setCurrentChannelIndex: Chaîne sélectionnée - ID=${channel.id}, nom='${channel.name}', tvgId='${channel.tvgId}'")

                // currentChannelIndex is already updated at this point. The lookup in
                // setLastSelectedChannelId therefore finds the same index and does not call back
                // into this method.
                setLastSelectedChannelId(channel.id.toString())

                // In favourites mode the group id is stored as -999 instead of the channel's own
                // group. setCurrentGroup then keeps forcing the favourites key.
                if (inFavoritesMode) {
                    try {
                        setLastSelectedGroupId(-999L)
                    } catch (e: Exception) {
                        // gérer ou ignorer selon besoin
                    }
                } else {
                    setLastSelectedGroupId(channel.groupId)
                }
            } else {
                android.util.Log.d("ChannelCache", "setCurrentChannelIndex: Index inchangé ($index), aucune action")
            }
        } else if (index == -1 && channels.isEmpty()) {
            // Both selection ids are cleared as well: the group id becomes -1 through the null
            // argument.
            val oldIndex = currentChannelIndex
            if (oldIndex != -1) {
                currentChannelIndex = -1
                channelIndexLiveData.postValue(currentChannelIndex)
                setLastSelectedChannelId(null)
                setLastSelectedGroupId(null)
                android.util.Log.i("ChannelCache", "setCurrentChannelIndex: Index mis à jour de $oldIndex vers -1 (liste vide)")
            } else {
                android.util.Log.d("ChannelCache", "setCurrentChannelIndex: Index déjà à -1 pour liste vide")
            }
        } else {
            // Out-of-range input changes nothing; the index and the ids keep their previous
            // values.
            android.util.Log.e("ChannelCache", "setCurrentChannelIndex: Index INVALIDE $index pour liste de taille ${channels.size}")
        }

        android.util.Log.d("ChannelCache", "=== setCurrentChannelIndex FINISHED ===")
    }

    /**
     * Both are public vars. exitFavoritesMode restores groupBeforeFavorites and clears it, and
     * clearAllCaches resets both.
     */
    var inFavoritesMode: Boolean = false
    var groupBeforeFavorites: String? = null

    @JvmStatic
    fun setCurrentGroup(group: String?) {
        android.util.Log.d("ChannelCache", "=== setCurrentGroup CALLED ===")
        android.util.Log.d("ChannelCache", "setCurrentGroup: Paramètre reçu - group='$group'")
        android.util.Log.d("ChannelCache", "setCurrentGroup: Groupe actuel - currentGroup='$currentGroup'")

        if (!isSessionValid()) {
            android.util.Log.e("ChannelCache", "setCurrentGroup: Session invalide, opération IGNORÉE")
            return
        }

        // Mode favoris actif ?
        val isFavorites = inFavoritesMode || (lastSelectedGroupId == -999L)

        // In favourites mode the argument is ignored and the key is pinned to "groupId:-999". The
        // channel list is not reset on this path.
        if (isFavorites) {
            if (currentGroup != "groupId:-999") {
                android.util.Log.i("ChannelCache", "setCurrentGroup: Forcer clé de groupe FAVORIS stable -> 'groupId:-999'")
                // This is the same key that setCurrentGroup(-999L) would build.
                currentGroup = "groupId:-999"
                groupLiveData.postValue(currentGroup)
            } else {
                android.util.Log.d("ChannelCache", "setCurrentGroup: Déjà en clé FAVORIS stable, aucune action")
            }
            android.util.Log.d("ChannelCache", "=== setCurrentGroup FINISHED ===")
            return
        }

        // Mode normal
        if (currentGroup != group) {
            // currentGroup is assigned before setChannels(emptyList()) runs, so that call clears
            // the page entry under the new group's key. It also resets the index to -1 and clears
            // the selected channel id. The same group passed again resets nothing.
            android.util.Log.i("ChannelCache", "setCurrentGroup: CHANGEMENT DE GROUPE détecté!")
            android.util.Log.i("ChannelCache", "setCurrentGroup: Ancien groupe '$currentGroup' -> Nouveau groupe '$group' pour session ($currentUserId, $currentPlaylistId)")
            currentGroup = group
            groupLiveData.postValue(currentGroup)
            // Réinitialiser la liste pour le nouveau groupe
            setChannels(emptyList())
        } else {
            android.util.Log.d("ChannelCache", "setCurrentGroup: Groupe inchangé ('$group'), aucune action")
        }

        android.util.Log.d("ChannelCache", "=== setCurrentGroup FINISHED ===")
    }

    /** The group key of a group id, the form the favourites key "groupId:-999" has. */
    @JvmStatic
    fun setCurrentGroup(groupId: Long) = setCurrentGroup("groupId:$groupId")

    /** The id of the current group key, or null when no group (or a named one) is current. */
    @JvmStatic
    fun getCurrentGroup(): Long? = currentGroup?.removePrefix("groupId:")?.toLongOrNull()

    fun setLastSelectedChannelId(channelId: String?) {
        android.util.Log.d("ChannelCache", "=== setLastSelectedChannelId CALLED ===")
        android.util.Log.d("ChannelCache", "setLastSelectedChannelId: Paramètre reçu - channelId='$channelId'")
        android.util.Log.d("ChannelCache", "setLastSelectedChannelId: ID actuel - lastSelectedChannelId='$lastSelectedChannelId'")

        if (!isSessionValid()) {
            android.util.Log.e("ChannelCache", "setLastSelectedChannelId: Session invalide, opération IGNORÉE")
            return
        }

        // The id is used exactly as given; no trimming or other conversion is applied.
        val normalized = channelId

        // An unchanged id returns without a post. This is what ends the back-and-forth call with
        // setCurrentChannelIndex.
        if (lastSelectedChannelId != normalized) {
            val oldId = lastSelectedChannelId
            lastSelectedChannelId = normalized
            selectedChannelIdLiveData.postValue(normalized)
            android.util.Log.i("ChannelCache", "setLastSelectedChannelId: ID mis à jour de '$oldId' vers '$normalized'")

            // A null id clears the selection but leaves currentChannelIndex where it was.
            normalized?.let { id ->
                val index = channels.indexOfFirst { it.id.toString() == id }
                // Moving the index goes through setCurrentChannelIndex, which also updates the
                // stored group id. Its own call back here sees an unchanged id and stops.
                if (index != -1 && currentChannelIndex != index) {
                    android.util.Log.d("ChannelCache", "setLastSelectedChannelId: Chaîne trouvée à l'index $index, mise à jour de l'index")
                    setCurrentChannelIndex(index)
                } else if (index == -1) {
                    android.util.Log.w("ChannelCache", "setLastSelectedChannelId: Chaîne avec ID '$id' NON trouvée dans la liste actuelle")
                }
            }
        } else {
            android.util.Log.d("ChannelCache", "setLastSelectedChannelId: ID inchangé ('$normalized'), aucune action")
        }

        android.util.Log.d("ChannelCache", "=== setLastSelectedChannelId FINISHED ===")
    }

    @JvmStatic
    fun setLastSelectedGroupId(groupId: Long?) {
        android.util.Log.d("ChannelCache", "=== setLastSelectedGroupId CALLED ===")
        android.util.Log.d("ChannelCache", "setLastSelectedGroupId: Paramètre reçu - groupId=$groupId")
        android.util.Log.d("ChannelCache", "setLastSelectedGroupId: GroupId actuel - lastSelectedGroupId=$lastSelectedGroupId")

        if (!isSessionValid()) {
            android.util.Log.e("ChannelCache", "setLastSelectedGroupId: Session invalide, opération IGNORÉE")
            return
        }

        // null is stored as -1, which getLastSelectedGroupId later reports as null again.
        val newValue = groupId ?: -1L
        if (lastSelectedGroupId != newValue) {
            val old = lastSelectedGroupId
            // The group id is stored only in this field; no LiveData is posted for it.
            lastSelectedGroupId = newValue
            android.util.Log.i("ChannelCache", "setLastSelectedGroupId: GroupId mis à jour de $old vers $newValue (session $currentUserId, $currentPlaylistId)")
        } else {
            android.util.Log.d("ChannelCache", "setLastSelectedGroupId: GroupId inchangé ($newValue), aucune action")
        }

        android.util.Log.d("ChannelCache", "=== setLastSelectedGroupId FINISHED ===")
    }

}
