/*
 * Values are acted on only in branch 0, and only when the value is a RefreshEvent. The fragment
 * then prepares the refresh and launches EpgRefreshTask3 in the fragment's view lifecycle scope.
 */
package app.epg

import androidx.lifecycle.lifecycleScope
import app.events.RefreshEvent
import com.albevo.wave_iptv.EpgFragment
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch

/**
 * Flow collector shared by several collectors; [branch] selects which one handles the value.
 */
class EpgFlowCollector(
    val target: Any,
    val branch: Int,
) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        when (branch) {
            0 -> {
                val event = value
                if (event is RefreshEvent) {
                    // The cast throws if the target is not an EpgFragment.
                    val fragment = target as EpgFragment
                    EpgFragment.prepareRefresh(fragment)
                    val viewLifecycleOwner = fragment.viewLifecycleOwner
                    viewLifecycleOwner.lifecycleScope.launch(block = EpgRefreshTask3(fragment))
                }
            }
        }
    }
}
