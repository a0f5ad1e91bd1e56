/*
 * Runs one of several small jobs chosen by taskId, each acting on the target with the argument it
 * was given: UI updates for fragments and activities, focus moves in lists, favorites cache
 * refreshes, and database writes. run casts target and argument to the types the chosen branch
 * expects, so an instance built with the wrong pairing for its taskId fails with
 * ClassCastException when it runs. Branches 11 to 13 share one pair of FavoritesManager fields
 * (channelsLoadedAt for the user id, filmsLoadedAt for the playlist id) across all three caches,
 * and each calls its SetContainsTask only after its cache step has finished. Any taskId outside 0
 * to 28 goes to the else branch, which hands the argument to a GuideAdapterTarget.
 */
package app.epg

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import org.threeten.bp.LocalDate

import app.util.DebugLog

import android.content.Context
import android.util.Log
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.textfield.TextInputEditText
import com.haxapps.waveiptv.R
import com.albevo.wave_iptv.AppDatabase
import com.albevo.wave_iptv.AppVersionFragment
import com.albevo.wave_iptv.ConnectionTestFragment
import com.albevo.wave_iptv.EditPlaylistActivity
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.FavoriteChannelsFragment
import com.albevo.wave_iptv.FilmDetailsActivity
import com.albevo.wave_iptv.FilmEntity
import com.albevo.wave_iptv.FilmsActivity
import com.albevo.wave_iptv.GlobalSearchActivity
import com.albevo.wave_iptv.SerieEntity
import com.albevo.wave_iptv.entity.UserEntity
import app.session.SessionManager2
import app.util.TaggedHolder
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import org.json.JSONObject

/**
 * Runs one of several small UI and database tasks, selected by [taskId].
 */
class TaskRunnable(
    @JvmField val target: Any?,
    @JvmField val argument: Any?,
    @JvmField val taskId: Int
) : Runnable {
    /**
     * Each branch uses only target and argument, so one class can carry many small deferred jobs;
     * what a branch needs must be packed into those two values.
     */
    override fun run() {
        // Sentinel for "no position", read only by branch 26 as the starting saved focus position.
        var i = -1
        when (taskId) {
            // The status text is set before installApk, so the completion message is already
            // applied when the install step begins.
            0 -> {
                val fragment = target as AppVersionFragment
                fragment.setStatus(fragment.getString(R.string.app_version_download_complete))
                fragment.installApk(argument as File)
            }
            // Sets every result field of the connection test from one optional JSON reply; an
            // absent or empty object counts as failure.
            1 -> {
                val fragment2 = target as ConnectionTestFragment
                fragment2.progressBar.visibility = View.GONE
                fragment2.testButton.isEnabled = true
                fragment2.resultsLayout.visibility = View.VISIBLE
                // The network line is filled in whatever the outcome, because it depends only on
                // the device and not on the server reply.
                fragment2.networkStatusText.text = fragment2.getString(R.string.ui_réseau_connecté_format, fragment2.getNetworkType())
                val result = argument as JSONObject?
                if (result == null || result.length() <= 0) {
                    // All four status lines are set on failure, so no text from an earlier
                    // successful test remains on screen.
                    fragment2.statusText.text = fragment2.getString(R.string.btn_statut_échec_de_la_connexion)
                    fragment2.serverStatusText.text = fragment2.getString(R.string.btn_serveur_non_connecté)
                    fragment2.authStatusText.text = fragment2.getString(R.string.btn_authentification_échec)
                    fragment2.expirationStatusText.text = fragment2.getString(R.string.btn_date_dexpiration_non_disponible)
                } else {
                    // The three success texts are written before the parse, so if the parse fails
                    // those texts stay and only the status line is replaced with the read-error
                    // message.
                    try {
                        fragment2.statusText.text = fragment2.getString(R.string.btn_statut_connexion_réussie)
                        fragment2.serverStatusText.text = fragment2.getString(R.string.btn_serveur_connecté)
                        fragment2.authStatusText.text = fragment2.getString(R.string.btn_authentification_réussie)
                        // getJSONObject throws when user_info is missing, which goes to the catch
                        // below; optString gives the empty default when only exp_date is missing.
                        val optString = result.getJSONObject("user_info").optString("exp_date", "")
                        if (optString.isNotEmpty()) {
                            // exp_date is read as Unix seconds and multiplied by 1000 for the
                            // millisecond Date constructor, so "60" becomes 60000 ms; text that is
                            // not a number throws NumberFormatException into the catch.
                            fragment2.expirationStatusText.text = fragment2.getString(R.string.btn_date_dexpiration_format, SimpleDateFormat("dd/MM/yyyy").format(Date(optString.toLong() * 1000)))
                        } else {
                            fragment2.expirationStatusText.text = fragment2.getString(R.string.btn_date_dexpiration_non_disponible)
                        }
                    } catch (e2: Exception) {
                        // In this path expirationStatusText keeps whatever value it had before.
                        fragment2.statusText.text = fragment2.getString(R.string.btn_statut_erreur_lors_de_la_lecture_des_données)
                    }
                }
            }
            2 -> {
                val fragment3 = target as ConnectionTestFragment
                // The wrapped Runnable runs only while the fragment is attached and its status
                // view exists, so a test that finishes after the user has left does not touch
                // views that are gone.
                if (fragment3.isAdded && fragment3.statusText != null) {
                    (argument as Runnable).run()
                }
            }
            // Prepares the given view for editing and opens the soft keyboard, then records on the
            // activity that the keyboard is shown.
            3 -> {
                val editPlaylistActivity = target as EditPlaylistActivity
                val view = argument as View
                // Select-all and the visible cursor apply only to TextInputEditText; any other
                // view only gets the keyboard request.
                val textInputEditText = if (view is TextInputEditText) view else null
                if (textInputEditText != null) {
                    textInputEditText.isCursorVisible = true
                    textInputEditText.selectAll()
                }
                // showSoftInput returns false when the request is not accepted, and only then is
                // toggleSoftInput used as a fallback.
                val inputMethodManager = editPlaylistActivity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
                if (inputMethodManager != null && !inputMethodManager.showSoftInput(view, 0)) {
                    inputMethodManager.toggleSoftInput(0, 0)
                }
                // The flag is set even when no InputMethodManager is available.
                editPlaylistActivity.isKeyboardVisible = true
            }
            4 -> {
                // The argument is an adapter position; if that row has no bound view holder at the
                // moment, the safe calls make the focus request do nothing.
                val i4 = argument as Int
                (target as RecyclerView).findViewHolderForAdapterPosition(i4)?.itemView?.requestFocus()
            }
            5 -> {
                val epgFragment = target as EpgFragment
                // The non-null assertion throws when no schedule is selected, so this task should
                // only be queued after a selection.
                val schedule = epgFragment.selectedSchedule!!
                val timeRange = epgFragment.formatTimeRange(schedule.startsAtMillis, schedule.endsAtMillis)
                // The title is read from selectedSchedule again instead of from the local
                // schedule.
                val programTitle = epgFragment.selectedSchedule?.displayTitle
                // The text update is posted to the UI thread through the fragment's activity; when
                // the fragment has no activity, nothing is posted.
                epgFragment.activity?.runOnUiThread(EpgTextUpdater(argument as TextView, timeRange, epgFragment, programTitle, 1))
            }
            // The safe call skips the selection when the grid adapter has not been created yet.
            6 -> {
                (target as EpgFragment).gridAdapter?.setSelectedChannelId(argument as String)
            }
            // Runs after EPG data for a date has loaded: it reports the load, aligns the grid to
            // today, applies any pending channel focus, refreshes the grid, and restores focus if
            // needed.
            7 -> {
                val fragment4 = target as EpgFragment
                val evenement = argument as LocalDate
                fragment4.onEpgDataLoaded()
                // Date handling applies only in grid mode; other view modes keep the date that was
                // loaded.
                if (fragment4.viewMode == ViewMode.GRID) {
                    val today = LocalDate.now()
                    // When the loaded date is today, the grid scrolls to the current time; for any
                    // other date it switches to today with shouldScrollToNow cleared before
                    // selecting and loading.
                    if (evenement == today) {
                        fragment4.scrollToNow(false)
                    } else {
                        fragment4.shouldScrollToNow = false
                        fragment4.setSelectedDate(today)
                        fragment4.loadDate(today)
                    }
                }
                val pendingChannelId = fragment4.pendingChannelId
                // A pending channel id other than -1 is used only when no pendingFocus is already
                // waiting, so an explicit focus request wins over it.
                if (pendingChannelId != -1 && fragment4.pendingFocus == null) {
                    val valueOf = pendingChannelId.toString()
                    // It is reset to -1 before focusChannel runs, so each pending id is used at
                    // most once.
                    fragment4.pendingChannelId = -1
                    val activePlaylistId = fragment4.sessionManager.getActivePlaylistId()
                    fragment4.focusChannel(valueOf, "updateData", fragment4.channelList, activePlaylistId)
                }
                val logTag = "updateData"
                // The grid is refreshed on every run, whether or not a focus change happened
                // above.
                fragment4.refreshGrid(logTag)
                if (fragment4.pendingFocus == null) {
                    // When initial focus has been applied and no refocus is forced, run returns
                    // here and the debug line below is not logged.
                    if (fragment4.initialFocusApplied && !fragment4.forceRefocus) {
                        return
                    }
                    fragment4.restoreFocus()
                }
                // This is logged only when a pendingFocus exists or when restoreFocus has just
                // run.
                fragment4.logDebug("updateEpgDataAndFocus:postUpdate", "pendingFocus=" + (fragment4.pendingFocus != null))
            }
            // Forwards the chosen ProgramGuideSchedule to the fragment as its new selection.
            8 -> {
                val schedule = argument as ProgramGuideSchedule
                (target as EpgFragment).selectSchedule(schedule)
            }
            9 -> {
                // A null argument is allowed and passed straight to setItemAnimator.
                val itemAnimator = argument as RecyclerView.ItemAnimator?
                (target as RecyclerView).setItemAnimator(itemAnimator)
            }
            // Replaces the favorite channel list and resets selection and loading state before the
            // adapter is told the data changed.
            10 -> {
                @Suppress("UNCHECKED_CAST")
                val list = argument as List<Nothing>
                val favoriteChannelsFragment = target as FavoriteChannelsFragment
                val channels = favoriteChannelsFragment.channels
                // clear followed by addAll changes the existing list in place, so anything holding
                // a reference to channels sees the new contents.
                channels.clear()
                channels.addAll(list)
                // -1 means no row is selected, since old positions do not apply to the new list.
                favoriteChannelsFragment.selectedPosition = -1
                favoriteChannelsFragment.isLoaded = false
                // The channel ids are collected from the new contents before notifyDataSetChanged,
                // so they already match when the adapter rebinds.
                favoriteChannelsFragment.collectChannelIds()
                favoriteChannelsFragment.adapter.notifyDataSetChanged()
                // The follow-up task is posted to the RecyclerView only when there is at least one
                // channel, so it runs after the new rows have been laid out.
                if (channels.isNotEmpty()) {
                    favoriteChannelsFragment.recyclerView.post(androidx.activity.PostedTaskRunnable(favoriteChannelsFragment, 28))
                }
            }
            // Refreshes the cached favorite channel ids in serieObservers when that cache is not
            // loaded or was filled for a different user or playlist, then runs the callback.
            11 -> {
                val setContainsTask = argument as SetContainsTask
                val favoritesManager = target as FavoritesManager
                val context = favoritesManager.appContext
                try {
                    val database = AppDatabase.getInstance(context)
                    val liveSessionManager = SessionManager2.getInstance(context)
                    val activeUserId = liveSessionManager.getActiveUserId()
                    val activePlaylistId = liveSessionManager.getActivePlaylistId()
                    // The cache counts as current only when seriesLoaded is true and both stored
                    // ids equal the active ones; for example, user 5 and playlist 2 stored against
                    // active user 5 and playlist 3 forces a reload.
                    if (!favoritesManager.seriesLoaded || favoritesManager.channelsLoadedAt != activeUserId || favoritesManager.filmsLoadedAt != activePlaylistId) {
                        val set = favoritesManager.serieObservers
                        // When the user or playlist changed, the other two caches are marked not
                        // loaded because they share these two stored ids; otherwise they would
                        // pass their own freshness check with data from the old session.
                        if (favoritesManager.channelsLoadedAt != activeUserId || favoritesManager.filmsLoadedAt != activePlaylistId) {
                            favoritesManager.channelsLoaded = false
                            favoritesManager.filmsLoaded = false
                        }
                        // -1 from the session manager means no active user or playlist; in that
                        // case the cache is emptied, marked loaded, and both stored ids are set to
                        // -1.
                        if (activeUserId != -1L && activePlaylistId != -1L) {
                            set.clear()
                            set.addAll(database.getChaineFavoriteDao().getFavoriteChaineIds(activeUserId, activePlaylistId))
                            favoritesManager.seriesLoaded = true
                            favoritesManager.channelsLoadedAt = activeUserId
                            favoritesManager.filmsLoadedAt = activePlaylistId
                            Log.d("FavoritesManager", "[CACHE] Chaînes favorites chargées pour User=$activeUserId, Playlist=$activePlaylistId: ${set.size}")
                        } else {
                            set.clear()
                            favoritesManager.seriesLoaded = true
                            favoritesManager.channelsLoadedAt = -1L
                            favoritesManager.filmsLoadedAt = -1L
                        }
                    }
                } catch (e3: Exception) {
                    // Database and session failures are logged and the cache state is left as far
                    // as it got.
                    Log.e("FavoritesManager", "Erreur lors du chargement du cache chaînes favorites", e3)
                }
                // The callback runs whether the load succeeded, failed, or was skipped, so the
                // caller always goes on.
                setContainsTask.run()
            }
            // Same cache protocol as the branch above, here with seriesLoaded and filmsLoaded
            // reset on a session change.
            12 -> {
                val setContainsTask2 = argument as SetContainsTask
                val favoritesManager2 = target as FavoritesManager
                val context2 = favoritesManager2.appContext
                try {
                    val database2 = AppDatabase.getInstance(context2)
                    val liveSessionManager2 = SessionManager2.getInstance(context2)
                    val activeUserId2 = liveSessionManager2.getActiveUserId()
                    val activePlaylistId2 = liveSessionManager2.getActivePlaylistId()
                    // Freshness is checked with the channelsLoaded flag plus the shared user and
                    // playlist ids.
                    if (!favoritesManager2.channelsLoaded || favoritesManager2.channelsLoadedAt != activeUserId2 || favoritesManager2.filmsLoadedAt != activePlaylistId2) {
                        val list2 = favoritesManager2.channelObservers
                        if (favoritesManager2.channelsLoadedAt != activeUserId2 || favoritesManager2.filmsLoadedAt != activePlaylistId2) {
                            favoritesManager2.seriesLoaded = false
                            favoritesManager2.filmsLoaded = false
                        }
                        if (activeUserId2 != -1L && activePlaylistId2 != -1L) {
                            list2.clear()
                            // channelObservers is filled from getMovieFavoriteDao's user favorites
                            // for the active user and playlist.
                            list2.addAll(database2.getMovieFavoriteDao().getUserFavorites(activeUserId2, activePlaylistId2))
                            favoritesManager2.channelsLoaded = true
                            favoritesManager2.channelsLoadedAt = activeUserId2
                            favoritesManager2.filmsLoadedAt = activePlaylistId2
                            Log.d("FavoritesManager", "[CACHE] Films favoris chargés pour User=$activeUserId2, Playlist=$activePlaylistId2: ${list2.size}")
                        } else {
                            list2.clear()
                            favoritesManager2.channelsLoaded = true
                            favoritesManager2.channelsLoadedAt = -1L
                            favoritesManager2.filmsLoadedAt = -1L
                        }
                    }
                } catch (e4: Exception) {
                    Log.e("FavoritesManager", "Erreur lors du chargement du cache films favoris", e4)
                }
                // Runs in every outcome, as in the branch above.
                setContainsTask2.run()
            }
            // Same cache protocol again: serieFavoriteDao ids go into filmObservers and are
            // guarded by filmsLoaded.
            13 -> {
                val setContainsTask3 = argument as SetContainsTask
                val favoritesManager3 = target as FavoritesManager
                val context3 = favoritesManager3.appContext
                try {
                    val database3 = AppDatabase.getInstance(context3)
                    val liveSessionManager3 = SessionManager2.getInstance(context3)
                    val activeUserId3 = liveSessionManager3.getActiveUserId()
                    val activePlaylistId3 = liveSessionManager3.getActivePlaylistId()
                    // A change of user or playlist clears the seriesLoaded and channelsLoaded
                    // flags below, so all three caches reload on their next request.
                    if (!favoritesManager3.filmsLoaded || favoritesManager3.channelsLoadedAt != activeUserId3 || favoritesManager3.filmsLoadedAt != activePlaylistId3) {
                        val list3 = favoritesManager3.filmObservers
                        if (favoritesManager3.channelsLoadedAt != activeUserId3 || favoritesManager3.filmsLoadedAt != activePlaylistId3) {
                            favoritesManager3.seriesLoaded = false
                            favoritesManager3.channelsLoaded = false
                        }
                        if (activeUserId3 != -1L && activePlaylistId3 != -1L) {
                            list3.clear()
                            list3.addAll(database3.getSerieFavoriteDao().getFavoriteSerieIds(activeUserId3, activePlaylistId3))
                            favoritesManager3.filmsLoaded = true
                            favoritesManager3.channelsLoadedAt = activeUserId3
                            favoritesManager3.filmsLoadedAt = activePlaylistId3
                            Log.d("FavoritesManager", "[CACHE] Séries favorites chargées pour User=$activeUserId3, Playlist=$activePlaylistId3: ${list3.size}")
                        } else {
                            list3.clear()
                            favoritesManager3.filmsLoaded = true
                            favoritesManager3.channelsLoadedAt = -1L
                            favoritesManager3.filmsLoadedAt = -1L
                        }
                    }
                } catch (e5: Exception) {
                    Log.e("FavoritesManager", "Erreur lors du chargement du cache séries favorites", e5)
                }
                // Runs in every outcome, as in the other cache branches.
                setContainsTask3.run()
            }
            // Fills the caller's array in place with the three action buttons, so the array needs
            // at least three slots and the caller reads the results from it.
            14 -> {
                val filmDetailsActivity = target as FilmDetailsActivity
                @Suppress("UNCHECKED_CAST")
                val viewArr = argument as Array<View?>
                viewArr[0] = filmDetailsActivity.findViewById(R.id.btnWatchMovie)
                viewArr[1] = filmDetailsActivity.findViewById(R.id.btnWatchTrailer)
                viewArr[2] = filmDetailsActivity.findViewById(R.id.btnFavorite)
                // findViewById returns null for an id that is not in the current layout, so each
                // listener is set through a safe call.
                for (i2 in 0..2) {
                    viewArr[i2]?.setOnFocusChangeListener(FocusChangeListener2(4))
                }
                // Only the first button, the watch-movie one, gets the long-click handler.
                viewArr[0]?.setOnLongClickListener(LongClickHandler(filmDetailsActivity, 1))
            }
            15 -> {
                val filmDetailsActivity2 = target as FilmDetailsActivity
                // The toast is skipped once the activity is finishing; the message includes the
                // Throwable's message, which may be null.
                if (!filmDetailsActivity2.isFinishing) {
                    Toast.makeText(filmDetailsActivity2, filmDetailsActivity2.getString(R.string.toast_error_loading_state, (argument as Throwable).message), Toast.LENGTH_LONG).show()
                }
            }
            // Shows the given release date text and makes its view visible; the date string is
            // also written to the debug log.
            16 -> {
                val filmDetailsActivity3 = target as FilmDetailsActivity
                val str = argument as String
                Log.d("FilmDetailsActivity", "displayFilmDetails - Affichage Date: '$str' -> Visibilité: VISIBLE")
                filmDetailsActivity3.releaseDateView.text = str
                filmDetailsActivity3.releaseDateView.visibility = View.VISIBLE
            }
            // Shows a short error toast and logs the given Exception with its stack trace.
            17 -> {
                val context4 = target as FilmDetailsActivity
                Toast.makeText(context4, context4.getString(R.string.toast_error_updating_favorites), Toast.LENGTH_SHORT).show()
                Log.e("FilmDetailsActivity", "Erreur lors de la mise à jour des favoris", argument as Exception)
            }
            18 -> {
                val filmEntity = argument as FilmEntity
                val filmDetailsActivity4 = target as FilmDetailsActivity
                // A failed film update is logged as a warning and not rethrown, so the caller's
                // thread goes on.
                try {
                    filmDetailsActivity4.database.getFilmDao().updateFilm(filmEntity)
                } catch (e6: Exception) {
                    Log.w("FilmDetailsActivity", "persistFilmUpdate: échec de la mise à jour du film", e6)
                }
            }
            // Scrolls the group controller to the section of the given PagingState, starting from
            // the activity's last focus index.
            19 -> {
                val filmsActivity = target as FilmsActivity
                val groupController = filmsActivity.groupController
                val pagingState = argument as PagingState
                groupController.scrollToSection(filmsActivity.lastFocusIndex, pagingState.id)
            }
            // Shows the user's name and avatar in the menu, or resets the profile view when the
            // user is null.
            20 -> {
                val filmsActivity3 = target as FilmsActivity
                // Finishing or destroyed activities are skipped, since Glide must not load into
                // views of an activity that is going away.
                if (filmsActivity3.isFinishing || filmsActivity3.isDestroyed) {
                    return
                }
                val evenement = argument as UserEntity?
                if (evenement == null) {
                    filmsActivity3.resetProfileView()
                    return
                }
                if (filmsActivity3.isFinishing || filmsActivity3.isDestroyed) {
                    return
                }
                val nameView = filmsActivity3.menuProfileName
                // Both profile views must exist; if either is missing, nothing is changed.
                if (nameView == null || filmsActivity3.avatarView == null) {
                    return
                }
                nameView.setText(evenement.getName())
                // placeholder covers the time while loading and error covers a failed load, both
                // with the same drawable; circleCrop gives a round avatar.
                val placeholderOptions = RequestOptions().placeholder(R.drawable.ic_profile_placeholder).error(R.drawable.ic_profile_placeholder)
                val profileOptions = placeholderOptions.circleCrop()
                val avatar = evenement.getAvatar()
                // A null or empty avatar name goes straight to the placeholder image.
                if (avatar == null || avatar.isEmpty()) {
                    Glide.with(filmsActivity3).load(R.drawable.ic_profile_placeholder).apply(profileOptions).into(filmsActivity3.avatarView)
                    return
                }
                try {
                    // The avatar string is taken as the name of a drawable in this app's package;
                    // getIdentifier returns 0 when no drawable has that name.
                    val identifier = filmsActivity3.resources.getIdentifier(avatar, "drawable", filmsActivity3.packageName)
                    if (identifier != 0) {
                        Glide.with(filmsActivity3).load(identifier).apply(profileOptions).into(filmsActivity3.avatarView)
                    } else {
                        Glide.with(filmsActivity3).load(R.drawable.ic_profile_placeholder).apply(profileOptions).into(filmsActivity3.avatarView)
                    }
                } catch (e: Exception) {
                    // Any failure during lookup or load setup also falls back to the placeholder,
                    // so the avatar view never stays without an image from this step.
                    Glide.with(filmsActivity3).load(R.drawable.ic_profile_placeholder).apply(profileOptions).into(filmsActivity3.avatarView)
                }
            }
            // Unlike branch 18, exceptions from this update and the serie update below are not
            // caught here and reach whatever runs this task.
            21 -> {
                (target as AppDatabase).getFilmDao().updateFilm(argument as FilmEntity)
            }
            22 -> {
                (target as AppDatabase).getSerieDao().updateSerie(argument as SerieEntity)
            }
            // Logs, after a delay, whether the view that currently has focus is the view passed as
            // argument.
            23 -> {
                // The FilmsActivity is reached through the payload of a ChannelHistoryManager, not
                // through the target itself.
                val filmsActivity = (target as ChannelHistoryManager).payload as FilmsActivity
                val currentFocus = filmsActivity.currentFocus
                if (currentFocus != null) {
                    Log.d("FilmsActivity", "\uD83C\uDFAF VÉRIFICATION FOCUS 100ms après - Focus actuel: ${currentFocus.javaClass.simpleName}, ID: ${currentFocus.id}, Est la cible?: ${currentFocus === (argument as View)}")
                    currentFocus.id
                }
            }
            // Clicks the given view only while the search activity is not finishing.
            24 -> {
                if (!(target as GlobalSearchActivity).isFinishing) {
                    (argument as View).performClick()
                }
            }
            25 -> {
                // A last focused position of -1 is raised to 0, so the first row is tried.
                val coerceAtLeast = Math.max(0, (target as GlobalSearchActivity).getLastFocusedPosition())
                val recyclerView = argument as RecyclerView
                val viewHolder = recyclerView.findViewHolderForAdapterPosition(coerceAtLeast)
                if (viewHolder != null) {
                    viewHolder.itemView.requestFocus()
                } else {
                    // When that row has no bound view holder, focus goes to the RecyclerView
                    // itself so it is not lost.
                    recyclerView.requestFocus()
                }
            }
            // Appends a page of search results, remembers which row had focus, queues missing
            // metadata, and posts a delayed focus restore.
            26 -> {
                val globalSearchActivity = target as GlobalSearchActivity
                // The saved position stays -1 and the saved item stays null when no result row has
                // focus.
                var savedFocusPosition = i
                var savedFocusItem: Any? = null
                val focusedView = globalSearchActivity.resultsRecyclerView.findFocus()
                if (focusedView != null) {
                    val recyclerView2 = globalSearchActivity.resultsRecyclerView
                    // findContainingItemView maps a focused child view to its row, and the view
                    // holder gives that row's adapter position.
                    val itemView = recyclerView2.findContainingItemView(focusedView)
                    val viewHolder = if (itemView == null) null else recyclerView2.getChildViewHolder(itemView)
                    if (viewHolder != null) {
                        savedFocusPosition = viewHolder.adapterPosition
                        // The item is read only when the position lies within the current items,
                        // e.g. 0 to 9 for ten items; a position of -1 from a row that is no longer
                        // bound is skipped.
                        if (savedFocusPosition >= 0 && savedFocusPosition < globalSearchActivity.resultsAdapter.items.size) {
                            savedFocusItem = globalSearchActivity.resultsAdapter.getItemAt(savedFocusPosition)
                        }
                        DebugLog.logNumber(savedFocusPosition.toLong(), "loadMoreResults - Focus SAUVEGARDÉ sur position: ", "GlobalSearchActivity")
                    }
                }
                // The in-progress and loading-more flags are cleared before the empty check, so
                // both end up false for empty and non-empty pages alike.
                globalSearchActivity.searchInProgress = false
                globalSearchActivity.resultsAdapter.setLoadingMore(false)
                @Suppress("UNCHECKED_CAST")
                val list4 = argument as List<Any>?
                if (!list4.isNullOrEmpty()) {
                    val globalSearchAdapter = globalSearchActivity.resultsAdapter
                    val list5 = ArrayList(list4)
                    // A page of 20 or more items counts as having more to load; for example, 20
                    // items give hasMore true, while 7 items give false and set resultsPending.
                    val hasMore = list4.size >= 20
                    if (!hasMore) {
                        globalSearchActivity.resultsPending = true
                    }
                    if (list5.isEmpty()) {
                        globalSearchAdapter.hasMore = hasMore
                        globalSearchAdapter.loadingMore = false
                    } else {
                        val list6 = globalSearchAdapter.items
                        // The old snapshot and the combined list are copied before the adapter's
                        // items are changed, so the diff compares the list before the change with
                        // the list after it.
                        val arrayList = ArrayList(list6)
                        val arrayList2 = ArrayList(list6)
                        arrayList2.addAll(list5)
                        val diffResult = androidx.recyclerview.widget.DiffUtil.calculateDiff(ItemDiffCallback2(arrayList, arrayList2, 0))
                        // The backing list is changed in place before dispatchUpdatesTo, so the
                        // adapter already holds the new items when it gets the insert events.
                        list6.clear()
                        list6.addAll(arrayList2)
                        globalSearchAdapter.hasMore = hasMore
                        globalSearchAdapter.loadingMore = false
                        diffResult.dispatchUpdatesTo(globalSearchAdapter)
                        // Only new items are checked; an item is queued for metadata when it needs
                        // it, its key is neither loading nor loaded, and it is a film or serie
                        // whose details are still missing.
                        for (any in list5) {
                            if (EpgLoader.needsMetadata(any)) {
                                val itemKey = EpgLoader.itemKey(any)
                                val set2 = globalSearchAdapter.loadingKeys
                                if (!set2.contains(itemKey) && !globalSearchAdapter.loadedKeys.contains(itemKey) && ((any is FilmEntity && EpgLoader.filmNeedsDetails(any)) || (any is SerieEntity && EpgLoader.serieNeedsDetails(any)))) {
                                    // The key is added to loadingKeys before it is queued, so the
                                    // same item appearing again in a later page is not queued
                                    // twice.
                                    set2.add(itemKey)
                                    globalSearchAdapter.enqueueMetadata(itemKey)
                                }
                            }
                        }
                    }
                    // Restores the saved focus once the appended items are laid out.
                    globalSearchActivity.resultsRecyclerView.postDelayed(androidx.activity.IntArgTaskRunnable(globalSearchActivity, savedFocusPosition, savedFocusItem, 14), 150)
                } else {
                    // A null or empty page marks the search as having no more results.
                    globalSearchActivity.resultsPending = true
                    globalSearchActivity.resultsAdapter.hasMore = false
                }
            }
            // Runs a debounced search unless the same query is already running, then clears the
            // stored pending runnable.
            27 -> {
                val globalSearchActivity2 = (target as TaggedHolder).target as GlobalSearchActivity
                // A search starts when the query differs from pendingQuery or when no search is in
                // progress; only the same query with a search still running is skipped.
                if (!(argument as String).equals(globalSearchActivity2.pendingQuery) || !globalSearchActivity2.searchInProgress) {
                    globalSearchActivity2.performSearch(argument as String)
                }
                globalSearchActivity2.pendingRunnable = null
            }
            // Refreshes the row whose id is given, then schedules a retry on the loader.
            28 -> {
                val globalSearchAdapter2 = target as EpgLoader
                val str2 = argument as String
                // getPositionById maps the id to a row position, which notifyItemChanged then
                // redraws.
                globalSearchAdapter2.notifyItemChanged(globalSearchAdapter2.getPositionById(str2))
                globalSearchAdapter2.scheduleRetry()
            }
            else -> {
                (target as androidx.recyclerview.widget.GuideAdapterTarget).takeAdapter(argument)
            }
        }
    }
}
