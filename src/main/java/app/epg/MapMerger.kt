package app.epg

import app.epg.ProgramGuideSchedule as Channel

class MapMerger(
    private val target: LinkedHashMap<String, List<Channel>>,
    private val variant: Int
) : (Map<String, List<Channel>>) -> Unit {
    override fun invoke(currentMap: Map<String, List<Channel>>) {
        // Both variants merge the given map into the target
        when (variant) {
            // Keys already present are overwritten; both variants behave the same.
            0 -> target.putAll(currentMap)
            else -> target.putAll(currentMap)
        }
    }
}
