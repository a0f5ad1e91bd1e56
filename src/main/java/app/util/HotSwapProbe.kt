/*
 * Decides whether a running AVC decoder accepts a switch of its output surface while started, and
 * keeps the answer for each device build. isHotSwapSupported first checks the in-memory
 * cachedResult, then SharedPreferences through readCachedResult. Only if both miss does it call
 * runProbe on the calling thread and store the result in both places. Each stored answer is tied
 * to deviceSignature, so a change in brand, model, chip, SDK level or firmware build makes the
 * probe run again.
 */
package app.util

import android.content.Context
import android.graphics.PixelFormat
import android.media.ImageReader
import android.media.MediaCodec
import android.media.MediaCodecInfo
import android.media.MediaCodecList
import android.media.MediaFormat
import android.os.Build
import android.util.Log
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Probe d'exécution unique (sync) pour vérifier la compatibilité appareil/codecs du décodage.
 * Résultat mis en cache (SharedPreferences) et réutilisé aux démarrages suivants.
 */
object HotSwapProbe {
    private const val PREFS_NAME = "output_surface_hot_swap_probe"
    private const val PREF_DEVICE_SIGNATURE = "device_signature"
    private const val PREF_SUPPORTS_HOT_SWAP = "supports_swap"
    private const val PREF_SCHEMA_VERSION = "schema_version"
    /**
     * Stored next to the result. readCachedResult rejects an entry whose stored schema value
     * differs, so raising this forces a new probe on every device.
     */
    private const val SCHEMA_VERSION = 1
    private const val TAG = "HotSwapProbe"

    /**
     * Returned only while cachedSignature equals the current deviceSignature. Null means nothing
     * was probed or loaded in this process yet.
     */
    @Volatile
    var cachedResult: Boolean? = null

    @Volatile
    var cachedSignature: String? = null
    val probeExecutor = Executors.newSingleThreadExecutor(NamedThreadFactory())
    val probeRunning = AtomicBoolean(false)
    val lock = Any()

    fun isHotSwapSupported(context: Context): Boolean {
        val appContext = context.applicationContext
        val signature = deviceSignature()

        synchronized(lock) {
            // A memory hit counts only if the signature still matches. After an OS update the
            // strings differ, so the code falls through to the stored answer and then to the
            // probe.
            cachedResult?.let { result ->
                if (cachedSignature == signature) return result
            }

            val persisted = readCachedResult(appContext)
            if (persisted != null) {
                cachedSignature = signature
                cachedResult = persisted
                return persisted
            }

            // Exécute le probe de façon synchrone
            val result = runProbe()
            // Mémorise la signature recalculée après le probe
            val sigAfter = deviceSignature()
            // The signature is read again after the probe, and that value is stored, so memory and
            // preferences hold the same string.
            cachedSignature = sigAfter
            cachedResult = result
            // apply() writes asynchronously, but the memory cache already holds the result, so
            // later calls in this process don't wait on the write.
            appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .edit()
                .putString(PREF_DEVICE_SIGNATURE, sigAfter)
                .putInt(PREF_SCHEMA_VERSION, SCHEMA_VERSION)
                .putBoolean(PREF_SUPPORTS_HOT_SWAP, result)
                .apply()
            Log.i(TAG, "Hot-swap probe (sync) finished: ${if (result) "supported" else "unsupported"} for $sigAfter")
            return result
        }
    }

    /**
     * Returns null, meaning a probe is needed, when no signature was stored, the schema differs,
     * the signature no longer matches, or the flag key is absent.
     */
    fun readCachedResult(context: Context): Boolean? {
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        val signature = prefs.getString(PREF_DEVICE_SIGNATURE, null) ?: return null
        val schemaVersion = prefs.getInt(PREF_SCHEMA_VERSION, 0)
        if (schemaVersion != SCHEMA_VERSION) return null
        if (signature != deviceSignature()) return null
        return if (prefs.contains(PREF_SUPPORTS_HOT_SWAP)) prefs.getBoolean(PREF_SUPPORTS_HOT_SWAP, false) else null
    }

    /**
     * Configures an AVC decoder at 128x72 onto one ImageReader surface and starts it. It then
     * calls setOutputSurface to a second reader and back. Any Throwable along the way, including a
     * missing decoder, makes the result false.
     */
    @Suppress("LongMethod")
    fun runProbe(): Boolean {
        var codec: MediaCodec? = null
        var readerInitial: ImageReader? = null
        var readerSwap: ImageReader? = null
        return try {
            val format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 128, 72).apply {
                setInteger(
                    MediaFormat.KEY_COLOR_FORMAT,
                    MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface
                )
                setInteger(MediaFormat.KEY_FRAME_RATE, 30)
            }
            // The decoder found for the format is preferred. When none is found, a lookup by MIME
            // type is tried, and if that fails it lands in the catch.
            val decoderName = MediaCodecList(MediaCodecList.REGULAR_CODECS)
                .findDecoderForFormat(format)
            codec = if (decoderName != null) {
                MediaCodec.createByCodecName(decoderName)
            } else {
                MediaCodec.createDecoderByType(MediaFormat.MIMETYPE_VIDEO_AVC)
            }
            readerInitial = ImageReader.newInstance(128, 72, PixelFormat.RGBA_8888, 2)
            readerSwap = ImageReader.newInstance(128, 72, PixelFormat.RGBA_8888, 2)

            codec.configure(format, readerInitial.surface, null, 0)
            codec.start()

            codec.setOutputSurface(readerSwap.surface)
            codec.setOutputSurface(readerInitial.surface)
            Log.i(TAG, "Hot-swap probe succeeded on ${Build.MODEL}")
            true
        } catch (error: Throwable) {
            Log.w(TAG, "Hot-swap probe failed on ${Build.MODEL}", error)
            false
        } finally {
            // Each cleanup step has its own try, so a failing stop() still lets release() and both
            // close() calls run. Null references skip steps never reached.
            try { codec?.stop() } catch (ignored: Exception) {}
            try { codec?.release() } catch (ignored: Exception) {}
            try { readerInitial?.close() } catch (ignored: Exception) {}
            try { readerSwap?.close() } catch (ignored: Exception) {}
        }
    }

    /**
     * Joins six fields with "|": brand, device, model, platform, SDK level, firmware. Missing
     * values become "unknown".
     */
    fun deviceSignature(): String {
        val brand = Build.BRAND ?: "unknown"
        val device = Build.DEVICE ?: "unknown"
        val model = Build.MODEL ?: "unknown"
        // From API 31 the chip maker and model replace Build.HARDWARE.
        val platform = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            "${Build.SOC_MANUFACTURER}_${Build.SOC_MODEL}"
        } else {
            Build.HARDWARE ?: "unknown"
        }
        val firmware = Build.VERSION.INCREMENTAL ?: Build.DISPLAY ?: "unknown"
        return "$brand|$device|$model|$platform|${Build.VERSION.SDK_INT}|$firmware"
    }

}
