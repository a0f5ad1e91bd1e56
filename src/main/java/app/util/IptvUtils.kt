/*
 * Holds the app's shared static helpers and the state they keep between calls. initialize fills
 * the build and device flags once at start, and later code reads them as plain fields. The EPG
 * import runs in a set order: recreateStagingTable empties epg_staging, insertEpgBatch writes
 * parsed programmes into staging or straight into epg, and promoteStagingWithProgress swaps one
 * playlist's staged rows into epg inside a single transaction. The paywall helpers share one
 * dialog slot and one overlay slot, so showing a new prompt first closes the previous one. Many
 * functions near the end only forward to these helpers under other names.
 */
package app.util

import android.app.Activity
import android.app.ActivityManager
import android.app.AlertDialog
import android.app.UiModeManager
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.ResolveInfo
import android.content.res.Configuration
import android.database.Cursor
import android.database.sqlite.SQLiteDatabaseLockedException
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Build
import android.os.SystemClock
import android.text.TextUtils
import android.text.format.DateFormat
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.leanback.widget.d0
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.j
import com.haxapps.waveiptv.R
import com.albevo.wave_iptv.AppDatabase
import com.albevo.wave_iptv.BaseActivity
import com.albevo.wave_iptv.ChaineTVEntity
import com.albevo.wave_iptv.EPGEntity
import com.albevo.wave_iptv.VideoPlayerActivity_TV
import com.albevo.wave_iptv.ui.activities.SubscriptionActivity
import app.epg.EpgProgressCallback
import app.epg.PlayerChooserAdapter
import app.epg.ActivityLaunchTask as UiTaskRunnable
import app.session.SubscriptionManager
import androidx.sqlite.db.SupportSQLiteDatabase
import androidx.sqlite.db.SupportSQLiteStatement
import org.threeten.bp.ZoneId
import org.json.JSONArray
import org.json.JSONObject
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.text.Normalizer
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.TimeUnit
import kotlin.math.abs
import kotlin.math.roundToInt
import kotlin.ranges.coerceIn

/**
 * IPTV-specific utility functions.
 */
object IptvUtils {

    // ── Device detection state ──
    @JvmField
    var isTvDevice = false
    /**
     * Set by detectDeviceType from a Fire TV system feature, the manufacturer name or an installed
     * package. initialize copies it into productsHidden.
     */
    @JvmField
    var isFireTv = false
    /**
     * Guards detectDeviceType so it runs only once per process. After that, later calls keep the
     * first isTvDevice and isFireTv values even when given another context.
     */
    @JvmField
    var initialized = false
    /** The app is built debuggable (ApplicationInfo.FLAG_DEBUGGABLE). */
    @JvmField
    var isDebugBuild = false
    /** The app's version name marks an internal build ("internal"). */
    @JvmField
    var isInternalBuild = false
    /** The store's products are not offered (Fire TV has no Play billing: access codes only). */
    @JvmField
    var productsHidden = false

    /** Sets up the central constants once at start: build kind and device detection. */
    @JvmStatic
    fun initialize(context: Context) {
        // FLAG_DEBUGGABLE is a single bit, so a non-zero result of the mask means the flag is set.
        isDebugBuild = (context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0
        // A failed package lookup yields null here. isInternalBuild is then false instead of the
        // exception stopping initialization.
        val versionName = try {
            context.packageManager.getPackageInfo(context.packageName, 0).versionName
        } catch (_: Exception) {
            null
        }
        // The match ignores case, so "1.2-Internal" counts as internal. A null version name gives
        // false through the == true comparison.
        isInternalBuild = versionName?.contains("internal", ignoreCase = true) == true
        // Device flags must be set before the next line reads isFireTv. A repeated initialize
        // leaves them as they were because of the initialized guard.
        detectDeviceType(context)
        // Only Fire TV hides the store products. Any other device keeps them visible.
        productsHidden = isFireTv
    }

    // ── Premium paywall state ──
    @JvmField
    var premiumDialog: androidx.appcompat.app.AlertDialog? = null
    /**
     * The integrated paywall view that is currently attached, or null. removeOverlay detaches it
     * and clears it.
     */
    @JvmField
    var overlayView: View? = null
    /**
     * The activity that hosts overlayView. removeOverlay needs it to hide and reset that
     * activity's container, and it does nothing when this is null.
     */
    @JvmField
    var overlayActivity: BaseActivity? = null
    /**
     * Set together with overlayView. isOverlayShowing requires both, so the flag alone never
     * reports an overlay.
     */
    @JvmField
    var overlayShowing = false
    /**
     * The only percentages watchedThresholdPercent accepts from preferences. Any other stored
     * value falls back to 95.
     */
    @JvmField
    val watchedThresholds = intArrayOf(90, 95, 98, 100)

    // ── General helpers ──

    @JvmStatic
    fun differs(a: String?, b: String?): Boolean {
        // Any null counts as a difference, even when both are null: differs(null, null) is true,
        // while differs("a", "a") is false.
        if (a == null || b == null) return true
        return a != b
    }

    /** A channel is kept when it has a name that is not a "dummy" placeholder. */
    @JvmStatic
    fun isValidChannel(channel: ChaineTVEntity): Boolean {
        // A null or blank name rejects the channel. The dummy test is case-insensitive, so "DUMMY
        // 1" is rejected too.
        val name = channel.name?.trim() ?: return false
        return name.isNotEmpty() && !name.lowercase(Locale.ROOT).contains("dummy")
    }

    /**
     * Builds a comparison key for a channel name. It lowercases the name, strips accents, drops a
     * trailing separator plus digits, keeps only a-z, 0-9 and dots, and keeps only the last dot.
     * Example: "Canal+ Sport_2" becomes "canal+ sport", then "canalsport". "Télé.FR" becomes
     * "tele.fr". The result can be empty for a non-empty name, such as "+++".
     */
    @JvmStatic
    fun normalizeChannelKey(name: String?): String? {
        if (name == null) return null
        val trimmed = name.trim()
        // A blank name returns "" instead of null, so callers can tell a missing name from an
        // empty one.
        if (trimmed.isEmpty()) return trimmed
        var normalized = trimmed.lowercase(Locale.ROOT)
        try {
            // NFD splits accented letters into a base letter plus combining marks, and \p{M} then
            // removes the marks: "é" becomes "e". If normalization throws, the lowercase text is
            // kept as it is.
            normalized = Normalizer.normalize(normalized, Normalizer.Form.NFD)
                .replace("\\p{M}".toRegex(), "")
        } catch (_: Exception) {
        }
        // Only a run of digits at the very end that follows one of . _ - is removed: "news-24"
        // becomes "news" and "bbc.2" becomes "bbc", but "m6" stays unchanged.
        normalized = normalized.replace("([._-])\\d+$".toRegex(), "")
        // Spaces, symbols and any letter left outside a-z are removed here, while dots survive for
        // the extension step below.
        normalized = normalized.replace("[^a-z0-9.]+".toRegex(), "")
        // Only a dot after the first character counts. Earlier dots are removed from the base:
        // "a.b.c" becomes "ab.c", and "abc." becomes "abc" because its extension is empty.
        val dotIndex = normalized.lastIndexOf('.')
        if (dotIndex > 0) {
            val base = normalized.substring(0, dotIndex).replace(".", "")
            val ext = normalized.substring(dotIndex + 1)
            val suffix = if (ext.isEmpty()) "" else ".$ext"
            normalized = base + suffix
        }
        // Removes dots left at either end, such as the leading dot of ".abc" that the index check
        // above skipped.
        normalized = normalized.replace("^\\.+|\\.+$".toRegex(), "")
        return normalized
    }

    /**
     * Returns the MD5 digest as 32 lowercase hex characters. If MD5 is unavailable it falls back
     * to the decimal String.hashCode of the input, which is shorter and collides more easily.
     */
    @JvmStatic
    fun md5(input: String): String {
        return try {
            val md = MessageDigest.getInstance("MD5")
            val bytes = md.digest(input.toByteArray())
            val sb = StringBuilder()
            for (b in bytes) {
                // Masking with 0xff turns a negative byte into 0..255, so -1 gives "ff". A
                // one-digit result such as "5" gets the leading zero added on the next line and
                // becomes "05".
                val hex = Integer.toHexString(0xff and b.toInt())
                if (hex.length == 1) sb.append('0')
                sb.append(hex)
            }
            sb.toString()
        } catch (e: NoSuchAlgorithmException) {
            // This fallback has a different format from a real digest, so hashes from the two
            // paths never match each other.
            input.hashCode().toString()
        }
    }

    /**
     * Produces a change fingerprint for a live stream JSON object. Equal fingerprints let a
     * refresh treat the stream as unchanged.
     */
    @JvmStatic
    fun hashLiveStream(json: JSONObject): String {
        val sb = StringBuilder()
        j.w(json, "name", "", sb, "|")
        j.w(json, "stream_type", "", sb, "|")
        j.w(json, "stream_id", "", sb, "|")
        j.w(json, "stream_icon", "", sb, "|")
        j.w(json, "epg_channel_id", "", sb, "|")
        j.w(json, "category_id", "", sb, "|")
        j.w(json, "added", "", sb, "|")
        // The two archive integers are appended last, separated by "|". optInt gives 0 when a key
        // is missing or not numeric, so a missing key and an explicit 0 hash the same.
        return md5(
            sb.append(json.optInt("tv_archive", 0)).append("|")
                .append(json.optInt("tv_archive_duration", 0)).toString()
        )
    }

    /**
     * Fingerprints a VOD entry from its top-level fields and, when present, its nested info
     * object. Edits to the plot, rating, backdrop or trailer therefore change the hash.
     */
    @JvmStatic
    fun hashVodStream(json: JSONObject): String {
        val sb = StringBuilder()
        j.w(json, "name", "", sb, "|")
        j.w(json, "stream_type", "", sb, "|")
        j.w(json, "category_id", "", sb, "|")
        j.w(json, "added", "", sb, "|")
        j.w(json, "container_extension", "", sb, "|")
        // Without an info object the nested keys and the trailer add nothing, so the hash covers
        // only the five top-level keys.
        val info = json.optJSONObject("info")
        if (info != null) {
            j.w(info, "plot", "", sb, "|")
            j.w(info, "cast", "", sb, "|")
            j.w(info, "director", "", sb, "|")
            j.w(info, "genre", "", sb, "|")
            j.w(info, "releasedate", "", sb, "|")
            j.w(info, "duration", "", sb, "|")
            j.w(info, "rating", "", sb, "|")
            j.w(info, "backdrop_path", "", sb, "|")
            // The trailer is appended raw with no separator after it, and it ends the string.
            sb.append(info.optString("youtube_trailer", ""))
        }
        return md5(sb.toString())
    }

    /**
     * Fingerprints a series entry from its listing fields. Note that it reads "releaseDate" with a
     * capital D, unlike the VOD hash, which reads "releasedate".
     */
    @JvmStatic
    fun hashSeries(json: JSONObject): String {
        val sb = StringBuilder()
        j.w(json, "name", "", sb, "|")
        j.w(json, "series_id", "", sb, "|")
        j.w(json, "category_id", "", sb, "|")
        j.w(json, "last_modified", "", sb, "|")
        j.w(json, "plot", "", sb, "|")
        j.w(json, "cast", "", sb, "|")
        j.w(json, "director", "", sb, "|")
        j.w(json, "genre", "", sb, "|")
        j.w(json, "releaseDate", "", sb, "|")
        j.w(json, "rating", "", sb, "|")
        j.w(json, "youtube_trailer", "", sb, "|")
        // optJSONArray returns null when backdrop_path is a string or another non-array value, so
        // only an array backdrop affects the hash, through its JSON text.
        if (json.has("backdrop_path")) {
            val backdrops: JSONArray? = json.optJSONArray("backdrop_path")
            if (backdrops != null) {
                sb.append(backdrops.toString())
            }
        }
        return md5(sb.toString())
    }

    /**
     * Records in the AutoUpdateCoordinator preferences whether the automatic worker is running. A
     * null context is ignored.
     */
    @JvmStatic
    fun setAutoWorkerActive(context: Context?, active: Boolean) {
        if (context == null) return
        val prefs = context.getSharedPreferences("AutoUpdateCoordinator", Context.MODE_PRIVATE)
        // apply() writes asynchronously, so a read in the same moment from another process may
        // still see the old value.
        prefs.edit().putBoolean("auto_worker_active", active).apply()
    }

    /**
     * Returns "ts" when the user never chose a delivery format.
     */
    @JvmStatic
    fun streamDeliveryFormat(context: Context): String? {
        return context.getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE).getString("stream_delivery_format", "ts")
    }

    /**
     * Reads the stored watched percentage and keeps it only when it is one of watchedThresholds.
     * Example: stored 98 returns 98, while stored 97 or a missing key returns 95.
     */
    @JvmStatic
    fun watchedThresholdPercent(context: Context): Int {
        val appContext = context.applicationContext
        val prefs = appContext.getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE)
        var threshold = 95
        val stored = prefs.getInt("watched_movies_threshold_percent", 95)
        // A linear scan over four values. Unknown values never pass through, so callers always
        // receive 90, 95, 98 or 100.
        for (value in watchedThresholds) {
            if (value == stored) {
                threshold = value
                break
            }
        }
        return threshold
    }

    /**
     * True only for a saved channel (playlistId and id both above 0) whose tvgId is non-blank and
     * does not contain "dummy" in any case. Example: tvgId " TF1.fr " maps, "Dummy.ch" does not,
     * and a channel with id 0 never maps.
     */
    @JvmStatic
    fun hasEpgMapping(entity: ChaineTVEntity): Boolean {
        if (entity.playlistId > 0L && entity.id > 0L) {
            val epgChannelId = entity.tvgId
            var epgKey: String? = null
            if (epgChannelId != null) {
                val trimmed = epgChannelId.trim()
                if (trimmed.isNotEmpty()) {
                    epgKey = trimmed.lowercase(Locale.ROOT)
                }
            }
            val tvgId = entity.tvgId
            var tvgKey: String? = null
            if (tvgId != null) {
                val trimmed = tvgId.trim()
                if (trimmed.isNotEmpty()) {
                    tvgKey = trimmed.lowercase(Locale.ROOT)
                }
            }
            // The dummy test runs before the non-empty test, so a dummy id is rejected even though
            // it is non-blank.
            if (epgKey != null && epgKey.contains("dummy") || tvgKey != null && tvgKey.contains("dummy")) {
                return false
            }
            if (epgKey != null && epgKey.isNotEmpty() || tvgKey != null && tvgKey.isNotEmpty()) {
                return true
            }
        }
        return false
    }

    /**
     * Classifies a programme against now. The range includes the start and excludes the end: with
     * start 1000 and end 2000, now 999 is FUTURE, 1000 and 1999 are CURRENT, and 2000 is PAST. A
     * start of 0 or an end not after the start gives UNKNOWN.
     */
    @JvmStatic
    fun programStatus(startMillis: Long, endMillis: Long, nowMillis: Long): ProgramStatus {
        if (startMillis > 0L && endMillis > startMillis) {
            return if (nowMillis < startMillis) {
                ProgramStatus.FUTURE
            } else if (nowMillis >= endMillis) {
                ProgramStatus.PAST
            } else {
                ProgramStatus.CURRENT
            }
        }
        return ProgramStatus.UNKNOWN
    }

    // ── Player chooser ──

    @JvmStatic
    fun openPlayerChooser(activity: Activity, intent: Intent, url: String?) {
        // With no URL there is nothing for an external player to open, so the internal intent
        // starts at once without a chooser.
        if (TextUtils.isEmpty(url)) {
            activity.startActivity(intent)
            return
        }

        val uri = Uri.parse(url)
        val probe = Intent(Intent.ACTION_VIEW).apply { setDataAndType(uri, "video/*") }
        val pm = activity.packageManager
        val candidates = pm.queryIntentActivities(probe, 0)
        val candidateIntents = ArrayList<ResolveInfo>()

        val displayNames = ArrayList<String>()
        // Row 0 is always the internal player. Rows 1..n line up with candidateIntents[0..n-1], so
        // a row index minus one selects the external player.
        displayNames.add(activity.getString(R.string.player_wave_internal_recommended))
        for (resolve in candidates) {
            displayNames.add(resolve.loadLabel(pm).toString())
            candidateIntents.add(resolve)
        }

        if (displayNames.isEmpty()) {
            activity.startActivity(intent)
            return
        }

        val sheetView = LayoutInflater.from(activity).inflate(R.layout.dialog_player_chooser, null)
        val rv = sheetView.findViewById<RecyclerView>(R.id.rvPlayers)!!
        rv.setLayoutManager(LinearLayoutManager(activity))
        rv.setHasFixedSize(true)

        // The adapter is built before the dialog exists, so it receives this one-slot array, and
        // the slot is filled right after create().
        val dialogRef = arrayOfNulls<AlertDialog>(1)
        val adapter = OptionListAdapter(intent, activity, dialogRef, candidateIntents, pm, uri, displayNames, 0)
        rv.setAdapter(adapter)

        val dlg = AlertDialog.Builder(activity)
            .setView(sheetView)
            .create()
        // This must happen before show(). Until then the slot the adapter holds is still null.
        dialogRef[0] = dlg

        // The listener gets the dialog and the list so that it can act once the window is shown.
        dlg.setOnShowListener(DialogShowListener(dlg, rv, 0))
        dlg.show()
    }

    /**
     * Same chooser as openPlayerChooser, but the internal choice runs onSelect instead of starting
     * an intent. The chooser also shows when the URL is empty or cannot be parsed.
     */
    @JvmStatic
    fun openPlayerChooserWithFragment(activityFrag: FragmentActivity, onSelect: Runnable?, url: String?) {
        val activity: Activity = activityFrag

        var uri: Uri? = null
        // A URL that fails to parse leaves uri null instead of aborting, and the probe below then
        // matches players by type alone.
        try {
            uri = Uri.parse(url)
        } catch (_: Exception) {
        }

        val probe = Intent(Intent.ACTION_VIEW)
        if (uri != null) {
            probe.setDataAndType(uri, "video/*")
        } else {
            probe.type = "video/*"
        }

        val pm = activity.packageManager
        val candidates = pm.queryIntentActivities(probe, 0)
        val candidateIntents = ArrayList<ResolveInfo>()
        val displayNames = ArrayList<String>()
        displayNames.add(activity.getString(R.string.player_wave_internal_recommended))
        for (resolve in candidates) {
            displayNames.add(resolve.loadLabel(pm).toString())
            candidateIntents.add(resolve)
        }

        val sheetView = LayoutInflater.from(activity).inflate(R.layout.dialog_player_chooser, null)
        val rv = sheetView.findViewById<RecyclerView>(R.id.rvPlayers)!!
        rv.setLayoutManager(LinearLayoutManager(activity))
        rv.setHasFixedSize(true)

        val dialogRef = arrayOfNulls<AlertDialog>(1)

        // Passes the fragment activity and the Runnable with mode 1, where openPlayerChooser
        // passes the intent and activity with mode 0.
        val adapter = OptionListAdapter(activityFrag, onSelect, dialogRef, candidateIntents, pm, uri, displayNames, 1)
        rv.setAdapter(adapter)

        val dlg = AlertDialog.Builder(activity)
            .setView(sheetView)
            .create()
        dialogRef[0] = dlg

        dlg.setOnShowListener(DialogShowListener(dlg, rv, 0))
        dlg.show()
    }

    // ── Timezone ──

    @JvmStatic
    fun showTimezonePicker(
        context: Context,
        currentOffsetMinutes: Int,
        followEpg: Boolean,
        epgOffsetMinutes: Int,
        epgTimezoneName: String?,
        onSelected: (Int, Boolean) -> Unit
    ) {
        // Shows a list of UTC offsets. The first row is the EPG offset under the EPG's zone name,
        // a header follows, and then every whole-hour zone from UTC-12 to UTC+14. A choice is
        // reported through onSelected as (offset minutes, follow flag).
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_timezone_picker, null, false)

        val dialog = androidx.appcompat.app.AlertDialog.Builder(context, R.style.AlertDialogTheme)
            .setView(view)
            .create()

        // The adapter is created with this handler, which also holds the dialog so a choice can
        // close it.
        val onSelect = SelectionDismissLambda(epgOffsetMinutes, onSelected, dialog)

        val adapter = MultiTypeAdapter(onSelect)
        val rv = view.findViewById<RecyclerView>(R.id.rvTimezoneOptions)!!
        rv.layoutManager = LinearLayoutManager(context)
        rv.adapter = adapter
        rv.isFocusable = true
        rv.isFocusableInTouchMode = true

        val optionList: MutableList<OffsetEntry> = ArrayList()
        val offsets: MutableList<Int> = ArrayList()

        // The EPG offset is rounded to whole hours so that it can be matched against the
        // whole-hour list. Example: 330 minutes becomes 360.
        val roundedEpg = roundOffset(epgOffsetMinutes)

        val hourRange = -12..14
        for (hour in hourRange) {
            offsets.add(hour * 60)
        }

        // The EPG offset comes first, followed by every whole-hour zone not already listed
        val orderedOffsets: MutableList<Int> = ArrayList()
        orderedOffsets.add(roundedEpg)
        for (option in offsets) {
            if (!orderedOffsets.contains(option)) orderedOffsets.add(option)
        }

        var first = true
        for (option in orderedOffsets) {
            var label: String? = EpgTimezone.formatUtcLabel(option, context)
            // The first row shows the EPG zone name instead of a UTC label, even when that name is
            // null.
            if (first) {
                label = epgTimezoneName
            }

            // Builds text such as "2 hours forward" from the absolute offset. Example: -180 gives
            // hours 3 and mins 0, so one hours part and the backward string.
            val description: String = if (option == 0) {
                context.getString(R.string.prefs_timezone_description_zero)
            } else {
                val minutes = abs(option)
                val hours = minutes / 60
                val mins = minutes % 60
                val parts = ArrayList<String>()
                if (hours > 0) {
                    parts.add(context.getResources().getQuantityString(R.plurals.prefs_timezone_hours_label, hours, hours))
                }
                if (mins > 0) {
                    parts.add(context.getResources().getQuantityString(R.plurals.prefs_timezone_minutes_label, mins, mins))
                }
                if (parts.isEmpty()) {
                    parts.add(context.getResources().getQuantityString(R.plurals.prefs_timezone_minutes_label, 0, 0))
                }
                val amountText = parts.joinToString(" ")
                if (option > 0) {
                    context.getString(R.string.prefs_timezone_description_forward, amountText)
                } else {
                    context.getString(R.string.prefs_timezone_description_backward, amountText)
                }
            }

            optionList.add(OffsetEntry(option, label, description))
            first = false
        }

        // When following the EPG, the manual choice is compared against the EPG offset, so no
        // other row can be marked below, because isRecommended also needs followEpg to be false.
        val roundedManual = if (followEpg) roundOffset(epgOffsetMinutes) else roundOffset(currentOffsetMinutes)
        val displayItems: ArrayList<Any?> = ArrayList()

        var isFirst = true
        for (entry in optionList) {
            if (isFirst) {
                // The EPG row is marked exactly when followEpg is set, and its last argument
                // separates it from the plain zone rows.
                displayItems.add(UtcOffsetOption(entry.offsetMinutes, entry.label, followEpg, true))
                if (optionList.size > 1) {
                    displayItems.add(HeaderItem(context.getString(R.string.prefs_timezone_all_zones)))
                }
                isFirst = false
            } else {
                // Example: not following, with a current offset of 125 minutes rounding to 120,
                // marks the UTC+2 row. The EPG row at the top keeps its own mark set to false.
                val isRecommended = !followEpg && entry.offsetMinutes == roundedManual
                displayItems.add(UtcOffsetOption(entry.offsetMinutes, entry.label, isRecommended, false))
            }
        }

        // The diff is computed before the adapter's items are replaced, so it compares the old
        // contents with displayItems. The clear and addAll must come before dispatchUpdatesTo.
        val diffResult = DiffUtil.calculateDiff(d0(adapter, displayItems, 1))
        (adapter.items as MutableList<Any?>).clear()
        (adapter.items as MutableList<Any?>).addAll(displayItems)
        diffResult.dispatchUpdatesTo(adapter)

        // The same listener class as the player chooser is used, here with the adapter and mode 1.
        dialog.setOnShowListener(DialogShowListener(adapter, rv, 1))
        dialog.show()
    }

    /** Clamps an offset in minutes to UTC-12..UTC+14 and rounds it to whole hours. */
    @JvmStatic
    fun roundOffset(value: Int): Int {
        // Clamps to -720..840, divides by 60 and rounds half up. Example: 330 gives 5.5, which
        // rounds to 6, so 360. -330 gives -5.5, which rounds to -5, so -300. 900 is clamped to 840
        // and returns 840.
        return (value.coerceIn(-12 * 60, 14 * 60) / 60.0).roundToInt().coerceIn(-12, 14) * 60
    }

    @JvmStatic
    fun isFollowEpgTimezone(context: Context): Boolean {
        // Following the EPG timezone is the default when the preference was never set.
        val prefs = context.applicationContext.getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE)
        return prefs.getBoolean("catchup_timezone_follow_epg", true)
    }

    @JvmStatic
    fun effectiveOffsetMinutes(context: Context): Int {
        // While following, the system offset is used and any stored manual value is ignored.
        return if (isFollowEpgTimezone(context)) EpgTimezone.getSystemOffsetMinutes() else manualOffsetMinutes(context)
    }

    @JvmStatic
    fun manualOffsetMinutes(context: Context): Int {
        val prefs = context.applicationContext.getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE)
        // The manual offset defaults to the system offset and is clamped to UTC-12..UTC+14 in
        // minutes. Example: a stored 900 reads as 840.
        return prefs.getInt("catchup_timezone_manual_offset_minutes", EpgTimezone.getSystemOffsetMinutes())
            .coerceIn(-720, 840)
    }

    @JvmStatic
    fun resolveZone(activity: VideoPlayerActivity_TV?): ZoneId {
        if (activity == null) {
            // Without an activity there is no context for EpgTimezone, so the system zone is used
            // directly.
            return ThreeTenZoneGuard.resolveSystemZone(null)
        }
        // Any failure while resolving the EPG zone falls back to the system zone of the given
        // activity instead of propagating.
        return try {
            EpgTimezone.getZoneId(activity.applicationContext)
        } catch (e: Exception) {
            ThreeTenZoneGuard.resolveSystemZone(activity)
        }
    }

    // ── URL and time helpers ──

    @JvmStatic
    fun replaceExtension(urlString: String, newExt: String): String {
        // Swaps the extension of the URL's last path segment and keeps the host, query and
        // fragment. Example: "/live/u/p/123.ts?x=1" with "m3u8" becomes "/live/u/p/123.m3u8?x=1".
        return try {
            val uri = Uri.parse(urlString)
            val path = uri.path ?: return urlString
            val slashIndex = path.lastIndexOf('/')
            val dir = if (slashIndex >= 0) path.substring(0, slashIndex + 1) else ""
            val filePart = if (slashIndex >= 0) path.substring(slashIndex + 1) else path

            // A path ending in "/" has no file name, so "index.<ext>" is used: "/hls/" becomes
            // "/hls/index.m3u8".
            val newFilePart = if (filePart.isEmpty()) {
                "index.$newExt"
            } else {
                val dotIndex = filePart.lastIndexOf('.')
                // A dot at position 0 is not taken as an extension, so ".hidden" becomes
                // ".hidden.m3u8".
                val name = if (dotIndex > 0) filePart.substring(0, dotIndex) else filePart
                name + "." + newExt
            }

            val newPath = dir + newFilePart
            // buildUpon copies the query and fragment, and only the path is replaced. A parse or
            // build failure returns the input unchanged.
            val builder = uri.buildUpon()
            builder.path(newPath)
            builder.build().toString()
        } catch (e: Exception) {
            urlString
        }
    }

    @JvmStatic
    fun adjustForOffset(context: Context?, millis: Long): Long {
        // With no context there is no offset to read, so the time is returned as given.
        if (context == null) return millis
        return try {
            val shift = EpgTimezone.getOffsetShift(context.applicationContext)
            // The shift is in minutes. Example: a shift of 60 adds 3,600,000 ms, and -90 subtracts
            // 5,400,000 ms. An exception while reading the shift leaves the time unchanged.
            millis + (shift * 60L * 1000L)
        } catch (e: Exception) {
            millis
        }
    }

    @JvmStatic
    fun toLongDate(date: Date?): Long? = date?.time

    @JvmStatic
    fun toDate(value: Long?): Date? = value?.let { Date(it) }

    /**
     * Formats both ends with the same formatter after the offset shift. Example: with "HH:mm" and
     * no shift the result reads "20:00 - 21:30".
     */
    @JvmStatic
    fun formatRange(activity: VideoPlayerActivity_TV?, startMillis: Long, endMillis: Long, timeFormat: SimpleDateFormat): String {
        val adjustedStart = adjustForOffset(activity, startMillis)
        val adjustedEnd = adjustForOffset(activity, endMillis)
        val startStr = timeFormat.format(Date(adjustedStart))
        val endStr = timeFormat.format(Date(adjustedEnd))
        return startStr + " - " + endStr
    }

    @JvmStatic
    fun formatDate(context: Context?, millis: Long, dateFormat: SimpleDateFormat): String {
        val adjusted = adjustForOffset(context, millis)
        return dateFormat.format(Date(adjusted))
    }

    @JvmStatic
    fun formatTimeLabel(context: Context?): String {
        // Without a context the label is a fixed "24H" instead of a localized string.
        if (context == null) return "24H"
        val prefs = context.getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE)
        val mode = prefs.getString("time_format_preference", "system")
        // Any mode other than "24h" or "12h" follows the system 24-hour setting, exactly like
        // "system".
        return when (mode) {
            "24h" -> context.getString(R.string.prefs_time_format_24h_short)
            "12h" -> context.getString(R.string.prefs_time_format_12h_short)
            "system" -> {
                val is24 = DateFormat.is24HourFormat(context)
                if (is24) context.getString(R.string.prefs_time_format_system_24h) else context.getString(R.string.prefs_time_format_system_12h)
            }
            else -> {
                val is24 = DateFormat.is24HourFormat(context)
                if (is24) context.getString(R.string.prefs_time_format_system_24h) else context.getString(R.string.prefs_time_format_system_12h)
            }
        }
    }

    @JvmStatic
    fun timeFormatPattern(context: Context?): String {
        // Matches formatTimeLabel: no context means 24-hour "HH:mm", and unknown modes follow the
        // system setting.
        if (context == null) return "HH:mm"
        val prefs = context.getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE)
        val mode = prefs.getString("time_format_preference", "system")
        // "hh:mm a" is a 12-hour clock with an AM/PM marker.
        return when (mode) {
            "24h" -> "HH:mm"
            "12h" -> "hh:mm a"
            "system" -> {
                val is24 = DateFormat.is24HourFormat(context)
                if (is24) "HH:mm" else "hh:mm a"
            }
            else -> {
                val is24 = DateFormat.is24HourFormat(context)
                if (is24) "HH:mm" else "hh:mm a"
            }
        }
    }

    // ── EPG import ──

    @JvmStatic
    fun queryIntOrDefault(db: SupportSQLiteDatabase, sql: String, default: Int): Int {
        // Returns column 0 of the first row. An empty result or any query error returns the
        // default, and the cursor is closed on every path.
        var cursor: Cursor? = null
        return try {
            cursor = db.query(sql)
            if (cursor.moveToFirst()) {
                cursor.getInt(0)
            } else default
        } catch (e: Exception) {
            Log.w("EpgImportCoordinator", "Unable to query $sql", e)
            default
        } finally {
            cursor?.close()
        }
    }

    @JvmStatic
    fun executeSilently(db: SupportSQLiteDatabase, sql: String) {
        try {
            db.execSQL(sql)
        } catch (e: Exception) {
            Log.w("EpgImportCoordinator", "Unable to execute $sql", e)
        }
    }

    /**
     * Binding positions follow the column order of the INSERT statements in insertEpgBatch and
     * promoteStagingWithProgress. Reordering either side shifts every value into a different
     * column. channel is the XMLTV channel (channelName), playlistId the playlist (channelId). Null
     * strings are bound as "" and a null playlist as 0.
     */
    @JvmStatic
    fun bindEntity(statement: SupportSQLiteStatement, entity: EPGEntity) {
        statement.bindString(1, entity.channelName ?: "")
        statement.bindString(2, entity.title ?: "")
        statement.bindString(3, entity.description ?: "")
        statement.bindString(4, entity.startTime ?: "")
        statement.bindString(5, entity.stopTime ?: "")
        statement.bindLong(6, entity.channelId ?: 0L)
        // The boolean is stored as 1 or 0, because SQLite has no boolean type.
        statement.bindLong(7, if (entity.hasReminder) 1L else 0L)
        statement.bindLong(8, entity.startHour.toLong())
        statement.bindLong(9, entity.durationMinutes.toLong())
    }

    @JvmStatic
    fun clampBatch(value: Int): Int {
        // Keeps a batch size within 2800..12000. Example: 2000 becomes 2800, 15000 becomes 12000,
        // and 5500 stays unchanged.
        return when {
            value < 2800 -> 2800
            value > 12000 -> 12000
            else -> value
        }
    }

    /** Picks a batch size from the device memory class. */
    @JvmStatic
    fun computeBatchSize(context: Context?): Int {
        // Without a context the memory class cannot be read, so the 3200 batch is used directly.
        if (context == null) return 3200
        var memoryClass = 0
        var resolved = false
        try {
            // memoryClass is the per-app heap limit in megabytes that the ActivityManager reports.
            val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager?
            if (activityManager != null) {
                memoryClass = activityManager.memoryClass
                // Low-RAM devices are capped at 384 even when they report more. Example: a
                // reported 512 gives 4000 instead of 5500.
                if (activityManager.isLowRamDevice) {
                    memoryClass = minOf(memoryClass, 384)
                }
                resolved = true
            }
        } catch (_: Exception) {
        }
        if (!resolved) {
            // The fallback uses the VM's max heap in MB, held within 256..2048. Example: a 192 MB
            // heap counts as 256 and gives 3200.
            memoryClass = maxOf(256L, minOf(Runtime.getRuntime().maxMemory() / 1048576L, 2048L)).toInt()
        }
        // The steps are checked from the top, so the first threshold met wins. Example: 1024 gives
        // 8500 and 767 gives 5500.
        if (memoryClass >= 2048) return clampBatch(12000)
        if (memoryClass >= 1536) return clampBatch(10000)
        if (memoryClass >= 1024) return clampBatch(8500)
        if (memoryClass >= 768) return clampBatch(7000)
        if (memoryClass >= 512) return clampBatch(5500)
        if (memoryClass >= 384) return clampBatch(4000)
        return clampBatch(3200)
    }

    @JvmStatic
    fun insertEpgBatch(database: AppDatabase?, programs: ArrayList<EPGEntity?>, staging: Boolean, frequentYield: Boolean) {
        // Returns quietly for a missing database or an empty list. Nothing is written and no lock
        // retry happens.
        if (database == null || database.openHelper == null || programs.isEmpty()) return

        // Drop programs that end more than 7 days ago or start more than 7 days ahead
        val filtered: List<EPGEntity?> = if (programs.isEmpty()) {
            programs
        } else {
            // The limits are formatted in UTC in the same "yyyyMMddHHmmss Z" layout as stored
            // programme times, so plain string comparison orders them.
            val now = System.currentTimeMillis()
            val pastFormat = SimpleDateFormat("yyyyMMddHHmmss Z", Locale.US)
            pastFormat.timeZone = TimeZone.getTimeZone("UTC")
            val pastLimit = pastFormat.format(Date(now - 604800000L))
            val futureFormat = SimpleDateFormat("yyyyMMddHHmmss Z", Locale.US)
            futureFormat.timeZone = TimeZone.getTimeZone("UTC")
            val futureLimit = futureFormat.format(Date(now + 604800000L))
            val result = ArrayList<EPGEntity?>(programs.size)
            var pastCount = 0
            var futureCount = 0
            for (entity in programs) {
                // Null entities, entities that fail isValid, and entities without both a start and
                // a stop are dropped without being counted in the log below.
                if (entity != null && entity.isValid()) {
                    val start = entity.startTime
                    val stop = entity.stopTime
                    if (start != null && stop != null) {
                        // The comparison is lexicographic on the text. A programme is dropped as
                        // past only when its stop is before the limit, so one that is still
                        // running a week later is kept.
                        if (stop < pastLimit) {
                            pastCount++
                            continue
                        }
                        if (start > futureLimit) {
                            futureCount++
                            continue
                        }
                        result.add(entity)
                    }
                }
            }
            // Logs the dropped counts only when something was filtered, at verbose level.
            if (pastCount > 0 || futureCount > 0) {
                val days = TimeUnit.MILLISECONDS.toDays(maxOf(604800000L, 604800000L))
                Log.v(
                    "EpgImportCoordinator",
                    "sanitize() filtered $pastCount past / $futureCount future programs outside \u00b1$days-day window"
                )
            }
            result
        }
        if (filtered.isEmpty()) return

        // Retry up to three times when the database is locked
        var attempt = 0
        // Only SQLiteDatabaseLockedException is retried. Every other exception escapes on the
        // first attempt.
        while (attempt < 3) {
            val lockError = try {
                val db = database.openHelper.writableDatabase
                val statement = db.compileStatement(
                    if (staging) "INSERT OR IGNORE INTO epg_staging (channel, title, desc, start, stop, playlistId, isEmpty, durationMinutes, startPosition) VALUES (?,?,?,?,?,?,?,?,?)"
                    else "INSERT OR IGNORE INTO epg (channel, title, desc, start, stop, playlistId, isEmpty, durationMinutes, startPosition) VALUES (?,?,?,?,?,?,?,?,?)"
                )
                var size = filtered.size
                if (size <= 0) size = 2800
                // Sets how often the transaction may yield. Frequent mode: 5000 rows give 625 and
                // 100000 give 1200. Otherwise: 5000 rows give 2500 and 100000 give 6000.
                val yieldEvery = if (frequentYield) minOf(1200, maxOf(400, size / 8)) else maxOf(2000, minOf(6000, size / 2))
                val startedAt = SystemClock.elapsedRealtime()
                var committed = false
                var pragmas: SqlitePragmaScope? = null
                try {
                    pragmas = if (staging) {
                        // Speed up bulk staging writes; the previous values are restored on close
                        val synchronous = queryIntOrDefault(db, "PRAGMA synchronous", 2)
                        val tempStore = queryIntOrDefault(db, "PRAGMA temp_store", 0)
                        val cacheSize = queryIntOrDefault(db, "PRAGMA cache_size", -2000)
                        executeSilently(db, "PRAGMA synchronous = OFF")
                        executeSilently(db, "PRAGMA temp_store = MEMORY")
                        executeSilently(db, "PRAGMA cache_size = -120000")
                        SqlitePragmaScope(db, synchronous, tempStore, cacheSize)
                    } else {
                        SqlitePragmaScope.applyPerformancePragmas(db)
                    }
                    // All rows go into one transaction, which is much faster than one implicit
                    // transaction per insert.
                    db.beginTransactionNonExclusive()
                    try {
                        var count = 0
                        for (entity in filtered) {
                            bindEntity(statement, entity as EPGEntity)
                            statement.executeInsert()
                            statement.clearBindings()
                            count++
                            if (count % yieldEvery == 0) {
                                // Yielding commits the rows so far and lets other threads use the
                                // database. A failure after a yield therefore leaves the earlier
                                // rows in place.
                                db.yieldIfContendedSafely()
                            }
                        }
                        // INSERT OR IGNORE skips rows that break a unique index, such as the
                        // staging index on playlistId, channel, start and stop, without failing
                        // the batch.
                        db.setTransactionSuccessful()
                        committed = true
                    } finally {
                        db.endTransaction()
                    }
                } finally {
                    pragmas?.close()
                    try {
                        statement.close()
                    } catch (e: Exception) {
                        Log.w("EpgImportCoordinator", "Error closing statement", e)
                    }
                    // Only a committed batch adds its time to the current import metrics, and only
                    // when a metrics object exists.
                    if (committed) {
                        val elapsed = SystemClock.elapsedRealtime() - startedAt
                        if (elapsed > 0L) {
                            val metrics = EpgImportMetrics.current.get()
                            metrics?.insertMillis?.addAndGet(elapsed)
                        }
                    }
                }
                return
            } catch (e: SQLiteDatabaseLockedException) {
                e
            }
            attempt++
            j.r(attempt, "EPG insert locked (attempt ", "/3)", "EpgImportCoordinator")
            // On the third lock failure the last lock exception is rethrown to the caller.
            if (attempt >= 3) {
                throw lockError
            }
            try {
                // The backoff grows between attempts: 100 ms after the first failure and 200 ms
                // after the second.
                Thread.sleep(attempt * 100L)
            } catch (e: InterruptedException) {
                Thread.currentThread().interrupt()
                // An interrupt restores the thread's flag and gives up without inserting and
                // without an error.
                return
            }
        }
    }

    @JvmStatic
    fun notifyPromotion(listener: EpgProgressCallback?, stage: Int, processed: Int, total: Int) {
        // A missing listener means progress is not reported.
        if (listener == null) return
        try {
            // Note the argument order: the callback takes (processed, total, stage), while this
            // helper takes stage first. Listener errors are logged so that they cannot abort the
            // import.
            listener.reportEpgProgress(processed, total, stage)
        } catch (e: Exception) {
            Log.w("EpgImportCoordinator", "Promotion listener error", e)
        }
    }

    /** Moves the staged programs of a playlist into the live epg table and returns the staged row count. */
    @JvmStatic
    fun promoteStagingWithProgress(database: AppDatabase?, playlistId: Long, listener: EpgProgressCallback?): Int {
        // Deletes the playlist's live epg rows and copies its staged rows in, all in one
        // transaction, so readers see either the old guide or the new one. It reports stages 1 to
        // 4 through notifyPromotion. A missing database or a playlistId of 0 or less only reports
        // stage 4 with 0/0 and returns 0.
        var promoted = 0
        if (database != null && database.openHelper != null && playlistId > 0L) {
            val db = database.openHelper.writableDatabase
            var total = countStagingRows(db, playlistId)
            // Deduplication runs only when there are at least two staged rows. It keeps the lowest
            // rowid for each (channel, start, stop).
            if (total > 1) {
                val dedupStart = SystemClock.elapsedRealtime()
                try {
                    // The subquery picks one survivor per group and every other row of the
                    // playlist is deleted. Example: three copies of one programme leave one row.
                    db.execSQL(
                        "DELETE FROM epg_staging WHERE playlistId = ? AND rowid NOT IN (SELECT MIN(rowid) FROM epg_staging WHERE playlistId = ? GROUP BY channel, start, stop)",
                        arrayOf<Any>(playlistId, playlistId)
                    )
                    val remaining = countStagingRows(db, playlistId)
                    if (remaining < total) {
                        Log.w(
                            "EpgImportCoordinator",
                            "Removed ${total - remaining} duplicate staging rows for playlistId=$playlistId in ${SystemClock.elapsedRealtime() - dedupStart} ms"
                        )
                    }
                    // total now counts the rows after deduplication. If deduplication fails, the
                    // count from before is kept and the duplicates stay.
                    total = remaining
                } catch (e: Exception) {
                    Log.w("EpgImportCoordinator", "Unable to deduplicate staging rows for playlistId=$playlistId", e)
                }
            }
            val swapStart = SystemClock.elapsedRealtime()
            var pragmas: SqlitePragmaScope? = null
            try {
                pragmas = SqlitePragmaScope.applyPerformancePragmas(db)
                db.beginTransactionNonExclusive()
                try {
                    // Stage 1 is reported before the live rows are deleted, with nothing processed
                    // yet.
                    notifyPromotion(listener, 1, 0, total)
                    // This delete runs even when total is 0, so a playlist with nothing staged
                    // ends with no live rows once the transaction commits.
                    db.execSQL("DELETE FROM epg WHERE playlistId = ?", arrayOf<Any>(playlistId))
                    notifyPromotion(listener, 2, 0, total)
                    if (total > 0) {
                        // Chunks use the playlist's smallest and largest staging rowids. Either
                        // bound is -1 when there are no rows or the query fails.
                        var chunkStart = stagingRowIdBound(db, playlistId, true)
                        val maxRowId = stagingRowIdBound(db, playlistId, false)
                        // When the bounds cannot be used, the else branch copies everything in one
                        // statement and reports no progress per chunk.
                        if (chunkStart >= 0L && maxRowId >= chunkStart) {
                            // Copy in rowid ranges of 20000 so progress can be reported
                            promoted = 0
                            while (chunkStart <= maxRowId) {
                                // Each range covers 20000 rowids, ends included. Example: rowids
                                // 1..45000 give the ranges 1–20000, 20001–40000 and 40001–60000.
                                val chunkEnd = chunkStart + 19999L
                                val chunkRows = countStagingRowsInRange(db, playlistId, chunkStart, chunkEnd)
                                // Gaps in rowids can leave a range empty. Those ranges are skipped
                                // without any progress report.
                                if (chunkRows > 0) {
                                    db.execSQL(
                                        "INSERT INTO epg (channel, title, desc, start, stop, playlistId, isEmpty, durationMinutes, startPosition) SELECT channel, title, desc, start, stop, playlistId, isEmpty, durationMinutes, startPosition FROM epg_staging WHERE playlistId = ? AND rowid BETWEEN ? AND ?",
                                        arrayOf<Any>(playlistId, chunkStart, chunkEnd)
                                    )
                                    promoted += chunkRows
                                    notifyPromotion(listener, 2, promoted, total)
                                    db.execSQL(
                                        "DELETE FROM epg_staging WHERE playlistId = ? AND rowid BETWEEN ? AND ?",
                                        arrayOf<Any>(playlistId, chunkStart, chunkEnd)
                                    )
                                    notifyPromotion(listener, 3, promoted, total)
                                }
                                chunkStart += 20000L
                            }
                        } else {
                            // The one-shot copy assumes every staged row was copied, so promoted
                            // is set to total.
                            db.execSQL(
                                "INSERT INTO epg (channel, title, desc, start, stop, playlistId, isEmpty, durationMinutes, startPosition) SELECT channel, title, desc, start, stop, playlistId, isEmpty, durationMinutes, startPosition FROM epg_staging WHERE playlistId = ?",
                                arrayOf<Any>(playlistId)
                            )
                            promoted = total
                        }
                    }
                    // Clears whatever is left for the playlist, including every row of the
                    // one-shot path. The copied chunks were already deleted range by range.
                    db.execSQL("DELETE FROM epg_staging WHERE playlistId = ?", arrayOf<Any>(playlistId))
                    // If any statement above throws, endTransaction rolls everything back and the
                    // old live rows remain. The exception then propagates to the caller.
                    db.setTransactionSuccessful()
                } finally {
                    db.endTransaction()
                }
            } finally {
                pragmas?.close()
            }
            val elapsed = SystemClock.elapsedRealtime() - swapStart
            if (elapsed > 0L) {
                val metrics = EpgImportMetrics.current.get()
                metrics?.swapMillis?.addAndGet(elapsed)
            }
            // Stage 4 is reported only after a commit. A thrown exception skips it.
            notifyPromotion(listener, 4, promoted, total)
            DebugLog.appendAndLog(
                StringBuilder("EPG staging swap completed for playlistId=").append(playlistId).append(" (rows=")
                    .append(total),
                ")",
                "EpgImportCoordinator"
            )
            // Returns the staged count after deduplication, not the promoted sum. The two differ
            // only when chunk counting failed.
            return total
        }
        notifyPromotion(listener, 4, 0, 0)
        return 0
    }

    /**
     * Promotes without progress reports and ignores the returned count.
     */
    @JvmStatic
    fun promoteStaging(database: AppDatabase?, playlistId: Long) {
        promoteStagingWithProgress(database, playlistId, null)
    }

    @JvmStatic
    fun recreateStagingTable(database: AppDatabase?) {
        // Replaces epg_staging with an empty table that has the same columns and indexes. Staged
        // rows of every playlist are lost, not just one playlist's.
        if (database == null || database.openHelper == null) return
        val db = database.openHelper.writableDatabase
        // The whole replacement runs in one transaction, so a failure rolls it back and leaves the
        // previous staging table as it was.
        db.beginTransaction()
        try {
            db.execSQL("DROP TABLE IF EXISTS epg_staging_backup")
            // The rename requires epg_staging to exist. The backup that this creates is dropped on
            // the next line and again at the end.
            db.execSQL("ALTER TABLE epg_staging RENAME TO epg_staging_backup")
            db.execSQL("DROP TABLE IF EXISTS epg_staging_backup")
            // The columns match the INSERT column lists in insertEpgBatch and
            // promoteStagingWithProgress. Changing them means changing those statements too.
            db.execSQL("CREATE TABLE IF NOT EXISTS `epg_staging` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `channel` TEXT, `title` TEXT, `desc` TEXT, `start` TEXT, `stop` TEXT, `playlistId` INTEGER, `isEmpty` INTEGER NOT NULL DEFAULT 0, `durationMinutes` INTEGER NOT NULL DEFAULT 0, `startPosition` INTEGER NOT NULL DEFAULT 0)")
            db.execSQL("CREATE INDEX IF NOT EXISTS `index_epg_staging_channel` ON `epg_staging` (`channel`)")
            db.execSQL("CREATE INDEX IF NOT EXISTS `index_epg_staging_start` ON `epg_staging` (`start`)")
            db.execSQL("CREATE INDEX IF NOT EXISTS `index_epg_staging_playlistId_channel_start` ON `epg_staging` (`playlistId`, `channel`, `start`)")
            // This unique index is what makes INSERT OR IGNORE skip staged duplicates with the
            // same playlist, channel, start and stop.
            db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_epg_staging_playlistId_channel_start_stop` ON `epg_staging` (`playlistId`, `channel`, `start`, `stop`)")
            db.execSQL("DROP TABLE IF EXISTS epg_staging_backup")
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
    }

    @JvmStatic
    fun resetStagingTable(database: AppDatabase?) {
        recreateStagingTable(database)
    }

    // ── The onboarding EPG import (AppIntroActivity) names the same staging steps ──

    /** Batch size of an EPG import for this device's memory ([computeBatchSize]). */
    @JvmStatic
    fun getBatchBudget(context: Context?): Int = computeBatchSize(context)

    /** True when the playlist already holds EPG rows, so the import goes through staging ([shouldImportToStaging]). */
    @JvmStatic
    fun hasEpgData(database: AppDatabase?, playlistId: Long): Boolean = shouldImportToStaging(database, playlistId)

    @JvmStatic
    fun insertProgrammes(database: AppDatabase?, programs: ArrayList<EPGEntity?>, staging: Boolean, frequentYield: Boolean) =
        insertEpgBatch(database, programs, staging, frequentYield)

    /** Starts an import over existing rows: an empty staging table ([recreateStagingTable]). */
    @JvmStatic
    fun suspendEpgIndexes(database: AppDatabase?) = recreateStagingTable(database)

    /** Ends that import: the staged rows replace the live ones ([promoteStagingWithProgress]). */
    @JvmStatic
    fun resumeEpgIndexes(database: AppDatabase?, playlistId: Long, listener: EpgProgressCallback?): Int =
        promoteStagingWithProgress(database, playlistId, listener)

    /** Returns true when the playlist already has live EPG rows, or when that cannot be determined. */
    @JvmStatic
    fun shouldImportToStaging(database: AppDatabase?, playlistId: Long): Boolean {
        // Returns false only when the count succeeds and finds no live rows. A missing database, a
        // playlistId of 0 or less, or a failed count all choose staging.
        if (database != null && database.openHelper != null && playlistId > 0L) {
            return try {
                database.getEpgDao().countPrograms(playlistId) > 0
            } catch (e: Exception) {
                Log.w(
                    "EpgImportCoordinator",
                    "Unable to count live EPG rows for playlist $playlistId, defaulting to staging",
                    e
                )
                // When the count fails, staging is chosen, which keeps any existing live rows in
                // place until promotion.
                true
            }
        }
        return true
    }

    @JvmStatic
    fun countStagingRows(db: SupportSQLiteDatabase, playlistId: Long): Int {
        var cursor: Cursor? = null
        try {
            // Counts one playlist's staged rows. Errors give 0, which promoteStagingWithProgress
            // then treats as nothing to copy.
            cursor = db.query("SELECT COUNT(*) FROM epg_staging WHERE playlistId = ?", arrayOf<Any>(playlistId))
            return if (cursor.moveToFirst()) cursor.getInt(0) else 0
        } catch (e: Exception) {
            Log.w("EpgImportCoordinator", "Unable to count rows for table epg_staging", e)
            return 0
        } finally {
            cursor?.close()
        }
    }

    @JvmStatic
    fun countStagingRowsInRange(db: SupportSQLiteDatabase, playlistId: Long, fromRowId: Long, toRowId: Long): Int {
        // An inverted range is empty, so no query runs. BETWEEN includes both ends.
        if (fromRowId > toRowId) return 0
        var cursor: Cursor? = null
        try {
            cursor = db.query(
                "SELECT COUNT(*) FROM epg_staging WHERE playlistId = ? AND rowid BETWEEN ? AND ?",
                arrayOf<Any>(playlistId, fromRowId, toRowId)
            )
            return if (cursor.moveToFirst()) cursor.getInt(0) else 0
        } catch (e: Exception) {
            Log.w(
                "EpgImportCoordinator",
                "Unable to count staging rows for playlistId=$playlistId between $fromRowId and $toRowId",
                e
            )
            return 0
        } finally {
            cursor?.close()
        }
    }

    /** Returns the smallest or largest staging rowid of a playlist, or -1 when there is none. */
    @JvmStatic
    fun stagingRowIdBound(db: SupportSQLiteDatabase, playlistId: Long, min: Boolean): Long {
        var cursor: Cursor? = null
        try {
            cursor = db.query(
                StringBuilder("SELECT ").append(if (min) "MIN(rowid)" else "MAX(rowid)")
                    .append(" FROM epg_staging WHERE playlistId = ?").toString(),
                arrayOf<Any>(playlistId)
            )
            // MIN or MAX over no rows returns one NULL row rather than no row, so both cases
            // become -1.
            return if (!cursor.moveToFirst() || cursor.isNull(0)) -1L else cursor.getLong(0)
        } catch (e: Exception) {
            Log.w(
                "EpgImportCoordinator",
                StringBuilder("Unable to compute ").append(if (min) "MIN" else "MAX")
                    .append(" rowid for playlistId=").append(playlistId).toString(),
                e
            )
            return -1L
        } finally {
            cursor?.close()
        }
    }

    // ── Device detection ──

    @JvmStatic
    fun detectDeviceType(context: Context) {
        // Detection runs once. Later calls return at once even with another context.
        if (initialized) return

        val pm = context.packageManager

        // The manufacturer test is case-sensitive and matches any manufacturer string that
        // contains "Amazon".
        isFireTv = pm.hasSystemFeature("amazon.hardware.fire_tv") ||
                   Build.MANUFACTURER.contains("Amazon")

        if (!isFireTv) {
            try {
                // getPackageInfo throws when the package is missing, so reaching the next line
                // means it is installed and the device counts as Fire TV.
                pm.getPackageInfo("com.amazon.venezia", 0)
                isFireTv = true
            } catch (e: Exception) { }
        }

        val uiModeManager = context.getSystemService(Context.UI_MODE_SERVICE) as? UiModeManager
        val mode = uiModeManager?.currentModeType ?: Configuration.UI_MODE_TYPE_NORMAL

        // Without a UiModeManager the mode is treated as normal, so only the leanback feature or
        // Fire TV can mark a TV.
        val isTvUiMode = mode == Configuration.UI_MODE_TYPE_TELEVISION
        val hasLeanback = pm.hasSystemFeature("android.software.leanback")

        // Every Fire TV counts as a TV device, whatever its UI mode.
        isTvDevice = isTvUiMode || hasLeanback || isFireTv

        try { pm.getPackageInfo("com.android.vending", 0) } catch (_: Exception) {}
        try { pm.getPackageInfo("com.google.android.gms", 0) } catch (_: Exception) {}

        initialized = true
    }

    // ── PremiumManager ──

    @JvmStatic
    fun requirePremium(activity: Activity?, feature: String?, callback: PremiumCallback) {
        // The premium check comes first, so subscribers never see a dialog. Without an activity,
        // the dialog cannot be shown and onClose is called instead.
        val subManager = SubscriptionManager.getInstance(activity)
        if (subManager.isPremiumActive()) {
            callback.onConfirm()
        } else if (activity != null) {
            showPremiumDialog(activity, feature, callback)
        } else {
            callback.onClose()
        }
    }

    @JvmStatic
    fun showPremiumDialog(activity: Activity?, feature: String?, callback: PremiumCallback) {
        // A missing, finishing or destroyed activity cannot host a dialog, so the caller gets
        // onClose at once.
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            callback.onClose()
            return
        }

        // Closes any paywall still on screen, because premiumDialog holds only one dialog.
        dismissDialog()

        val builder = androidx.appcompat.app.AlertDialog.Builder(activity, R.style.PremiumDialogStyle)
        val inflater = LayoutInflater.from(activity)
        val dialogView = inflater.inflate(R.layout.dialog_premium_paywall, null)

        val title = dialogView.findViewById<TextView>(R.id.tvPaywallTitle)!!
        val message = dialogView.findViewById<TextView>(R.id.tvPaywallMessage)!!
        val btnSubscribe = dialogView.findViewById<Button>(R.id.btnSubscribe)!!
        val btnCancel = dialogView.findViewById<Button>(R.id.btnCancel)!!
        val btnFreeAccess = dialogView.findViewById<Button>(R.id.btnFreeAccess)!!

        title.text = activity.getString(R.string.text_fonctionnalit_premium)

        val msgFormat = activity.getString(R.string.premium_access_message_format_wave)
        message.text = String.format(msgFormat, feature)

        val subManager = SubscriptionManager.getInstance(activity)
        // Trial eligibility decides whether the free-access button shows.
        val canTakeTest = subManager.isTrialEligible()

        // With two buttons, left and right both jump to the other button, so D-pad focus moves
        // between exactly these two.
        if (canTakeTest) {
            btnFreeAccess.visibility = View.VISIBLE
            btnCancel.visibility = View.GONE

            btnSubscribe.nextFocusLeftId = R.id.btnFreeAccess
            btnSubscribe.nextFocusRightId = R.id.btnFreeAccess
            btnFreeAccess.nextFocusLeftId = R.id.btnSubscribe
            btnFreeAccess.nextFocusRightId = R.id.btnSubscribe
        } else {
            btnFreeAccess.visibility = View.GONE
            btnCancel.visibility = View.GONE

            // With only the subscribe button, left and right keep focus on it, so focus cannot
            // leave the dialog sideways.
            btnSubscribe.nextFocusLeftId = R.id.btnSubscribe
            btnSubscribe.nextFocusRightId = R.id.btnSubscribe
        }

        builder.setView(dialogView)
        builder.setCancelable(true)

        // The new dialog is stored before its listeners are attached and before it is shown, so
        // dismissDialog can find it.
        premiumDialog = builder.create()

        btnSubscribe.setOnClickListener(UpgradeClickListener(activity, callback, 0))
        btnFreeAccess.setOnClickListener(UpgradeClickListener(activity, callback, 3))
        btnCancel.setOnClickListener(DialogActionClickListener(callback, 1))

        // Dismissal, by back or cancel, reaches the callback through this handler with mode 1.
        premiumDialog!!.setOnDismissListener(OnDismissHandler(callback, 1))

        val window = premiumDialog!!.getWindow()
        if (window != null) {
            // ColorDrawable(0) is fully transparent, so only the inflated layout's own background
            // shows.
            window.setBackgroundDrawable(ColorDrawable(0))
            window.setFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON or WindowManager.LayoutParams.FLAG_DIM_BEHIND,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON or WindowManager.LayoutParams.FLAG_DIM_BEHIND
            )
            // Clearing these flags lets the dialog window take key focus, which a remote's D-pad
            // needs, and the soft keyboard stays hidden.
            window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
            window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM)
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
        }

        // show() must come before the posted focus task, which needs the dialog's views attached.
        premiumDialog!!.show()

        // Posting delays the focus step until the UI thread has handled show(), when both buttons
        // are laid out.
        btnSubscribe.post(TrialButtonFocusTask(btnSubscribe, btnFreeAccess, 2))
    }

    @JvmStatic
    fun showSectionPremiumDialog(context: Context, section: String?, callback: PremiumCallback) {
        // The same flow as requirePremium with showPremiumDialog, but for a whole section. The
        // listeners use the mode numbers 1, 2 and 0 instead of 0, 3 and 1.
        if (SubscriptionManager.getInstance(context).isPremiumActive()) {
            callback.onConfirm()
        } else if (context is Activity) {
            val activity: Activity = context
            if (!activity.isFinishing() && !activity.isDestroyed()) {
                dismissDialog()

                val builder = androidx.appcompat.app.AlertDialog.Builder(activity, R.style.PremiumDialogStyle)
                val dialogView = LayoutInflater.from(activity).inflate(R.layout.dialog_premium_paywall, null)

                val title = dialogView.findViewById<TextView>(R.id.tvPaywallTitle)!!
                val message = dialogView.findViewById<TextView>(R.id.tvPaywallMessage)!!
                val btnSubscribe = dialogView.findViewById<Button>(R.id.btnSubscribe)!!
                val btnCancel = dialogView.findViewById<Button>(R.id.btnCancel)!!
                val btnFreeAccess = dialogView.findViewById<Button>(R.id.btnFreeAccess)!!

                title.text = activity.getString(R.string.btn_section_premium)
                // The section name is compared, ignoring case, with the localized favourites and
                // history names. Each of those gets its own message, and any other section uses
                // the generic format.
                message.text = if (activity.getString(R.string.favoris).equals(section, ignoreCase = true)) {
                    activity.getString(R.string.premium_favoris_message)
                } else if (activity.getString(R.string.historique).equals(section, ignoreCase = true)) {
                    activity.getString(R.string.premium_historique_message)
                } else {
                    String.format(activity.getString(R.string.premium_section_access_format), section)
                }

                if (SubscriptionManager.getInstance(activity).isTrialEligible()) {
                    btnFreeAccess.visibility = View.VISIBLE
                    btnCancel.visibility = View.GONE

                    btnSubscribe.nextFocusLeftId = R.id.btnFreeAccess
                    btnSubscribe.nextFocusRightId = R.id.btnFreeAccess
                    btnFreeAccess.nextFocusLeftId = R.id.btnSubscribe
                    btnFreeAccess.nextFocusRightId = R.id.btnSubscribe
                } else {
                    btnFreeAccess.visibility = View.GONE
                    btnCancel.visibility = View.GONE

                    btnSubscribe.nextFocusLeftId = R.id.btnSubscribe
                    btnSubscribe.nextFocusRightId = R.id.btnSubscribe
                }

                builder.setView(dialogView)
                builder.setCancelable(true)

                premiumDialog = builder.create()

                // Mode numbers differ from showPremiumDialog, so the same listener classes can
                // tell the section paywall apart.
                btnSubscribe.setOnClickListener(UpgradeClickListener(activity, callback, 1))
                btnFreeAccess.setOnClickListener(UpgradeClickListener(activity, callback, 2))
                btnCancel.setOnClickListener(DialogActionClickListener(callback, 0))

                premiumDialog!!.setOnDismissListener(OnDismissHandler(callback, 0))

                val window = premiumDialog!!.getWindow()
                if (window != null) {
                    window.setBackgroundDrawable(ColorDrawable(0))
                    window.setFlags(
                        WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON or WindowManager.LayoutParams.FLAG_DIM_BEHIND,
                        WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON or WindowManager.LayoutParams.FLAG_DIM_BEHIND
                    )
                    window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
                    window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM)
                    window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
                }

                premiumDialog!!.show()

                btnSubscribe.post(TrialButtonFocusTask(btnSubscribe, btnFreeAccess, 1))
            } else {
                callback.onClose()
            }
        } else {
            // A context that is not an Activity cannot host the dialog, so the caller is told the
            // paywall closed.
            callback.onClose()
        }
    }

    @JvmStatic
    fun showPremiumOverlay(activity: BaseActivity, feature: String?, callback: PremiumCallback) {
        // Premium users go straight to onConfirm. Otherwise the paywall shows inside the
        // activity's own container, or as a dialog when the container is missing.
        val subManager = SubscriptionManager.getInstance(activity)
        if (subManager.isPremiumActive()) {
            callback.onConfirm()
        } else if (!activity.isFinishing() && !activity.isDestroyed()) {
            removeOverlay()
            // The activity must implement ScreenContainer, or this cast throws.
            val container = activity as ScreenContainer
            val parent = container.getContainer()
            // A screen without a container falls back to the dialog paywall.
            if (parent == null) {
                showPremiumDialog(activity, feature, callback)
            } else {
                // Inflating with the parent gives the overlay the parent's layout params. With
                // attachToRoot false, the overlay is added explicitly below.
                val overlay = LayoutInflater.from(activity).inflate(R.layout.premium_overlay_integrated, parent, false)
                val title = overlay.findViewById<TextView>(R.id.tvPremiumTitle)!!
                val message = overlay.findViewById<TextView>(R.id.tvPremiumMessage)!!
                val btnUpgrade = overlay.findViewById<Button>(R.id.btnUpgrade)!!
                val btnCancel = overlay.findViewById<Button>(R.id.btnCancel)!!
                val btnFreeAccess = overlay.findViewById<Button>(R.id.btnFreeAccess)!!
                val btnClose: View? = overlay.findViewById<View>(R.id.btnClose)

                title.text = activity.getString(R.string.text_fonctionnalit_premium)
                message.text = String.format(activity.getString(R.string.premium_access_message_format), feature)

                if (SubscriptionManager.getInstance(activity).isTrialEligible()) {
                    btnFreeAccess.visibility = View.VISIBLE
                    btnCancel.visibility = View.GONE

                    btnUpgrade.nextFocusLeftId = R.id.btnFreeAccess
                    btnUpgrade.nextFocusRightId = R.id.btnFreeAccess
                    btnFreeAccess.nextFocusLeftId = R.id.btnUpgrade
                    btnFreeAccess.nextFocusRightId = R.id.btnUpgrade
                } else {
                    btnFreeAccess.visibility = View.GONE
                    btnCancel.visibility = View.GONE

                    btnUpgrade.nextFocusLeftId = R.id.btnUpgrade
                    btnUpgrade.nextFocusRightId = R.id.btnUpgrade
                }

                btnUpgrade.setOnClickListener(SubscribeClickListener(activity, callback, 0))
                btnFreeAccess.setOnClickListener(SubscribeClickListener(activity, callback, 1))
                btnCancel.setOnClickListener(DialogActionClickListener(callback, 2))
                if (btnClose != null) {
                    btnClose.setOnClickListener(DialogActionClickListener(callback, 3))
                }
                // Keys pressed on the overlay root go to a listener holding the callback and both
                // focusable buttons.
                overlay.setOnKeyListener(FocusKeyListener(callback, btnUpgrade, btnFreeAccess, 0))

                // The three shared fields are set before the view is attached, so removeOverlay
                // can find and detach it later.
                overlayView = overlay
                overlayShowing = true
                overlayActivity = activity
                // The overlay is added on top of the container's existing children, and then the
                // container is shown.
                parent.addView(overlay)
                container.show()
                overlay.post(androidx.emoji2.text.TripleTaskRunnable(overlay, btnUpgrade, btnFreeAccess, 6))
            }
        } else {
            callback.onClose()
        }
    }

    @JvmStatic
    fun showTrialAlreadyUsedDialog(activity: Activity?) {
        // Shows nothing for a missing, finishing or destroyed activity. A failure while building
        // the dialog is only logged.
        if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
            try {
                androidx.appcompat.app.AlertDialog.Builder(activity, R.style.PremiumDialogStyle)
                    .setTitle(activity.getString(R.string.trial_already_used_title))
                    .setMessage(activity.getString(R.string.trial_already_used_message))
                    .setPositiveButton(activity.getString(R.string.ui_sabonner), DialogClickHandler(activity, 0))
                    .setNegativeButton(activity.getString(R.string.trial_cancel_button), DismissClickListener(0))
                    .setIcon(R.drawable.ic_premium)
                    .create()
                    .show()
            } catch (e: Exception) {
                Log.e("PremiumManager", "Erreur lors de l'affichage du dialogue 'test d\u00e9j\u00e0 utilis\u00e9'", e)
            }
        }
    }

    /** Opens the subscription screen, where an access code can be redeemed. */
    @JvmStatic
    fun showSubscriptionPrompt(activity: Activity) {
        activity.startActivity(Intent(activity, SubscriptionActivity::class.java))
    }

    @JvmStatic
    fun dismissDialog() {
        // Only a showing dialog is dismissed and cleared. A dialog that was created but is not
        // showing stays referenced.
        if (premiumDialog != null && premiumDialog!!.isShowing()) {
            premiumDialog!!.dismiss()
            premiumDialog = null
        }
    }

    @JvmStatic
    fun isDialogShowing(): Boolean {
        return premiumDialog != null && premiumDialog!!.isShowing()
    }

    @JvmStatic
    fun removeOverlay() {
        // With no overlay or no host recorded there is nothing to remove, so the call does
        // nothing.
        if (overlayView == null || overlayActivity == null) return

        try {
            // The view may already have been detached, for example with its screen. In that case
            // there is no parent to remove it from.
            val parent = overlayView!!.getParent() as ViewGroup?
            if (parent != null) {
                parent.removeView(overlayView)
            }
            val current = overlayActivity
            // Hiding and resetting the container mirrors the container.show() call that
            // showPremiumOverlay made.
            if (current is ScreenContainer) {
                current.hide()
                current.reset()
            }

            // The state is cleared only after the detach, so a failure above still reaches the
            // cleanup in the catch branch.
            overlayView = null
            overlayActivity = null
            overlayShowing = false
            Log.d("PremiumManager", "Overlay premium ferm\u00e9 avec succ\u00e8s")
        } catch (e: Exception) {
            val ctx: Context? = overlayActivity
            if (ctx != null) {
                Log.e("PremiumManager", ctx.getString(R.string.error_erreur_lors_de_la_fermeture_de_loverlay_premium), e)
            } else {
                Log.e("PremiumManager", "Erreur lors de la fermeture de l'overlay premium", e)
            }
            // State is cleared even after a failure, so the next showPremiumOverlay is not blocked
            // by a stale overlay.
            overlayView = null
            overlayActivity = null
            overlayShowing = false
        }
    }

    @JvmStatic
    fun isOverlayShowing(): Boolean {
        // Both conditions are needed, so a flag left set with no view still reports false.
        return overlayShowing && overlayView != null
    }

    // ── Other names the screens call ──

    @JvmStatic
    fun getWatchedThreshold(context: Context): Int = watchedThresholdPercent(context)

    /**
     * This function and the ones after it up to the end forward unchanged to the helpers above
     * under names the screens use, so any change belongs in the target helper.
     */
    @JvmStatic
    fun getStreamFormat(context: Context): String? = streamDeliveryFormat(context)

    @JvmStatic
    fun getPreferredFormat(context: Context): String? = streamDeliveryFormat(context)

    @JvmStatic
    fun isCatchupFollowingEpg(context: Context): Boolean = isFollowEpgTimezone(context)

    @JvmStatic
    fun getCatchupOffset(context: Context): Int = manualOffsetMinutes(context)

    @JvmStatic
    fun getCatchupOffsetMinutes(context: Context): Int = manualOffsetMinutes(context)

    @JvmStatic
    fun getTimeFormatPattern(context: Context?): String = timeFormatPattern(context)

    @JvmStatic
    fun getTimePattern(context: Context?): String = timeFormatPattern(context)

    @JvmStatic
    fun getTimeFormatLabel(context: Context?): String = formatTimeLabel(context)

    @JvmStatic
    fun getProgramStatus(startMillis: Long, endMillis: Long, nowMillis: Long): ProgramStatus =
        programStatus(startMillis, endMillis, nowMillis)

    /**
     * A null timestamp gives a null Date. Otherwise the value is read as epoch milliseconds.
     */
    @JvmStatic
    fun fromTimestamp(value: Long?): Date? = toDate(value)

    /** A programme time moved by the catch-up offset, for display ([adjustForOffset]). */
    @JvmStatic
    fun toDisplayTime(context: Context?, millis: Long): Long = adjustForOffset(context, millis)

    @JvmStatic
    fun formatTime(context: Context?, millis: Long, format: SimpleDateFormat): String = formatDate(context, millis, format)

    @JvmStatic
    fun getEpgBatchSize(context: Context?): Int = computeBatchSize(context)

    /**
     * Reports only the dialog paywall. The integrated overlay is checked separately by
     * isPremiumOverlayShown.
     */
    @JvmStatic
    fun isPremiumDialogShown(): Boolean = isDialogShowing()

    @JvmStatic
    fun isPremiumOverlayShown(): Boolean = isOverlayShowing()

    @JvmStatic
    fun hidePremiumDialog() = dismissDialog()

    @JvmStatic
    fun hidePremiumOverlay() = removeOverlay()

    /** The paywall dialog has done its job (a screen opened, or it was cancelled): it closes. */
    @JvmStatic
    fun markPromptShown() = dismissDialog()

    /** The integrated paywall overlay was cancelled or closed: it is taken off the screen. */
    @JvmStatic
    fun markPromptDismissed() = removeOverlay()

    /** Back on the films screen first closes the integrated paywall overlay, when it shows. */
    @JvmStatic
    fun isPopupShowing(): Boolean = isOverlayShowing()

    @JvmStatic
    fun dismissPopup() = removeOverlay()

    /** A premium feature that is locked: the paywall, or the callback at once with premium ([requirePremium]). */
    @JvmStatic
    fun showFeatureLockedDialog(activity: Activity?, feature: String?, callback: PremiumCallback) =
        requirePremium(activity, feature, callback)

    @JvmStatic
    fun showFeatureUnavailable(activity: Activity?, feature: String?, callback: PremiumCallback) =
        requirePremium(activity, feature, callback)

    /** A premium section opened from a screen's options (the section paywall, [showSectionPremiumDialog]). */
    @JvmStatic
    fun showOptionsDialog(activity: Activity, section: String?, callback: PremiumCallback) =
        showSectionPremiumDialog(activity, section, callback)

    /** Plays [url] in a player the user picks; the internal player starts [intent] ([openPlayerChooser]). */
    @JvmStatic
    fun launchPlayer(activity: Activity, intent: Intent, url: String?) = openPlayerChooser(activity, intent, url)

    @JvmStatic
    fun launchWithUrl(activity: Activity, intent: Intent, url: String?) = openPlayerChooser(activity, intent, url)

    /** Plays [url] in a player the user picks; the internal player runs [action] ([openPlayerChooserWithFragment]). */
    @JvmStatic
    fun runPlaybackAction(activity: FragmentActivity, action: Runnable?, url: String?) =
        openPlayerChooserWithFragment(activity, action, url)

    /** The UTC offset picker of the EPG and catch-up settings ([showTimezonePicker]); [onSelected] gets (offset minutes, follow flag). */
    @JvmStatic
    fun showOffsetPicker(
        context: Context,
        currentOffsetMinutes: Int,
        follow: Boolean,
        followOffsetMinutes: Int,
        followLabel: String?,
        onSelected: (Any?, Any?) -> Any,
    ) = showTimezonePicker(context, currentOffsetMinutes, follow, followOffsetMinutes, followLabel) { offset, followed ->
        onSelected(offset, followed)
    }

    /** The EPG display settings: the zone the guide's days start in ([EpgTimezone.getZoneId]). */
    class Settings(val timeZoneId: String)

    /**
     * Stores the zone's id text, such as "Europe/Paris", rather than the ZoneId object.
     */
    @JvmStatic
    fun getSettings(context: Context): Settings = Settings(EpgTimezone.getZoneId(context).id)

    /** Runs the callback's confirm when premium is active, else shows the paywall ([requirePremium]). */
    @JvmStatic
    fun runPremiumFeature(activity: Activity?, feature: String?, callback: PremiumCallback) =
        requirePremium(activity, feature, callback)

    @JvmStatic
    fun showDialog(activity: Activity?, feature: String?, callback: PremiumCallback) =
        showPremiumDialog(activity, feature, callback)

    /** A premium section: opens at once with premium, else through the section paywall. */
    @JvmStatic
    fun runForSection(context: Context, section: String?, callback: PremiumCallback) =
        showSectionPremiumDialog(context, section, callback)

    @JvmStatic
    fun openPremiumSection(context: Context, section: String?, callback: PremiumCallback) =
        showSectionPremiumDialog(context, section, callback)

    @JvmStatic
    fun openPremiumFavorites(context: Context, section: String?, callback: PremiumCallback) =
        showSectionPremiumDialog(context, section, callback)

    /** [runForSection] with only a step to run once the section is open. */
    @JvmStatic
    fun openSection(context: Context, section: String?, onGranted: () -> Unit) =
        showSectionPremiumDialog(context, section, object : PremiumCallback {
            /**
             * Only confirmation runs the step. Without premium it runs after the paywall flow
             * confirms.
             */
            override fun onConfirm() = onGranted()
            /**
             * Closing the paywall without access runs nothing here.
             */
            override fun onClose() {}
        })

    /** The key an EPG channel name and a channel's tvg-id are stored under ([normalizeChannelKey]). */
    @JvmStatic
    fun normalizeTvgId(tvgId: String?): String? = normalizeChannelKey(tvgId)

    @JvmStatic
    fun normalize(channelName: String?): String? = normalizeChannelKey(channelName)

    /** True while the playlist still exists in the database. */
    @JvmStatic
    fun isPlaylistValid(db: AppDatabase, playlistId: Long): Boolean =
        db.getPlaylistDao().getPlaylist(playlistId) != null

    /** A UTC programme time as shown, moved by the catch-up offset ([adjustForOffset]). */
    @JvmStatic
    fun toLocalMillis(context: Context?, utcMillis: Long): Long = adjustForOffset(context, utcMillis)

    @JvmStatic
    fun toLocalTime(context: Context?, utcMillis: Long): Long = adjustForOffset(context, utcMillis)

    @JvmStatic
    fun adjustTimestamp(context: Context?, utcMillis: Long): Long = adjustForOffset(context, utcMillis)

    /** The catch-up offset in minutes that [adjustForOffset] applies (0 when it cannot be read). */
    @JvmStatic
    fun timeshiftOffsetMinutes(context: Context?): Int {
        // No context means no shift, which matches adjustForOffset leaving the time unchanged.
        if (context == null) return 0
        return try {
            EpgTimezone.getOffsetShift(context.applicationContext)
        } catch (e: Exception) {
            // A failed read reports 0, which matches the unchanged time adjustForOffset returns on
            // the same failure.
            0
        }
    }

    /** "start - end" of a programme, both moved by the catch-up offset. */
    @JvmStatic
    fun formatProgramTime(context: Context?, startMillis: Long, endMillis: Long, format: SimpleDateFormat): String =
        formatDate(context, startMillis, format) + " - " + formatDate(context, endMillis, format)

    /**
     * Same output as formatProgramTime: both ends are shifted by the catch-up offset and joined by
     * " - ".
     */
    @JvmStatic
    fun formatTimeRange(context: Context?, startMillis: Long, endMillis: Long, format: SimpleDateFormat): String =
        formatProgramTime(context, startMillis, endMillis, format)
}
