/*
 * Keeps the EPG time zone as a follow-system flag plus a fixed UTC offset in minutes, cached in a
 * process-wide object and backed by SharedPreferences. The offset queries and addListener first
 * call getPrefs, which on first use registers the change listener and runs loadSettings, so
 * callers need no separate setup. loadSettings rewrites older stored forms into the current two
 * keys. notifyListeners runs each registered callback and keeps going when one of them throws.
 */
package app.util

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import com.haxapps.waveiptv.R
import java.time.Instant
import java.time.ZoneId
import java.time.ZoneOffset
import java.util.concurrent.CopyOnWriteArraySet
import org.threeten.bp.zone.ZoneRulesException

object EpgTimezone {
    private const val PREFS_NAME = "IPTVPrefs"
    private const val KEY_OFFSET_MINUTES = "epg_timezone_offset_minutes"
    private const val KEY_FOLLOW_SYSTEM = "epg_timezone_follow_system"
    private const val KEY_LEGACY_TIMEZONE_ID = "epg_timezone_id"

    /**
     * Stays null until the first getPrefs call and is then reused, so the listener is registered
     * and settings are loaded only once.
     */
    private var prefs: SharedPreferences? = null
    val listeners = CopyOnWriteArraySet<ActionCallback>()

    @JvmStatic
    var followSystem: Boolean = true
    @JvmStatic
    var offsetMinutes: Int = 0

    /** Reloads the settings and tells the listeners when one of the three timezone keys changes. */
    private val prefsListener = EpgPreferenceListener()

    @JvmStatic
    fun getPrefs(context: Context): SharedPreferences {
        val ctx = context.applicationContext
        prefs?.let { return it }
        return ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).also {
            prefs = it
            it.registerOnSharedPreferenceChangeListener(prefsListener)
            loadSettings(it)
        }
    }

    /**
     * Reads the device zone's offset at this moment, so it changes across daylight-saving
     * switches; a +05:30 zone gives 330.
     */
    @JvmStatic
    fun getSystemOffsetMinutes(): Int =
        ZoneId.systemDefault()
            .rules
            .getOffset(Instant.now())
            .totalSeconds / 60

    @JvmStatic
    fun formatUtcLabel(minutesOffset: Int, context: Context): String {
        // The id is "Z" for a zero offset and "+05:30"-style otherwise; ofTotalSeconds throws for
        // offsets beyond ±18 hours (±1080 minutes).
        val zoneId = ZoneOffset.ofTotalSeconds(minutesOffset * 60).id
        val displayId = if (zoneId == "Z") "+00:00" else zoneId
        return context.getString(R.string.prefs_timezone_offset_label_utc, displayId)
    }

    @JvmStatic
    fun getOffsetShift(context: Context): Int {
        getPrefs(context)
        val sysOffset = getSystemOffsetMinutes()
        val userOffset = if (followSystem) sysOffset else offsetMinutes
        // Gives the difference to add to system-local times; with the system at +60 and a fixed
        // +180 the result is 120, and following the system always gives 0.
        return userOffset - sysOffset
    }

    @JvmStatic
    fun addListener(context: Context, listener: ActionCallback) {
        getPrefs(context)
        listeners += listener
    }

    @JvmStatic
    fun removeListener(listener: ActionCallback) {
        listeners -= listener
    }

    @JvmStatic
    fun getCurrentOffset(context: Context): Int {
        getPrefs(context)
        return if (followSystem) getSystemOffsetMinutes() else offsetMinutes
    }
    @JvmStatic
    fun getZoneId(context: Context): org.threeten.bp.ZoneId {
        getPrefs(context)
        val zone = if (followSystem) {
            ZoneId.systemDefault()
        } else {
            ZoneOffset.ofTotalSeconds(offsetMinutes * 60)
        }
        // The java.time zone is handed to threetenbp only through its id string.
        val zoneId = zone.id
        val appContext = ThreeTenZoneGuard.resolveApplicationContext(context)
        ThreeTenZoneGuard.ensureInitialized(appContext)
        val resolved = try {
            org.threeten.bp.ZoneId.of(zoneId)
        } catch (e: ZoneRulesException) {
            null
        } catch (e: Throwable) {
            Log.w("ThreeTenZoneGuard", "Zone resolution failed", e)
            null
        }
        // Fall back to the guard's own resolution when the zone id is unknown
        return resolved ?: ThreeTenZoneGuard.resolveZoneOrUtc(appContext, zoneId)
    }



    @JvmStatic
    fun notifyListeners() {
        if (followSystem) {
            getSystemOffsetMinutes()
        }
        // Each callback's exception is swallowed so later listeners still run.
        listeners.forEach {
            try {
                it.execute()
            } catch (e: Exception) {
            }
        }
    }

    @JvmStatic
    fun loadSettings(prefs: SharedPreferences?) {
        prefs ?: return
        val sysOffset = getSystemOffsetMinutes()

        // Migrate the old zone-id setting to an offset plus follow-system flag
        if (prefs.contains(KEY_LEGACY_TIMEZONE_ID)) {
            val legacyZoneId = prefs.getString(KEY_LEGACY_TIMEZONE_ID, null)
            val currentOffset = getSystemOffsetMinutes()
            // A blank value or "system" means follow the system; any other id takes that zone's
            // current offset, or the system offset if the id cannot be parsed.
            val useSystem = legacyZoneId.isNullOrBlank() || legacyZoneId == "system"
            val computedOffset = if (useSystem) {
                currentOffset
            } else {
                legacyZoneId!!.makeOffsetMinutes(currentOffset)
            }

            prefs.edit()
                .putInt(KEY_OFFSET_MINUTES, computedOffset)
                .putBoolean(KEY_FOLLOW_SYSTEM, useSystem)
                .remove(KEY_LEGACY_TIMEZONE_ID)
                .apply()

            // Only the in-memory value is limited to ±12 hours; the stored value is the one
            // computed above.
            offsetMinutes = computedOffset.coerceIn(-720, 720)
            // apply updates the in-memory preference map at once, so this reads back useSystem.
            followSystem = prefs.getBoolean(KEY_FOLLOW_SYSTEM, true)
            return
        }

        // Nothing stored yet: follow the system without writing anything.
        if (!prefs.contains(KEY_OFFSET_MINUTES) && !prefs.contains(KEY_FOLLOW_SYSTEM)) {
            followSystem = true
            offsetMinutes = sysOffset
            return
        }

        // An offset with no flag is an older value stored as a shift from system time; 0 means
        // follow the system, otherwise, with the system at +60 and a shift of 120, the fixed
        // offset becomes 180.
        if (!prefs.contains(KEY_FOLLOW_SYSTEM) && prefs.contains(KEY_OFFSET_MINUTES)) {
            val legacyShift = prefs.getInt(KEY_OFFSET_MINUTES, 0)
            val shouldFollowSystem = legacyShift == 0
            val finalOffset = if (shouldFollowSystem) {
                sysOffset
            } else {
                (sysOffset + legacyShift).coerceIn(-720, 720)
            }

            prefs.edit()
                .putBoolean(KEY_FOLLOW_SYSTEM, shouldFollowSystem)
                .putInt(KEY_OFFSET_MINUTES, finalOffset)
                .apply()

            followSystem = shouldFollowSystem
            offsetMinutes = finalOffset
            return
        }

        followSystem = prefs.getBoolean(KEY_FOLLOW_SYSTEM, true)
        // A missing offset falls back to the current system offset.
        offsetMinutes = prefs.getInt(KEY_OFFSET_MINUTES, sysOffset).coerceIn(-720, 720)
        if (followSystem && !prefs.contains(KEY_OFFSET_MINUTES)) {
            offsetMinutes = sysOffset
        }
    }

    /**
     * Takes the named zone's offset at this instant; any id that ZoneId.of rejects yields
     * defaultValue.
     */
    private fun String.makeOffsetMinutes(defaultValue: Int): Int {
        return try {
            ZoneId.of(this).rules.getOffset(Instant.now()).totalSeconds / 60
        } catch (e: Exception) {
            defaultValue
        }
    }

 }
