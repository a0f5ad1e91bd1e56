package app.update2

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.epg.ServiceConnectionHandler
import app.media.ContentType
import app.update.UpdateState
import app.update.UpdateStatus
import app.update2.model.UpdateCancelledEvent
import app.update2.model.UpdateEvent
import com.albevo.wave_iptv.UpdateService
import com.albevo.wave_iptv.update.repository.UpdateBroadcastReceiver
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Single source of the playlist update state. UpdateService reports through its callback list,
 * through local broadcasts and through the "IPTVPrefs" keys; each path ends in
 * handleProgressUpdate or notifyStatus, which fold the report into stateFlow and send one-off
 * events through eventChannel.
 */
class UpdateRepository private constructor(context: Context) {

    val context: Context = context.applicationContext
    val prefs: SharedPreferences = this.context.getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE)

    val stateFlow = MutableStateFlow(UpdateState())
    val stateReader: StateFlow<UpdateState> = stateFlow.asStateFlow()
    /** [stateFlow] as the Java readers name it (the update dialog's retry resets it in place). */
    @JvmField val state: MutableStateFlow<UpdateState> = stateFlow
    val eventChannel = Channel<UpdateEvent>(Channel.BUFFERED)

    @JvmField
    val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    @JvmField
    val updateCallback = UpdateCallback(this)
    val serviceConnection = ServiceConnectionHandler(this, 2)

    @JvmField
    @Volatile
    var updateService: UpdateService? = null

    @JvmField
    @Volatile
    var serviceBound = false

    /** Id of the running update (System.nanoTime() at its start), 0 when none is known. */
    @Volatile
    var startTimeNanos = 0L

    /** Run id of the last completion handled, so one run is reported once. */
    @Volatile
    var lastReportedTime = 0L

    /** Signature of the last completion handled when no run id is known. */
    @Volatile
    var statusMessage: String? = null

    @Volatile
    var lastProgressTime = 0L

    val stopRequested = AtomicBoolean(false)

    private val prefsListener = UpdatePrefsListener(this)
    private var receiver: UpdateBroadcastReceiver? = null

    /**
     * A report while no run is known starts one, so its completion gets a run id. Progress is
     * clamped to 0..100.
     */
    fun handleProgressUpdate(progress: Int, status: String) {
        if (startTimeNanos == 0L) {
            startTimeNanos = System.nanoTime()
        }
        stateFlow.update {
            it.copy(
                isUpdating = true,
                progress = progress.coerceIn(0, 100),
                statusMessage = status,
                status = UpdateStatus.UPDATING,
                lastError = null
            )
        }
    }

    /** Handles the end of a run, successful or not, off the caller's thread. */
    fun notifyStatus(message: String?, success: Boolean) {
        scope.launch { UpdateCompletionLambda(this@UpdateRepository, success, message).run() }
    }

    /**
     * Asks UpdateService for a manual update of the chosen contents. The state is reset first, so
     * the screens show the new run from 0 %.
     */
    fun startUpdate(
        updateFilms: Boolean,
        updateSeries: Boolean,
        updateChannels: Boolean,
        updateEpg: Boolean,
        keepFavorites: Boolean
    ) {
        stopRequested.set(false)
        startTimeNanos = System.nanoTime()
        stateFlow.update {
            UpdateState(
                isUpdating = true,
                status = UpdateStatus.UPDATING,
                lastCheckedTimestamp = it.lastCheckedTimestamp
            )
        }
        val intent = Intent(context, UpdateService::class.java)
            .setAction("com.albevo.wave_iptv.UPDATE_ACTION")
            .putExtra("update_films", updateFilms)
            .putExtra("update_series", updateSeries)
            .putExtra("update_channels", updateChannels)
            .putExtra("update_epg", updateEpg)
            .putExtra("keep_favorites", keepFavorites)
        context.startService(intent)
    }

    /** Starts an update of the contents chosen in the settings ("IPTVPrefs", all by default). */
    fun startUpdateFromPrefs() {
        startUpdate(
            prefs.getBoolean("update_films", true),
            prefs.getBoolean("update_series", true),
            prefs.getBoolean("update_channels", true),
            prefs.getBoolean("update_epg", true),
            prefs.getBoolean("keep_favorites", true)
        )
    }

    /**
     * Stops the running update. The cancel event is sent here, once; the completion that follows
     * sees stopRequested and sends none.
     */
    suspend fun stopUpdate() {
        stopRequested.set(true)
        context.startService(
            Intent(context, UpdateService::class.java).setAction("com.albevo.wave_iptv.STOP_UPDATE")
        )
        val message = context.getString(com.haxapps.waveiptv.R.string.update_cancelled_by_user)
        stateFlow.update {
            it.copy(isUpdating = false, progress = 0, statusMessage = message, status = UpdateStatus.IDLE)
        }
        eventChannel.send(UpdateCancelledEvent(message))
    }

    fun bindToService() {
        if (serviceBound) return
        val intent = Intent(context, UpdateService::class.java)
        context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE)
    }

    /**
     * Joins the bound service: registers the callback and takes over a run already going on. With
     * no service, the stored flags stand in for it.
     */
    suspend fun syncWithService() {
        val service = updateService
        if (service != null) {
            synchronized(service.callbacks) {
                if (!service.callbacks.contains(updateCallback)) {
                    service.callbacks.add(updateCallback)
                }
            }
            if (service.isUpdating) {
                handleProgressUpdate(progressOf(service), statusOf(service))
            }
        } else if (prefs.getBoolean("is_updating", false)) {
            handleProgressUpdate(
                prefs.getInt("last_update_progress", 0),
                prefs.getString("last_update_status", "") ?: ""
            )
        }
    }

    /** Follows the service's UPDATE_STATUS broadcasts. */
    suspend fun observeStatusUpdates() {
        registerReceiver("com.albevo.wave_iptv.UPDATE_STATUS")
    }

    /** Follows the service's UPDATE_COMPLETE broadcasts. */
    suspend fun observeCompletion() {
        registerReceiver("com.albevo.wave_iptv.UPDATE_COMPLETE")
    }

    /** Replays a run already going on, then binds to the service. */
    suspend fun observeStateFlow() {
        UpdateWatcher(this).run()
    }

    /** Follows the update keys the service writes to the preferences. */
    suspend fun observeStatusFlow() {
        prefs.registerOnSharedPreferenceChangeListener(prefsListener)
    }

    @Synchronized
    private fun registerReceiver(action: String) {
        val current = receiver ?: UpdateBroadcastReceiver(this).also { receiver = it }
        LocalBroadcastManager.getInstance(context).registerReceiver(current, IntentFilter(action))
    }

    companion object {
        @SuppressLint("StaticFieldLeak")
        @Volatile
        private var instance: UpdateRepository? = null

        @JvmStatic
        fun getInstance(context: Context): UpdateRepository =
            instance ?: synchronized(this) {
                instance ?: UpdateRepository(context).also { instance = it }
            }

        /** Reads a stored content type name ("FILMS", "epg", ...); anything else gives null. */
        @JvmStatic
        fun parseContentType(value: String?): ContentType? {
            if (value.isNullOrBlank()) return null
            return ContentType.values().firstOrNull { it.name.equals(value.trim(), ignoreCase = true) }
        }

        @JvmStatic
        fun statusOf(service: UpdateService): String = service.currentStatus

        @JvmStatic
        fun progressOf(service: UpdateService): Int = service.currentProgress
    }
}
