/*
 * Takes the program-count value from the EPG DAO for one section, group and time window, and
 * returns what pc.o0_2.h gives for it with a ProgramCountPredicate.
 */
package app.epg

import com.albevo.wave_iptv.EpgFragment

class CountProgramsTask(
    private val f: EpgFragment,
    private val startTime: Long,
    private val endTime: Long,
    private val section: String,
    private val group: String
) {
    suspend fun run(): Any? {
        val db = f.database
        val q = db.getEpgDao().observeProgramCountForGroup(section, group, startTime, endTime)
        return pc.o0_2.h(q, ProgramCountPredicate(2, null))
    }
}
