package util

import android.graphics.Bitmap
import android.util.LruCache

/**
 * Copies of film thumbnails keyed by the film's stream id, kept when a film is opened so its
 * poster can be shown again without reloading. Callers lock [cache] while they change it.
 */
class ThumbnailCache private constructor() {
    val cache = LruCache<String, Bitmap>(MAX_ENTRIES)

    companion object {
        private const val MAX_ENTRIES = 20

        @JvmStatic
        val instance = ThumbnailCache()
    }
}
