/*
 * Applies a group chosen in the EPG to the fragment, with action picking one of three flows. With
 * 0 it only closes the group menu when the group is already current; otherwise it stores the
 * group, saves it as the last live group, sets reload flags and loads the group's channels on the
 * IO dispatcher. With 1 it only reselects the row and recentres when the group is shown or
 * rendered for the date; otherwise it reuses cached EPG data or loads it. Any other value either
 * recentres and focuses, or applies the group and loads channels for the integrated menu.
 */
package app.epg

import android.util.Log
import android.view.View
import androidx.lifecycle.lifecycleScope
import org.threeten.bp.LocalDate
import com.haxapps.waveiptv.R
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.entity.GroupEntity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Keeps no state beyond its three constructor values and reads and writes everything on the
 * fragment, so invoking it twice runs the whole flow twice.
 */
internal class EpgGroupSelectAction(
    private val fragment: EpgFragment,
    private val group: GroupEntity,
    private val action: Int
) : () -> Unit {

    override fun invoke() {
        // Inside with(fragment), unqualified names resolve on the fragment.
        with(fragment) {
            when (action) {
                0 -> {
                    // Le groupe sélectionné est déjà celui affiché
                    if (currentGroupId == group.id) {
                        closeGroupMenu()
                        return
                    }

                    // Mettre à jour le nom du groupe pour l'affichage (custom name si présent)
                    currentGroupName = group.customName ?: group.originalName
                    // currentGroupId is read back on the next lines, so it must be set here before
                    // the last group is saved and the cache is updated.
                    setCurrentGroupId(group.id)
                    isCustomGroup = group.isCustom
                    // Réactiver explicitement le mode normal avant le chargement
                    setSpecialMode(false)

                    sessionManager.saveLastLiveGroupId(sessionManager.getActivePlaylistId(), currentGroupId)
                    ChannelCache.setCurrentGroup(currentGroupId)

                    // Forcer le rechargement complet
                    forceFullReload = true
                    skipNextLoad = false // Ne pas ignorer ce prochain chargement
                    isUserSelection = true // Ceci est une sélection utilisateur
                    showLoader = true // Afficher le loader immédiatement

                    // Log de sélection
                    val id = activity?.currentFocus?.id ?: -1
                    // The focus id falls back to -1 when there is no activity or no focused view.
                    logFocusChange("group-change", id, false)

                    pendingChannelFocus = null // Réinitialiser le focus de canal

                    // Lancer le rechargement dans une coroutine
                    viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
                        loadGroupChannels(group)
                    }
                    // launch returns at once, so the menu closes while loadGroupChannels is still
                    // running on IO; the job belongs to the view lifecycle scope and is cancelled
                    // with it.
                    closeGroupMenu()
                }
                1 -> {
                    // Si le groupe sélectionné est déjà affiché sur l'EPG, on ne relance pas de recherche :
                    // on sélectionne juste la ligne pour le curseur.
                    val cachedGroupId = ChannelCache.getCurrentGroup()
                    // Example: a cached group of 5, group.id 5, currentGroupId 5, skipMode false
                    // and a DefaultInstanceHolder loadState give true; a null cached group or any
                    // mismatch gives false.
                    val displayed = cachedGroupId != null && group.id == cachedGroupId &&
                        group.id == currentGroupId && !skipMode && loadState is DefaultInstanceHolder
                    val alreadyRendered = isGroupRendered(group.id, selectedDate)
                    // Either condition alone skips the reload, and this branch leaves the loader
                    // flag untouched.
                    if (displayed || alreadyRendered) {
                        logEpgEvent(
                            "integratedMenu:skipReload",
                            "group=${group.id} alreadyRendered=$alreadyRendered displayed=$displayed"
                        )
                        groupAdapter?.selectGroupById(group.id)

                        // L'EPG est déjà rendu, on ne fait que centrer sur "maintenant" si on est en direct
                        if (selectedDate == LocalDate.now()) {
                            // This runs only when viewing today, so past or future dates keep
                            // their scroll position.
                            timeline?.shiftWindowBy(System.currentTimeMillis())
                        }
                    } else {
                        if (skipMode) {
                            skipMode = false
                        }

                        setCurrentGroupId(group.id)
                        currentGroupName = group.customName ?: group.originalName
                        applyGroup(group.id, group)

                        // An exception from the cache update is swallowed and also skips
                        // setSpecialMode(false), yet the load below still goes ahead.
                        try {
                            ChannelCache.setCurrentGroup(group.id)
                            setSpecialMode(false)
                        } catch (ignored: Exception) {}

                        val activePlaylistId = sessionManager.getActivePlaylistId()
                        // A value of -1 means there is no active playlist, and then nothing is
                        // saved.
                        if (activePlaylistId != -1L) sessionManager.saveLastLiveGroupId(activePlaylistId, group.id)

                        groupAdapter?.selectGroupById(group.id) // Synchronisation visuelle immédiate

                        forceSilentReload = true // Forcer le rechargement

                        // Group id and date are copied before any coroutine launches, so the load
                        // uses the date selected now even if selectedDate changes meanwhile.
                        val groupId = group.id
                        val currentDate = selectedDate

                        val currentUserId = sessionManager.getActiveUserId()
                        val currentPlaylistId = sessionManager.getActivePlaylistId()

                        skipNextLoad = false
                        showLoader = true // Afficher le loader

                        logEpgEvent(
                            "loadEpgDataSilently:start",
                            "group=$groupId date=$currentDate reason=integratedMenuFocus menuVisible=$isMenuVisible currentState=$loadState"
                        )
                        // With no valid user or playlist nothing is loaded, and the loader is
                        // hidden again.
                        if (currentUserId == -1L || currentPlaylistId == -1L) {
                            Log.e("com.albevo.wave_iptv.EpgFragment", "loadEpgDataSilently: User ID ou Playlist ID invalide.")
                            showLoader = false
                            logEpgEvent("loadEpgDataSilently:invalidSession", "group=$groupId")
                        } else {
                            if (!isGroupRendered(groupId, currentDate)) {
                                // Réutiliser les données EPG en cache si elles existent, sinon les charger
                                val loadChannelsJob = findCachedEpg(currentPlaylistId, groupId, currentDate)
                                if (loadChannelsJob != null) {
                                    viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
                                        applyCachedEpg(currentUserId, currentPlaylistId, groupId, loadChannelsJob, currentDate)
                                    }
                                } else {
                                    viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
                                        loadEpgData(currentUserId, currentPlaylistId, groupId, currentDate)
                                    }
                                }
                            } else {
                                // Already rendered: the loader is hidden and, for today only, the
                                // grid scrolls to the current time.
                                showLoader = false
                                if (currentDate == LocalDate.now()) scrollToNow()
                                logEpgEvent("loadEpgDataSilently:reuse", "group=$groupId date=$currentDate")
                            }
                        }
                    }
                }
                else -> {
                    // Unlike action 1, this check ignores currentGroupId and the rendered state;
                    // only the cached group, skipMode and loadState decide.
                    val isAlreadyInPriority = group.id == ChannelCache.getCurrentGroup() &&
                        !skipMode && loadState is DefaultInstanceHolder
                    if (isAlreadyInPriority) {
                        // Le groupe est déjà affiché, on centre juste sur maintenant
                        groupAdapter?.selectGroupById(group.id)
                        // The timeline is shifted to now whatever the selected date; only the
                        // focus target depends on the date.
                        timeline?.shiftWindowBy(System.currentTimeMillis())

                        if (selectedDate == LocalDate.now()) {
                            focusNowCursor() // Force le focus sur le curseur et l'ancre
                        } else {
                            // When the view is gone, the safe calls skip the focus request.
                            view?.findViewById<View>(R.id.programguide_grid)?.requestFocus()
                        }
                        refreshIntegratedMenu(true)
                    } else {
                        // Special mode is switched off here only when skipMode was on.
                        if (skipMode) {
                            skipMode = false
                            setSpecialMode(false)
                        }
                        // The group state is applied here from the passed group, then again below
                        // from the adapter's copy with the same id.
                        setCurrentGroupId(group.id)
                        currentGroupName = group.customName ?: group.originalName
                        applyGroup(group.id, group)
                        sessionManager.saveLastLiveGroupId(sessionManager.getActivePlaylistId(), currentGroupId)
                        ChannelCache.setCurrentGroup(currentGroupId)

                        groupAdapter?.selectGroupById(group.id)
                        refreshIntegratedMenu(true)

                        val groupIdToLoad = group.id
                        val currentSelectedDate = selectedDate

                        // When the adapter is null or holds no group with this id, only a warning
                        // is logged; the state changes made above stay and no load starts.
                        val groupToLoad: GroupEntity? = groupAdapter?.groups?.find { g -> g.id == groupIdToLoad }

                        if (groupToLoad == null) {
                            Log.w(
                                "com.albevo.wave_iptv.EpgFragment",
                                "loadChannelsForIntegratedMenuWithFocus: Groupe avec ID $groupIdToLoad non trouvé"
                            )
                        } else {
                            val selectedGroup = groupToLoad
                            currentGroupName = selectedGroup.customName ?: selectedGroup.originalName
                            setCurrentGroupId(selectedGroup.id)
                            applyGroup(selectedGroup.id, selectedGroup)
                            sessionManager.saveLastLiveGroupId(sessionManager.getActivePlaylistId(), currentGroupId)
                            ChannelCache.setCurrentGroup(currentGroupId)

                            // These flags and the cleared channel focus are set on the calling
                            // thread before the launch.
                            forceFullReload = true
                            skipNextLoad = false
                            isUserSelection = true // Forcer le rechargement
                            showLoader = true // Afficher le loader
                            pendingChannelFocus = null

                            // Receives the group id and the date captured before the lookup.
                            viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
                                loadChannelsForIntegratedMenu(selectedGroup, groupIdToLoad, currentSelectedDate)
                            }
                        }
                    }
                }
            }
        }
    }
}
