package app.epg

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.PopupWindow
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.collection.LruCache
import app.session.SessionManager2
import app.util.EpgTimezone
import app.util.IptvUtils
import app.util.MappingFunction
import app.epg.FocusAnimationListener as FavoritesAnimationListener
import app.epg.FavoriteChannelItem as FavoriteItem
import com.haxapps.waveiptv.R
import com.albevo.wave_iptv.AppDatabase
import com.albevo.wave_iptv.ChaineTVEntity
import com.albevo.wave_iptv.EPGEntity
import com.albevo.wave_iptv.VideoPlayerActivity_TV
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import java.util.function.Function
import java.util.stream.Collectors

/**
 * Gère l'affichage des favoris dans une barre horizontale en bas de l'écran
 */
class ChannelFavoritesManager(
    @JvmField val activity: VideoPlayerActivity_TV,
    val container: ViewGroup,
    @JvmField val callback: ChannelHistoryListener
) : Refreshable {

    @JvmField val panel: View
    @JvmField val recyclerView: RecyclerView
    @JvmField val emptyMessage: TextView
    @JvmField val loadingIndicator: ProgressBar
    @JvmField val adapter: FavoritesAdapter
    @JvmField val database: AppDatabase
    @JvmField var visible = false
    /**
     * This flag is read and written from both the main thread and background tasks.
     */
    @Volatile
    @JvmField var hasItems = false
    
    // Animations pour l'apparition/disparition du panneau
    @JvmField val slideInAnimation: Animation
    val slideOutAnimation: Animation

    @JvmField var popupWindow: PopupWindow? = null
    @JvmField val refreshScheduler = Executors.newSingleThreadScheduledExecutor()
    @JvmField val executor = Executors.newSingleThreadExecutor()
    @Volatile
    @JvmField var loading = false
    
    // Cache EPG des favoris (30 entrées)
    val epgCache = LruCache<String, EPGEntity>(30)

    init {
        database = AppDatabase.getInstance(activity.applicationContext)
        
        // Inflate le panel
        panel = LayoutInflater.from(activity).inflate(R.layout.favorites_panel_layout, container, false)
        if (panel.parent == null) {
            container.addView(panel)
        }
        
        // Initialiser les vues
        recyclerView = panel.findViewById(R.id.favoritesRecyclerView)
        emptyMessage = panel.findViewById(R.id.favoritesEmptyMessage)
        loadingIndicator = panel.findViewById(R.id.favoritesLoadingIndicator)
        
        // Charger les animations
        slideInAnimation = AnimationUtils.loadAnimation(activity, R.anim.slide_in_bottom)
        slideOutAnimation = AnimationUtils.loadAnimation(activity, R.anim.slide_out_bottom)
        
        // Listeners d'apparition (0) et de disparition (1) du panneau
        slideInAnimation.setAnimationListener(FavoritesAnimationListener(this, 0))
        slideOutAnimation.setAnimationListener(FavoritesAnimationListener(this, 1))
        
        // Configurer l'adapter
        adapter = FavoritesAdapter(activity, this)
        // This must stay before the adapter is attached. setHasStableIds throws once the adapter
        // has registered observers.
        adapter.setHasStableIds(true) // Activer les stable IDs
        
        // Liste horizontale
        recyclerView.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
        recyclerView.adapter = adapter
        recyclerView.setHasFixedSize(true)
        // With a zero change duration, periodic progress updates redraw items without a
        // cross-fade.
        recyclerView.itemAnimator?.changeDuration = 0L
        
        // Navigation au clavier / D-pad
        recyclerView.setOnKeyListener(ViewKeyRouter(this, 1))
        
        // Démarrer le timer de mise à jour EPG/Progrès (toutes les 60 s)
        Log.d("ChannelFavManager", "Démarrage du timer de mise à jour EPG/Progression pour les favoris.")
        // The first run comes 60 s after construction, then every 60 s on the single scheduler
        // thread. At a fixed rate, a run that overruns makes the next one start late instead of
        // running alongside it.
        refreshScheduler.scheduleAtFixedRate(FavoritesTask2(this, 1), 60L, 60L, TimeUnit.SECONDS)
    }

    /**
     * Ferme la popup si elle est affichée.
     */
    fun dismissPopup() {
        // A local copy makes the check and the dismiss act on the same instance.
        val popup = popupWindow
        if (popup != null && popup.isShowing) {
            popup.dismiss()
            popupWindow = null
        }
    }

    /**
     * Renvoie, pour chaque identifiant EPG, le programme en cours (cache puis base de données).
     */
    fun fetchCurrentEpg(epgIds: List<String>?): HashMap<String, EPGEntity> {
        // The result is never null. A null or empty id list gives an empty map.
        val result = HashMap<String, EPGEntity>()
        if (epgIds != null && !epgIds.isEmpty()) {
            val now = System.currentTimeMillis()
            val context = activity.applicationContext
            // Heure de référence corrigée du décalage EPG (en minutes)
            val referenceTime = now - EpgTimezone.getOffsetShift(context) * 60000L
            val missing = ArrayList<String>()
            for (epgId in epgIds) {
                val cached = epgCache.get(epgId)
                if (cached != null) {
                    var current = false
                    try {
                        // Each parsed timestamp carries its own zone offset (Z), and that offset
                        // fixes the instant. The UTC zone only affects the text produced by
                        // format().
                        val format: DateFormat = SimpleDateFormat("yyyyMMddHHmmss Z", Locale.getDefault())
                        format.timeZone = TimeZone.getTimeZone("UTC")
                        val start = format.parse(cached.startTime).time
                        val stop = format.parse(cached.stopTime).time
                        // The interval is half-open: a program whose stop equals the reference
                        // time no longer counts as current.
                        current = start <= referenceTime && stop > referenceTime
                    } catch (e: Exception) {
                        // Date illisible : l'entrée est considérée comme périmée
                    }
                    if (current) {
                        result[epgId] = cached
                        continue
                    }
                    // A cached entry that is past or unparsable is evicted and looked up again in
                    // the database.
                    missing.add(epgId)
                    epgCache.remove(epgId)
                    continue
                }
                missing.add(epgId)
            }
            if (!missing.isEmpty()) {
                try {
                    val format: DateFormat = SimpleDateFormat("yyyyMMddHHmmss Z", Locale.getDefault())
                    format.timeZone = TimeZone.getTimeZone("UTC")
                    // The reference time is sent to the query as text in the same pattern,
                    // rendered in UTC.
                    val referenceText = format.format(Date(referenceTime))
                    val playlistId = SessionManager2.getInstance(activity.applicationContext).getActivePlaylistId()
                    // With no active playlist (-1) nothing is queried. The result then holds only
                    // cache hits, and the evicted ids stay uncached.
                    if (playlistId != -1L) {
                        val programs: Map<String, EPGEntity> = database.getEpgDao()
                            .getCurrentPrograms(playlistId, missing, referenceText)
                            .stream()
                            .filter(EntityFilter(1))
                            .collect(Collectors.toMap(MappingFunction(2), Function.identity(), EpgMergeFunction())) as Map<String, EPGEntity>
                        for (epgId in missing) {
                            val program = programs[epgId]
                            if (program != null) {
                                result[epgId] = program
                                epgCache.put(epgId, program)
                                continue
                            }
                            // Ids with no current program are evicted, so the next call queries
                            // them again.
                            epgCache.remove(epgId)
                        }
                    }
                    return result
                } catch (e: Exception) {
                    Log.e("ChannelFavManager", "Erreur fetch EPG depuis DB pour favoris", e)
                    return result
                }
            }
            return result
        }
        return result
    }

    /**
     * Charge les chaînes favorites (nombre maximal lu dans les préférences, entre 1 et 100).
     */
    fun loadFavorites(): List<ChaineTVEntity> {
        val userId = SessionManager2.getInstance(activity.applicationContext).getActiveUserId()
        val playlistId = SessionManager2.getInstance(activity.applicationContext).getActivePlaylistId()
        if (userId != -1L && playlistId != -1L) {
            try {
                val context = activity.applicationContext
                // The stored count is clamped to 1..100, and 50 is kept when the preference can't
                // be read. Example: 250 becomes 100, and 0 becomes 1.
                var maxCount = 50
                try {
                    maxCount = context.getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE)
                        .getInt("favorites_max_count", 50)
                } catch (e: Exception) {
                    // Valeur par défaut conservée
                }
                if (maxCount < 1) {
                    maxCount = 1
                }
                val limit = if (maxCount > 100) 100 else maxCount
                return database.getChaineFavoriteDao().getVisibleFavoriteChainesLimited(limit, userId, playlistId)
            } catch (e: Exception) {
                return ArrayList()
            }
        }
        return ArrayList()
    }

    /**
     * Masque le panneau avec l'animation de sortie.
     */
    fun hide() {
        if (visible) {
            dismissPopup()
            panel.startAnimation(slideOutAnimation)
        }
    }

    /**
     * Recharge la liste des favoris en arrière-plan.
     */
    fun refresh(requestId: Int) {
        // The timestamp is taken before loading starts and handed to the load task.
        val timestampsForLoad = System.currentTimeMillis() // Heure de début du chargement

        // Afficher l'indicateur de chargement
        loadingIndicator.visibility = View.VISIBLE
        emptyMessage.visibility = View.GONE
        // Garder la RecyclerView visible si on a déjà des items pour éviter clignotement
        if (!hasItems) recyclerView.visibility = View.GONE else recyclerView.visibility = View.VISIBLE

        refreshScheduler.execute(FavoritesLoadTask(this, requestId, 0, timestampsForLoad))
    }

    /**
     * Affiche le panneau s'il n'est pas déjà visible.
     */
    fun show() {
        if (!visible) {
            IptvUtils.openPremiumFavorites(activity, activity.getString(R.string.favoris), FavoritesShowAction(this, 10))
        }
    }

    /**
     * Met à jour la progression des favoris sur le thread principal.
     */
    fun refreshProgress() {
        if (visible) {
            if (!activity.isFinishing && !activity.isDestroyed) {
                // Posting to the main looper lets this method be called from the scheduler thread.
                Handler(Looper.getMainLooper()).post(FavoritesTask2(this, 5))
            }
        }
    }

    /** [hide], as the favourites button and the channel switch call it. */
    fun hidePanel() = hide()

    /** [show], as the premium gate calls it once access is granted. */
    fun showFavoritesMenu() = show()

    /** [refreshProgress], as the 60 s timer calls it. */
    fun postRefresh() = refreshProgress()

    /** [fetchCurrentEpg], as the list updates call it. */
    fun loadEpgForChannels(epgIds: List<String>?): HashMap<String, EPGEntity> = fetchCurrentEpg(epgIds)

    companion object {
        /** [toFavoriteItems], as the load tasks call it. */
        @JvmStatic
        fun buildItems(channels: List<ChaineTVEntity>): ArrayList<FavoriteItem> = toFavoriteItems(channels)

        /** [collectChannels], as the list updates call it. */
        @JvmStatic
        fun extractChannels(rows: List<CountProvider>?): ArrayList<FavoriteItem> =
            collectChannels(rows) as ArrayList<FavoriteItem>

        @JvmStatic
        fun extractChannelItems(rows: List<CountProvider>?): ArrayList<FavoriteItem> =
            collectChannels(rows) as ArrayList<FavoriteItem>

        @JvmStatic
        fun copyList(rows: List<CountProvider>?): ArrayList<FavoriteItem> =
            collectChannels(rows) as ArrayList<FavoriteItem>

        /**
         * Convertit des chaînes en éléments de favoris sans EPG.
         */
        @JvmStatic
        fun toFavoriteItems(channels: List<ChaineTVEntity>): ArrayList<FavoriteItem> {
            val items = ArrayList<FavoriteItem>()
            for (channel in channels) {
                val item = FavoriteItem()
                item.bindEpg(null)
                item.startTime = 0L
                item.endTime = 0L
                item.progressPercent = 0
                item.channel = channel
                items.add(item)
            }
            return items
        }

        /**
         * Extrait les éléments des lignes de type chaîne.
         */
        @JvmStatic
        fun collectChannels(rows: List<CountProvider>?): ArrayList<Any?> {
            val result = ArrayList<Any?>()
            if (rows != null) {
                for (row in rows) {
                    // Rows that aren't channel rows are skipped, and a null list gives an empty
                    // result.
                    if (row is ChannelItemKey) {
                        result.add(row.entry)
                    }
                }
            }
            return result
        }
    }
}
