/*
 * Runs one of twelve actions chosen by kind, the values 0 to 10 plus a default. These cover saving
 * a profile, updating channel visibility lists, rebuilding group tabs, restoring EPG focus,
 * favorite toasts, playlist fragment results, revealing the player's program list and showing a
 * temporary message. Both constructors fill the same three payload fields and differ only in where
 * the flag argument sits. Kinds 0 and 1 call DAOs synchronously. Kind 0 reports through postValue,
 * and kind 1 moves its UI refresh onto the UI thread itself. The other kinds touch views or show
 * toasts directly, so they belong on the main thread.
 */
package app.background

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView
import com.haxapps.waveiptv.R
import com.albevo.wave_iptv.ChannelVisibilityListFragment
import com.albevo.wave_iptv.ChannelVisibilityManagementFragment
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.FilmEntity
import com.albevo.wave_iptv.FilmsActivity
import com.albevo.wave_iptv.GroupVisibilityListFragment
import com.albevo.wave_iptv.PlaylistGeneralFragment
import com.albevo.wave_iptv.PlaylistSettingsFragment
import com.albevo.wave_iptv.SerieEntity
import com.albevo.wave_iptv.VideoPlayerActivity_TV
import com.albevo.wave_iptv.entity.GroupEntity
import com.albevo.wave_iptv.entity.UserEntity
import com.albevo.wave_iptv.viewmodels.AddEditProfileViewModel
import app.epg.ChannelItem
import app.epg.ChannelVisibilityTask2
import app.epg.EpgFocusRunnable
import app.epg.ReceiverHandler
import app.epg.ScrollToChannelTask
import app.epg.SimpleChannel
import app.epg.SortOrder
import kotlin.jvm.internal.Ref
import app.util.DebugLog

/**
 * Runnable performing one of several UI or background actions, selected by [kind].
 */
public class ViewActionRunnable : Runnable {

    /**
     * Selects the branch in run(); any value above 10 falls to the default temporary-message
     * branch.
     */
    val kind: Int
    /**
     * first is usually the owner object (view model, fragment, activity or a ReceiverHandler), and
     * second is the payload. The meaning of flag varies by kind: insert versus update in 0, the
     * visibility value in 1, custom order in 2, and whether to add a favorites tab in 3.
     */
    val first: Any?
    val second: Any?
    val flag: Boolean

    constructor(first: Any?, second: Any?, flag: Boolean, kind: Int) {
        this.kind = kind
        this.first = first
        this.second = second
        this.flag = flag
    }

    /**
     * Same fields as the other constructor, with flag placed before second.
     */
    constructor(first: Any?, flag: Boolean, second: Any?, kind: Int) {
        this.kind = kind
        this.first = first
        this.flag = flag
        this.second = second
    }

    override fun run() {
        val target: Any? = this.first
        val name: Any? = this.second
        // The name isNew fits only kind 0; the other branches read it as their own boolean.
        val isNew: Boolean = this.flag
        when (this.kind) {
            0 -> {
                val vm = target as AddEditProfileViewModel
                val dao = vm.userDao
                val user = name as UserEntity
                try {
                    // An insert posts the new id to closeEvent. An update also stores the user as
                    // active and posts null to saveEvent. Exceptions are only logged, so a failed
                    // save posts no event.
                    if (isNew) {
                        val userId = dao.insertUser(user)
                        vm.closeEvent.postValue(userId)
                    } else {
                        dao.updateUser(user)
                        vm.preferences.setActiveUserId(user.getUserId())
                        vm.saveEvent.postValue(null)
                    }
                } catch (e: Exception) {
                    Log.e("AddEditProfileVM", "Erreur lors de la sauvegarde/mise à jour du profil", e)
                }
            }
            1 -> {
                val frag = target as ChannelVisibilityListFragment
                val chaineId = (name as ChannelItem).id
                // The database write happens on the calling thread. The refresh task is posted to
                // the UI thread only while the fragment is still added.
                frag.chaineTvDao.updateFlag(frag.sourceId, chaineId, frag.playlistId, isNew)
                frag.notifyChannelMetadataChanged()
                if (frag.isAdded) {
                    frag.requireActivity().runOnUiThread(ChannelVisibilityTask2(frag, 10))
                }
            }
            2 -> {
                val frag = target as ChannelVisibilityListFragment
                val state = frag.channels
                // Captured before clearing, to detect the first fill of the list.
                val wasEmpty = state.isEmpty()
                frag.hasCustomOrder = isNew
                state.clear()
                // The shared list is refilled in place, so other holders of this list see the new
                // contents.
                state.addAll(name as List<ChannelItem>)
                frag.adapter.setSelectedPosition(-1)
                val st = frag.sortViewModel
                // Uses the group's stored sort order, or NONE when there is no sort view model or
                // no value.
                var target = SortOrder.NONE
                if (st != null) {
                    val d = st.getSortState(frag.groupId).value as SortOrder?
                    target = if (d != null) d else SortOrder.NONE
                }
                frag.sortChannels(target, false)
                frag.updateToggleAllButton()
                frag.updateActionButtons()
                // Only a first fill posts task 9. An empty list refilled with 5 items posts it,
                // while reloading a non-empty list does not.
                if (wasEmpty && state.isNotEmpty()) {
                    frag.recyclerView.post(ChannelVisibilityTask2(frag, 9))
                }
            }
            3 -> {
                val f = target as ChannelVisibilityManagementFragment
                val groupList = f.groups
                groupList.clear()
                if (isNew) {
                    // Virtual "favorites" group shown first
                    val favorites = GroupEntity()
                    // The id -999 marks the virtual favorites group. An order of Int.MIN_VALUE
                    // sorts it before any real group order.
                    favorites.id = -999L
                    favorites.playlistId = f.playlistId
                    favorites.userId = f.pendingId
                    favorites.type = "LIVE"
                    val tabName = f.getString(R.string.tab_chaines_favorites)
                    favorites.customName = tabName
                    favorites.originalName = tabName
                    favorites.isVisible = true
                    favorites.order = Int.MIN_VALUE
                    groupList.add(favorites)
                }
                for (g in name as List<GroupEntity>) {
                    // Only LIVE groups are kept, compared case-insensitively, so "live" also
                    // matches.
                    if ("LIVE".equals(g.type, ignoreCase = true)) {
                        groupList.add(g)
                    }
                }
                val selectedId = f.selectedGroupId
                var targetIndex = -1
                if (groupList.isNotEmpty()) {
                    for (i in 0 until groupList.size) {
                        if (groupList[i].id == selectedId) {
                            targetIndex = i
                            break
                        }
                    }
                }
                // If the saved group is gone, the previous tab index is clamped to the last index.
                // For example, selectedTab 7 with 3 groups gives index 2.
                if (targetIndex == -1 && groupList.isNotEmpty()) {
                    targetIndex = minOf(f.selectedTab, maxOf(0, groupList.size - 1))
                }
                // The adapter selection falls back to 0 when the list is empty.
                f.tabAdapter.setSelectedPosition(if (targetIndex >= 0) targetIndex else 0)
                f.tabAdapter.notifyDataSetChanged()
                if (groupList.isNotEmpty() && targetIndex >= 0) {
                    f.selectTab(targetIndex, true)
                } else if (groupList.isNotEmpty()) {
                    f.selectTab(0, true)
                } else {
                    // No group: show an empty channel list right away
                    f.setHelpText(R.string.help_channel_visibility_no_group)
                    // With no groups, a list fragment for group id -1 replaces the container
                    // synchronously, allowing state loss.
                    val manager = f.childFragmentManager
                    val sub = ChannelVisibilityListFragment()
                    val args = Bundle()
                    args.putLong("arg_group_id", -1L)
                    sub.arguments = args
                    manager.beginTransaction()
                        .replace(R.id.channelListContainer, sub, null)
                        .commitNowAllowingStateLoss()
                }
            }
            4 -> {
                // Restores focus on the cached channel, depending on the current display mode
                val frag = target as EpgFragment
                try {
                    // An IntRef, so the found index can be handed to the posted
                    // ScrollToChannelTask.
                    val position = Ref.IntRef()
                    position.element = -1
                    val size = frag.channelAdapter.items.size
                    val channelId = name as String?
                    var i = 0
                    // Linear search by channelId. A null channelId matches the first item whose
                    // channel is null or has a null id.
                    while (i < size) {
                        val ch = frag.channelAdapter.getItemAt(i) as SimpleChannel?
                        if (ch?.channelId == channelId) {
                            position.element = i
                            break
                        }
                        i++
                    }
                    if (position.element == -1) {
                        Log.w("com.albevo.wave_iptv.EpgFragment", "restoreFocusBasedOnCache (post): Impossible de trouver l'index pour $channelId. Fallback focus.")
                        frag.focusFallback()
                    } else {
                        // Ordinal 0 uses the channel list and 1 the grid; any other mode leaves
                        // focus unchanged.
                        when (frag.channelListMode.ordinal) {
                            0 -> {
                                // Scrolls first, then focuses in a post. The target row may not be
                                // laid out until the list has processed the scroll.
                                frag.requireChannelList().scrollToPosition(position.element)
                                frag.requireChannelList().post(ScrollToChannelTask(frag, position, 1))
                            }
                            1 -> {
                                val gridAdapter = frag.gridAdapter
                                if (gridAdapter != null) {
                                    // The grid has its own position lookup, because its index can
                                    // differ from the list index found above.
                                    val posInGrid = channelId?.let { gridAdapter.getChannelPosition(it) } ?: -1
                                    if (posInGrid >= 0) {
                                        val grid = frag.gridView
                                        grid?.scrollToPosition(posInGrid)
                                        val gv = frag.gridView
                                        gv?.post(EpgFocusRunnable(frag, posInGrid, 2))
                                    } else {
                                        Log.w("com.albevo.wave_iptv.EpgFragment", "Focus GRID (Cache): Position non trouvée pour $channelId")
                                        val view = frag.gridView
                                        // If the channel is not in the grid, the first visible
                                        // grid child gets focus instead, if the grid has any
                                        // children.
                                        if ((view?.childCount ?: 0) > 0) {
                                            val first = frag.gridView?.getChildAt(0)
                                            first?.requestFocus()
                                        }
                                    }
                                } else {
                                    Log.w("com.albevo.wave_iptv.EpgFragment", "Focus GRID (Cache): gridAdapter non initialisé.")
                                }
                            }
                        }
                    }
                } catch (e: Exception) {
                    Log.e("com.albevo.wave_iptv.EpgFragment", "Erreur focus (Cache)", e)
                    frag.focusFallback()
                }
                // isRestoringFocus is cleared only when the flag is false; with true, the caller
                // keeps it set.
                if (!isNew) {
                    frag.isRestoringFocus = false
                }
            }
            5 -> {
                val activity = target as FilmsActivity
                val film = name as FilmEntity
                // Films are named by name, while series below use extraInfo; the flag chooses
                // between the added and removed messages.
                val message = if (isNew) activity.getString(R.string.item_added_to_favorites, film.name) else activity.getString(R.string.item_removed_from_favorites, film.name)
                Toast.makeText(activity, message, Toast.LENGTH_SHORT).show()
            }
            6 -> {
                val activity = target as FilmsActivity
                val serie = name as SerieEntity
                val message = if (isNew) activity.getString(R.string.item_added_to_favorites, serie.extraInfo) else activity.getString(R.string.item_removed_from_favorites, serie.extraInfo)
                Toast.makeText(activity, message, Toast.LENGTH_SHORT).show()
            }
            7 -> {
                val fragment = target as GroupVisibilityListFragment
                val ctx = name as Context
                // Always shows the save-error toast, then calls updateAfterLoad with the flag.
                Toast.makeText(ctx, ctx.getString(R.string.toast_erreur_sauvegarde_visibilit), Toast.LENGTH_SHORT).show()
                fragment.updateAfterLoad(isNew)
            }
            8 -> {
                // The fragment is reached through the handler's target field.
                val fragment = (target as ReceiverHandler).target as PlaylistGeneralFragment
                val types = name as String
                if (isNew) {
                    fragment.refreshAll()
                    fragment.showSuccessDialog(types)
                } else {
                    fragment.showErrorDialog(types)
                }
            }
            9 -> {
                val fragment = (target as ReceiverHandler).target as PlaylistSettingsFragment
                // Result delivery can arrive after the fragment has left, so the UI is only
                // updated while it is attached.
                if (fragment.isAdded && !fragment.isDetached) {
                    fragment.enableUpdateUi()
                    val info = name as String?
                    fragment.showUpdateResult(info, isNew, false)
                    if (isNew) {
                        fragment.refreshGeneralSettings()
                    }
                    // Logs receipt of the update-progress broadcast, with the info text appended
                    // when present.
                    DebugLog.appendAndLog(
                        StringBuilder("Réception broadcast UPDATE_PROGRESS"),
                        if (info != null) ": " + info else "",
                        "FadeMove"
                    )
                }
            }
            10 -> {
                val activity = target as VideoPlayerActivity_TV
                if (!activity.isFinishing && !activity.isDestroyed) {
                    // Sets the item animator passed in second, then shows the list; it scrolls to
                    // the selected channel only when the info overlay is visible and the flag is
                    // true.
                    activity.programRecyclerView.itemAnimator = name as RecyclerView.ItemAnimator?
                    activity.programRecyclerView.visibility = View.VISIBLE
                    if (activity.infoOverlayVisible && isNew) {
                        activity.scrollToSelectedChannel(true)
                    }
                }
            }
            else -> {
                // Default branch: second must be a String, and the flag goes straight to
                // showTemporaryMessage.
                val activity = target as VideoPlayerActivity_TV
                val text = name as String
                activity.showTemporaryMessage(text, isNew)
            }
        }
    }
}
