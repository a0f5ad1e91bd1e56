package app.epg

import android.content.Context
import com.albevo.wave_iptv.AppDatabase

/**
 * Lists the film categories the EPG side menu preloads before the films screen opens
 * (MenuClickListener, menu entry 0): the playlist's film groups, in their display order, that hold
 * at least one of the user's films.
 */
object CategoryPreviewHelper {

    /** At most [maxCategories] groups; a group is checked for films through its first page of [pageSize]. */
    @JvmStatic
    fun loadCategoriesForPreview(context: Context, userId: Long, playlistId: Long, maxCategories: Int, pageSize: Int): List<Category2> {
        val db = AppDatabase.getInstance(context)
        return db.getGroupDao().getGroupsOfType(playlistId, "VOD").asSequence()
            .filter { db.getFilmDao().getFilmsPaged(userId, playlistId, it.id, pageSize, 0).isNotEmpty() }
            .take(maxCategories)
            .map { Category2(playlistId, it.getCustomName(), "VOD", it.id) }
            .toList()
    }
}
