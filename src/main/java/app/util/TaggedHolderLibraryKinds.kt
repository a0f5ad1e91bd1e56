package app.util
import android.content.ClipData
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Typeface
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.ContentInfo
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.leanback.app.BrowseSupportFragment
import androidx.leanback.app.GuidedStepSupportFragment
import androidx.leanback.widget.g0_2
import androidx.leanback.widget.u1_2
import androidx.leanback.widget.w1_2
import androidx.viewpager2.widget.ViewPager2
import app.accessibility.ViewCommand
import app.cache.BoundedCache
import app.coordinator.ChildLayoutParams
import app.delegate.WindowDelegate
import app.encoding.ByteEncoding
import app.epg.QrLoadRunnable
import app.epg.SearchResultAction
import app.epg.TaskRunnable
import app.font.FontApplier
import app.http.HeaderBuilder
import app.inject.LazyValue
import app.menu.MenuCallback
import app.menu.MenuRef
import app.migration.SchemaMigration
import app.playlist.dao.ChannelHistoryEntry
import app.provider.InstanceProvider
import app.reflect.ReflectUtils
import app.stats.Counter
import app.text.TextViewHelper
import app.trace.TraceMarks
import app.transport.ClientStream
import app.transport.StreamState
import app.viewcompat.ContentInfoSource
import app.viewcompat.InsetsListener
import app.viewcompat.InsetsSnapshot
import app.widget.ActionCallback
import app.widget.QueryTextListener
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import com.haxapps.waveiptv.R
import com.albevo.wave_iptv.FilmsActivity
import com.albevo.wave_iptv.GlobalSearchActivity
import com.albevo.wave_iptv.M3ULoadingActivity
import com.albevo.wave_iptv.QRConnectionFragment
import com.albevo.wave_iptv.ui.activities.CustomGroupManagementActivity
import java.lang.reflect.Constructor
import java.lang.reflect.InvocationTargetException
import java.util.Objects
import java.util.TreeMap
import java.util.concurrent.atomic.AtomicLong

/**
 * Library kinds of TaggedHolder, a second declaration of app.util.TaggedHolder that stays out of the
 * build: R8 merged these library lambdas into the class (Room's migration container, appcompat's
 * font applier, CoordinatorLayout's window-insets listener, ViewPager2's page-left accessibility
 * command, a counter, GuidedStepSupportFragment's and BrowseSupportFragment's focus steps, Gson's
 * object constructors, ContentInfoCompat, OkHttp's header dump, the menu presenter callback, gRPC's
 * GET request start). They use package-private or internal members of those libraries, which hold
 * and run these steps themselves; no code of the app creates these kinds. The build compiles
 * TaggedHolder.kt (user-agent store, QR listener, custom-groups section callback, search listener).
 */
class TaggedHolder(
    @JvmField var target: Any?,
    @JvmField val kind: Int,
    ) :
    androidx.leanback.widget.l_2, g0_2,
    u1_2,
    w1_2,
    com.google.gson.internal.l_2,
    ViewCommand,
    DialogCallback, QueryTextListener, ValueEventListener, InsetsListener, MenuCallback,
    LazyValue, Counter, InstanceProvider, ActionCallback, ContentInfoSource {
    constructor(kind: Int) : this(Companion.defaultTarget(kind), kind)

    constructor(produceNewData: Function1<*, *>) : this(produceNewData, 20)

    /**
     * Header entries are copied into an array here, and toString() prints them as pairs.
     */
    constructor(builder: HeaderBuilder) : this(
        builder.entries.toArray(arrayOfNulls<String>(builder.entries.size)), 23
    )

    constructor(view: TextView) : this(TextViewHelper(view), 27)

    constructor(info: ContentInfo) : this(info, 28)

    override fun getContext(): Any = target as Context

    /**
     * Migrations are grouped by start version, then sorted by end version. A second migration with
     * the same start and end replaces the first, with a warning, so the last one passed wins.
     */
    fun addMigrations(vararg migrations: SchemaMigration) {
        for (migration in migrations) {
            val startVersion = migration.startVersion
            val map = target as LinkedHashMap<Int, TreeMap<Int, SchemaMigration>>
            val treeMap = map.getOrPut(startVersion) { TreeMap() }

            val endVersion = migration.endVersion
            if (treeMap.containsKey(endVersion)) {
                Log.w("ROOM", "Overriding migration ${treeMap[endVersion]} with $migration")
            }
            treeMap[endVersion] = migration
        }
    }

    fun applyTypeface(tf: Typeface) {
        val handler = target as FontApplier
        if (handler.updateTypeface(tf)) {
            handler.refreshState(false)
        }
    }

    override fun onApplyWindowInsets(v: View, insets: InsetsSnapshot): InsetsSnapshot {
        val layout = target as CoordinatorLayout

        // Equal insets return early, so repeated dispatches cause no relayout.
        var result = insets
        if (!Objects.equals(layout.q, insets)) {
            layout.q = insets
            val hasTopInset = insets.topInset() > 0
            layout.r = hasTopInset
            // The layout only draws when there is a top inset or a background to paint under it.
            layout.setWillNotDraw(!hasTopInset && layout.background == null)

            val impl = insets.impl
            if (!impl.isConsumed()) {
                var i = 0
                val count = layout.childCount
                while (i < count) {
                    val child = layout.getChildAt(i)
                    // Each fitting child's behavior gets the insets, until one consumes them.
                    val behavior = (child.layoutParams as ChildLayoutParams).behavior
                    if (child.fitsSystemWindows && behavior != null) {
                        result = behavior.onApplyWindowInsets(layout, child, result)
                        if (result.impl.isConsumed()) break
                    }
                    i++
                }
            }
            layout.requestLayout()
        }
        return result
    }

    override fun perform(view: View): Boolean {
        // On the first page this is -1.
        val previousItem = (view as ViewPager2).currentItem - 1
        val pager = (target as androidx.emoji2.text.u_2).e as ViewPager2
        // The page only changes when pager.u is set, but the command always reports itself as
        // handled.
        if (pager.u) {
            pager.c(previousItem)
        }
        return true
    }

    /**
     * Target must be the AtomicLong from kind 21.
     */
    override fun increment() {
        (target as AtomicLong).getAndAdd(1L)
    }

    // Always ends in a NullPointerException
    override fun e() {
        (target as GuidedStepSupportFragment).c!!
        throw NullPointerException()
    }

    override fun p(): Any? {
        return when (kind) {
            8 -> {
                val type = target as Class<*>
                try {
                    com.google.gson.internal.q_2.a.a(type)
                } catch (e: Exception) {
                    throw RuntimeException(
                        "Unable to create instance of " + type +
                            ". Registering an InstanceCreator or a TypeAdapter for this type, or adding a no-args constructor may fix this problem.",
                        e
                    )
                }
            }

            else -> {
                val ctorWithNoArgs = target as Constructor<*>
                try {
                    ctorWithNoArgs.newInstance()
                } catch (e: InstantiationException) {
                    throw RuntimeException(
                        "Failed to invoke constructor '${ReflectUtils.describeConstructor(ctorWithNoArgs)}' with no args",
                        e
                    )
                } catch (e: InvocationTargetException) {
                    // The exception thrown by the constructor itself is rethrown as the cause, not
                    // the reflection wrapper.
                    throw RuntimeException(
                        "Failed to invoke constructor '${ReflectUtils.describeConstructor(ctorWithNoArgs)}' with no args",
                        e.cause
                    )
                } catch (e: IllegalAccessException) {
                    throw RuntimeException(
                        "Unexpected IllegalAccessException occurred (Gson 2.10.1). Certain ReflectionAccessFilter features require Java >= 9 to work correctly. If you are not using ReflectionAccessFilter, report this to the Gson maintainers.",
                        e
                    )
                }
            }
        }
    }

    override fun getContentInfo(): ContentInfo = target as ContentInfo

    override fun toString(): String {
        return when (kind) {
            23 -> {
                val builder = StringBuilder()
                val headers = target as Array<String?>
                // Entries are read as name/value pairs, and an odd trailing entry is dropped. For
                // example, ["A", "1", "B"] gives "A: 1\n".
                val pairCount = headers.size / 2

                repeat(pairCount) { i ->
                    builder.append(headers.getOrNull(2 * i)).append(": ")
                        .append(headers.getOrNull(2 * i + 1)).append("\n")
                }

                builder.toString()
            }

            28 -> "ContentInfoCompat{${target as ContentInfo}}"
            else -> super.toString()
        }
    }

    override fun getFlags(): Int = (target as ContentInfo).flags

    override fun getSource(): Int = (target as ContentInfo).source

    override fun getClip2(): ClipData = (target as ContentInfo).clip

    override fun onMenuOpened(menu: MenuRef): Boolean {
        val callback = (target as WindowDelegate).window.callback
        callback?.onMenuOpened(108, menu)
        return true
    }

    override fun onMenuChanged(menu: MenuRef, closing: Boolean) {
        (target as WindowDelegate).closeMenu(menu)
    }

    fun sendRequest(t: ChannelHistoryEntry, data: ByteArray?) {
        TraceMarks.startTask()
        val stream = target as ClientStream
        var path = "/" + stream.method.fullName
        // A payload is appended to the path as an encoded query
        if (data != null) {
            stream.useGet = true
            path = path + "?" + ByteEncoding.base64.encode(data)
        }
        // The ready transition happens under the state lock so it cannot interleave with other
        // changes to the same state.
        synchronized(stream.state.lock) {
            StreamState.streamReady(stream.state, t, path)
        }
    }

    override fun l(direction: Int, focused: View): View? {
        val fragment = target as BrowseSupportFragment
        val titleView = fragment.c
        // Directions are View focus constants: 33 is up, 130 is down, 17 is left and 66 is right.
        // Moving up from anywhere but the title view goes to the title view.
        if (titleView != null && focused !== titleView && direction == 33) {
            return titleView
        }
        if (titleView != null && titleView.hasFocus() && direction == 130) {
            return if (fragment.O && fragment.N) fragment.G.b else fragment.F.view
        }
        // Horizontal focus directions swap with the layout direction
        val isRtl = focused.layoutDirection == 1
        val towardsHeaders = if (isRtl) 66 else 17
        val towardsMain = if (isRtl) 17 else 66
        if (fragment.O && direction == towardsHeaders) {
            if (fragment.G.b.scrollState == 0) {
                fragment.E.c()
            }
            // Returning the focused view keeps focus where it is.
            return focused
        }
        if (direction == towardsMain) {
            if (fragment.G.b.scrollState != 0 || fragment.E.c()) {
                return focused
            }
            val mainFragment = fragment.F
            if (mainFragment != null && mainFragment.view != null) {
                return fragment.F.view
            }
            return focused
        }
        if (direction == 130 && fragment.N) {
            return focused
        }
        // Null lets the default focus search decide.
        return null
    }

        /**
         * Default targets per kind: 21 gives the AtomicLong for increment(), 26 gives the
         * LinkedHashMap for addMigrations(), 16 leaves target null, and any other kind gets a
         * BoundedCache of 500.
         */
        private fun defaultTarget(kind: Int): Any? = when (kind) {
            7 -> HashMap<Any?, Any?>()
            16 -> null
            21 -> AtomicLong()
            26 -> LinkedHashMap<Any?, Any?>()
            else -> BoundedCache(500L)
        }

    companion object {
        /**
         * Default targets per kind: 21 gives the AtomicLong for increment(), 26 gives the
         * LinkedHashMap for addMigrations(), 16 leaves target null, and any other kind gets a
         * BoundedCache of 500.
         */
        private fun defaultTarget(kind: Int): Any? = when (kind) {
            7 -> HashMap<Any?, Any?>()
            16 -> null
            21 -> AtomicLong()
            26 -> LinkedHashMap<Any?, Any?>()
            else -> BoundedCache(500L)
        }

    }
}
