package app.epg

import android.content.Context

/**
 * Process-wide cache of the content categories the EPG side menu preloads before opening the films
 * or series screen (MenuClickListener, menu entries 0 and 1): category id to its label, kept per
 * content type (1 = films, 2 = series). A category cached again replaces its label.
 */
class FilmCategoryRepository private constructor() {

    private val categoriesByType = HashMap<Int, LinkedHashMap<Long, String?>>()

    @Synchronized
    fun cacheCategory(id: Long, label: String?, type: Int) {
        categoriesByType.getOrPut(type) { LinkedHashMap() }[id] = label
    }

    /** Keeps a series category (menu entry 1) under content type 2. */
    fun saveCategory2(category: Category2) = cacheCategory(category.id, category.label, 2)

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
