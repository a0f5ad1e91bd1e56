/*
 * Runs one of two background jobs chosen by mode and returns the result as Any, for use as a
 * Callable. Mode 0 takes a group-count map and an EpgFragment, and returns a copy of the map with
 * the favourites count for the range added. Any other mode takes a FilmsActivity and a
 * content-type string, and builds one PagingState per unlocked group holding its first page of up
 * to 20 items. Every DAO query in both modes uses the same range bounds.
 */
package app.epg

import android.util.Log
import com.albevo.wave_iptv.AppDatabase
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.FilmsActivity
import java.util.concurrent.Callable

class GroupCallable(
    private val target: Any,
    private val argument: Any,
    private val mode: Int,
    private val rangeStart: Long,
    private val rangeEnd: Long
) : Callable<Any> {
    override fun call(): Any {
        return when (mode) {
            0 -> {
                // The input map is copied, so the caller's map is never changed. If the favourites
                // query throws, the warning is logged and the copy is returned without the new
                // count, keeping any -999 entry it already had.
                val countsMap = target as Map<Long, Int>
                val fragment = argument as EpgFragment
                val map1 = HashMap(countsMap)
                try {
                    // The favourites pseudo-group is stored under the key -999
                    val count = fragment.database.getChaineFavoriteDao().countFavorites(rangeStart, rangeEnd)
                    map1[-999L] = count
                    GroupCountCache.putCount(count, -999L)
                } catch (e1: Exception) {
                    Log.w("com.albevo.wave_iptv.EpgFragment", "refreshGroupCountsSmoothly: impossible de récupérer le nombre de favoris", e1)
                }
                map1
            }
            else -> {
                val activity = target as FilmsActivity
                val database = AppDatabase.getInstance(activity.applicationContext)
                // The argument is the content type. Only "films", compared without case, takes the
                // film path; any other string takes the series path.
                val s = argument as String
                val list = activity.loadGroups(database, s)
                val dao = database.getGroupLockDao()
                // Lock flags are keyed by group id. A group with no entry counts as unlocked,
                // because only an explicit true skips it.
                val map = dao.getLocks(rangeStart, rangeEnd)
                val list1 = ArrayList<PagingState>()
                if (list != null) {
                    for (entity in list) {
                        if (entity == null) continue
                        val id = entity.id
                        // Skip invalid ids, the -1000 pseudo-group and locked groups
                        if (id <= 0L || id == -1000L || map[id] == true) continue
                        val list2 = ArrayList<Any>()
                        val size: Int
                        if ("films".equals(s, ignoreCase = true)) {
                            val list3: List<Any>
                            // Custom groups are loaded in full and sliced to the first 20 in
                            // memory, so size is the full list length. Other groups get a count
                            // query and a paged query at offset 0.
                            if (entity.isCustom) {
                                val list4 = FilmsActivity.loadCustomGroupFilms(database, id, rangeStart, rangeEnd)
                                size = list4.size
                                list3 = FilmsActivity.pageSlice(list4, 20, 0)
                            } else {
                                val filmDao = database.getFilmDao()
                                val l = rangeEnd
                                size = filmDao.countFilmsInCategory(rangeStart, l, id)
                                list3 = database.getFilmDao().getFilmsPaged(rangeStart, l, id, 20, 0)
                            }
                            // A group with a zero count or an empty first page produces no
                            // PagingState.
                            if (size <= 0 || list3.isEmpty()) continue
                            list2.addAll(list3)
                        } else {
                            val list3: List<Any>
                            if (entity.isCustom) {
                                val list4 = FilmsActivity.loadCustomGroupSeries(database, id, rangeStart, rangeEnd)
                                size = list4.size
                                list3 = FilmsActivity.pageSlice(list4, 20, 0)
                            } else {
                                size = database.getSerieDao().countMatching(rangeStart, rangeEnd, id)
                                list3 = database.getSerieDao().findPage(rangeStart, rangeEnd, id, 20, 0)
                            }
                            if (size <= 0 || list3.isEmpty()) continue
                            list2.addAll(list3)
                        }
                        if (!list2.isEmpty()) {
                            val s1 = if (!entity.customName.isNullOrEmpty()) entity.customName else entity.originalName
                            val zj1 = PagingState(id, s1, s)
                            val d1 = zj1.items
                            d1.clear()
                            d1.addAll(list2)
                            // pageCount holds the number of items loaded (at most 20), and
                            // pageIndex holds the total count, clamped to at least zero. loading
                            // is true while fewer items are held than exist: a total of 45 with 20
                            // loaded gives true, and a total of 12 with 12 loaded gives false.
                            zj1.pageCount = d1.size
                            var z = false
                            zj1.scrollOffset = 0
                            zj1.changed = false
                            zj1.pageIndex = Math.max(0, size)
                            val i = zj1.pageIndex
                            if (zj1.pageCount < i) {
                                z = true
                            }
                            zj1.loading = z
                            list1.add(zj1)
                        }
                    }
                }
                list1
            }
        }
    }
}
