package app.util

import android.content.Context
import android.util.Log
import com.albevo.wave_iptv.MyApplication
import ea.a_2
import md.r_2
import md.s_2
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
    fun ensureInitialized(context: Context?) {
        // Fast path without taking the lock once initialised.
        if (initialized.get()) return
        val appContext = resolveApplicationContext(context) ?: return
        synchronized(lock) {
            if (initialized.get()) return
            runCatching {
                a_2.a(appContext)
                // Set only after a successful call, so a failure leaves the next call to retry.
                initialized.set(true)
            }.onFailure { error ->
                // Ne pas forcer UTC de façon permanente : laisser une nouvelle tentative plus tard
                Log.w(TAG, "AndroidThreeTen.init failed, will retry lazily", error)
            }
        }
    }

    /**
     * If the call throws or yields null, resolveZoneOrUtc makes one more attempt and returns s_2.f
     * if that also fails.
     */
    fun resolveSystemZone(context: Context?): r_2 {
        val appContext = resolveApplicationContext(context)
        ensureInitialized(appContext)
        var systemZone: r_2? = null
        try {
            systemZone = r_2.o()
        } catch (ignored: rd.j) {
            // Handled by the fallback below.
        } catch (error: Throwable) {
            Log.w(TAG, "Zone resolution failed", error)
        }
        if (systemZone != null) return systemZone
        return resolveZoneOrUtc(appContext, "systemDefault")
    }

    /**
     * Never throws from the resolution call; every failure ends in s_2.f with an error log.
     */
    fun resolveZoneOrUtc(context: Context?, zoneId: String): r_2 {
        ensureInitialized(context)
        var resolved: r_2? = null
        try {
            resolved = r_2.o()
        } catch (ignored: rd.j) {
            // Handled by the UTC fallback below.
        } catch (error: Throwable) {
            Log.w(TAG, "Zone resolution failed", error)
        }
        if (resolved != null) return resolved
        logZoneError("Unable to resolve time zone ($zoneId); falling back to UTC")
        return s_2.f
    }

    private fun logZoneError(message: String) {
        Log.e(TAG, message)
    }

    /**
     * Prefers the given context's application context; any exception reading
     * MyApplication.appContext gives null.
     */
    fun resolveApplicationContext(context: Context?): Context? {
        context?.applicationContext?.let { return it }
        return runCatching { MyApplication.appContext }.getOrNull()
    }
}
