/*
 * Loads, for each of the LIVE, VOD and SERIE content types, the custom group summaries and the
 * standard groups from the activity's repository. Both loads run on the IO dispatcher. It returns
 * them keyed by type. Sections load one after another, not in parallel.
 */
package app.customgroups

import app.cloudsync.CustomGroupSummary
import app.cloudsync.LoadCustomGroupSummaries
import app.cloudsync.LoadStandardGroupsLambda
import app.cloudsync.StandardGroup
import com.albevo.wave_iptv.ui.activities.CustomGroupManagementActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class GroupSectionsLoader(
    private val activity: CustomGroupManagementActivity,
    private val enabledMask: Long,
    private val disabledMask: Long,
) {

    suspend fun load(): Map<String, Pair<List<CustomGroupSummary>, List<StandardGroup>>> {
        // mapOf keeps insertion order, so callers iterate LIVE, then VOD, then SERIE.
        return mapOf(
            loadSection("LIVE"),
            loadSection("VOD"),
            loadSection("SERIE")
        )
    }

    private suspend fun loadSection(type: String): Pair<String, Pair<List<CustomGroupSummary>, List<StandardGroup>>> {
        val customValue = withContext(Dispatchers.IO) {
            LoadCustomGroupSummaries(activity.repository, enabledMask, disabledMask, type)()
        }
        val standardValue = withContext(Dispatchers.IO) {
            LoadStandardGroupsLambda(activity.repository, disabledMask, type, enabledMask)()
        }
        // The result has the shape type to (custom summaries, standard groups).
        return type to (customValue to standardValue)
    }
}
