package app.epg

import java.util.LinkedHashMap

/** Callback qui recueille, chaîne par chaîne, les programmes de chaque lot chargé. */
internal class ChannelLoadCallback(
    private val values: LinkedHashMap<Any?, Any?>
) : (Map<String, List<ProgramGuideSchedule>>) -> Unit {
    override fun invoke(batch: Map<String, List<ProgramGuideSchedule>>) {
        values.putAll(batch)
    }
}
