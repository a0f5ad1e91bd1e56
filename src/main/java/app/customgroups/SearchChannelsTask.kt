/*
 * Searches content for a group: a blank query returns recent items, otherwise each token is
 * searched in turn, hits are merged without duplicates and then filtered by the activity's match
 * mode.
 */
package app.customgroups

import com.albevo.wave_iptv.ui.activities.CustomGroupManagementActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.cloudsync.CustomGroupContent

internal suspend fun searchChannelsTask(
    activity: CustomGroupManagementActivity,
    query: String,
    searchMode: String,
    firstGroupId: Long,
    groupId: Long,
    searchTokens: List<String>
): List<CustomGroupContent> {
    // Keeps insertion order, so results follow token order, then each search's hit order.
    val merged = linkedMapOf<String, CustomGroupContent>()
    if (query.isBlank()) {
        return withContext(Dispatchers.IO) {
            activity.repository.loadRecentItems(firstGroupId, groupId, activity.selectedType)
        }
    }

    // With no tokens, the whole query is searched once.
    val groupSearchTokens = if (searchTokens.isEmpty()) listOf(query) else searchTokens
    groupSearchTokens.forEach { token ->
        val result = withContext(Dispatchers.IO) {
            activity.repository.searchContent(token, activity.selectedType, firstGroupId, groupId, page = 60)
        }
        // results of all tokens are merged by type, id and source; the first one found is kept
        result.forEach { merged.putIfAbsent("${it.type}:${it.id}@${it.playlistId}", it) }
    }

    // Filtering applies only to the first-kept copy per key.
    return merged.values.toList()
        .filter { activity.matchesQuery(it, searchMode) }
}
