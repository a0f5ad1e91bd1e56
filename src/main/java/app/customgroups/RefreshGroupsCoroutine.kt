/*
 * Reloads every group section and pushes the results into the activity's state and views, so it
 * runs from the main thread once the IO load returns. For each type it caches the custom summaries
 * and standard groups, rebuilds the list items, and keeps or resets the selected group. After that
 * it repairs the selected type and the active filter, then expands sections and reselects the
 * type.
 */
package app.customgroups

import android.graphics.Color
import app.model.ActionItem
import com.haxapps.waveiptv.R
import com.albevo.wave_iptv.ui.activities.CustomGroupManagementActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class RefreshGroupsCoroutine(
    private val activity: CustomGroupManagementActivity,
    private val liveOnly: Boolean,
    private val vodOnly: Boolean,
    private val enabledMask: Long,
    private val disabledMask: Long,
) {

    suspend fun run() {
        val sections = withContext(Dispatchers.IO) {
            GroupSectionsLoader(activity, enabledMask, disabledMask).load()
        }

        sections.forEach { (type, data) ->
            val customGroups = data.first
            activity.groupsByType[type] = customGroups
            // A type without a bound section still gets its standard groups cached below.
            val binding = activity.sectionBindings[type]
            if (binding != null) {
                val items = customGroups.map { summary ->
                    val group = summary.group
                    // The title falls back from the custom name to the original name to a string
                    // resource.
                    val title = group.customName
                        ?: group.originalName
                        ?: activity.getString(R.string.custom_groups_header_title)
                    val accent = group.accentColor
                    // A null or blank accent gives transparent. An unparsable one such as "#12"
                    // makes parseColor throw, so the first color option's hex is used, or #FFB300
                    // when there are no options.
                    val accentInt = if (accent.isNullOrBlank()) {
                        Color.TRANSPARENT
                    } else {
                        runCatching { Color.parseColor(accent) }.getOrElse {
                            val fallback = activity.colorOptions.firstOrNull()
                            Color.parseColor(fallback?.hex ?: "#FFB300")
                        }
                    }
                    // entryCount both picks the plural form and fills the number, e.g. 1 gives the
                    // singular form.
                    val countLabel = activity.resources.getQuantityString(
                        R.plurals.custom_groups_item_count,
                        summary.entryCount,
                        summary.entryCount
                    )
                    // The item carries the section type in playlistId.
                    ActionItem(
                        id = group.id,
                        title = title,
                        subtitle = countLabel,
                        accentColor = accentInt,
                        playlistId = type
                    )
                }
                binding.adapter.submitItems(items)
                // The count shows the number of items, e.g. three groups give "(3)".
                binding.countView.text = "(${items.size})"

                // Keep the previous selection only if that group still exists
                val currentSelected = activity.selectedGroupIds[type]
                // Otherwise the first group becomes selected, and an empty section stores null.
                val validId = when {
                    currentSelected != null && customGroups.any { it.group.id == currentSelected } -> currentSelected
                    customGroups.isNotEmpty() -> customGroups.first().group.id
                    else -> null
                }
                activity.selectedGroupIds[type] = validId
                // Only the adapter of the selected type keeps a highlighted row.
                if (type != activity.selectedType) {
                    binding.adapter.setSelectedId(null)
                }

                activity.updateSectionVisibility(type)
            }

            activity.groupsCache[type] = data.second
        }

        // If the selected type has no custom groups, the first type with some groups, in LIVE,
        // VOD, SERIE order, is used. If none has any, selectedType stays unchanged.
        val currentType = activity.groupsByType[activity.selectedType]
        if (currentType.isNullOrEmpty()) {
            val fallbackType = listOf("LIVE", "VOD", "SERIE")
                .firstOrNull { !activity.groupsByType[it].isNullOrEmpty() }
            if (fallbackType != null) {
                activity.selectedType = fallbackType
            }
        }

        // The filter is cleared when its group no longer appears among the cached standard groups
        // for lastFilterKey. When that key is null, the selected type's groups are checked
        // instead. A missing cache entry also clears the filter.
        val activeFilterGroupId = activity.filterGroupId
        if (activeFilterGroupId != null) {
            val key = activity.lastFilterKey ?: activity.selectedType
            val standardGroups = activity.groupsCache[key]
            val stillVisible = standardGroups?.any { it.id == activeFilterGroupId } == true
            if (!stillVisible) {
                activity.filterGroupId = null
                activity.filterGroupValue = null
                activity.lastFilterKey = null
            }
        }

        // On first load the selected section is expanded and the others collapsed, once. Later
        // refreshes only recompute each section's visibility.
        if (activity.isFirstLoad) {
            activity.setSectionExpanded(activity.selectedType, true, false)
            activity.collapseOtherSections(activity.selectedType, false)
            activity.isFirstLoad = false
        } else {
            activity.sectionBindings.keys.forEach { type ->
                activity.updateSectionVisibility(type)
            }
        }

        // Selecting the type last lets it see the final selection and filter state.
        activity.selectType(activity.selectedType, liveOnly, true, vodOnly)

        activity.updateGroupFilterButton()
    }
}
