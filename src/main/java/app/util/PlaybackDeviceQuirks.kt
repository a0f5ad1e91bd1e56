package app.util

import android.content.Context
import android.util.Log
import androidx.media3.exoplayer.video.MediaCodecVideoRenderer

/**
 * Contient les vérifications spécifiques à certains appareils pour éviter les "quirks" d'ExoPlayer.
 */
object PlaybackDeviceQuirks {

    /**
     * Set only after both fields are written; a failed attempt leaves it false so a later call
     * retries.
     */
    @Volatile
    var workaroundApplied = false

    /**
     * Force le workaround "setOutputSurface" de MediaCodecVideoRenderer quand le probe
     * indique que le hot-swap de surface n'est pas supporté.
     */
    @JvmStatic
    fun applyWorkarounds(context: Context) {
        val appContext = context.applicationContext
        IptvUtils.detectDeviceType(appContext) // S'assure que la détection d'appareil est déjà initialisée.
        // Si hot-swap est OK selon le probe, on désactive le workaround dynamique.

        val needWorkaround = if (!IptvUtils.isFireTv) false else !HotSwapProbe.isHotSwapSupported(appContext)
        if (!needWorkaround) return
        // Double-checked locking; @Volatile makes the flag written inside the lock visible to the
        // unlocked check.
        if (!workaroundApplied) {
            synchronized(this) {
                if (!workaroundApplied) {
                    try {
                        // Champs statiques privés de MediaCodecVideoRenderer, accédés par réflexion.
                        val evaluatedField = MediaCodecVideoRenderer::class.java.getDeclaredField(
                            "evaluatedDeviceNeedsSetOutputSurfaceWorkaround"
                        ).apply { isAccessible = true }
                        val forcedField = MediaCodecVideoRenderer::class.java.getDeclaredField(
                            "deviceNeedsSetOutputSurfaceWorkaround"
                        ).apply { isAccessible = true }
                        // Met les deux à true pour surcharger dynamiquement.
                        evaluatedField.setBoolean(null, true)
                        forcedField.setBoolean(null, true)
                        workaroundApplied = true
                    } catch (t: Throwable) {
                        Log.w("PlaybackDeviceQuirks", "Unable to force codec surface switch workaround", t)
                    }
                }
            }
        }
    }

    /**
     * Returns the same value as needsSnapshotFallback, without logging.
     */
    @JvmStatic
    fun needsWorkaround(context: Context): Boolean {
        val appContext = context.applicationContext
        IptvUtils.detectDeviceType(appContext)
        if (!IptvUtils.isFireTv) return false
        // Si l'appareil est validé par le probe, pas de workaround dynamique (on peut faire du hot-swap).
        return !HotSwapProbe.isHotSwapSupported(appContext)
    }

    /**
     * Indique si l'appareil nécessite le fallback snapshot (hot-swap jugé non sûr par le probe).
     */
    @JvmStatic
    fun needsSnapshotFallback(context: Context): Boolean {
        val appContext = context.applicationContext
        IptvUtils.detectDeviceType(appContext)
        if (!IptvUtils.isFireTv) return false
        val hotSwapSupported = HotSwapProbe.isHotSwapSupported(appContext)
        if (!hotSwapSupported) {
            Log.w("PlaybackDeviceQuirks", "Runtime probe indicates setOutputSurface hot-swap is unsafe; falling back to snapshot flow.")
        }
        return !hotSwapSupported
    }
}
