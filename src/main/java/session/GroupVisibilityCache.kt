package session

import android.content.Context
import java.util.concurrent.ConcurrentHashMap

/**
 * The group visibility screen's loaded results, one entry per load: the key joins the time of the
 * last visibility change and the time of the load, so a change makes older entries unreachable.
 */
class GroupVisibilityCache private constructor() {
    val progressCache = ConcurrentHashMap<Any, Any>()

    companion object {
        @Volatile
        private var instance: GroupVisibilityCache? = null

        /** One cache for the process; the context is not kept. */
        @JvmStatic
        fun getInstance(context: Context): GroupVisibilityCache =
            instance ?: synchronized(this) { instance ?: GroupVisibilityCache().also { instance = it } }

        @JvmStatic
        fun cacheKey(changeTime: Long, loadTime: Long): String = "$changeTime:$loadTime"
    }
}
