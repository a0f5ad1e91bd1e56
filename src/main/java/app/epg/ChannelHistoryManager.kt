/*
 * Keeps a persisted list of watched channels, newest first, and turns it into display items that
 * carry each channel's current EPG program. `getInstance(Context)` must run before the no-argument
 * `getInstance()`. It builds the singleton, whose constructor loads the JSON list from shared
 * preferences and drops entries without a tvgId. `addChannel` moves a channel to the front, trims
 * the list to the configured maximum and saves it. `buildHistoryItems` copies the list under the
 * lock on a background thread and joins it with current programs from the database. Holders built
 * with another kind use only `run` or the premium callbacks, not the history list.
 */
package app.epg

import android.content.Context
import android.os.Looper
import android.util.Log

import app.playlist.PlaylistManager
import app.util.EpgTimezone
import app.util.PremiumCallback

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.haxapps.waveiptv.R
import com.albevo.wave_iptv.AppDatabase
import com.albevo.wave_iptv.ChaineTVEntity
import com.albevo.wave_iptv.EPGEntity
import com.albevo.wave_iptv.FilmsActivity

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.function.BinaryOperator
import java.util.function.Function
import java.util.stream.Collectors

/**
 * The live player's channel history (the singleton built by [getInstance]); under the same name the
 * app also builds small holders `ChannelHistoryManager(payload, kind)`: kind 11 is the films group
 * menu's callback ([payload] = FilmsActivity, run on LEFT once the detail panel is hidden), kind 12
 * the group list's premium callback ([payload] = GroupListFragment).
 */
class ChannelHistoryManager(@JvmField val payload: Any?, private val kind: Int) : Runnable, PremiumCallback {
    /**
     * Index 0 is the most recent channel; `removeExisting` and `buildHistoryItems` dereference
     * entries with `!!`, so the constructor's cleanup keeps this list free of nulls.
     */
    internal var recentChannels: MutableList<ChaineTVEntity?> = ArrayList()

    private constructor(context: Context) : this(null, HISTORY) {
        // `appContext` lives in the companion, so it is shared by every instance, including kind
        // 11 and 12 holders.
        appContext = context.applicationContext
        // `loadHistory` appends to the list, which is still empty here, so the cleanup below sees
        // only stored entries.
        loadHistory()

        // Retire les entrées nulles ou sans tvgId
        synchronized(this) {
            if (recentChannels.isNotEmpty()) {
                val initialSize = recentChannels.size
                val validChannels: MutableList<ChaineTVEntity?> = ArrayList()
                for (channel in recentChannels) {
                    if (channel != null) {
                        val tvgId = channel.tvgId
                        if (tvgId != null && !tvgId.isEmpty()) {
                            validChannels.add(channel)
                            continue
                        }
                    }
                    Log.w(
                        "ChannelHistoryManager",
                        "Suppression entrée historique invalide: " +
                            (if (channel != null) channel.name + " (tvgId manquant)" else "entrée null")
                    )
                }
                // Saving only when something was dropped avoids rewriting preferences on every
                // start; for example, 8 loaded and 6 valid gives 2, which triggers a save.
                if (initialSize - validChannels.size > 0) {
                    recentChannels = validChannels
                    saveHistory()
                }
            }
        }
    }

    private fun loadHistory() {
        if (appContext == null) {
            Log.e("ChannelHistoryManager", "Impossible de charger l'historique : contexte d'application null")
            return
        }
        val prefs = appContext!!.getSharedPreferences("channel_history_prefs", Context.MODE_PRIVATE)
        // A missing key means nothing was saved yet and leaves the history empty; malformed JSON
        // is logged by the catch below and also leaves it empty.
        val json = prefs.getString("channel_history", null)
        if (json == null) {
            return
        }

        try {
            val gson = Gson()
            // The `TypeToken` keeps the generic element type so Gson builds `ChaineTVEntity`
            // objects rather than maps.
            val type = object : TypeToken<List<ChaineTVEntity?>?>() {}.type
            val savedChannels = gson.fromJson<MutableList<ChaineTVEntity?>?>(json, type)
            if (savedChannels != null) {
                recentChannels.addAll(savedChannels)
            }
        } catch (e: Exception) {
            Log.e("ChannelHistoryManager", "Erreur lors du chargement de l'historique", e)
        }
    }

    @Synchronized
    fun addChannel(channel: ChaineTVEntity?) {
        if (channel == null) {
            return
        }
        // Matching is by `id`, so adding a channel already present moves it to the front instead
        // of duplicating it. This removal runs before the disabled check, so with history disabled
        // the old entry leaves memory but the change is not saved.
        removeExisting(channel)

        var historyDisabled = false
        try {
            // `appContext!!` throws if no context is set; the catch then treats history as
            // enabled.
            historyDisabled = appContext!!.getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE)
                .getBoolean("history_disabled", false)
        } catch (e: Exception) {
            // Préférence illisible : l'historique reste actif
        }
        if (historyDisabled) {
            Log.d("ChannelHistoryManager", "Historique désactivé par préférences - la chaîne ne sera pas ajoutée")
            return
        }

        recentChannels.add(0, channel)
        // The limit is read again on each add, so lowering the setting shrinks the stored list at
        // the next add; with max 10 and 11 entries after insertion, the oldest one is removed.
        val maxCount = getMaxHistoryCount(appContext)
        while (recentChannels.size > maxCount) {
            recentChannels.removeAt(recentChannels.size - 1)
        }
        saveHistory()
    }

    @Synchronized
    fun getRecentChannels(): ArrayList<ChaineTVEntity?> {
        // Caps the copy in case the limit was lowered after the last save; for example, 10 stored
        // entries with a limit of 5 return the first 5.
        val count = Math.min(recentChannels.size, getMaxHistoryCount(appContext))
        return ArrayList(recentChannels.subList(0, count))
    }

    /**
     * Construit la liste hors main thread et met à jour EPG/progress.
     */
    fun buildHistoryItems(context: Context?): ArrayList<ChannelHistoryItem?> {
        val startTotal = System.currentTimeMillis()

        // Thread background garanti
        if (Looper.myLooper() == Looper.getMainLooper()) {
            // The database query below runs on the calling thread, hence this guard.
            throw IllegalStateException("Cette méthode ne doit pas être appelée depuis le thread principal")
        }

        // 1) Snapshot de l'état (synchronisé)
        var reversed: MutableList<ChaineTVEntity?>
        synchronized(this) {
            // Only the copy is read after the lock is released, so concurrent `addChannel` calls
            // cannot change the list during the loop. Despite the variable name, the order stays
            // newest first.
            reversed = ArrayList<ChaineTVEntity?>(recentChannels)
        }

        val mutableHistoryItems = ArrayList<ChannelHistoryItem?>()
        if (reversed.isEmpty()) {
            return mutableHistoryItems
        }

        try {
            val db = AppDatabase.getInstance(context!!)

            val outputFormat: SimpleDateFormat = SimpleDateFormat("yyyyMMddHHmmss Z", Locale.getDefault())
            outputFormat.setTimeZone(TimeZone.getTimeZone("UTC"))

            // 3) Heure serveur avec EPG shift
            val nowMsServer: Long = System.currentTimeMillis() - EpgTimezone.getOffsetShift(context) * 60 * 1000L
            // Shifts the clock by the EPG offset in minutes; for example, a shift of 120 subtracts
            // 7,200,000 ms before formatting in UTC with the same pattern used to parse start and
            // stop times.
            val nowIsoServer = outputFormat.format(Date(nowMsServer))

            // 4) IDs depuis l'historique sauvegardé
            val tvgIds: MutableList<String?> = ArrayList<String?>()
            for (ch in reversed) {
                val id = ch!!.tvgId
                if (id != null && !id.isEmpty()) tvgIds.add(id)
            }
            // Without any tvgId no EPG lookup is possible, so items are returned with no program
            // title.
            if (tvgIds.isEmpty()) {
                // Aucun ID EPG, on retourne des items simples
                for (item in reversed) {
                    mutableHistoryItems.add(ChannelHistoryItem(item))
                }
                return mutableHistoryItems
            }

            // 5) Playlist courant
            val playlistId = PlaylistManager.getInstance(context).getCurrentPlaylistId()
            // An invalid playlist returns an empty list even though history exists.
            if (playlistId == -1L) {
                Log.e("ChannelHistoryManager", "Erreur : PlaylistID invalide dans updateCurrentPrograms")
                return mutableHistoryItems
            }

            // 6) Requête DAO en dehors du main
            val t0 = System.currentTimeMillis()
            val dao = db.getEpgDao()
            // `nowIsoServer` is passed as a string, so the query compares it against the stored
            // time strings.
            val programs = dao.getCurrentPrograms(playlistId, tvgIds, nowIsoServer)
            // Programs are keyed by `channelName` and matched against each channel's tvgId; if two
            // programs share a channel, the first returned is kept.
            val programMap: Map<String?, EPGEntity> = programs
                .stream()
                .collect(
                    Collectors.toMap<EPGEntity, String?, EPGEntity>(
                        Function { epg -> epg.channelName }, Function.identity(),
                        BinaryOperator { existing, _ -> existing })
                )

            // 7) Construction des items dans l'ordre de l'historique
            for (item in reversed) {
                // Every history entry produces one item in history order, whether or not a program
                // was found.
                val newItem = ChannelHistoryItem(item)
                val id = item!!.tvgId
                if (id != null && !id.isEmpty()) {
                    val epg: EPGEntity? = programMap.get(id)

                    if (epg != null) {
                        try {
                            val epgStart: Date? = outputFormat.parse(epg.startTime)
                            val epgEnd: Date? = outputFormat.parse(epg.stopTime)

                            if (epgStart != null && epgEnd != null) {
                                newItem.programTitle= epg.title
                                newItem.startMs= epgStart.getTime()
                                newItem.endMs= epgEnd.getTime()
                                // Progress is computed only once both dates parse; if parsing
                                // fails, the item keeps no title or times.
                                newItem.progress=newItem.computeProgress(context)
                            }
                        } catch (e: Exception) {
                            Log.e("ChannelHistoryManager", "Erreur lors de la conversion des dates du programme", e)
                        }
                    } else {
                        newItem.programTitle= context.getString(R.string.text_information_non_disponible)
                    }
                } else {
                    newItem.programTitle= context.getString(R.string.text_information_non_disponible)
                }
                mutableHistoryItems.add(newItem)
            }

        } catch (e: Exception) {
            // Any failure is logged and the items built so far are returned, so callers can
            // receive a partial list.
            Log.e("ChannelHistoryManager", "Erreur createHistoryItemsWithPrograms", e)
        }

        return mutableHistoryItems
    }

    fun removeExisting(channel: ChaineTVEntity): Boolean {
        for (i in recentChannels.indices) {
            // Removes only the first match and reports whether one existed.
            if (recentChannels.get(i)!!.id == channel.id) {
                recentChannels.removeAt(i)
                return true
            }
        }
        return false
    }

    /**
     * Not synchronized itself; callers in this file invoke it from inside the lock.
     */
    fun saveHistory() {
        if (appContext == null) {
            Log.e("ChannelHistoryManager", "Impossible de sauvegarder l'historique : contexte d'application null")
            return
        }

        val prefs = appContext!!.getSharedPreferences("channel_history_prefs", Context.MODE_PRIVATE)
        val editor = prefs.edit()

        try {
            val gson = Gson()
            // The whole list is written each time, replacing the previous JSON.
            val json = gson.toJson(recentChannels)
            editor.putString("channel_history", json)
            editor.apply()
        } catch (e: Exception) {
            Log.e("ChannelHistoryManager", "Erreur lors de la sauvegarde de l'historique", e)
        }
    }

    /** Kind 11: LEFT from the films group menu moves focus to the menu strip, as the activity's own LEFT does. */
    override fun run() {
        // Other kinds do nothing here; `payload` must be a `FilmsActivity` for kind 11, or the
        // cast throws.
        if (kind == 11) FilmsActivityTask(payload as FilmsActivity, 10).run()
    }

    /** Kind 12: the group list's premium state arrives through its own observer; the callback only logs. */
    override fun onConfirm() {
        Log.d("GroupListFragment", "Accès premium accordé (kind $kind)")
    }

    /**
     * Logs only, like `onConfirm`.
     */
    override fun onClose() {
        Log.d("GroupListFragment", "Fonction premium refusée (kind $kind)")
    }

    companion object {
        /** The kind of the history singleton itself. */
        private const val HISTORY = -1

        private var instance: ChannelHistoryManager? = null
        private var appContext: Context? = null

        /**
         * Throws rather than creating an instance, since construction needs a context.
         */
        @JvmStatic
        @Synchronized
        fun getInstance(): ChannelHistoryManager {
            val current = instance
            if (current == null) {
                throw IllegalStateException("ChannelHistoryManager n'a pas été initialisé. Appelez getInstance(Context) d'abord.")
            }
            return current
        }

        @JvmStatic
        @Synchronized
        fun getInstance(context: Context?): ChannelHistoryManager {
            // On first use a null context throws through `!!`.
            if (instance == null) {
                instance = ChannelHistoryManager(context!!)
            } else if (appContext == null && context != null) {
                appContext = context.applicationContext
            }
            return instance!!
        }

        // Nombre maximal d'entrées, borné entre 1 et 50
        @JvmStatic
        fun getMaxHistoryCount(context: Context?): Int {
            var maxCount: Int
            try {
                // A null context throws inside the `try` and falls back to 10, the same as the
                // default when the key is absent.
                maxCount = context!!.getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE)
                    .getInt("history_max_count", 10)
            } catch (e: Exception) {
                return 10
            }
            // A stored value of 0 or below becomes 1, and 80 becomes 50.
            if (maxCount < 1) {
                maxCount = 1
            }
            return if (maxCount > 50) 50 else maxCount
        }
    }
}
