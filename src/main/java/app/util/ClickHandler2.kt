/*
 * Routes the clicks of many lists, dialogs and settings screens through one View.OnClickListener.
 * The main constructor stores an untyped target, an untyped payload and an integer kind. onClick
 * switches on kind, casts target and payload to the types that branch expects, and runs its
 * action. The three secondary constructors build kinds 23, 24 and 22 from typed arguments, and
 * each one keeps two of its three arguments. Many branches read a RecyclerView holder's position
 * at click time and skip NO_POSITION. Several branches record the last selected group and channel
 * in ChannelCache before handing off to an activity.
 */
package app.util

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.media3.common.MediaItem
import androidx.media3.exoplayer.analytics.PairCallback
import androidx.media3.ui.DialogChoiceListener
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.j
import app.epg.ActivityLaunchTask
import app.epg.ChannelCache
import app.epg.ChannelDialogListener
import app.epg.ChannelFavoritesManager
import app.epg.ChannelGroupAdapter
import app.epg.ChannelHistoryAdapter
import app.epg.ChannelNavigatorAdapter
import app.epg.ChannelViewHolder5
import app.epg.DelayedScrollTask
import app.epg.DialogClickListener
import app.epg.EpgAdapter
import app.epg.EpgMiniAdapter
import app.epg.EpisodeAdapter
import app.epg.FavoritesTask2
import app.epg.FilmViewHolder
import app.epg.FilmsAdapter
import app.epg.GridChannelAdapter
import app.epg.GroupLoadCallback
import app.epg.FilmsLoadErrorTask
import app.epg.GroupNavigatorAdapter
import app.epg.GroupSelectionTask
import app.epg.EpgLoader
import app.epg.GroupViewHolder3
import app.epg.FilmsGroupsAdapter
import app.epg.MiniEpgViewHolder
import app.epg.MultiViewAdapter
import app.epg.NavigatorViewHolder
import app.epg.ProfileDialogHolder
import app.epg.ProgramGuideSchedule
import app.epg.ChannelAdapter2 as ProgramListAdapter
import app.epg.ResultCallback
import app.epg.SelectionItem
import app.epg.SelectionListener
import app.epg.TabAvatarAdapter
import app.epg.TabViewHolder
import app.epg.TitleViewHolder2
import app.epg.TvListUpdateTask
import app.session.SessionManager2
import androidx.localbroadcastmanager.content.LocalBroadcastManager as LocalBroadcaster
import com.haxapps.waveiptv.R
import com.albevo.wave_iptv.ChaineTVEntity
import com.albevo.wave_iptv.ChannelVisibilityManagementFragment
import com.albevo.wave_iptv.EPGEntity
import com.albevo.wave_iptv.EPGGuideActivity
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.EpisodeEntity
import com.albevo.wave_iptv.FilmDetailsActivity
import com.albevo.wave_iptv.FilmsActivity
import com.albevo.wave_iptv.GlobalSearchActivity
import com.albevo.wave_iptv.PreferencesFragment
import com.albevo.wave_iptv.ProfileSelectionActivity
import com.albevo.wave_iptv.SerieDetailsActivity
import com.albevo.wave_iptv.VideoPlayerActivity_TV
import com.albevo.wave_iptv.entity.GroupEntity
import com.albevo.wave_iptv.entity.PlaylistEntity
import java.time.LocalDate as DateValue
import java.time.LocalDate
import java.util.Locale

/**
 * Shared click listener; [kind] selects which action runs on [target] and [payload].
 */
class ClickHandler2(
    val target: Any?,
    val payload: Any?,
    val kind: Int
) : View.OnClickListener {

    /**
     * Builds kind 23 with prefs as target and icon as payload; the fragment argument is not kept.
     */
    constructor(fragment: PreferencesFragment, prefs: SharedPreferences, icon: ImageView) : this(prefs, icon, 23)

    /**
     * Builds kind 24 with the fragment as target and the EditText as payload; marker is not kept.
     */
    constructor(fragment: PreferencesFragment, marker: PresetsMarker, editText: EditText) : this(fragment, editText, 24)

    /**
     * Builds kind 22 with the adapter as target and the holder as payload; entity is not kept,
     * because the branch reads the entry from the adapter's current list at click time.
     */
    constructor(adapter: EpgMiniAdapter, holder: MiniEpgViewHolder, entity: EPGEntity?) : this(adapter, holder, 22)

    /**
     * If target or payload does not have the type its branch casts to, the click throws
     * ClassCastException. Any kind outside 0 to 28 falls to the last branch, which treats target
     * as a nullable ProfileDialogHolder.
     */
    override fun onClick(view: View) {
        when (kind) {
            // Kind 0 runs the Runnable first, then dismisses the dialog held in the first slot of
            // the payload array; a null slot only skips the dismiss.
            0 -> {
                (target as Runnable).run()
                val dialog = (payload as Array<AlertDialog?>)[0]
                dialog?.dismiss()
            }
            1 -> {
                // Kind 1 hands the chosen option's offset in minutes and its system flag to the
                // lambda.
                val onClick = target as SelectionDismissLambda
                val item = payload as UtcOffsetOption
                onClick.invoke(item.offsetMinutes, item.isSystem)
            }
            2 -> {
                // Kind 2 queues FavoritesTask2 on the manager's refresh executor and dismisses the
                // dialog at once, without waiting for the task to finish.
                val manager = target as ChannelFavoritesManager
                manager.refreshScheduler.execute(FavoritesTask2(manager, 0))
                (payload as androidx.appcompat.app.AlertDialog).dismiss()
            }
            3 -> {
                val holder = target as GroupViewHolder3
                val adapter = payload as ChannelGroupAdapter
                val position = holder.bindingAdapterPosition
                // Checks both NO_POSITION and an index past the end of groups, so a list that
                // shrank after layout cannot throw here.
                if (position != RecyclerView.NO_POSITION && position < adapter.groups.size) {
                    val entity1 = adapter.groups[position] as GroupEntity
                    adapter.selectedGroupId = entity1.id
                    (adapter.onGroupSelected as (GroupEntity) -> Unit).invoke(entity1)
                }
            }
            4 -> {
                // Kind 4 clears and saves the recent channels, shows a toast and posts a list
                // refresh. The dialog is dismissed even when historyDialog is null.
                val history = target as ChannelHistoryAdapter
                val dialog = payload as AlertDialog
                val holder = history.historyDialog
                if (holder != null) {
                    val activity = holder.activity
                    // The clear and the save run together under the adapter's monitor, so code
                    // that locks on the same adapter sees either both steps or neither.
                    synchronized(activity.channelAdapter2) {
                        activity.channelAdapter2.recentChannels.clear()
                        activity.channelAdapter2.saveHistory()
                    }
                    j.t(activity, R.string.toast_historique_effac, activity, 0)
                    // The refresh runs only when both adapters exist. It passes the list read
                    // after the clear, posted to the UI thread.
                    if (activity.channelAdapter2 != null && activity.categoryAdapter3 != null) {
                        activity.runOnUiThread(
                            TvListUpdateTask(
                                activity,
                                activity.channelAdapter2.getRecentChannels(),
                                2
                            )
                        )
                    }
                }
                dialog.dismiss()
            }
            5 -> {
                // Kind 5 maps stableId to a remembered group. A positive id leaves favorites mode
                // and is stored; -1 or -999 is stored as -999; zero or any other value leaves the
                // cache unchanged. Example: stableId 12 leaves favorites and stores 12, while
                // stableId -1 stores -999.
                val adapter = target as ChannelNavigatorAdapter
                val activity = adapter.playerActivity
                if (activity != null) {
                    val position = (payload as ChannelViewHolder5).bindingAdapterPosition
                    if (position != RecyclerView.NO_POSITION) {
                        val channel = adapter.currentList[position] as ChaineTVEntity?
                        try {
                            if (adapter.stableId > 0L) {
                                try {
                                    ChannelCache.exitFavoritesMode()
                                } catch (ignored: Exception) {
                                }
                                ChannelCache.setLastSelectedGroupId(adapter.stableId)
                            } else if (adapter.stableId == -1L || adapter.stableId == -999L) {
                                ChannelCache.setLastSelectedGroupId(-999L)
                            }
                            if (channel != null) {
                                ChannelCache.setLastSelectedChannelId(channel.id.toString())
                            }
                        } catch (ignored: Exception) {
                        }
                        activity.onChannelSelected(channel, position)
                    }
                }
            }
            6 -> {
                // Kind 6 returns early when the adapter's listener is null, and otherwise selects
                // the clicked tab with false as the second argument.
                val activity = (target as MultiViewAdapter).listener as ChannelVisibilityManagementFragment?
                    ?: return
                activity.selectTab((payload as TabViewHolder).bindingAdapterPosition, false)
            }
            7 -> {
                // Kind 7 compares the clicked day with the activity's selectedDate. The same day
                // refocuses the program list and posts a scroll, but only when the adapter has
                // items. A new day is stored and pushed to the adapter, and programs are reloaded
                // for the current channel.
                val activity = target as VideoPlayerActivity_TV
                val date = payload as LocalDate
                val selected = DateValue.of(date.year, date.monthValue, date.dayOfMonth)
                if (selected == activity.selectedDate) {
                    if (activity.programRecyclerView != null &&
                        activity.channelAdapter != null &&
                        activity.channelAdapter.itemCount > 0
                    ) {
                        activity.programRecyclerView.requestFocus()
                        activity.programRecyclerView.post(DelayedScrollTask(activity, 25))
                    }
                } else {
                    activity.selectedDate = selected
                    val programAdapter = activity.channelAdapter as ProgramListAdapter?
                    if (programAdapter != null) {
                        programAdapter.selectedDate = VideoPlayerActivity_TV.toLocalDate(selected)
                        // Only today's list keeps its current index; any other day resets it to
                        // -1.
                        if (programAdapter.selectedDate != LocalDate.now()) {
                            programAdapter.currentIndex = -1
                        }
                    }
                    val channel = activity.currentChannel
                    if (channel != null) {
                        activity.loadProgramsForChannel(channel, selected)
                    } else {
                        // With no current channel, the branch empties the list, shows the
                        // missing-channel message in channelNameText and hides the program list.
                        Log.w(
                            "VideoPlayerActivity_TV",
                            "Cannot load programs for selected date: currentChannelEntity is null"
                        )
                        if (activity.channelAdapter != null) {
                            (activity.channelAdapter as ProgramListAdapter).submitList(ArrayList<Any?>())
                        }
                        if (activity.channelNameText != null) {
                            activity.channelNameText.setText(
                                activity.getString(R.string.btn_information_de_chaîne_manquante)
                            )
                            activity.channelNameText.setVisibility(View.VISIBLE)
                        }
                        activity.programRecyclerView?.setVisibility(View.GONE)
                    }
                }
            }
            8 -> {
                // Kind 8 plays the channel's stream directly in the guide activity's own player.
                // When the host is any other type, the click does nothing.
                val host = (target as EpgAdapter).host
                if (host is EPGGuideActivity) {
                    val url = (payload as ChaineTVEntity).urlStream
                    val item = MediaItem.fromUri(url)
                    host.player.setMediaItem(item)
                    host.player.prepare()
                    host.player.setPlayWhenReady(true)
                }
            }
            9 -> {
                // Kind 9 dismisses the dialog and cleans up the fragment before finishAffinity
                // closes its activity and those below it in the same task.
                val fragment = payload as EpgFragment
                (target as AlertDialog).dismiss()
                fragment.cleanup()
                fragment.requireActivity().finishAffinity()
            }
            10 -> {
                // Kind 10 selects the program first, so updateSelection works from the new choice.
                val program = payload as ProgramGuideSchedule
                val fragment = target as EpgFragment
                fragment.selectProgram(program)
                fragment.updateSelection()
            }
            11 -> {
                // Kind 11 does nothing when the adapter has no listener; otherwise the listener
                // must be a SerieDetailsActivity.
                val listener = (target as EpisodeAdapter).listener
                if (listener != null) {
                    (listener as SerieDetailsActivity).onEpisodeClick(payload as EpisodeEntity)
                }
            }
            12 -> {
                // Kind 12 handles a click in the favorites panel. It marks a pending channel load,
                // records group -999 and the channel id, and broadcasts an EPG preload. It then
                // switches the channel and hides the panel. The first two steps each swallow their
                // own exceptions, so the switch and the hide always run.
                val channel = payload as ChaineTVEntity?
                val manager = target as ChannelFavoritesManager
                val context = manager.activity
                val listener = manager.callback
                try {
                    listener.activity.channelLoadPending = true
                    Log.d(
                        "ChannelFavManager",
                        "[Fav-Click] markNextSwitchFromFavorites set, channelId=" +
                            (channel?.id ?: -1)
                    )
                } catch (ignored: Exception) {
                }
                try {
                    ChannelCache.setLastSelectedGroupId(-999L)
                    if (channel != null) {
                        ChannelCache.setLastSelectedChannelId(channel.id.toString())
                    }
                    val playlistId =
                        SessionManager2.getInstance(context.applicationContext).activePlaylistId
                    val broadcaster = LocalBroadcaster.getInstance(context.applicationContext)
                    // Sent through LocalBroadcastManager, so only receivers registered with it in
                    // this process get it. It carries the active playlist id, group -999 and, when
                    // present, the channel id as a string.
                    val intent = Intent("com.albevo.wave_iptv.ACTION_PRELOAD_EPG")
                    intent.putExtra("extra_playlist_id", playlistId)
                    intent.putExtra("extra_group_id", -999L)
                    if (channel != null) {
                        intent.putExtra("extra_channel_id", channel.id.toString())
                    }
                    broadcaster.sendBroadcast(intent)
                    Log.d(
                        "ChannelFavManager",
                        "[Fav-Click] Broadcast preload sent for FAVORITES_GROUP_ID, playlist=" +
                            playlistId
                    )
                } catch (ignored: Exception) {
                }
                listener.activity.switchToChannel(channel)
                manager.hidePanel()
            }
            13 -> {
                // Kind 13 dismisses the dialog, then closes the activity together with those below
                // it in its task.
                val activity = target as FilmDetailsActivity
                (payload as androidx.appcompat.app.AlertDialog).dismiss()
                activity.finishAffinity()
            }
            14 -> {
                // Kind 14 stores the new selected group id before notifying the adapter.
                // notifyItemChanged redraws only the clicked row; the previously selected row is
                // not notified here.
                val adapter = target as FilmsGroupsAdapter
                val position = (payload as GroupViewHolder3).bindingAdapterPosition
                if (position != RecyclerView.NO_POSITION && position < adapter.groups.size) {
                    val entity1 = adapter.groups[position] as GroupEntity
                    adapter.selectedGroupId = entity1.id
                    Log.d(
                        "FilmsGroupsAdapter",
                        "Groupe sélectionné (clic): ${entity1.originalName} (ID: ${entity1.id})"
                    )
                    val listener = adapter.listener
                    if (listener != null) {
                        // The listener's payload must be a FilmsActivity. selectGroup receives the
                        // group, true, null and two task objects built around the activity.
                        val activity = listener.payload as FilmsActivity
                        activity.selectGroup(
                            entity1,
                            true,
                            null,
                            GroupSelectionTask(activity, entity1, 2),
                            FilmsLoadErrorTask(activity, 10)
                        )
                    }
                    adapter.notifyItemChanged(position)
                }
            }
            15 -> {
                // Kind 15 does nothing while popupHolder is null. NO_POSITION is logged as an
                // error, while an index past the end of items is ignored silently.
                val adapter = target as FilmsAdapter
                if (adapter.popupHolder != null) {
                    val position = (payload as FilmViewHolder).adapterPosition
                    if (position != RecyclerView.NO_POSITION) {
                        if (position >= 0 && position < adapter.items.size) {
                            adapter.popupHolder?.onIndexChanged(position)
                        }
                    } else {
                        Log.e("FilmsAdapter", "Position invalide (NO_POSITION) dans onClick")
                    }
                }
            }
            16 -> {
                // Kind 16 dismisses the dialog, then closes the activity together with those below
                // it in its task.
                val activity = target as GlobalSearchActivity
                (payload as AlertDialog).dismiss()
                activity.finishAffinity()
            }
            17 -> {
                (target as EpgLoader).handleItemClick(payload)
            }
            18 -> {
                // Kind 18 decides by the clock. Before the program's start it asks whether to open
                // the channel. After its stop on a channel whose isLive is false, it offers the
                // live channel instead. Otherwise it starts the player, passing the EPG entry only
                // when the program has ended. Example: a program runs 20:00 to 21:00. A click at
                // 19:30 shows the first dialog. A click at 21:30 shows the second dialog when
                // isLive is false, and plays with the entry when it is true. A click at 20:30
                // plays with null. Null data does nothing.
                val analytics = (target as EpgAdapter).data as PairCallback?
                if (analytics != null) {
                    val parent = analytics.b as EpgLoader
                    val channel = payload as ChaineTVEntity
                    val isLive = channel.isLive
                    val now = System.currentTimeMillis()
                    val epgEntity = analytics.c as EPGEntity
                    // Both comparisons are strict, so a click at exactly the start or stop time
                    // counts as airing.
                    val notStarted =
                        now < DateUtils.parseServerTime(epgEntity.startTime)
                    val ended =
                        now > DateUtils.parseServerTime(epgEntity.stopTime)
                    if (notStarted) {
                        androidx.appcompat.app.AlertDialog.Builder(parent.activity)
                            .setTitle(parent.activity.getString(R.string.dialog_programme_a_venir))
                            .setMessage(
                                parent.activity.getString(R.string.dialog_ce_programme) +
                                    epgEntity.title +
                                    parent.activity.getString(R.string.dialog_commencera) +
                                    DateUtils.formatTime(epgEntity.startTime) +
                                    parent.activity.getString(R.string.dialog_voulez_vous_ouvrir_la_chaine)
                            )
                            .setPositiveButton(
                                parent.activity.getString(R.string.dialog_ouvrir_la_chaine),
                                ChannelDialogListener(parent, channel, 2)
                            )
                            .setNegativeButton(parent.activity.getString(R.string.text_annuler), null)
                            .show()
                    } else if (ended && !isLive) {
                        androidx.appcompat.app.AlertDialog.Builder(parent.activity)
                            .setTitle(parent.activity.getString(R.string.dialog_timeshift_non_disponible))
                            .setMessage(parent.activity.getString(R.string.dialog_ce_programme_est_termine_et_cette_chaine_ne_prend))
                            .setPositiveButton(
                                parent.activity.getString(R.string.dialog_ouvrir_la_chaine_en_direct),
                                ChannelDialogListener(parent, channel, 3)
                            )
                            .setNegativeButton(parent.activity.getString(R.string.text_annuler), null)
                            .show()
                    } else {
                        parent.startVideoPlayer(channel, if (ended) epgEntity else null)
                    }
                }
            }
            19 -> {
                // In kind 19 the roles are reversed from most kinds: target is the program and
                // payload is the adapter. A null program is ignored.
                val adapter = payload as GridChannelAdapter
                val program = target as ProgramGuideSchedule?
                if (program != null) {
                    Log.d(
                        "GridChannelAdapter",
                        "Clicked on program: ${program.displayTitle}, passing to listener"
                    )
                    (adapter.onChannelClickListener as (ProgramGuideSchedule) -> Unit).invoke(program)
                }
            }
            20 -> {
                // Kind 20 passes adapterPosition without a check, so NO_POSITION (-1) can reach
                // onSelected.
                val fragment = (target as TabAvatarAdapter).listener
                if (fragment != null) {
                    (fragment as SelectionListener).onSelected((payload as TitleViewHolder2).adapterPosition)
                }
            }
            21 -> {
                // Kind 21 hands the clicked position and the group's id to the player activity.
                val adapter = target as GroupNavigatorAdapter
                val activity = adapter.playerActivity
                if (activity != null) {
                    val position = (payload as NavigatorViewHolder).bindingAdapterPosition
                    if (position != RecyclerView.NO_POSITION) {
                        val group = adapter.currentList[position] as GroupEntity
                        if (group.customName != null) {
                            group.customName
                        } else {
                            group.originalName
                        }
                        activity.onGroupSelected(position, group.id)
                    }
                }
            }
            22 -> {
                // Kind 22 highlights the clicked row. It writes the cached last group id back with
                // its own value and leaves favorites mode when that id is positive, then opens the
                // entry at that position. Cache errors are swallowed, so the selection still
                // happens.
                val adapter = target as EpgMiniAdapter
                val activity = adapter.playerActivity
                if (activity != null) {
                    val position = (payload as MiniEpgViewHolder).bindingAdapterPosition
                    if (position != RecyclerView.NO_POSITION) {
                        adapter.setSelectedPosition(position)
                        try {
                            val groupId = ChannelCache.getLastSelectedGroupId()
                            if (groupId != null) {
                                ChannelCache.setLastSelectedGroupId(groupId)
                                if (groupId > 0L) {
                                    ChannelCache.exitFavoritesMode()
                                }
                            }
                        } catch (ignored: Exception) {
                        }
                        activity.onEpgSelected(adapter.currentList[position] as EPGEntity, position)
                    }
                }
            }
            23 -> {
                // Kind 23 flips the flag, which reads as true when unset. The icon is hidden when
                // the flag was on and shown when it was off. Example: unset reads true, false is
                // stored, and the icon becomes GONE.
                val prefs = target as SharedPreferences
                val enabled = prefs.getBoolean("epg_favorites_menu_enabled", true)
                prefs.edit().putBoolean("epg_favorites_menu_enabled", !enabled).apply()
                (payload as ImageView).setVisibility(
                    if (enabled) View.GONE else View.VISIBLE
                )
            }
            24 -> {
                // Kind 24 shows the timezone selector with the presets title when
                // premiumAccessible is false. Otherwise it offers four user-agent presets whose
                // choice is written into the EditText.
                val fragment = target as PreferencesFragment
                if (!fragment.premiumAccessible) {
                    fragment.showTimezoneSelector(
                        fragment.getString(R.string.prefs_presets)
                    )
                } else {
                    val labels = arrayOf(
                        fragment.getString(R.string.prefs_preset_default),
                        fragment.getString(R.string.prefs_preset_exo),
                        fragment.getString(R.string.prefs_preset_chrome),
                        fragment.getString(R.string.prefs_preset_vlc)
                    )
                    // Must keep the same order and length as labels, because the chosen index i
                    // selects agents[i].
                    val agents = arrayOf(
                        "Wave-IPTV/1.0 ExoPlayer/Media3",
                        "ExoPlayer/Media3 (Android)",
                        "Mozilla/5.0 (Android) AppleWebKit/537.36 (KHTML, like Gecko) Chrome Mobile Safari/537.36",
                        "VLC/3.0.20 LibVLC/3.0.20"
                    )
                    androidx.appcompat.app.AlertDialog.Builder(fragment.requireContext())
                        .setTitle(fragment.getString(R.string.prefs_presets))
                        .setItems(
                            labels,
                            DialogChoiceListener(payload as EditText, agents, 4)
                        )
                        .setNegativeButton(android.R.string.cancel, null)
                        .show()
                }
            }
            25 -> {
                // Kind 25 works the same way for the watched badge in IPTVPrefs, but the flag
                // defaults to false. Example: unset reads false, true is stored, and the icon
                // becomes VISIBLE.
                val fragment = target as PreferencesFragment
                val enabled = fragment.requireContext().applicationContext
                    .getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE)
                    .getBoolean("watched_movies_badge_enabled", false)
                fragment.requireContext().applicationContext
                    .getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE)
                    .edit()
                    .putBoolean("watched_movies_badge_enabled", !enabled)
                    .apply()
                (payload as ImageView).setVisibility(
                    if (enabled) View.GONE else View.VISIBLE
                )
            }
            26 -> {
                // Kind 26 offers four percentage thresholds and preselects the one equal to the
                // stored threshold. If the stored value is none of them, index 0 (90%) is
                // preselected. Example: a current value of 95 preselects index 1 among labels
                // "90%" to "100%".
                val thresholds = intArrayOf(90, 95, 98, 100)
                val labels = arrayOfNulls<String>(thresholds.size)
                val fragment = target as PreferencesFragment
                val current = IptvUtils.getWatchedThreshold(fragment.requireContext())
                var selected = 0
                for (i in thresholds.indices) {
                    labels[i] = String.format(Locale.getDefault(), "%d%%", thresholds[i])
                    if (thresholds[i] == current) {
                        selected = i
                    }
                }
                androidx.appcompat.app.AlertDialog.Builder(fragment.requireContext()).apply {
                    setTitle(R.string.prefs_watched_threshold_dialog)
                    setSingleChoiceItems(labels, selected, DialogClickListener(fragment, thresholds, payload as TextView, 1))
                    setNegativeButton(android.R.string.cancel, null)
                }.show()
            }
            27 -> {
                (target as ResultCallback)
                    .onResult(payload as SelectionItem)
            }
            28 -> {
                // Kind 28 dismisses the dialog and clears the error and the selected profile.
                // postValue delivers both updates later on the main thread.
                val activity = target as ProfileSelectionActivity
                (payload as AlertDialog).dismiss()
                val viewModel = activity.viewModel
                viewModel.errorMessage.postValue(null)
                viewModel.selectedProfile.postValue(null)
            }
            else -> {
                // Handles every kind not listed above, and does nothing when the holder is null. A
                // non-null playlist becomes the active one and sets RESULT_OK. The dialog in slot
                // 0 is dismissed either way.
                val holder = target as ProfileDialogHolder?
                if (holder != null) {
                    val playlist = payload as PlaylistEntity?
                    val activity = holder.activity
                    if (playlist != null) {
                        activity.userSession.setActivePlaylistId(playlist.playlistId)
                        activity.setResult(Activity.RESULT_OK)
                    }
                    holder.dialogs.get(0)?.dismiss()
                }
            }
        }
    }
}
