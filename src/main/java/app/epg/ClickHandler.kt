/*
 * Routes clicks from many screens through one View.OnClickListener, where the constructor's kind
 * picks the branch and the meaning of target and payload. Each branch casts target and payload to
 * the types that kind expects, so a kind paired with the wrong objects throws ClassCastException
 * at click time. Some branches write shared state before handing off: the focused guide schedule,
 * the player's intent extras, or SharedPreferences and LiveData for search keywords. Other
 * branches only forward the payload to a fragment, an activity or a callback.
 */
package app.epg

import android.app.Dialog
import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.MutableLiveData
import com.haxapps.waveiptv.R
import com.albevo.wave_iptv.EpisodeEntity
import com.albevo.wave_iptv.FilmEntity
import com.albevo.wave_iptv.ProgramGuideFragment
import com.albevo.wave_iptv.RemoteControlMappingFragment
import com.albevo.wave_iptv.SerieDetailsActivity
import com.albevo.wave_iptv.SettingsActivity
import com.albevo.wave_iptv.SplashActivity
import com.albevo.wave_iptv.VideoPlayerActivity_TV
import com.albevo.wave_iptv.entity.GroupEntity
import com.albevo.wave_iptv.entity.PlaylistEntity
import com.albevo.wave_iptv.ui.activities.CustomGroupManagementActivity
import com.albevo.wave_iptv.ui.activities.PremiumTrialPresentationActivity
import app.adapters.KeywordViewHolder
import app.adapters.SearchKeywordAdapter
import app.customgroups.CustomGroupCallback
import app.customgroups.picker.GroupPickListener
import app.model.ActionItem
import app.customgroups.preview.ChannelItem
import app.util.MultiTypeAdapter
import app.util.PrefsProvider

// Shared click listener; [kind] selects which view and payload the click belongs to.
class ClickHandler(
    private val target: Any?,
    private val payload: Any?,
    private val kind: Int
) : View.OnClickListener {
    /**
     * The else branch handles every kind not listed, including negative values and anything above
     * 17, as a group pick.
     */
    override fun onClick(view: View) {
        val manager = target
        val adapter = payload
        when (kind) {
            0 -> {
                // The nullable cast means a null target makes the click do nothing at all.
                val handler = manager as ProfileDialogHolder?
                if (handler != null) {
                    val activity = handler.activity
                    val profileId = activity.viewModel.selectedProfile.value
                    if (profileId != null) {
                        val viewModel = activity.viewModel
                        val playlist = adapter as PlaylistEntity
                        // The playlist work goes to the view model's executor instead of running
                        // inside the click, and only when a profile is selected.
                        viewModel.executor.execute(
                            androidx.media3.exoplayer.video.DeferredStepRunnable(viewModel, playlist, profileId, 2)
                        )
                    }
                    // The first dialog is dismissed whether or not a profile was selected, and a
                    // null slot is skipped.
                    handler.dialogs[0]?.dismiss()
                }
            }
            1 -> {
                val fragment = manager as ProgramGuideFragment<*>
                val schedule = adapter as ProgramGuideSchedule
                // The shared field is set before the callback, so it already holds the clicked
                // schedule while onProgramSelected runs.
                ProgramGuideUtil.focusedSchedule = schedule
                fragment.onProgramSelected(schedule)
            }
            2 -> {
                val programListAdapter = manager as ChannelAdapter2
                val rawPosition = (adapter as ItemViewHolder6).bindingAdapterPosition
                if (programListAdapter.programClickListener == null) return
                // A bindingAdapterPosition of -1 means the holder is not bound to a position, so
                // there is no item to read.
                if (rawPosition == -1) return
                val entry = programListAdapter.getItem(rawPosition) as EpgItem
                val nowMs = System.currentTimeMillis()
                // Live status is recomputed at click time over a half-open range. For example,
                // with start 1000 and end 2000, now 1999 is live and now 2000 is not.
                entry.isLive = entry.startTime <= nowMs && nowMs < entry.endTime
                val activity = (programListAdapter.programClickListener as TvPlayerHolder).activity
                // The list is hidden before any branch, so it stays hidden even when a toast
                // follows.
                activity.hideProgramList()
                // Past means strictly after endTime, and the clock is read again here. An entry
                // that is neither live nor past gets the not-yet-available message.
                val isPast = System.currentTimeMillis() > entry.endTime
                val messageRes: Int
                // A live entry plays the player's current channel and returns. If there is no
                // current channel, the code logs and falls through to the shared error toast.
                if (entry.isLive) {
                    val channel = activity.currentChannelEntity
                    if (channel != null) {
                        activity.playChannel(channel)
                        return
                    }
                    Log.e(
                        "VideoPlayerActivity_TV",
                        "ProgramList click (current program): currentChannelEntity est null, impossible de lancer le direct."
                    )
                    messageRes = R.string.toast_erreur_chane_active_non
                } else {
                    if (isPast) {
                        val channel = programListAdapter.channel
                        // A past program replays only if the list's channel has catch-up. It
                        // returns either way, so the shared toast never follows.
                        if (channel != null && channel.tvArchive > 0) {
                            activity.playReplay(entry)
                            return
                        }
                        Toast.makeText(activity, R.string.replay_not_available, Toast.LENGTH_SHORT).show()
                        return
                    }
                    messageRes = R.string.toast_ce_programme_n_est_pas_encore_disponible
                }
                // The code reaches this toast only on the live path with no channel or for a
                // program that has not started.
                Toast.makeText(activity, messageRes, Toast.LENGTH_SHORT).show()
            }
            3 -> {
                val relatedAdapter = manager as RelatedContentAdapter
                // Without a player activity, the click is ignored.
                val playerActivity = relatedAdapter.playerActivityRef ?: return
                val clickedItem = adapter
                // Films match on streamId and episodes on seriesTitle. Any other pairing, such as
                // a film clicked while an episode plays, counts as different content.
                val isSameContent = when {
                    clickedItem is FilmEntity && playerActivity.film != null ->
                        clickedItem.streamId == playerActivity.film?.streamId
                    clickedItem is EpisodeEntity && playerActivity.episode != null ->
                        clickedItem.seriesTitle == playerActivity.episode?.seriesTitle
                    else -> false
                }
                // For the same content, playback continues and the user only sees a toast and the
                // closed panel.
                if (isSameContent) {
                    Toast.makeText(
                        playerActivity,
                        playerActivity.getString(R.string.toast_contenu_deja_en_cours),
                        Toast.LENGTH_SHORT
                    ).show()
                    playerActivity.hideRelatedPanel()
                } else {
                    // The order matters: progress is saved and the player stopped for the old
                    // content before the intent extras are rewritten for the new one.
                    playerActivity.hideRelatedPanel()
                    playerActivity.savePlaybackProgress()
                    playerActivity.player?.stop()
                    // The restart is posted to the activity's handler, so it runs after this click
                    // returns and the intent is fully updated.
                    val runner = playerActivity.handler
                    // Any other payload type gets a toast, but only after the panel was hidden and
                    // playback stopped.
                    when (clickedItem) {
                        is FilmEntity -> {
                            val movie = clickedItem
                            // The episode extras are removed so the intent describes only the
                            // film.
                            playerActivity.intent.removeExtra("episodeId")
                            playerActivity.intent.removeExtra("serieId")
                            playerActivity.intent.removeExtra("episodeTitle")
                            playerActivity.intent.removeExtra("container_extension")
                            playerActivity.intent.putExtra("filmId", movie.streamId)
                            playerActivity.intent.putExtra("filmName", movie.name)
                            // The existing data bundle is reused when present, so its other keys
                            // survive; only filmName is overwritten.
                            val extras = playerActivity.intent.getBundleExtra("data") ?: Bundle()
                            extras.putString("filmName", movie.name)
                            playerActivity.intent.putExtra("data", extras)
                            // These two extras make the new content start from the beginning
                            // instead of a saved position.
                            playerActivity.intent.putExtra("should_resume", false)
                            playerActivity.intent.putExtra("start_position", 0L)
                            runner.post(PlaybackRunnable(playerActivity, movie, 23))
                        }
                        is EpisodeEntity -> {
                            val episode = clickedItem
                            // The film extras, including the whole data bundle, are removed so the
                            // intent describes only the episode.
                            playerActivity.intent.removeExtra("filmId")
                            playerActivity.intent.removeExtra("filmName")
                            playerActivity.intent.removeExtra("data")
                            playerActivity.intent.putExtra("episodeId", episode.seriesTitle)
                            // The name is parsed as the serieId. For example, "12" gives 12, while
                            // "" gives -1 and so does "S1"; a number too large for Int also
                            // throws, which gives -1.
                            val id = try {
                                episode.name.takeIf { it.isNotEmpty() }?.toInt() ?: -1
                            } catch (_: NumberFormatException) {
                                -1
                            }
                            playerActivity.intent.putExtra("serieId", id)
                            playerActivity.intent.putExtra("episodeTitle", episode.thumbnail)
                            playerActivity.intent.putExtra("container_extension", episode.plot)
                            playerActivity.intent.putExtra("should_resume", false)
                            playerActivity.intent.putExtra("start_position", 0L)
                            // Unlike the film path, no entity is passed here; only the activity
                            // and 1 are posted.
                            runner.post(PlayerRunnable(playerActivity, 1))
                        }
                        else -> Toast.makeText(
                            playerActivity,
                            R.string.toast_type_contenu_non_reconnu,
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }
            }
            // Kinds 4 to 6 forward the row holder to the matching toggle on the remote-control
            // mapping fragment.
            4 -> (manager as RemoteControlMappingFragment).toggleKeyRow(adapter as RowBinding)
            5 -> (manager as RemoteControlMappingFragment).toggleEpgRow(adapter as ViewSlots)
            6 -> (manager as RemoteControlMappingFragment).toggleGeneralRow(adapter as ControlsHolder)
            7 -> (manager as SerieDetailsActivity).onEpisodeClick(adapter as EpisodeEntity)
            8 -> {
                val a = manager as SerieDetailsActivity
                (adapter as androidx.appcompat.app.AlertDialog).dismiss()
                // finishAffinity closes this activity along with the activities below it in the
                // same task that share its affinity.
                a.finishAffinity()
            }
            9 -> {
                val a = manager as SettingsActivity
                (adapter as androidx.appcompat.app.AlertDialog).dismiss()
                a.finishAffinity()
            }
            10 -> {
                val a = manager as SplashActivity
                // The flag is written with apply, which commits asynchronously, before the dialog
                // closes and routing continues.
                a.getSharedPreferences("app_prefs", Context.MODE_PRIVATE)
                    .edit().putBoolean("tv_recommendation_shown", true).apply()
                (adapter as Dialog).dismiss()
                a.routeToNextScreen(false)
            }
            11 -> {
                val a = manager as VideoPlayerActivity_TV
                // Both advanced-setting dirty flags are cleared before the dialog is dismissed,
                // and nothing else is applied.
                a.advancedTunnelingDirty = false
                a.advancedFormatDirty = false
                (adapter as androidx.appcompat.app.AlertDialog).dismiss()
            }
            12 -> {
                val adapter2 = manager as SearchKeywordAdapter
                val dataSource = PrefsProvider.getInstance(adapter2.activity)
                // When the key is missing, the supplied empty set is returned.
                val existing = (dataSource.prefs as SharedPreferences).getStringSet("search_keywords", HashSet())!!
                // The set returned by getStringSet must not be modified, so the removal works on a
                // copy.
                val list = existing.toMutableSet()
                // Removing a keyword that is not stored leaves the set unchanged, but it is still
                // written back.
                list.remove(adapter as String)
                (dataSource.prefs as SharedPreferences).edit().putStringSet("search_keywords", list).apply()
                (dataSource.recentKeywords as MutableLiveData<Any?>).setValue(ArrayList(list))
                adapter2.popupWindow.dismiss()
            }
            13 -> {
                val vh = manager as KeywordViewHolder
                // With no keyword listener, the click does nothing. Otherwise the keyword is put
                // in the search view and submitted, because the second argument is true.
                vh.owner.keywordClickListener?.let { listener ->
                    (listener as GlobalSearchClickHandler).activity.searchView.setQuery(adapter as String, true)
                }
            }
            14 -> {
                val a = manager as CustomGroupManagementActivity
                val fab = adapter as TextView
                // The FAB takes focus first, and the follow-up action runs 50 ms later.
                fab.requestFocus()
                fab.postDelayed(ActionRunnable(fab, a, 21), 50L)
            }
            15 -> {
                val a = manager as PremiumTrialPresentationActivity
                (adapter as androidx.appcompat.app.AlertDialog).dismiss()
                a.finish()
            }
            16 -> {
                val listener = manager as MultiTypeAdapter
                val call = adapter as ChannelItem
                (listener.source as CustomGroupCallback).invoke(call)
            }
            17 -> {
                val listener = manager as EpgAdapter
                val call = adapter as ActionItem
                (listener.host as (ActionItem) -> Unit).invoke(call)
            }
            else -> {
                val listener = manager as GroupPickListener
                val call = adapter as GroupEntity
                // The pick listener receives the clicked group directly.
                listener.invoke(call)
            }
        }
    }
}
