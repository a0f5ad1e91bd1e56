package app.util

import android.content.Context
import android.util.Log
import com.albevo.wave_iptv.MyApplication
import com.jakewharton.threetenabp.AndroidThreeTen
import org.threeten.bp.LocalDate
import org.threeten.bp.ZoneId
import org.threeten.bp.ZoneOffset
import org.threeten.bp.zone.ZoneRulesException
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Ensures ThreeTen Android is initialised with the application context and
 * falls back to UTC when the time zone cannot be resolved.
 */
object ThreeTenZoneGuard {
    private const val TAG = "ThreeTenZoneGuard"

    val lock = Any()
    val initialized = AtomicBoolean(false)

    /**
     * Does nothing when no context can be resolved. Initialisation is retried on every call until
     * it succeeds.
     */
    @JvmStatic
    fun ensureInitialized(context: Context?) {
        // Fast path without taking the lock once initialised.
        if (initialized.get()) return
        val appContext = resolveApplicationContext(context) ?: return
        synchronized(lock) {
            if (initialized.get()) return
            runCatching {
                AndroidThreeTen.init(appContext)
                // Set only after a successful call, so a failure leaves the next call to retry.
                initialized.set(true)
            }.onFailure { error ->
                // Ne pas forcer UTC de façon permanente : laisser une nouvelle tentative plus tard
                Log.w(TAG, "AndroidThreeTen.init failed, will retry lazily", error)
            }
        }
    }

    /** Today's date in the device zone (the guide's zone, ProgramGuideFragment.getZone). */
    @JvmStatic
    fun today(context: Context?): LocalDate = LocalDate.now(resolveSystemZone(context))

    /**
     * If the call throws or yields null, resolveZoneOrUtc makes one more attempt and returns ZoneOffset.UTC
     * if that also fails.
     */
    @JvmStatic
    fun resolveSystemZone(context: Context?): ZoneId {
        val appContext = resolveApplicationContext(context)
        ensureInitialized(appContext)
        var systemZone: ZoneId? = null
        try {
            systemZone = ZoneId.systemDefault()
        } catch (ignored: ZoneRulesException) {
            // Handled by the fallback below.
        } catch (error: Throwable) {
            Log.w(TAG, "Zone resolution failed", error)
        }
        if (systemZone != null) return systemZone
        return resolveZoneOrUtc(appContext, "systemDefault")
    }

    /**
     * Never throws from the resolution call; every failure ends in ZoneOffset.UTC with an error log.
     */
    @JvmStatic
    fun resolveZoneOrUtc(context: Context?, zoneId: String): ZoneId {
        ensureInitialized(context)
        var resolved: ZoneId? = null
        try {
            resolved = ZoneId.systemDefault()
        } catch (ignored: ZoneRulesException) {
            // Handled by the UTC fallback below.
        } catch (error: Throwable) {
            Log.w(TAG, "Zone resolution failed", error)
        }
        if (resolved != null) return resolved
        logZoneError("Unable to resolve time zone ($zoneId); falling back to UTC")
        return ZoneOffset.UTC
    }

    private fun logZoneError(message: String) {
        Log.e(TAG, message)
    }

    /**
     * Prefers the given context's application context; any exception reading
     * MyApplication.appContext gives null.
     */
    @JvmStatic
    fun resolveApplicationContext(context: Context?): Context? {
        context?.applicationContext?.let { return it }
        return runCatching { MyApplication.appContext() }.getOrNull()
    }
}
