package app.cloudsync

import android.content.Context
import android.util.Log
import androidx.appcompat.widget.SearchView
import app.playlist.update.ProgressCallback
import com.bumptech.glide.load.engine.cache.DiskCache
import com.bumptech.glide.load.engine.cache.DiskLruCacheWrapper
import com.albevo.wave_iptv.ui.activities.CustomGroupManagementActivity
import java.io.File
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Small holder handed to the listeners of several screens and jobs, by role:
 * - (CustomGroupManagementActivity): the search field's listener, filtering the content list;
 * - (context, 8): Glide's disk cache in the app's cache folder;
 * - (context, 0): the favourite channels screen's source, bound to its context;
 * - (cancelled): the progress of an M3U playlist's EPG run, stopped once cancelled is set;
 * - (workDatabase): the database whose preferences hold WorkManager's next alarm id.
 */
class ChannelsSource private constructor(
    val target: Any?,
    val kind: Int,
) : SearchView.OnQueryTextListener, DiskCache.Factory, ProgressCallback {

    constructor(activity: CustomGroupManagementActivity) : this(activity, 1)

    constructor(context: Context, kind: Int) : this(context as Any, kind)

    constructor(cancelled: AtomicBoolean) : this(cancelled, 2)

    constructor(workDatabase: androidx.work.impl.WorkDatabase) : this(workDatabase, 3)

    val context: Context?
        get() = target as? Context

    val workDatabase: Any?
        get() = target

    /** The search runs at once on submit, after the usual delay while typing. */
    override fun onQueryTextSubmit(query: String?): Boolean {
        (target as CustomGroupManagementActivity).runSearch(query.orEmpty(), immediate = true)
        return true
    }

    override fun onQueryTextChange(newText: String?): Boolean {
        (target as CustomGroupManagementActivity).runSearch(newText.orEmpty(), immediate = false)
        return true
    }

    /** Glide's disk cache, in its default folder under the app's cache dir, at its default size. */
    override fun build(): DiskCache? {
        val cacheDir = File((target as Context).cacheDir, DiskCache.Factory.DEFAULT_DISK_CACHE_DIR)
        if (!cacheDir.exists() && !cacheDir.mkdirs()) {
            return null
        }
        return DiskLruCacheWrapper.create(cacheDir, DiskCache.Factory.DEFAULT_DISK_CACHE_SIZE.toLong())
    }

    override fun reportProgress(percentage: Int, message: String?) {
        Log.d("ChannelsSource", "EPG M3U $percentage% $message")
    }

    override fun isCancelled(): Boolean = (target as AtomicBoolean).get()
}
