package app.epg

import android.content.Context
import com.albevo.wave_iptv.AppDatabase

/**
 * Lists the series categories the EPG side menu preloads before the series screen opens
 * (MenuClickListener, menu entry 1): the playlist's series groups, in their display order, that
 * hold at least one of the user's series.
 */
object SeriesPreviewHelper {

    /** The playlist the categories were read from, and its categories. */
    class SeriesPreview(val playlistId: Long, val categories: List<Category2>)

    /** At most [maxCategories] groups; a group is checked for series through its first page of [pageSize]. */
    @JvmStatic
    fun loadSeriesForPreview(context: Context, userId: Long, playlistId: Long, maxCategories: Int, pageSize: Int): SeriesPreview {
        val db = AppDatabase.getInstance(context)
        val categories = db.getGroupDao().getGroupsOfType(playlistId, "SERIE").asSequence()
            .filter { db.getSerieDao().findPage(userId, playlistId, it.id, pageSize, 0).isNotEmpty() }
            .take(maxCategories)
            .map { Category2(playlistId, it.getCustomName(), "SERIE", it.id) }
            .toList()
        return SeriesPreview(playlistId, categories)
    }
}
