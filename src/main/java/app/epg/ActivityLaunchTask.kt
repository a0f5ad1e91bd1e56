/*
 * Bundles many small jobs into one Runnable: a constructor stores an action number plus up to
 * three untyped values, and run() casts those values back to the types that action expects. A
 * caller must therefore pass objects that match the chosen action, or the cast throws a
 * ClassCastException when run() starts. Some actions do database or network work off the main
 * thread and post their results through a Handler or runOnUiThread. Other actions touch views
 * directly, so they need the UI thread. The fallback action loops until a shared flag clears, so
 * it holds its thread for its whole life.
 */
package app.epg

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import android.widget.ViewFlipper
import androidx.media3.common.C
import androidx.media3.common.TrackSelectionOverride
import androidx.media3.common.Tracks
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import org.threeten.bp.LocalDate
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.google.common.collect.ImmutableList
import com.haxapps.waveiptv.R
import com.albevo.wave_iptv.AppDatabase
import com.albevo.wave_iptv.ChaineTVEntity
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.FilmEntity
import com.albevo.wave_iptv.FilmsActivity
import com.albevo.wave_iptv.GroupVisibilityListFragment
import com.albevo.wave_iptv.M3ULoadingActivity
import com.albevo.wave_iptv.PreferencesFragment
import com.albevo.wave_iptv.SerieEntity
import com.albevo.wave_iptv.SplashActivity
import com.albevo.wave_iptv.VideoPlayerActivity
import com.albevo.wave_iptv.VideoPlayerActivity_TV
import com.albevo.wave_iptv.entity.EpisodeProgressEntity
import com.albevo.wave_iptv.entity.GroupEntity
import com.albevo.wave_iptv.entity.PlaylistEntity
import com.albevo.wave_iptv.onboarding.AppIntroActivity
import com.albevo.wave_iptv.onboarding.slides.ConnectionMenuSlideFragment
import com.albevo.wave_iptv.ui.activities.CustomGroupManagementActivity
import androidx.appcompat.app.AlertDialog
import app.adapters.FilmHistoryAdapter
import app.adapters.FilmViewHolder
import app.adapters.InfoParser
import input.InputUtils
import app.intro.AppIntroCallback
import app.intro.AppIntroDismissListener
import app.intro.LoadM3UTask
import app.intro.ProfileSaveClickListener
import kotlin.jvm.internal.Ref
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import app.task.RequestProcessor
import com.google.android.datatransport.TransportScheduleCallback
import com.google.android.datatransport.runtime.EventInternal
import com.google.android.datatransport.runtime.TransportContext
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard
import session.GroupVisibilityCache
import app.session.LoadResult
import app.session.SessionManager2
import app.customgroups.IndicatorPrevClickListener as TutorialBackClickListener
import app.customgroups.TutorialPageClickListener as TutorialNextClickListener
import ui.ViewAction
import va.UpdateEngine
import app.util.ClickHandler
import app.util.MappingFunction
import util.ThumbnailCache
import app.util.UrlValidationUtils
import java.util.Arrays
import java.util.Collections
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CountDownLatch
import java.util.concurrent.ExecutionException
import java.util.concurrent.Future
import java.util.concurrent.atomic.AtomicBoolean
import java.util.function.Consumer

/**
 * Runnable a actions multiples : le champ `taskId` choisit l'action executee dans run().
 */
class ActivityLaunchTask : Runnable {

    /**
     * Actions 0 to 23 and 25 to 27 have their own branches in run(). Any other value, including
     * 24, falls into the heartbeat loop at the end.
     */
    @JvmField val taskId: Int
    /**
     * Usually the owner the action works on, such as an activity, fragment, adapter or loader.
     * Each branch casts it differently.
     */
    @JvmField val target: Any?
    @JvmField val payload: Any?
    @JvmField val extra: Any?

    private var scheduleCallback: TransportScheduleCallback? = null

    /**
     * Arguments arrive in the order target, extra, payload, but the payload is typed as String
     * here. Only actions that read payload as a String or nullable String can use this
     * constructor.
     */
    constructor(taskId: Int, target: Any?, extra: Any?, payload: String?) {
        this.taskId = taskId
        this.target = target
        this.payload = payload
        this.extra = extra
    }

    /**
     * The fragment argument is not stored. The titles become target, the selected title becomes
     * payload and the RecyclerView becomes extra, which is the layout that action 10 reads back.
     */
    constructor(fragment: PreferencesFragment?, titles: Array<String>?, selectedTitle: String?, recyclerView: RecyclerView?) {
        this.taskId = 10
        this.target = titles
        this.payload = selectedTitle
        this.extra = recyclerView
    }

    /**
     * Same fields as the first constructor, but with taskId last and payload of any type. Actions
     * that need a Long, Boolean, Intent or View payload use this form.
     */
    constructor(target: Any?, extra: Any?, payload: Any?, taskId: Int) {
        this.taskId = taskId
        this.target = target
        this.extra = extra
        this.payload = payload
    }

    /**
     * taskId is fixed at 27. The config argument is kept as the schedule callback.
     */
    constructor(scheduler: RequestProcessor?, event: TransportContext?, config: TransportScheduleCallback?, transportContext: EventInternal?) {
        this.taskId = 27
        this.target = scheduler
        // The parameter named event holds the TransportContext and goes to extra. The one named
        // transportContext holds the EventInternal and goes to payload. This matches the casts in
        // scheduleTransportEvent.
        this.extra = event
        this.payload = transportContext
        this.scheduleCallback = config
    }

        /**
         * Compte les playlists de facon synchrone, memorise le resultat puis libere le latch.
         */
        private fun countPlaylistsSync() {
            // Expects target to be an AppDatabase, extra an AtomicBoolean and payload a
            // CountDownLatch. A waiting thread reads the AtomicBoolean after the latch opens. If
            // the count throws, the flag keeps whatever value it had before.
            val db = target as AppDatabase
            val cachedResult = extra as AtomicBoolean
            val latch = payload as CountDownLatch
            try {
                // Stores true only for a positive count. For example, 0 playlists stores false and
                // 3 stores true.
                cachedResult.set(db.getPlaylistDao().countPlaylists() > 0)
            } catch (e: Exception) {
                Log.w("OnboardingPreferences", "Synchronous playlist count failed", e)
            } finally {
                // Le latch est libere meme si le comptage echoue.
                latch.countDown()
            }
        }

    /**
     * Expects target to be the activity, payload the preference key and extra the
     * SharedPreferences. The skip and next listeners receive the same prefs and key, so they can
     * record the tutorial under that key.
     */
    private fun showCustomGroupTutorial() {
        val activity = target as CustomGroupManagementActivity
        val prefKey = payload as String
        // Returns before inflating anything, so no dialog is built for a window that is going
        // away.
        if (activity.isFinishing || activity.isDestroyed) return
        val prefs = extra as SharedPreferences

        val tutorialPrefs = prefs

        val dialogView = activity.layoutInflater.inflate(R.layout.dialog_custom_group_tutorial, null)

        // The flipper and the three buttons are required, and a missing id throws here. The
        // counter text and the step indicators stay nullable and are handed on as they are.
        val viewFlipper            = dialogView.findViewById<ViewFlipper>(R.id.tutorialViewFlipper)!!
        val tvCounter              = dialogView.findViewById<TextView>(R.id.tvTutorialCounter)
        val btnSkip                = dialogView.findViewById<MaterialButton>(R.id.btnTutorialSkip)!!
        val btnBack                = dialogView.findViewById<MaterialButton>(R.id.btnTutorialBack)!!
        val btnNext                = dialogView.findViewById<MaterialButton>(R.id.btnTutorialNext)!!
        val indicators = listOf(
            dialogView.findViewById<View>(R.id.indicatorStep1),
            dialogView.findViewById<View>(R.id.indicatorStep2),
            dialogView.findViewById<View>(R.id.indicatorStep3)
        )

        // Guarantees at least one page. A flipper with 0 children still counts as 1, so the
        // counter and the bounds used by the listeners never work with a zero total.
        val totalPages = viewFlipper.childCount.coerceAtLeast(1)
        // This single mutable index, starting at 0, is shared by the back listener, the next
        // listener and updateTutorialStep. A step made by one of them is therefore seen by the
        // others.
        val currentPage = Ref.IntRef()

        val builder = MaterialAlertDialogBuilder(activity).setView(dialogView)

        builder.setCancelable(true)

        val dialog = builder.create()
        dialog.setCanceledOnTouchOutside(true)

        // === Tutorial Button Click Handlers ===

        // Skip button
        val btnSkipListener = ClickHandler(8, activity, tutorialPrefs, prefKey, dialog)
        // The skip listener gets the dialog together with the prefs and key, so it can both close
        // the tutorial and act on the stored key.
        btnSkip.setOnClickListener(btnSkipListener)

        // Back button
        val btnBackListener = TutorialBackClickListener(totalPages, tvCounter, viewFlipper, btnBack, btnNext, activity, indicators, currentPage)
        // Gets the same page index, views and indicators as the next listener, so both move
        // through one shared state.
        btnBack.setOnClickListener(btnBackListener)

        // Next button
        val btnNextListener = TutorialNextClickListener(currentPage, totalPages, activity, tutorialPrefs, prefKey, dialog, viewFlipper, tvCounter, btnBack, btnNext, indicators)
        // Also receives the prefs, key and dialog, unlike the back listener, so the last step can
        // close the dialog the way skip does.
        btnNext.setOnClickListener(btnNextListener)

        // Initialize UI state
        activity.updateTutorialStep(totalPages, tvCounter, viewFlipper, btnBack, btnNext, indicators, currentPage)

        // updateTutorialStep has already run on the shared index, so the first page, counter and
        // button states are correct before the dialog appears.
        dialog.show()

        // Posted on the next button with a 120 ms delay, so it runs after show() has put the
        // dialog's views on screen.
        btnNext.postDelayed(ViewAction(btnNext, 2), 120)
    }

    /**
     * Expects target and extra to be the two EditTexts and payload the AlertDialog. Both fields go
     * to InputUtils.release before the dialog is dismissed.
     */
    private fun dismissDialogAndClearFields() {
        InputUtils.release(target as EditText?)
        InputUtils.release(extra as EditText?)
        val dialog = payload as AlertDialog
        // The isShowing check means dismiss() only runs on a dialog that is still on screen.
        if (dialog.isShowing) {
            dialog.dismiss()
        }
    }

    /**
     * Looks up the transport backend by the context's backendName and lets it decorate the event.
     * It then stores the event and schedules its upload under the scheduler's guard.
     */
    private fun scheduleTransportEvent() {
        val event = extra as TransportContext
        val eventName = event.backendName
        val transportContext = payload as EventInternal
        val scheduler = target as RequestProcessor

        val logger = RequestProcessor.LOGGER
        try {
            // The registry returns null for an unknown name, and that case is handled just below.
            val backend = scheduler.backendRegistry.get(eventName)
            // For an unregistered backend, the event is logged, the error is passed to the
            // callback, and nothing is scheduled.
            if (backend == null) {
                val message = "Transport backend '$eventName' is not registered"
                logger.warning(message)
                scheduleCallback?.onSchedule(IllegalArgumentException(message))
            } else {
                // Decoration happens outside the critical section, so only the store-and-schedule
                // step holds the guard.
                val decoratedEvent = backend.decorate(transportContext)
                val guard = scheduler.guard
                // The decorated event is stored and its upload scheduled in one critical section.
                val criticalSection = SynchronizationGuard.CriticalSection<Any?> {
                    scheduler.eventStore.persist(event, decoratedEvent)
                    // Runs only after persist returns inside the same critical section, so an
                    // upload is scheduled only for an event that has been stored.
                    scheduler.workScheduler.schedule(event, 1)
                    null
                }
                guard.runCriticalSection(criticalSection)
            }
        } catch (e: Exception) {
            // Any exception from the lookup, decoration or critical section is only logged. The
            // schedule callback is called only on the unregistered-backend path.
            logger.warning("Error scheduling event " + e.message)
        }
    }

    override fun run() {
        when (taskId) {
            0 -> {
                // Affiche la selection EPG, ou celle deja retenue par le fragment.
                val fragment = target as EpgFragment
                // Uses the passed selection first, then the fragment's current one. If both are
                // null the action returns without showing anything.
                val selection = (extra as EpgSelection?) ?: (fragment.currentSelection ?: return)
                EpgFragment.showSelection(fragment, selection, payload as String?)
                return
            }
            1 -> {
                // Charge l'image si la vue est toujours valide.
                val binding = target as EpisodeImageBinding
                val imv = extra as ImageView?
                if (EpisodeAdapter.isActivityAlive(imv)) {
                    binding.owner.loadImage(imv, payload as String?, null, null, null)
                }
                return
            }
            2 -> {
                // Ouvre le groupe avec son nom personnalise, sinon son nom d'origine.
                val activity = target as FilmsActivity
                val group = extra as GroupEntity
                // For example, a group with customName "Kids" and originalName "Enfants" is opened
                // as "Kids". With customName null it opens as "Enfants".
                val selectedGroupData = group.customName ?: group.originalName
                activity.selectGroup(group.id, selectedGroupData, payload as String?)
                return
            }
            3 -> {
                // Memorise la vignette du film choisi puis lance le lecteur.
                val activity = target as FilmsActivity
                val clickedFilm = extra as FilmEntity
                val playerIntent = payload as Intent
                // With no focused row, nothing is cached and no index is saved, but the player
                // still launches below.
                val focused = activity.recyclerView.focusedChild
                if (focused != null) {
                    // Saves the adapter position of the focused row on the activity, so focus can
                    // later return to that item.
                    activity.focusedIndex = (focused.layoutParams as RecyclerView.LayoutParams).absoluteAdapterPosition
                    val thumb = focused.findViewById<ImageView>(R.id.ivFilmThumbnail)
                    if (thumb != null) {
                        val drawableToCache = (thumb.drawable)
                        if (drawableToCache is BitmapDrawable) {
                            val original = drawableToCache.bitmap
                            if (original != null && !original.isRecycled) {
                                val cache2 = ThumbnailCache.instance
                                val movieId = clickedFilm.streamId
                                if (!original.isRecycled) {
                                    // Caches a copy instead of the view's own bitmap. A bitmap
                                    // with no config is copied as ARGB_8888.
                                    val copy = original.copy(original.config ?: Bitmap.Config.ARGB_8888, false)
                                    if (copy != null) {
                                        // Locks the cache map while putting, and keys the entry by
                                        // the film's streamId as a string.
                                        synchronized(cache2.cache) {
                                            cache2.cache.put(movieId.toString(), copy)
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                activity.lastFocusedView = null
                activity.isFilterActive = true
                // Launched for a result with request code 2, after clearing lastFocusedView and
                // setting isFilterActive.
                activity.startActivityForResult(playerIntent, 2)
                return
            }
            4 -> {
                // Resultat de l'ajout a un groupe personnalise.
                val activity = target as FilmsActivity
                // Expects extra to be a tri-state Boolean: null means the add failed, true means
                // the item was added, and false means it was already in the group. payload is the
                // group name used in the messages.
                val added = payload as String?
                val isNew = extra as Boolean?
                if (isNew == null) {
                    Toast.makeText(activity, activity.getString(R.string.custom_groups_add_to_group_error, added), Toast.LENGTH_SHORT).show()
                } else if (isNew) {
                    // Clears the cached media counts before refreshMediaCounts, so the refresh
                    // does not reuse counts from before the add.
                    MediaGroupCountCache.invalidateCaches()
                    Toast.makeText(activity, activity.getString(R.string.custom_groups_add_to_group_success, added), Toast.LENGTH_SHORT).show()
                    activity.refreshMediaCounts()
                } else {
                    Toast.makeText(activity, R.string.custom_groups_toast_content_exists, Toast.LENGTH_SHORT).show()
                }
                return
            }
            5 -> {
                // Lit la playlist et note l'activite du profil en base, puis poste la suite sur le thread principal.
                val secondaryGroupId = payload as Long
                val primaryGroupId = extra as Long
                val activity = target as FilmsActivity
                val db = AppDatabase.getInstance(activity.applicationContext)
                if (db == null) {
                    activity.mainHandler.post(FilmsActivityTask(activity, 8))
                } else {
                    var playlist: PlaylistEntity? = null
                    // The playlist is read before the profile is marked active. If the read throws,
                    // the update never runs and playlist stays null, which leads to code 12.
                    try {
                        playlist = db.getPlaylistDao().getPlaylist(primaryGroupId)
                        db.getUserDao().updateLastActive(secondaryGroupId)
                    } catch (e: Exception) {
                        // deja gere par le garde nullite ci-dessous
                    }

                    // Only a playlist whose type is "id" and that has a server URL, username and
                    // password starts FilmsLoadTask. A missing credential posts code 11, and any
                    // other playlist, or a null one, posts code 12.
                    if (playlist != null && "id" == playlist.type) {
                        val url = playlist.serverUrl
                        val user = playlist.username
                        val pass = playlist.password
                        if (url != null && user != null && pass != null) {
                            activity.mainHandler.post(FilmsLoadTask(activity, url, user, pass, 1))
                        } else {
                            activity.mainHandler.post(FilmsActivityTask(activity, 11))
                        }
                    } else {
                        activity.mainHandler.post(FilmsActivityTask(activity, 12))
                    }
                }
                return
            }
            6 -> {
                // Traite l'element suivant de la recherche globale selon son type.
                val loader = target as EpgLoader
                // Expects extra to be the search item and payload the type string passed on to the
                // matching loader method.
                val lastItem = extra
                val handler = loader.mainHandler
                try {
                    val type = payload as String?
                    if (lastItem is FilmEntity) {
                        loader.loadFilmInfo(lastItem, type)
                        return
                    } else if (lastItem is SerieEntity) {
                        loader.loadSerieInfo(lastItem, type)
                        return
                    } else if (lastItem is ChaineTVEntity) {
                        loader.loadChannelEpg(lastItem, type)
                        return
                    }
                    // Only reached when the item is none of the three entity types. The counter is
                    // decremented, processing is cleared and a refresh is posted. The three loader
                    // branches return without touching these fields here.
                    loader.activeRequests--
                    loader.processing = false
                    handler.post(DeferredUpdate(loader, 0))
                } catch (e: Exception) {
                    Log.e("GlobalSearchAdapter", "Erreur lors du traitement de l'appel API", e)
                    // The failure path does the same bookkeeping, so a thrown exception does not
                    // leave activeRequests raised or processing stuck at true.
                    loader.activeRequests--
                    loader.processing = false
                    handler.post(DeferredUpdate(loader, 0))
                }
                return
            }
            7 -> {
                // Met le resultat en cache puis rafraichit la liste des groupes.
                val fragment = target as GroupVisibilityListFragment
                // A null result is treated as an empty map, so an empty entry is still cached.
                val result = (extra as Map<Any, Any>?) ?: Collections.emptyMap()
                val cache = GroupVisibilityCache.getInstance(fragment.requireContext()).progressCache as ConcurrentHashMap<Any, Any>
                val cacheKey = GroupVisibilityCache.cacheKey(fragment.lastChangeTime, fragment.lastLoadTime)
                // Caches a new ConcurrentHashMap with the result's entries. Later changes to the
                // passed map do not change the cached entry.
                val safeCopy: MutableMap<Any, Any> = ConcurrentHashMap(result)
                cache[cacheKey] = safeCopy
                // Without an adapter, the cache is still updated but the visible list and toggle
                // are left alone.
                if (fragment.adapter != null) {
                    val targetList = fragment.groups
                    targetList.clear()
                    // Replaces the list's contents in place instead of assigning a new list, so
                    // the adapter keeps the same list instance.
                    targetList.addAll(payload as ArrayList<Nothing>)
                    fragment.adapter.notifyDataSetChanged()
                    fragment.updateToggleButton()
                    // Passes 6 for an empty list and 5 otherwise.
                    fragment.notifyFragmentState(if (targetList.isEmpty()) 6 else 5)
                }
                return
            }
            8 -> {
                // Verifie en base l'etat du film ou de la serie et renvoie le resultat sur le thread principal.
                val context = target as Context
                val target2 = extra
                // Stays false unless the history query succeeds and says the item is in history.
                // Items that are neither films nor series also give false.
                var result = false
                try {
                    val db = AppDatabase.getInstance(context)
                    val manager = SessionManager2.getInstance(context)
                    val userId = manager.getActiveUserId()
                    val profileId = manager.getActivePlaylistId()
                    if (target2 is FilmEntity) {
                        // Films are looked up as "MOVIE" by streamId and series as "SERIE" by
                        // seriesId, both as strings, for the active user and playlist.
                        result = db.getWatchHistoryDao().isInHistory("MOVIE", target2.streamId.toString(), userId, profileId)
                    } else if (target2 is SerieEntity) {
                        result = db.getWatchHistoryDao().isInHistory("SERIE", target2.seriesId.toString(), userId, profileId)
                    }
                } catch (e: Exception) {
                    // deja gere par le resultat false par defaut
                }
                val bg = result
                val callback = payload as Consumer<Boolean>?
                Handler(Looper.getMainLooper()).post(BooleanConsumerTask(callback, bg, 3))
                return
            }
            9 -> {
                // Echec de sauvegarde du profil : ferme le dialogue et termine le chargement.
                val activity = target as M3ULoadingActivity
                Toast.makeText(activity, activity.getString(R.string.toast_erreur_lors_de_la_sauvegarde_du_profil), Toast.LENGTH_SHORT).show()
                (extra as AlertDialog).dismiss()
                (payload as PlaylistLoadTask2).dismissLoadingAfterDelay(false, false, null, -1L, false)
                return
            }
            10 -> {
                // Donne le focus a l'element dont le titre correspond.
                var selectedIndex = -1
                // Picks the first title equal to payload, ignoring case. For example, titles
                // ["Films", "Séries"] with payload "films" gives index 0. No match leaves the
                // index at -1 and nothing gets focus.
                val titles = target as Array<String>
                for (i in titles.indices) {
                    if (titles[i].equals(payload as String?, ignoreCase = true)) {
                        selectedIndex = i
                        break
                    }
                }
                if (selectedIndex >= 0) {
                    val rv = extra as RecyclerView
                    // Returns null when that row is not bound, for example when it is off screen.
                    // Focus then goes to the RecyclerView itself.
                    val item = rv.findViewHolderForAdapterPosition(selectedIndex)
                    if (item != null) {
                        item.itemView.requestFocus()
                    } else {
                        rv.requestFocus()
                    }
                }
                return
            }
            11 -> {
                val pendingLoadTask = payload as String?
                val splashActivity = target as SplashActivity
                // Forwards extra as the LoadResult and payload as the pending task string without
                // checking either.
                splashActivity.onSessionLoaded(extra as LoadResult?, pendingLoadTask)
                return
            }
            12 -> {
                // Fin de l'initialisation de la session : extra = exception eventuelle, payload = sessionValid.
                val activity = target as SplashActivity
                // Checks run in order: a thrown error first, then sessionValid, then the live
                // session and its ids. Each failure goes to attemptSessionRecovery with its own
                // reason.
                val validationError = extra as Throwable?
                if (validationError != null) {
                    Log.e("SplashActivity", "Erreur d'initialisation de la session", validationError)
                    activity.attemptSessionRecovery("init_exception")
                    return
                }

                val sessionValid = payload as Boolean?
                if (true == sessionValid) {
                    val sessionManager = activity.sessionManager
                    if (sessionManager != null && sessionManager.hasActiveSession()) {
                        Log.d("SplashActivity","⚡ COLD BOOT: Navigation ultra-rapide")

                        if (activity.sessionManager == null) {
                            activity.sessionManager = SessionManager2.getInstance(activity.applicationContext)
                        }

                        val userId = activity.sessionManager.getActiveUserId()
                        val profileId = activity.sessionManager.getActivePlaylistId()

                        // Valider que la session est complète
                        val sessionComplete = (userId != -1L && profileId != -1L)

                        if (sessionComplete) {
                            Log.d("SplashActivity","⚡ Session valide détectée - Navigation immédiate vers FilmsActivity")
                            // Sets layoutMode to 2 before routeToNextScreen(true) is called.
                            if (activity.layoutMode != 2) {
                                activity.layoutMode = 2
                            }
                            activity.routeToNextScreen(true)
                            return
                        }
                        Log.w("SplashActivity","Session invalide détectée à chaud - tentative de récupération")
                        activity.attemptSessionRecovery("fast_check_missing_session")
                        return
                    }
                }
                Log.w("SplashActivity","Session initiale invalide ou incomplète (sessionValid=$sessionValid)")
                activity.attemptSessionRecovery("init_invalid")
                return
            }
            13 -> {
                // Selection automatique des sous-titres dans une langue preferee.
                var preferredLang = payload as String?
                val activity = target as VideoPlayerActivity
                val player = activity.player
                if (player == null) return
                val preferredLanguages = extra as HashSet<String>

                try {
                    val currentTracks: Tracks? = player.currentTracks
                    if (currentTracks == null) return

                    var preferredSelected = false
                    var subtitlesForced = false

                    // Parcourir les pistes de sous-titres deja selectionnees
                    val groups = currentTracks.groups.listIterator(0)
                    // Checks only selected text tracks. A forced track sets subtitlesForced. The
                    // first selected non-forced track whose language variants hit the preferred
                    // set ends the whole scan.
                    search@ while (groups.hasNext()) {
                        val trackGroup = groups.next()
                        if (trackGroup.type != C.TRACK_TYPE_TEXT) {
                            continue
                        }
                        for (i in 0 until trackGroup.length) {
                            if (trackGroup.isTrackSelected(i)) {
                                val format = trackGroup.getTrackFormat(i)
                                if (VideoPlayerActivity.isForcedSubtitle(format)) {
                                    subtitlesForced = true
                                } else if (!preferredLanguages.isEmpty() && format != null) {
                                    // Verifier si la piste selectionnee correspond a une langue preferee
                                    if (VideoPlayerActivity.languageVariants(format.language).any { preferredLanguages.contains(it) }) {
                                        preferredSelected = true
                                        break@search
                                    }
                                }
                            }
                        }
                    }

                    // Sous-titres deja dans une langue preferee
                    if (preferredSelected && !preferredLanguages.isEmpty()) {
                        return
                    }

                    // Chercher une piste de sous-titres dans une langue preferee
                    val foundTrack = if (!preferredLanguages.isEmpty()) {
                        VideoPlayerActivity.findPreferredSubtitleGroup(currentTracks, preferredLanguages)
                    } else {
                        null
                    }

                    // Appliquer la selection si une piste preferee a ete trouvee
                    if (foundTrack != null) {
                        // The result is read as a pair of the track group and the track index
                        // inside it.
                        val selectedGroup = foundTrack.first as Tracks.Group
                        val idx = foundTrack.second as Int
                        val format = selectedGroup.getTrackFormat(idx)

                        // The found track's language wins. If it has none, a null or empty payload
                        // becomes "", and a non-empty payload is kept.
                        if (!TextUtils.isEmpty(format.language)) {
                            preferredLang = format.language
                        } else if (TextUtils.isEmpty(preferredLang)) {
                            preferredLang = ""
                        }

                        // Creer un override avec la selection de piste
                        val override = TrackSelectionOverride(selectedGroup.mediaTrackGroup, ImmutableList.of(idx))

                        // Appliquer l'override des sous-titres
                        val newParams = activity.player.trackSelectionParameters
                            .buildUpon()
                            .clearOverridesOfType(C.TRACK_TYPE_TEXT)
                            .setTrackTypeDisabled(C.TRACK_TYPE_TEXT, false)
                            .setOverrideForType(override)
                            .setPreferredTextLanguage(
                                if (!TextUtils.isEmpty(preferredLang)) preferredLang else ""
                            )
                            .setPreferredTextRoleFlags(C.ROLE_FLAG_SUBTITLE or C.ROLE_FLAG_CAPTION)
                            .setSelectUndeterminedTextLanguage(false)
                            .build()

                        // Clears earlier text overrides, re-enables text, applies the override and
                        // sets the preferred language and the subtitle and caption role flags in
                        // one build.
                        activity.player.trackSelectionParameters = newParams
                    }

                    // Aucune piste preferee trouvee alors qu'une piste forcee est active : desactiver les sous-titres.
                    if (foundTrack == null && subtitlesForced) {
                        val newParams = activity.player.trackSelectionParameters
                            .buildUpon()
                            .clearOverridesOfType(C.TRACK_TYPE_TEXT)
                            .setTrackTypeDisabled(C.TRACK_TYPE_TEXT, true)
                            .build()
                        activity.player.trackSelectionParameters = newParams
                    }
                } catch (e: Exception) {
                    // Any failure while reading tracks or applying parameters is logged and
                    // playback settings stay as they were.
                    Log.w("VideoPlayerActivity", "[SUBTITLES] Impossible d'auto-sélectionner les sous-titres", e)
                }
                return
            }
            14 -> {
                // Diffuse une progression remise a zero pour l'episode.
                val timestamp = payload as String?
                val activity = target as VideoPlayerActivity
                val epProgress = extra as EpisodeProgressEntity
                // Sends a local broadcast marking the episode unwatched, with progress 0. The
                // episode id comes from payload and the duration from the progress entity.
                val broadcastIntent = Intent("episode_progress_updated")
                broadcastIntent.putExtra("episodeId", timestamp)
                broadcastIntent.putExtra("progress", 0L)
                broadcastIntent.putExtra("duration", epProgress.duration)
                broadcastIntent.putExtra("isWatched", false)
                LocalBroadcastManager.getInstance(activity).sendBroadcast(broadcastIntent)
                return
            }
            15 -> {
                // Erreur de chargement des programmes d'une chaine.
                val activity = target as VideoPlayerActivity_TV
                if (activity.isFinishing || activity.isDestroyed) return
                val current = activity.currentChannel
                val targetChannel = extra as ChaineTVEntity
                val date = payload as LocalDate
                // Drops stale errors. If the user moved from channel tvgId "a" to "b", or changed
                // the date, while the request ran, the error for "a" or the old date is not shown.
                if (current == null || targetChannel.tvgId != current.tvgId || date != activity.selectedDate) {
                    Log.w("VideoPlayerActivity_TV", "Error UI Update Aborted: Channel or Date changed while fetching. Current Channel: ${activity.currentChannel?.tvgId}/${activity.selectedDate}, Error for: ${targetChannel.tvgId}/$date")
                    return
                }
                // Hides the spinner and program list, shows the error text in the channel name
                // view, and gives the adapter an empty program list for this channel.
                activity.loadingProgressBar?.visibility = View.GONE
                if (activity.channelNameText != null) {
                    activity.channelNameText.text = activity.getString(R.string.btn_erreur_chargement_programmes)
                    activity.channelNameText.visibility = View.VISIBLE
                }
                activity.programRecyclerView?.visibility = View.GONE
                activity.channelAdapter?.updatePrograms(ArrayList(), targetChannel)
                return
            }
            16 -> {
                // Verifie en base si la chaine courante existe en plusieurs qualites.
                val activity = target as VideoPlayerActivity_TV
                // Expects payload to be the quality button and extra the current channel. The
                // database query runs on the calling thread, and only the button update is sent to
                // the UI thread.
                val qualityButton = payload as View?
                val currentChannel = extra as ChaineTVEntity?
                var size = 0
                var hasQualities = false
                try {
                    val db = AppDatabase.getInstance(activity)
                    val activePlaylistId = activity.activePlaylistIdOrDefault
                    val tvgId = currentChannel?.tvgId
                    Log.d("VideoPlayerActivity_TV", "QualityCheck: playlist=$activePlaylistId, tvgId=$tvgId")
                    // Queries only with a non-blank tvgId and a playlist id other than -1.
                    // Otherwise size stays 0 and the button is hidden.
                    if (tvgId != null && !tvgId.trim().isEmpty() && activePlaylistId != -1L) {
                        size = db.getChaineTvDao().findChannelsByTvgId(10, tvgId, activePlaylistId).size
                        // Needs at least two matches. For example, 1 channel gives false and 3
                        // give true.
                        hasQualities = size >= 2
                    } else {
                        Log.d("VideoPlayerActivity_TV", "QualityCheck: tvgId vide ou playlistId invalide. Bouton masqué.")
                    }
                } catch (e: Exception) {
                    Log.e("VideoPlayerActivity_TV", "QualityCheck: erreur DB", e)
                }
                // Runs even after a database error, then with a size of 0 and false.
                activity.runOnUiThread(QualityButtonUpdate(size, qualityButton, hasQualities))
                return
            }
            17 -> {
                // Donne le focus a la piste de sous-titres selectionnee dans la liste.
                val subtitleButton = payload as RecyclerView
                val trackInfos = extra as ArrayList<TrackGroupInfo>

                // Finds the first track in the list that its group reports as selected. With none
                // selected, -1 is clamped to row 0.
                val curSub = trackInfos.indexOfFirst { it.group.isTrackSelected(it.trackIndex) }
                val scrollPosition = curSub.coerceAtLeast(0)

                if (subtitleButton.layoutManager != null) {
                    // findViewByPosition returns null for a row that is not laid out, and focus
                    // then goes to the list. With no layout manager nothing gets focus.
                    val itemAtPosition = subtitleButton.layoutManager!!.findViewByPosition(scrollPosition)
                    if (itemAtPosition != null) {
                        itemAtPosition.requestFocus()
                    } else {
                        subtitleButton.requestFocus()
                    }
                }
                return
            }
            18 -> {
                // Met a jour les deux libelles du lecteur.
                val activity = target as VideoPlayerActivity_TV
                val pipChannelNameView = activity.channelNameView2
                // Each label is updated only when both the view and its new value are non-null. A
                // null value leaves the old text as it is.
                if (pipChannelNameView != null) {
                    val name = payload as String?
                    val localName = name
                    if (localName != null) {
                        pipChannelNameView.text = localName
                    }
                }
                val hint = activity.hintText
                if (hint != null) {
                    val time = extra as String?
                    val localTime = time
                    if (localTime != null) {
                        hint.text = localTime
                    }
                }
                return
            }
            19 -> {
                // Affiche les details du film ou de la serie, en chargeant d'abord les infos manquantes.
                val adapter = target as FilmHistoryAdapter
                val targetItem = extra
                val ctx = adapter.context
                val clicked = payload as FilmViewHolder?
                if (targetItem is FilmEntity) {
                    val film = targetItem as FilmEntity
                    if (ctx is FilmsActivity) {
                        val filmsActivity = ctx as FilmsActivity
                        if (film != null) {
                            // All nine fields must be present and the year must be positive. One
                            // empty field, such as a null trailerUrl, sends the film through
                            // fetchVodInfo instead.
                            val hasBasicInfo = !film.description.isNullOrEmpty() &&
                                    !film.cast.isNullOrEmpty() &&
                                    !film.trailerUrl.isNullOrEmpty() &&
                                    !film.backdropUrl.isNullOrEmpty() &&
                                    !film.country2.isNullOrEmpty() &&
                                    !film.subtitle.isNullOrEmpty() &&
                                    film.year > 0 &&
                                    !film.duration.isNullOrEmpty() &&
                                    !film.coverUrl.isNullOrEmpty()

                            if (hasBasicInfo) {
                                filmsActivity.showFilmDetails(film)
                                return
                            }
                        }

                        val pageLoader = filmsActivity.pageLoader
                        // Without a page loader, an incomplete item opens nothing. The same holds
                        // when the adapter's context is not a FilmsActivity.
                        if (pageLoader != null) {
                            pageLoader.fetchVodInfo(film.streamId)
                                .thenAccept(InfoParser(adapter, film, filmsActivity, clicked, 0))
                                .exceptionally(MappingFunction(12))
                        }
                    }
                } else if (targetItem is SerieEntity) {
                    val serie = targetItem as SerieEntity
                    if (ctx is FilmsActivity) {
                        val filmsActivity = ctx as FilmsActivity
                        if (serie != null) {
                            // Series need only language, backdrop and group title to open
                            // directly. Any one missing goes to fetchSeriesInfo.
                            val hasBasicInfo = !serie.language.isNullOrEmpty() && !serie.backdropUrl.isNullOrEmpty() && !serie.groupTitle.isNullOrEmpty()

                            if (hasBasicInfo) {
                                filmsActivity.showSerieDetails(serie)
                                return
                            }
                        }

                        val pageLoader = filmsActivity.pageLoader
                        if (pageLoader != null) {
                            pageLoader.fetchSeriesInfo(serie.seriesId)
                                .thenAccept(InfoParser(adapter, serie, filmsActivity, clicked, 1))
                                .exceptionally(MappingFunction(13))
                        }
                    }
                }
                return
            }
            20 -> {
                // URL raccourcie resolue : l'URL est masquee avant d'etre journalisee.
                val activity = target as AppIntroActivity
                val url = payload as String?
                Log.d("AppIntroActivity", "[PROCESS URL] Short URL resolved to: " + UrlValidationUtils.maskCredentials(url))
                activity.processUrlConnection(url, extra as String?)
                return
            }
            21 -> {
                // Fin du chargement M3U : choisit le dialogue a afficher.
                val task = target as LoadM3UTask
                val playlistEntity = extra as PlaylistEntity?
                val contentIntro = payload as Boolean
                if (playlistEntity != null) {
                    androidx.recyclerview.widget.j.v(StringBuilder("DEBUG: createdDefaultUserInThisTask=")
                        .append(task.activity.qrErrorActive).append(", currentUserId=").append(task.userId).append(", success=").append(contentIntro)
                        .append(", shouldStop=").append(task.cancelled).append(", wasContentProcessed="), task.hasContent,
                        "LoadM3UTask")
                    val activity = task.activity
                    val isAdditionalPlaylist = activity.isAdditionalPlaylist
                    // isAdditionalPlaylist is nullable, so null matches neither this branch nor
                    // the next. It then falls through to the QR check or the rename-only dialog.
                    if (isAdditionalPlaylist == true) {
                        Log.d("LoadM3UTask", "Additional playlist - finishing directly without dialogs")
                        task.activity.navigateWithDelay(contentIntro, task.cancelled, playlistEntity, task.playlistId, task.hasContent)
                    } else if (activity.providedUserId != -1L && isAdditionalPlaylist == false) {
                        Log.d("LoadM3UTask", "New profile - showing playlist naming dialog")
                        task.activity.showRenamePlaylistDialog(playlistEntity, contentIntro, task.cancelled, task.hasContent)
                    } else if (activity.qrErrorActive && task.userId != -1L) {
                        Log.d("LoadM3UTask", "Affichage du dialogue de configuration utilisateur")
                        val currentUserId = task.userId
                        val content = contentIntro
                        val content2 = task.cancelled
                        val content3 = task.hasContent

                        val playlistId = playlistEntity.playlistId

                        // A closing activity cannot show a dialog, so it navigates directly with
                        // the same flags and the entity's own playlist id.
                        if (activity.isFinishing || activity.isDestroyed) {
                            Log.w("AppIntroActivity", "Activity not ready to show first user setup dialog, finishing sequence directly")
                            activity.navigateWithDelay(content, content2, playlistEntity, playlistId, content3)
                        } else {
                            // Any earlier setup dialog is dismissed before this one replaces it in
                            // firstUserSetupDialog.
                            activity.dismissFirstUserSetupDialog()

                            val builder = AlertDialog.Builder(activity)
                            val view = activity.layoutInflater.inflate(R.layout.dialog_first_user_setup, null)
                            builder.setView(view)

                            val etName = view.findViewById<TextInputEditText>(R.id.etFirstProfileName)!!
                            val textInputLayout = view.findViewById<TextInputLayout>(R.id.tilFirstProfileName)
                            val rvAvatars = view.findViewById<RecyclerView>(R.id.rvFirstAvatars)!!
                            val btnConfirm = view.findViewById<Button>(R.id.btnConfirmFirstSetup)!!

                            etName.setText(activity.getString(R.string.btn_profil_principal))
                            // Resets unusedCounter to 0 each time this dialog is built.
                            activity.unusedCounter = 0

                            // The avatars are listed in this fixed order for the horizontal list
                            // and the adapter callback.
                            val avatarRes = Arrays.asList(R.drawable.profil6, R.drawable.profil8, R.drawable.profil9, R.drawable.profil10, R.drawable.profil11, R.drawable.profil12, R.drawable.profil13, R.drawable.profil14, R.drawable.profil15, R.drawable.profil16, R.drawable.profil17, R.drawable.profil18, R.drawable.profil20, R.drawable.profil21, R.drawable.profil22, R.drawable.profil23, R.drawable.profil1, R.drawable.profil2, R.drawable.profil3, R.drawable.profil4, R.drawable.profil5)
                            activity.unusedHelper = TabAvatarAdapter(ArrayList(avatarRes),
                                AppIntroCallback(activity, 0))

                            rvAvatars.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
                            rvAvatars.adapter = activity.unusedHelper
                            rvAvatars.setHasFixedSize(true)

                            val dialogInstance = builder.create()
                            activity.firstUserSetupDialog = dialogInstance

                            // Sets the window background to transparent, so only the inflated
                            // layout's own background shows.
                            dialogInstance.window?.setBackgroundDrawableResource(android.R.color.transparent)

                            // Click listener
                            btnConfirm.setOnClickListener(ProfileSaveClickListener(activity, etName, textInputLayout, currentUserId, dialogInstance, playlistEntity, content, content2, content3))

                            // Dismiss listener
                            dialogInstance.setCancelable(false)
                            dialogInstance.setOnDismissListener(AppIntroDismissListener(activity, 1))

                            dialogInstance.show()

                            // Focus handling
                            etName.requestFocus()
                        }
                    } else {
                        Log.d("LoadM3UTask", "Affichage du dialogue de nommage playlist uniquement")
                        task.activity.showRenamePlaylistDialog(playlistEntity, contentIntro, task.cancelled, task.hasContent)
                    }
                } else {
                    task.activity.navigateWithDelay(contentIntro, task.cancelled, null, task.playlistId, task.hasContent)
                }
                return
            }
            22 -> {
                // Comptage synchrone des playlists.
                countPlaylistsSync()
                return
            }
            23 -> {
                // Donnees QR recues : transmises au listener de l'ecran d'intro ; payload = message optionnel.
                val holder = target as QrCodeListener
                val qrData = extra as String?
                val fragment = holder.fragment as ConnectionMenuSlideFragment
                val message = payload as String?
                try {
                    // Both branches make the same call. A null payload is passed as a null
                    // message.
                    if (message != null) {
                        fragment.activity.onQrCodeReceived(qrData, message)
                    } else {
                        fragment.activity.onQrCodeReceived(qrData, null)
                    }
                } catch (e: Exception) {
                    // Exceptions thrown by the activity's handler are caught and logged here and
                    // do not reach the caller.
                    Log.e("ConnectionMenuSlideFragment", "Error calling listener.onQRCodeDataReceived", e)
                }
                return
            }
            25 -> { showCustomGroupTutorial(); return }
            26 -> { dismissDialogAndClearFields(); return }
            27 -> { scheduleTransportEvent(); return }
            else -> {
                // Renouvelle le bail EPG du worker toutes les 15 s tant que isRunning reste vrai.
                val engine = target as UpdateEngine
                val isRunning = extra as AtomicBoolean
                val workerId = payload as String

                while (isRunning.get()) {
                    try {
                        Thread.sleep(15_000)
                        // The flag is checked again after the sleep, so no lease is renewed once
                        // it has been cleared. Stopping through the flag alone can take up to 15
                        // s.
                        if (isRunning.get()) {
                            // Only InterruptedException is caught, so an exception from
                            // renewEpgLease ends the loop by leaving run().
                            engine.renewEpgLease(workerId)
                        }
                    } catch (e: InterruptedException) {
                        // Restores the interrupt status before leaving, so the thread's owner can
                        // still see that it was interrupted.
                        Thread.currentThread().interrupt()
                        break
                    }
                }
                // The log line takes the first 8 characters of workerId, so the id must be at
                // least 8 characters long.
                Log.d("UpdateEngine", "\uD83D\uDC93 EPG heartbeat thread stopped for worker ${workerId.substring(0, 8)}")
            }
        }
    }

}
