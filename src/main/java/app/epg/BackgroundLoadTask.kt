/*
 * Runs one background load, chosen by branch, and returns its result to whoever executes the
 * Callable. Branch 0 serves live group counts from GroupCountCache when they were built for the
 * same playlist, and otherwise rebuilds them from the database. Branches 1 and 2 always rebuild
 * the series and film counts, while 3 and 4 reuse those caches unless they are unloaded or dirty.
 * Any other branch treats context as a FilmsActivity and loads a page of films or series for its
 * current group. Every branch except the last expects context to be an AppDatabase.
 */
package app.epg

import android.util.Log
import com.albevo.wave_iptv.AppDatabase
import com.albevo.wave_iptv.FilmsActivity
import java.util.concurrent.Callable
import java.util.concurrent.ConcurrentHashMap

class BackgroundLoadTask(
    val branch: Int,
    val playlistId: Long,
    val userId: Long,
    val context: Any?
) : Callable<Any?> {

    /**
     * Shorthand for the live count load: branch is fixed at 0, and the database becomes the
     * context that branch casts.
     */
    constructor(
        playlistId: Long,
        userId: Long,
        database: AppDatabase
    ) : this(0, playlistId, userId, database)

    override fun call(): Any? {
        when (branch) {

            // =========================
            // CASE 0 : loadCounts
            // =========================
            0 -> {

                // This branch needs context to be an AppDatabase; any other value fails the cast
                // before the cache is consulted.
                val database = context as AppDatabase

                // A cached result counts only if it was built for the same playlist, so switching
                // playlists always falls through to the database.
                if (
                    GroupCountCache.cacheValid &&
                    GroupCountCache.playlistId == playlistId
                ) {

                    Log.d(
                        "GroupCountCache",
                        "=== loadCounts (playlist: $playlistId) -> from Cache"
                    )

                    // toMap hands back a separate map, so the caller's copy does not change when
                    // the cache is later replaced or cleared.
                    return GroupCountCache.counts.toMap()

                } else {
                    try {

                        // Null rows are dropped and a row without a group id is counted under -1,
                        // so each remaining row becomes one (group id, count) pair.
                        val totalChannels: List<Pair<Long, Int>> =
                            database.getChaineTvDao()
                                .getLiveGroupCountsForPlaylist(playlistId)
                                .filterNotNull()
                                .map { Pair(it.groupId ?: -1L, it.count) }

                        // A failing favourites query only zeroes that entry; it does not abort the
                        // playlist counts gathered above.
                        val favoriteCount: Int = try {
                            database.getChaineFavoriteDao()
                                .countFavorites(userId, playlistId)
                        } catch (e: Exception) {
                            0
                        }

                        // Sized for the playlist groups plus a few extra entries, since the
                        // favourites pair and the custom groups are appended after them.
                        val groupCounts = ArrayList<Pair<Long, Int>>(totalChannels.size + 8)
                        groupCounts.addAll(totalChannels)
                        // Favourites are stored under the fixed key -999, alongside the real group
                        // ids.
                        groupCounts.add(Pair(-999L, favoriteCount))

                        try {

                            // Custom LIVE groups are looked up by userId only, so the same set is
                            // appended whichever playlist is being counted.
                            val customGroups =
                                database.getGroupDao()
                                    .getGroupsByType(userId, "LIVE")

                            for (customGroup in customGroups) {

                                // One count query runs per custom group, so N custom groups cost N
                                // extra queries on this thread.
                                val count =
                                    database.getCustomGroupEntryDao()
                                        .countEntries(customGroup.id)

                                groupCounts.add(
                                    Pair(customGroup.id, count)
                                )
                            }

                        } catch (e: Exception) {
                            // If the custom groups fail to load, the playlist and favourites
                            // counts are still cached without them.
                            Log.w(
                                "GroupCountCache",
                                "Impossible de charger les groupes personnalisés LIVE",
                                e
                            )
                        }

                        // The combined pairs are handed to the cache with this playlist id; the
                        // final return reads the counts back from the cache, not from groupCounts.
                        GroupCountCache.replaceCounts(
                            groupCounts,
                            playlistId
                        )

                    } catch (e: Exception) {

                        // Failures of the favourites and custom group queries are caught above, so
                        // this catches the playlist group query and the cache update.
                        Log.e(
                            "GroupCountCache",
                            "Erreur lors du chargement des comptes depuis la DB pour playlist $playlistId",
                            e
                        )

                        // Clearing and invalidating leaves an empty map for the return below and
                        // forces the next call to query the database again.
                        GroupCountCache.counts.clear()
                        GroupCountCache.cacheValid = false
                        GroupCountCache.playlistId =
                            -1L
                    }
                }

                // Both the stored path and the cleared path end here, so the caller always gets a
                // snapshot of the cache as it now stands.
                return GroupCountCache.counts.toMap()
            }

            // =========================
            // CASE 1 : rebuildSerieCache()
            // =========================
            1 -> {
                // Branch 1 rebuilds the series counts without checking whether the cache is
                // current; branch 4 is the variant that reuses it.
                return MediaGroupCountCache.rebuildSerieCache(
                    playlistId,
                    userId,
                    context as AppDatabase
                )
            }

            // =========================
            // CASE 2 : rebuildFilmCache()
            // =========================
            2 -> {
                return MediaGroupCountCache.rebuildFilmCache(
                    playlistId,
                    userId,
                    context as AppDatabase
                )
            }

            // =========================
            // CASE 3 : comptes films (cache ou reconstruction)
            // =========================
            3 -> {

                // The film cache is reused only when it has been loaded and nothing has marked it
                // dirty since.
                if (
                    MediaGroupCountCache.filmCacheLoaded &&
                    !MediaGroupCountCache.filmDirty
                ) {

                    // Copying into a new ConcurrentHashMap keeps later rebuilds from altering the
                    // map the caller receives.
                    return ConcurrentHashMap(
                        MediaGroupCountCache.filmCountsById
                    )

                } else {

                    return MediaGroupCountCache.rebuildFilmCache(
                        playlistId,
                        userId,
                        context as AppDatabase
                    )
                }
            }

            // =========================
            // CASE 4 : comptes séries (cache ou reconstruction)
            // =========================
            4 -> {

                // The same rule as the film branch, applied to the series cache flags.
                if (
                    MediaGroupCountCache.serieCacheLoaded &&
                    !MediaGroupCountCache.serieDirty
                ) {

                    return ConcurrentHashMap(
                        MediaGroupCountCache.serieCountsById
                    )

                } else {

                    return MediaGroupCountCache.rebuildSerieCache(
                        playlistId,
                        userId,
                        context as AppDatabase
                    )
                }
            }

            // =========================
            // DEFAULT : chargement des éléments du groupe courant
            // =========================
            else -> {

                // The default branch loads one page of items for the activity's current group.
                // FilmsActivity hands the profile id in playlistId and the playlist id in userId.
                val activity = context as FilmsActivity

                // The database is fetched from the activity's application context, because in this
                // branch context holds the activity rather than an AppDatabase.
                val dbInstance =
                    AppDatabase.getInstance(
                        activity.applicationContext
                    )

                // Results from either DAO are collected as untyped items; a content type that is
                // neither films nor series (compared case-insensitively) leaves the list empty.
                val finalResult =
                    ArrayList<Any?>()

                // The virtual all-items group has no group id to filter by, so the DAO calls get
                // only the row size and the two ids.
                if (FilmsActivity.isVirtualAllGroup(activity.currentGroupId)) {

                    if ("films".equals(
                            activity.contentType,
                            ignoreCase = true
                        )
                    ) {

                        finalResult.addAll(
                            dbInstance.getFilmDao()
                                .getFilmsByCount(
                                    activity.itemsPerRow,
                                    playlistId,
                                    userId
                                )
                        )

                    } else if ("series".equals(
                            activity.contentType,
                            ignoreCase = true
                        )
                    ) {

                        finalResult.addAll(
                            dbInstance.getSerieDao()
                                .findByCategory(
                                    activity.itemsPerRow,
                                    playlistId,
                                    userId
                                )
                        )
                    }

                } else {

                    if ("films".equals(
                            activity.contentType,
                            ignoreCase = true
                        )
                    ) {

                        val groupId =
                            activity.currentGroupId

                        val limit =
                            activity.itemsPerRow

                        // The group row decides the source: a custom group pages through its own
                        // entry list, while a missing row or a non-custom group goes to the paged
                        // playlist query.
                        val customGroup =
                            dbInstance.getGroupDao()
                                .getGroupById(groupId)

                        if (
                            customGroup != null &&
                            customGroup.isCustom()
                        ) {

                            // Custom groups load their full film list first and slice the page
                            // from it in memory, using the same 50 and limit values that the paged
                            // DAO query receives.
                            val allIds =
                                FilmsActivity.loadCustomGroupFilms(
                                    dbInstance,
                                    groupId,
                                    playlistId,
                                    userId
                                )

                            finalResult.addAll(
                                FilmsActivity.pageSlice(
                                    allIds,
                                    50,
                                    limit
                                )
                            )

                        } else {

                            finalResult.addAll(
                                dbInstance.getFilmDao()
                                    .getFilmsPaged(
                                        playlistId,
                                        userId,
                                        groupId,
                                        50,
                                        limit
                                    )
                            )
                        }

                    } else if ("series".equals(
                            activity.contentType,
                            ignoreCase = true
                        )
                    ) {

                        val groupId =
                            activity.currentGroupId

                        val limit =
                            activity.itemsPerRow

                        // Series follow the same split between custom and playlist groups as
                        // films, with the full custom list sliced in memory.
                        val customGroup =
                            dbInstance.getGroupDao()
                                .getGroupById(groupId)

                        if (
                            customGroup != null &&
                            customGroup.isCustom()
                        ) {

                            val allIds =
                                FilmsActivity.loadCustomGroupSeries(
                                    dbInstance,
                                    groupId,
                                    playlistId,
                                    userId
                                )

                            finalResult.addAll(
                                FilmsActivity.pageSlice(
                                    allIds,
                                    50,
                                    limit
                                )
                            )

                        } else {

                            finalResult.addAll(
                                dbInstance.getSerieDao()
                                    .findPage(
                                        playlistId,
                                        userId,
                                        groupId,
                                        50,
                                        limit
                                    )
                            )
                        }
                    }
                }

                // The page is returned as a fresh list even when nothing matched.
                return finalResult
            }
        }
    }
}
