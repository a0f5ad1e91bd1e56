package app.epg

import android.content.Context

/**
 * Process-wide cache of the content categories the EPG side menu preloads before opening the films
 * screen (MenuClickListener, menu entry 0): category id to its label, kept per content type
 * (1 = films). A category cached again replaces its label.
 */
class FilmCategoryRepository private constructor() {

    private val categoriesByType = HashMap<Int, LinkedHashMap<Long, String?>>()

    @Synchronized
    fun cacheCategory(id: Long, label: String?, type: Int) {
        categoriesByType.getOrPut(type) { LinkedHashMap() }[id] = label
    }

    companion object {
        @Volatile
        private var instance: FilmCategoryRepository? = null

        @JvmStatic
        fun getInstance(context: Context): FilmCategoryRepository =
            instance ?: synchronized(this) {
                instance ?: FilmCategoryRepository().also { instance = it }
            }
    }
}
