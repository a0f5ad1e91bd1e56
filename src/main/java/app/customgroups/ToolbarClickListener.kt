/*
 * Handles the custom group screen's toolbar buttons, each listener bound to one action code. 0
 * toggles the selected-only filter, 1 picks a group filter, 2 to 4 toggle the LIVE, VOD and SERIE
 * sections, and 5 asks for a content type and hands it to GroupDialogClickListener. 6 and 7 rename
 * or delete the selected group, and any other code opens the colour palette. Branches read and
 * write the activity's fields directly and open dialogs through its styled dialog helper.
 */
package app.customgroups

import android.view.View
import android.widget.Toast
import com.haxapps.waveiptv.R
import com.albevo.wave_iptv.ui.activities.CustomGroupManagementActivity
import app.session.SessionManager2
import app.cloudsync.CustomGroupSummary
import app.cloudsync.StandardGroup
import app.util.DialogClickHandler
import kotlin.jvm.internal.Ref
import com.google.android.material.dialog.MaterialAlertDialogBuilder

class ToolbarClickListener(
    private val activity: CustomGroupManagementActivity,
    private val actionId: Int
) : View.OnClickListener {
    override fun onClick(view: View) {
        when (actionId) {
            0 -> {
                val filterSelectedButton = activity.filterSelectedButton
                // A disabled button makes the click a no-op; the group filter at code 1 uses the
                // same guard.
                if (filterSelectedButton.isEnabled) {
                    activity.showSuccess = !activity.showSuccess
                    // Switching the filter on empties the search query without submitting it,
                    // drops focus and clears any group filter; switching it off leaves them as
                    // they are.
                    if (activity.showSuccess) {
                        activity.searchView.setQuery("", false)
                        activity.searchView.clearFocus()
                        if (activity.filterGroupId != null) {
                            activity.filterGroupId = null
                            activity.filterGroupValue = null
                        }
                    }
                    activity.updateSelectionButton()
                    val query: CharSequence? = activity.searchView.query
                    // The search reruns with the current query, which is empty right after the
                    // filter was switched on; a null query becomes "".
                    activity.runSearch(query?.toString() ?: "", false)
                    return
                }
                return
            }
            1 -> {
                val filterGroupButton = activity.groupFilterButton
                if (filterGroupButton.isEnabled) {
                    // Groups come from the cache for the selected type; a missing entry counts as
                    // empty and leads to the no-groups toast.
                    val list: List<StandardGroup> = activity.groupsCache[activity.selectedType] ?: emptyList()
                    if (list.isNotEmpty()) {
                        val labels = ArrayList<String>()
                        val ids = ArrayList<Long?>()
                        // Index 0 is always the clear entry with a null id, which keeps labels and
                        // ids aligned. With groups A (3) and B (5), labels are [clear, "A (3)", "B
                        // (5)"] and ids are [null, idA, idB].
                        labels.add(activity.getString(R.string.custom_groups_filter_clear))
                        ids.add(null)
                        for (group in list) {
                            labels.add("${group.name} (${group.count})")
                            ids.add(group.id)
                        }
                        // With no filter set, the null at index 0 matches, so the clear entry is
                        // checked. A filter id that is no longer listed gives -1, so nothing is
                        // checked.
                        val checked = ids.indexOfFirst { it == activity.filterGroupId }
                        val builder = MaterialAlertDialogBuilder(activity)
                        builder.setTitle(R.string.custom_groups_filter_dialog_title)
                        builder.setSingleChoiceItems(labels.toTypedArray(), checked, androidx.media3.ui.DialogChoiceListener(ids, activity, 7))
                        val dialog = builder.setNegativeButton(android.R.string.cancel, null)
                        activity.createStyledDialog(dialog).show()
                        return
                    }
                    Toast.makeText(activity, R.string.custom_groups_filter_no_groups, Toast.LENGTH_SHORT).show()
                    return
                }
                return
            }
            2 -> {
                activity.toggleSection("LIVE")
                return
            }
            3 -> {
                activity.toggleSection("VOD")
                return
            }
            4 -> {
                activity.toggleSection("SERIE")
                return
            }
            5 -> {
                val sessionManager2: SessionManager2 = activity.sessionManager
                val activeUserId = sessionManager2.getActiveUserId()
                val activePlaylistId = sessionManager2.getActivePlaylistId()
                // -1 marks no active user or playlist; if either is missing, the not-selected
                // toast is shown instead of the dialog.
                if (activeUserId != -1L && activePlaylistId != -1L) {
                    val typeKeys = listOf("LIVE", "VOD", "SERIE")
                    val selectedIndex = Ref.IntRef()
                    // The current type preselects its row; an unknown type falls back to index 0,
                    // LIVE.
                    val indexOf: Int = typeKeys.indexOf(activity.selectedType)
                    val inId: Int? = if (indexOf < 0) null else indexOf
                    selectedIndex.element = inId ?: 0
                    // Labels follow the typeKeys order; any key other than LIVE and SERIE, here
                    // only VOD, gets the movies label.
                    val typeLabels = typeKeys.map { typeKey ->
                        when (typeKey) {
                            "LIVE" -> activity.getString(R.string.custom_groups_type_live)
                            "SERIE" -> activity.getString(R.string.custom_groups_type_series)
                            else -> activity.getString(R.string.custom_groups_type_movies)
                        }
                    }
                    val builder = MaterialAlertDialogBuilder(activity)
                    builder.setTitle(R.string.custom_groups_dialog_type_title)
                    // The same IntRef goes to DialogClickHandler and, with typeKeys, to the
                    // Continue listener, so both work on one index instead of separate copies.
                    builder.setSingleChoiceItems(typeLabels.toTypedArray(), selectedIndex.element, DialogClickHandler(selectedIndex, 5))
                    val dialog = builder.setNegativeButton(android.R.string.cancel, null)
                        .setPositiveButton(
                            R.string.dialog_action_continue,
                            GroupDialogClickListener(typeKeys, selectedIndex, activity, activeUserId, activePlaylistId)
                        )
                    activity.createStyledDialog(dialog).show()
                    return
                }
                Toast.makeText(activity, R.string.toast_playlist_not_selected, Toast.LENGTH_SHORT).show()
                return
            }
            6 -> {
                // Rename (6) and delete (7) act on the group the activity reports as selected. If
                // there is none, a toast for the selected type is shown instead.
                val findSelectedGroup: CustomGroupSummary? = CustomGroupManagementActivity.findSelectedGroup(activity)
                if (findSelectedGroup != null) {
                    activity.showRenameDialog(findSelectedGroup)
                    return
                } else {
                    activity.showTypeToast(activity.selectedType)
                    return
                }
            }
            7 -> {
                val findSelectedGroup2: CustomGroupSummary? = CustomGroupManagementActivity.findSelectedGroup(activity)
                if (findSelectedGroup2 != null) {
                    activity.showDeleteDialog(findSelectedGroup2)
                    return
                } else {
                    activity.showTypeToast(activity.selectedType)
                    return
                }
            }
            else -> {
                val l: Long? = activity.selectedGroupId
                if (l != null) {
                    val longValue = l
                    // An option built from null and the no-colour label is put first. Position 0
                    // in both the adapter and the click listener refers to it, and the activity's
                    // options start at position 1.
                    val colorSelections = listOf(ColorOption(null, R.string.custom_groups_color_none)) + activity.colorOptions
                    val adapter = ColorOptionAdapter(activity, activity, colorSelections)
                    val dialog = MaterialAlertDialogBuilder(activity)
                    dialog.setTitle(R.string.custom_groups_button_palette)
                    val clickListener = ColorPaletteClickListener(colorSelections, activity, longValue)
                    // The adapter lists the colours and the listener applies the one picked
                    dialog.setAdapter(adapter, clickListener)
                    activity.createStyledDialog(dialog).show()
                    return
                } else {
                    activity.showTypeToast(activity.selectedType)
                    return
                }
            }
        }
    }
}
