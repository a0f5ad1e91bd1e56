/*
 * Runs one of three deferred jobs chosen by kind: saving a new playlist through the add-playlist
 * view model's DAO, moving EPG focus up to the header row once the program grid is at its top, or
 * filling the player activity's overlay for the first channel and scheduling a delayed history
 * task. The constructors only fill six untyped payload slots. run() casts those slots according to
 * kind, so a caller must put the right object types in the right slots for the kind it picks. Kind
 * 0 calls the DAO synchronously and reports through postValue, which can be called from a worker
 * thread. Kinds 1 and 2 touch views and so belong on the main thread.
 */
package app.background

import android.util.Log
import android.view.View
import android.widget.Button
import app.model.PlaylistSaveResult
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.haxapps.waveiptv.R
import com.albevo.wave_iptv.ChaineTVEntity
import com.albevo.wave_iptv.EPGEntity
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.ProgramGuideGridView
import com.albevo.wave_iptv.VideoPlayerActivity_TV
import com.albevo.wave_iptv.entity.PlaylistEntity
import com.albevo.wave_iptv.viewmodels.AddPlaylistViewModel
import app.epg.ChannelTaskRunnable

/**
 * Runnable performing one of several deferred actions, selected by [kind].
 */
public class DelayedActionRunnable : Runnable {

    /**
     * 0 selects the playlist save and 1 the EPG header focus; any other value, including the 2 set
     * by the typed constructor, selects the initial channel load.
     */
    val kind: Int
    /**
     * Slot meanings change per kind. For kind 0, target is the view model, text the playlist type,
     * fallbackText the name, lookupId the server URL, channel the username and epgEntity the
     * password.
     */
    val target: Any?
    val channel: Any?
    val text: Any?
    val epgEntity: Any?
    val fallbackText: Any?
    val lookupId: Any?

    constructor(
        target: VideoPlayerActivity_TV,
        channel: ChaineTVEntity?,
        text: String?,
        epgEntity: EPGEntity?,
        fallbackText: String?,
        lookupId: String?,
    ) {
        // Fixed to kind 2, which reaches the else branch of run().
        this.kind = 2
        this.target = target
        this.channel = channel
        this.text = text
        this.epgEntity = epgEntity
        this.fallbackText = fallbackText
        this.lookupId = lookupId
    }

    /**
     * The parameter order differs from the field order, so callers must follow this parameter list
     * when filling slots.
     */
    constructor(target: Any?, text: Any?, fallbackText: Any?, lookupId: Any?, channel: Any?, epgEntity: Any?, kind: Int) {
        this.kind = kind
        this.target = target
        this.text = text
        this.fallbackText = fallbackText
        this.lookupId = lookupId
        this.channel = channel
        this.epgEntity = epgEntity
    }

    override fun run() {
        // The local names fit only some branches: playlistType is the view model in kind 0, the
        // grid in kind 1 and the activity otherwise.
        val playlistType: Any? = this.target
        val text: Any? = this.text
        val epgGridItem: Any? = this.channel
        val entryTitle: Any? = this.epgEntity
        val resultText: Any? = this.fallbackText
        val id2: Any? = this.lookupId
        when (this.kind) {
            0 -> {
                // Saves the playlist; credentials are only kept for the "id" type
                val type = text as String
                // The name is trimmed before it is stored, while the type and server URL are
                // stored as given.
                val name = resultText as String
                val serverUrl = id2 as String
                val model = playlistType as AddPlaylistViewModel
                val portalError = model.portalError
                val playlistDao = model.playlistDao
                val isLoading = model.isLoading
                // The inner catch turns any Exception into a failure result. The outer catch only
                // sees Throwables that escape it, such as Errors, and clears isLoading before
                // rethrowing.
                try {
                    try {
                        if ("id" == type) {
                            Log.d("AddPlaylistVM", "Authentification id r\u00e9ussie (placeholder).")
                        }
                        val entity = PlaylistEntity()
                        entity.setUserOwnerId(model.playlistId)
                        entity.setName(name.trim())
                        entity.setType(type)
                        entity.setServerUrl(serverUrl)
                        // Credentials are kept only when type is exactly "id", a case-sensitive
                        // match; any other type stores null for both.
                        entity.setUsername(if ("id" == type) epgGridItem as String? else null)
                        entity.setPassword(if ("id" == type) entryTitle as String? else null)
                        // An id of 0 or below is treated as a failed insert and thrown, so it
                        // takes the same failure path as a DAO exception.
                        val insertedId = playlistDao.insertPlaylist(entity)
                        if (insertedId > 0) {
                            val allForUser = playlistDao.getPlaylistsByUser(model.playlistId)
                            // The first playlist of a user becomes active automatically. If the
                            // query returns exactly the one row just inserted, its id goes to
                            // preferences; with two or more rows the active id is left alone.
                            if (allForUser.size == 1) {
                                model.preferences.setActivePlaylistId(insertedId)
                            }
                            val success = PlaylistSaveResult(true, null, model.playlistId, insertedId)
                            model.saveResult.postValue(success)
                        } else {
                            val errorMsg = model.getApplication<android.app.Application>().getString(R.string.error_insertion_base_donnees)
                            throw Exception(errorMsg)
                        }
                    } catch (e: Exception) {
                        Log.e("AddPlaylistVM", "Erreur lors de la sauvegarde de la playlist", e)
                        // A failure carries the exception message and -1 as the playlist id.
                        val failure = PlaylistSaveResult(false, e.message, model.playlistId, -1L)
                        model.saveResult.postValue(failure)
                    }
                } catch (e2: Throwable) {
                    isLoading.postValue(false)
                    throw e2
                }
                // Reached after both success and a handled failure, so loading is cleared on
                // either path.
                isLoading.postValue(false)
                return
            }
            1 -> {
                val grid = playlistType as ProgramGuideGridView
                val fragment = text as EpgFragment
                // Acts only when the grid cannot scroll further up, so an up-press at the top
                // moves focus into the header.
                if (!grid.canScrollVertically(-1)) {
                    val view = fragment.view
                    // The !! throws if the fragment has no view or the layout lacks the button.
                    val jumpButton = view?.findViewById<Button>(R.id.programguide_jump_to_live)!!
                    val view2 = fragment.view
                    val fullButton = view2?.findViewById<Button>(R.id.programguide_fullscreen_button)!!
                    // Here the slots hold views. The channel, fallbackText and lookupId views go
                    // to findHeaderFocusTarget, and the epgEntity view is used when it returns
                    // null.
                    val target = EpgFragment.findHeaderFocusTarget(this.fallbackText as View?, this.lookupId as View?, this.channel as Button?, jumpButton, fullButton) ?: this.epgEntity as View?
                    EpgFragment.requestFocusWithTag(fragment, target, "EPG_UP_toHeader(deferred)")
                }
            }
            else -> {
                // Initial channel load: fills the overlay views and schedules the history entry
                val activity = playlistType as VideoPlayerActivity_TV
                // The runnable may run after the activity began closing, so views are not touched
                // then.
                if (activity.isFinishing || activity.isDestroyed) {
                    return
                }
                val channelItem: ChaineTVEntity? = epgGridItem as ChaineTVEntity?
                activity.applyInitialChannel(channelItem)
                // The entity's name is preferred; when it is null or empty, the text slot is used
                // instead.
                var channelName = if (channelItem != null) VideoPlayerActivity_TV.getChannelName(channelItem) else null
                if (channelName == null || channelName.isEmpty()) {
                    channelName = text as String?
                }
                if (activity.channelNameView2 != null && channelName != null && channelName.isNotEmpty()) {
                    activity.channelNameView2?.setText(channelName)
                }
                // The EPG title wins, with fallbackText used only when the entity or its title is
                // null. An empty title stays empty, so the isNotEmpty check below leaves the hint
                // text unchanged.
                val displayText = (entryTitle as EPGEntity?)?.title ?: resultText as String?
                if (activity.hintText != null && displayText != null && displayText.isNotEmpty()) {
                    activity.hintText?.setText(displayText)
                }
                val logoUrl = activity.channelLogo
                if (logoUrl != null && channelItem != null && channelItem.tvgName != null) {
                    // Glide is bound to the channelLogo view and loads whatever tvgName holds,
                    // with the channels icon as placeholder.
                    val builder = Glide.with(logoUrl).load(channelItem.tvgName)
                    val request = builder.placeholder(R.drawable.ic_channels) as RequestBuilder<*>
                    request.into(activity.channelLogo)
                }
                if (channelItem != null) {
                    val channelItem2 = channelItem
                    activity.updateChannelOverlay(channelItem2)
                    activity.refreshDateTabs(channelItem2)
                    activity.loadProgramsForChannel(channelItem2, activity.selectedDate)
                    activity.channelAdapter?.channel = channelItem2
                } else {
                    // With no entity, only the name text stays visible and the program and channel
                    // lists are hidden.
                    Log.w(
                        "VideoPlayerActivity_TV",
                        "Channel entity not found for initial load (lookupId: " + id2 + "). Panels not fully updated."
                    )
                    activity.channelNameText?.visibility = View.VISIBLE
                    activity.programRecyclerView?.visibility = View.GONE
                    activity.channelRecyclerView?.visibility = View.GONE
                }
                if (channelItem != null) {
                    // Records the channel and the current wall-clock time before any history task
                    // is scheduled.
                    activity.currentChannel2 = channelItem
                    activity.lastPositionMs = System.currentTimeMillis()
                    if (activity.currentChannel2 != null && activity.channelAdapter2 != null) {
                        val tvgId = activity.currentChannel2?.tvgId
                        if (tvgId != null && tvgId.isNotEmpty()) {
                            // Cancels the task posted for a previous channel, so quick zapping
                            // restarts the wait and only a channel kept past the threshold is
                            // recorded.
                            val previous = activity.pendingRunnable
                            if (previous != null) {
                                activity.delayHandler.removeCallbacks(previous)
                            }
                            val nextChannel = activity.currentChannel2
                            val step = ChannelTaskRunnable(activity, nextChannel, 1)
                            activity.pendingRunnable = step
                            // ChannelTaskRunnable kind 1 runs after historyWatchThreshold()
                            // milliseconds on delayHandler.
                            activity.delayHandler.postDelayed(
                                step,
                                activity.historyWatchThreshold()
                            )
                            return
                        } else {
                            // A channel without a tvgId gets no history task.
                            Log.w(
                                "VideoPlayerActivity_TV",
                                "Cha\u00eene '" + VideoPlayerActivity_TV.getChannelName(activity.currentChannel) + "' n'a pas de tvgId valide. Historique diff\u00e9r\u00e9 ignor\u00e9."
                            )
                            return
                        }
                    }
                    return
                }
            }
        }
    }
}
