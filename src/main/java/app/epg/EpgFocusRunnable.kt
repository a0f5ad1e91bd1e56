/*
 * Carries out a deferred focus step for the EPG fragment, chosen by an action code. Code 0 focuses
 * an item in the channel-group drawer, and 1 hands off to focusDrawerItem. Codes 2 and 3 focus a
 * holder in the programs list or the grid. Code 4 scrolls the grid and schedules a follow-up, and
 * any other code focuses a grid holder. Each run looks up view holders at that moment, so a
 * position without a laid-out holder is skipped or falls back.
 */
package app.epg

import android.util.Log
import androidx.recyclerview.widget.j
import com.albevo.wave_iptv.EpgFragment

class EpgFocusRunnable(
    private val fragment: EpgFragment,
    private val position: Int,
    private val action: Int // 0 = drawer, 1 = position suivante, 4 = défilement de la grille
) : Runnable {

    override fun run() {
        when (action) {
            0 -> { // Focus sur drawer
                // Checks both that the fragment is still attached and that the drawer is open,
                // since the runnable can fire after either has changed; otherwise it only logs a
                // warning.
                if (fragment.isAdded && fragment.requireDrawer().isOpen) {
                    if (fragment.recyclerViewChannelGroups.getLayoutManager() == null) {
                        Log.e(
                            "com.albevo.wave_iptv.EpgFragment",
                            "setFocusInDrawer (RV.post): LayoutManager null."
                        )
                        return
                    }

                    // findViewHolderForAdapterPosition returns null when the row is not laid out,
                    // for instance when scrolled off; focus then falls back to the list itself
                    // unless it already holds focus.
                    val holder = fragment.recyclerViewChannelGroups.findViewHolderForAdapterPosition(position)
                    val view = holder?.itemView

                    if (view != null && view.isFocusable()) {
                        if (!view.requestFocus()) {
                            Log.w(
                                "com.albevo.wave_iptv.EpgFragment",
                                "setFocusInDrawer (RV.post): requestFocus a échoué sur l'item. Le RV avait-il le focus?"
                            )
                        }
                    } else {
                        j.r(
                            position, "setFocusInDrawer (RV.post): Item ",
                            " non trouvé/focusable. Tentative de focus sur RV.",
                            "com.albevo.wave_iptv.EpgFragment"
                        )
                        if (!fragment.recyclerViewChannelGroups.hasFocus()) {
                            fragment.recyclerViewChannelGroups.requestFocus()
                        }
                    }
                } else {
                    Log.w(
                        "com.albevo.wave_iptv.EpgFragment",
                        "setFocusInDrawer (RV.post): Conditions non remplies (fragment/drawer)."
                    )
                }
            }

            1 -> { // Focus sur la position suivante
                // Targets position + 1, so with position 3 the drawer item at 4 is focused.
                fragment.focusDrawerItem(position + 1)
            }

            2 -> { // Focus sur élément spécifique
                val recyclerView = fragment.programsRecyclerView
                if (recyclerView != null) {
                    // A missing holder is silently ignored, unlike in action 0.
                    val holder = recyclerView.findViewHolderForAdapterPosition(position)
                    if (holder != null && holder.itemView != null) {
                        holder.itemView.requestFocus()
                    }
                }
            }

            3 -> { // Focus sur un élément de la grille
                val holder = fragment.requireGridView()
                    .findViewHolderForAdapterPosition(position)
                if (holder != null && holder.itemView != null) {
                    holder.itemView.requestFocus()
                }
            }

            // smoothScrollToPosition animates, so the target holder may not exist yet; a new
            // runnable with code 5, which lands in the default branch, retries the focus 200 ms
            // later.
            4 -> { // Scroll et focus grid
                fragment.requireGridView()
                    .smoothScrollToPosition(position)
                // Donner le focus après 200 ms
                fragment.requireGridView()
                    .postDelayed(
                        EpgFocusRunnable(
                            fragment,
                            position,
                            5
                        ), 200
                    )
            }

            else -> { // Action par défaut - focus sur grid
                val holder = fragment.requireGridView()
                    .findViewHolderForAdapterPosition(position)
                if (holder != null && holder.itemView != null) {
                    holder.itemView.requestFocus()
                }
            }
        }
    }
}
