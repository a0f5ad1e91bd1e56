/*
 * Reacts to drawer state changes for an EpgFragment when type is 0, and for a FilmsActivity when
 * type is anything else. While the drawer moves, its children cannot take DPAD focus; once it
 * stops, they can again. An open drawer then gives focus to a pending or recomputed group
 * position, and a closed one hands focus back to the content. Only the fragment variant reacts to
 * the drawer opening, and the pending position is reset to -1 after each pass where the drawer
 * settles open.
 */
package app.epg

import android.util.Log
import android.view.View
import android.view.ViewGroup
import androidx.customview.widget.ViewDragHelper
import androidx.recyclerview.widget.LinearLayoutManager
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.FilmsActivity
import androidx.drawerlayout.widget.DrawerLayout

class ViewDrawerListener(
    val target: Any,
    val type: Int
) : DrawerLayout.DrawerListener {

    private fun refocusDrawer(drawerView: View) {}
    private fun clearDrawerFocus(drawerView: View) {}
    private fun slideDrawer(drawerView: View, slideOffset: Float) {}

    override fun onDrawerOpened(drawerView: View) {
        when (type) {
            0 -> {
                val frag = target as EpgFragment
                EpgFragment.onGroupDrawerOpened(frag)
            }
        }
    }

    override fun onDrawerClosed(drawerView: View) {}

    override fun onDrawerStateChanged(newState: Int) {
        when (type) {

            0 -> {
                val frag = target as EpgFragment

                // A detached fragment ignores the state change entirely, so neither the
                // focusability nor the pending position is touched.
                if (!frag.isAdded) return

                when (newState) {
                    // État Inactif (Le tiroir est complètement ouvert ou fermé)
                    ViewDragHelper.STATE_IDLE -> {
                        // 1. Réactiver l'interaction avec les enfants (navigation DPAD/Clavier)
                        frag.requireDrawerLayout().descendantFocusability =
                            ViewGroup.FOCUS_AFTER_DESCENDANTS

                        // 2. Logique de Focus
                        if (frag.requireDrawerLayout().isOpen()) {

                            // Si l'index stocké est -1, recalculer l'index
                            // à partir de l'ID du groupe sélectionné.
                            val targetIndex = if (frag.pendingDrawerFocusPosition != -1) {
                                // A stored position wins; -1 means none was stored, and the index
                                // is then recomputed below.
                                frag.pendingDrawerFocusPosition
                            } else {
                                Log.w(
                                    "com.albevo.wave_iptv.EpgFragment",
                                    "DrawerListener: pendingDrawerFocusPosition est -1. Recalcul basé sur selectedGroupId."
                                )

                                // Example: pending -1 with selectedGroupId 42 found at index 5
                                // gives 5; a missing adapter, no selected group or an unknown id
                                // each give 0.
                                val adapter = frag.channelGroupAdapter
                                if (adapter == null) {
                                    0
                                } else if (frag.selectedGroupId != -1L) {
                                    val calculatedIndex =
                                        adapter.indexOfId(frag.selectedGroupId)

                                    if (calculatedIndex != -1) {
                                        calculatedIndex
                                    } else {
                                        // Groupe introuvable : repli sur 0
                                        Log.w(
                                            "com.albevo.wave_iptv.EpgFragment",
                                            "DrawerListener: Groupe actif (ID: ${frag.selectedGroupId}) non trouvé. Fallback sur 0."
                                        )
                                        0
                                    }
                                } else {
                                    // Si aucun groupe n'a été activé, prendre l'index 0.
                                    0
                                }
                            }

                            if (!frag.isAdded) {
                                Log.w(
                                    "com.albevo.wave_iptv.EpgFragment",
                                    "setFocusInDrawer: Fragment non attaché."
                                )
                            } else if (frag.channelGroupAdapter != null &&
                                frag.drawerLayout != null &&
                                frag.requireDrawerLayout().isOpen()
                            ) {
                                // Vérification
                                val validTargetPosition =
                                    if (targetIndex >= 0 &&
                                        targetIndex < frag.channelGroupAdapter!!.groups.size
                                    ) {
                                        targetIndex
                                    } else {
                                        // Any index outside the adapter's groups, such as 7 with 5
                                        // groups or a negative one, is replaced by the first group
                                        // rather than rejected.
                                        0
                                    }

                                // Without a layout manager nothing scrolls or takes focus, but the
                                // pending position is still cleared below.
                                val layoutManager =
                                    frag.recyclerViewChannelGroups?.layoutManager

                                if (layoutManager == null) {
                                    Log.e(
                                        "com.albevo.wave_iptv.EpgFragment",
                                        "setFocusInDrawer: LayoutManager est null."
                                    )
                                } else {
                                    // 1. Défilement immédiat
                                    if (layoutManager is LinearLayoutManager) {
                                        // With a linear layout the target row is scrolled flush to
                                        // the top edge; other layout managers only scroll it into
                                        // view.
                                        layoutManager.scrollToPositionWithOffset(
                                            validTargetPosition,
                                            0
                                        )
                                    } else {
                                        layoutManager.scrollToPosition(
                                            validTargetPosition
                                        )
                                    }

                                    // 2. Retirer le focus, puis le redonner via un Runnable posté
                                    frag.recyclerViewChannelGroups?.clearFocus()

                                    // Focus is requested later from the list's message queue,
                                    // after this callback returns, with the same clamped position.
                                    frag.recyclerViewChannelGroups?.post(
                                        EpgFocusRunnable(
                                            frag,
                                            validTargetPosition,
                                            0
                                        )
                                    )
                                }

                            } else {
                                Log.w(
                                    "com.albevo.wave_iptv.EpgFragment",
                                    "setFocusInDrawer: Conditions non remplies (adapter/drawer non prêt ou fermé)."
                                )
                            }

                            // Toujours réinitialiser après la tentative
                            frag.pendingDrawerFocusPosition = -1

                        } else {
                            // Tiroir fermé : redonner le focus au contenu
                            frag.mainFocusView
                                ?.requestFocus()
                            // A close request counts as fulfilled once the drawer has settled
                            // closed, so the flag resets here.
                            if (frag.drawerCloseRequested) {
                                frag.drawerCloseRequested = false
                            }
                        }
                    }

                    // Tiroir en mouvement (tiré ou en cours de stabilisation)
                    ViewDragHelper.STATE_DRAGGING,
                    ViewDragHelper.STATE_SETTLING -> {

                        // Bloquer l'interaction pendant le mouvement
                        frag.requireDrawerLayout().descendantFocusability =
                            ViewGroup.FOCUS_BLOCK_DESCENDANTS
                    }
                }

            }

            else -> {
                // Every type other than 0 casts target to FilmsActivity, so that type must be
                // paired with an activity.
                val activity = target as FilmsActivity

                when (newState) {

                    ViewDragHelper.STATE_IDLE -> {

                        // As in the fragment path, idle re-enables focus on the drawer's children
                        // before deciding where focus goes.
                        activity.drawerLayout
                            .descendantFocusability =
                            ViewGroup.FOCUS_AFTER_DESCENDANTS

                        if (activity.drawerLayout
                                .isOpen()
                        ) {

                            // The pending position is read before it is cleared below, so the
                            // posted task keeps the requested value.
                            val pendingPosition = activity.pendingDrawerFocusPosition
                            if (activity.groupsRecyclerView != null &&
                                activity.drawerLayout.isOpen()
                            ) {
                                // A value of -1, meaning no request, becomes 0, the first group;
                                // other values are passed on unchanged.
                                val position = Math.max(0, pendingPosition)
                                // Focus is handed to DelayedFocusTask on the list's queue rather
                                // than set during the callback.
                                activity.groupsRecyclerView?.post(
                                    DelayedFocusTask(activity, position, 10)
                                )
                            }
                            // Cleared whether or not a task was posted, so a stale position never
                            // carries over to the next open.
                            activity.pendingDrawerFocusPosition = -1

                        } else {
                            // DRAWER FERMÉ → FOCUS CONTENT
                            activity.focusContent()
                        }
                    }

                    ViewDragHelper.STATE_DRAGGING,
                    ViewDragHelper.STATE_SETTLING -> {

                        // The children stay unfocusable until the drawer returns to idle, where
                        // the idle branch re-enables them.
                        activity.drawerLayout
                            .descendantFocusability =
                            ViewGroup.FOCUS_BLOCK_DESCENDANTS
                    }
                }

            }

        }
    }

    override fun onDrawerSlide(drawerView: View, slideOffset: Float) {}
}
