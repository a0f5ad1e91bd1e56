package app.tagged
import android.content.ClipData
import android.content.Context
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.ContentInfo
import android.view.View
import android.widget.EditText
import androidx.emoji2.text.u_2
import androidx.leanback.app.BrowseSupportFragment
import androidx.leanback.app.y_2
import androidx.leanback.widget.v1_2
import androidx.profileinstaller.ProfileInstallReceiver
import androidx.viewpager2.widget.ViewPager2
import accessibility.ViewCommand
import animation.CompositionParser
import animation.LoadResult
import app.util.Callback
import app.util.ContentInfoWrapper
import app.util.PrefsProvider
import appbar.ActivityDelegate
import appbar.DrawerToggleDelegate
import bytes.Bytes
import com.bumptech.glide.b_2
import com.haxapps.waveiptv.R
import com.albevo.wave_iptv.ChaineTVEntity
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.GlobalSearchActivity
import com.albevo.wave_iptv.PreferencesFragment
import com.albevo.wave_iptv.VideoPlayerActivity
import com.albevo.wave_iptv.VideoPlayerActivity_TV
import common.DisplayMode
import common.FavoritesHelper
import common.PostedTask
import common.StyledAttributes
import compat.ContentInfoApi
import content.ContentInfoBuilder
import content.ContentInfoPayload
import graphics.UpIndicatorDrawable
import imageload.ImageOptions
import loading.Reloadable
import logging.Logger
import menu.MenuListener
import network.FetchClient
import overlay.VisibilityListener
import paging.PageListener
import player.ControlsListener
import player.PlayerControls
import pool.PooledItem
import premium.PremiumListener
import profile.InstallResultListener
import secrets.SecretKeyAccess
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStream
import java.io.Serializable
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.ArrayDeque
import java.util.ArrayList
import java.util.zip.ZipInputStream

/**
 * Library kinds of app.tagged.TaggedHolder, a second declaration that stays out of the build: R8
 * merged these library lambdas into the class (ContentInfoCompat builder, Glide image options,
 * ViewPager2 page command, leanback steps, ProfileInstaller diagnostics, appcompat's drawer-toggle
 * delegate, a pool, SwipeDismissBehavior, Lottie's network fetch, Tink's bytes). They use
 * package-private or internal members of those libraries, which run these steps themselves; no app
 * code creates these kinds. app/tagged/TaggedHolder.kt (the premium callbacks) is the copy the
 * build compiles.
 */
open class TaggedHolder : y_2, v1_2, ViewCommand, b_2, InstallResultListener, Callback, PremiumListener,
    DrawerToggleDelegate, ControlsListener, PageListener, MenuListener, ContentInfoBuilder {
    // Selects which of the implemented behaviours applies to the held object.
    @JvmField
    val kind: Int

    @JvmField
    val tag: Any?

    constructor(tag: Any?, kind: Int) {
        this.kind = kind
        this.tag = tag
    }

    /**
     * Kind 20 holds an empty pool that release() refills.
     */
    constructor() : this(ArrayDeque<PooledItem>(0), 20)

    /**
     * Kind 0 holds the cache that fromInputStream casts tag to.
     */
    constructor(cache: NetworkCache, fetchClient: FetchClient) : this(cache, 0)

    /**
     * Kind 29 holds the ContentInfo builder used by build and the three setters.
     */
    constructor(tag: ClipData, flags: Int) : this(ContentInfoApi.createBuilder(tag, flags), 29)

    constructor(tag: EditText) : this(PrefsProvider(tag), 28)

    constructor(loader: ClassLoader) : this(loader, 16)

    constructor(first: Int, second: Int) : this(intArrayOf(first, second), 27)

    /**
     * Kind 8 reads big-endian; capacity becomes the limit and must not exceed bytes.size, or
     * wrapping throws IllegalArgumentException.
     */
    constructor(bytes: ByteArray, capacity: Int) : this(
        ByteBuffer.wrap(bytes).order(ByteOrder.BIG_ENDIAN).limit(capacity),
        8
    )

    override fun build(): ContentInfoPayload =
        ContentInfoPayload(ContentInfoWrapper((tag as ContentInfo.Builder).build()))

    /**
     * A null tag yields default options.
     */
    override fun build_2(): ImageOptions =
        (tag as ImageOptions?) ?: ImageOptions()

    override fun setExtras(extras: Bundle?) {
        ContentInfoApi.setExtras(tag as ContentInfo.Builder, extras)
    }

    override fun setFlags(flags: Int) {
        ContentInfoApi.setFlags(tag as ContentInfo.Builder, flags)
    }

    override fun setLinkUri(uri: Uri?) {
        ContentInfoApi.setLinkUri(tag as ContentInfo.Builder, uri)
    }

    // Moves the pager one page forward when user input is enabled.
    override fun perform(view: View): Boolean {
        // The target index comes from the view passed in, but the move is made on the pager held
        // in tag.
        val nextItem = (view as ViewPager2).currentItem + 1
        val pager = (tag as u_2).e as ViewPager2
        // Returns true even when input is disabled and nothing moves.
        if (pager.u) {
            pager.c(nextItem)
        }
        return true
    }

    override fun onPositionChanged(position: Int) {}

    override fun onDiagnostic() {
        Log.d("ProfileInstaller", "DIAGNOSTIC_PROFILE_IS_COMPRESSED")
    }

    override fun setActionBarUpIndicator(tvEvent: UpIndicatorDrawable?, i: Int) {
        val delegate = tag as ActivityDelegate
        // The action bar is set up first so that it can be read; if it is still null, nothing
        // changes.
        delegate.initActionBar()
        val actionBar = delegate.actionBar
        if (actionBar != null) {
            actionBar.setHomeAsUpIndicator(tvEvent)
            actionBar.setHomeActionContentDescription(i)
        }
    }

    override fun getThemeUpIndicator(): Drawable? {
        val attributes = StyledAttributes.obtain(
            (tag as ActivityDelegate).getThemedContext(), null, intArrayOf(R.attr.homeAsUpIndicator)
        )
        val drawable = attributes.getDrawable(0)
        // Recycled only after the drawable has been read out.
        attributes.recycle()
        return drawable
    }

    override fun onResult(code: Int, throwable: Serializable?) {
        // Unknown codes log an empty message.
        val msg = when (code) {
            1 -> "RESULT_INSTALL_SUCCESS"
            2 -> "RESULT_ALREADY_INSTALLED"
            3 -> "RESULT_UNSUPPORTED_ART_VERSION"
            4 -> "RESULT_NOT_WRITABLE"
            5 -> "RESULT_DESIRED_FORMAT_UNSUPPORTED"
            6 -> "RESULT_BASELINE_PROFILE_NOT_FOUND"
            7 -> "RESULT_IO_EXCEPTION"
            8 -> "RESULT_PARSE_EXCEPTION"
            10 -> "RESULT_INSTALL_SKIP_FILE_SUCCESS"
            11 -> "RESULT_DELETE_SKIP_FILE_SUCCESS"
            else -> ""
        }

        // Only not-found, IO and parse results carry a throwable and go to the error log; the
        // result code is set in every case.
        if (code == 6 || code == 7 || code == 8) {
            Log.e("ProfileInstaller", msg, throwable as Throwable?)
        } else {
            Log.d("ProfileInstaller", msg)
        }
        (tag as ProfileInstallReceiver).setResultCode(code)
    }

    override fun isNavigationVisible(): Boolean =
        (tag as ActivityDelegate).let {
            it.initActionBar()
            // Tests the home-as-up display option; a missing action bar counts as not visible.
            it.actionBar?.let { actionBar -> (actionBar.getDisplayOptions() and 4) != 0 } ?: false
        }

    override fun getActionBarThemedContext(): Context? =
        (tag as ActivityDelegate).getThemedContext()

    override fun setActionBarDescription(contentDescRes: Int) {
        val delegate = tag as ActivityDelegate
        delegate.initActionBar()
        val actionBar = delegate.actionBar
        if (actionBar != null) {
            actionBar.setHomeActionContentDescription(contentDescRes)
        }
    }

    override fun onStateChanged(state: Int) {}
    override fun onCallback() {
        (tag as Reloadable).reload()
    }

    fun setControlsVisible(z: Boolean) {
        val controls = tag as PlayerControls
        controls.controller.setVisible(controls.controlsView, z)
    }

    /**
     * Synchronized, because several threads may return items to the same pool.
     */
    @Suppress("UNCHECKED_CAST")
    @Synchronized
    fun release(item: PooledItem) {
        // References are cleared before the item goes back into the pool.
        item.source = null
        item.target = null
        (tag as ArrayDeque<PooledItem>).offer(item)
    }

    fun hideView(it: View) {
        // A detached view is left alone, but the listener is still told.
        if (it.parent != null) {
            it.visibility = View.GONE
        }
        (tag as VisibilityListener).onVisibilityChanged(0)
    }

    fun syncSelection() {
        val fragment = tag as BrowseSupportFragment
        val selectedPosition = fragment.G.e
        if (fragment.N) {
            val runnable = fragment.W
            // Reposts only when runnable.b is not above zero; the earlier callback is removed
            // first so at most one is pending, and none is posted while owner.V is set.
            if (runnable.b <= 0) {
                runnable.a = selectedPosition
                runnable.b = 0
                runnable.c = true
                val owner = runnable.d
                owner.J.removeCallbacks(runnable)
                if (!owner.V) {
                    owner.J.post(runnable)
                }
            }
        }
    }

    // Parses a downloaded animation; with a cache key its temporary cache file is moved into place.
    @Throws(IOException::class)
    fun fromInputStream(
        context: Context?,
        url: String,
        inputStream: InputStream,
        extension: String?,
        cacheType: String?
    ): LoadResult {
        val animation: LoadResult
        val format: FileExtension

        // A missing content type counts as JSON. ZIP is chosen by content type or by a path ending
        // in .lottie, with the query left out: "a.lottie?v=2" is checked as "a.lottie".
        val contentType = extension ?: "application/json"
        val cache = tag as NetworkCache
        if (contentType.contains("application/zip") || contentType.contains("application/x-zip") ||
            contentType.contains("application/x-zip-compressed") || url.split("?")[0]
                .endsWith(".lottie")
        ) {
            Logger.debug()
            format = FileExtension.ZIP
            // With a cache type, the stream is first written to a temporary file and parsed from
            // there under the url as key; without one, it is parsed directly with no key.
            animation = if (cacheType != null) {
                val cacheFile = cache.writeTempCacheFile(url, inputStream, format)
                val zipInputStream = ZipInputStream(FileInputStream(cacheFile))
                CompositionParser.fromZipStream(context, zipInputStream, url)
            } else {
                val zipInputStream = ZipInputStream(inputStream)
                CompositionParser.fromZipStream(context, zipInputStream, null)
            }
        } else {
            Logger.debug()
            format = FileExtension.JSON
            animation = if (cacheType != null) {
                val cacheFile = cache.writeTempCacheFile(url, inputStream, format)
                val fileInputStream = FileInputStream(cacheFile.absolutePath)
                CompositionParser.fromJsonStream(fileInputStream, url)
            } else {
                CompositionParser.fromJsonStream(inputStream, null)
            }
        }

        // The temporary file is renamed only when parsing succeeded; a failed rename is only
        // logged and the result is still returned.
        if (cacheType != null && animation.value != null) {
            val name = NetworkCache.filenameForUrl(url, format, true)
            val file = File(cache.parentDir(), name)
            // Dropping ".temp" gives the final cache name.
            val renamedFile = File(file.absolutePath.replace(".temp", ""))
            val renameResult = file.renameTo(renamedFile)
            val targetFile = renamedFile.toString()
            Logger.debug()
            if (!renameResult) {
                Logger.warning("Unable to rename cache file ${file.absolutePath} to $targetFile.")
            }
        }
        return animation
    }

    fun readShort(startIndex: Int): Short {
        val buffer = tag as ByteBuffer
        // The read is absolute and leaves the position unchanged. With 10 remaining, index 8 reads
        // bytes 8 and 9, while index 9 returns -1, the same as a stored 0xFFFF.
        return if (buffer.remaining() - startIndex >= 2) buffer.getShort(startIndex) else -1
    }

    companion object {
        @JvmStatic
        fun ofBytes(dott: ByteArray, self: SecretKeyAccess?): TaggedHolder {
            // A null key access throws before the bytes are wrapped as kind 21.
            if (self == null) throw NullPointerException("SecretKeyAccess required")
            return TaggedHolder(Bytes.of(dott), 21)
        }
    }
}
