/*
 * Loads the state the EPG fragment needs and then applies it on the main thread, in three stages.
 * StateLoadCoroutine first runs in a child coroutine scope with a set of shared Ref holders, and
 * CustomGroupsLoadCoroutine then returns the custom groups on the IO dispatcher.
 * ApplyStateCoroutine finally receives the holders and that list on Dispatchers.Main. The first
 * two stages log their own failures, so the apply stage still runs with whatever the holders
 * contain.
 */
package app.epg

import android.util.Log
import android.view.View
import com.albevo.wave_iptv.EpgFragment
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext

class LoadGuideCoroutine(
    private val adapter: EpgFragment,
    private val channelId: Long,
    private val programStartTime: Long,
    private val adapter_programme_channel: Int?,
    private val notifyDataSetChanged: String,
    val schedule: ProgramSchedule,
    private val anchorView: View
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(coroutineScope: CoroutineScope) {
        try {
            // The same Ref holders go to both StateLoadCoroutine and ApplyStateCoroutine. Because
            // coroutineScope returns only after the first finishes, anything it stores is visible
            // when the apply stage starts.
            val isFirstUpdateRef = Ref.BooleanRef()
            val isNetworkErrorRef = Ref.BooleanRef()
            val groupIdsRef = Ref.ObjectRef<Any?>()
            // The channel index and time start at -1, so if loading fails before they are set, the
            // apply stage receives -1 rather than 0.
            val targetChannelIndexRef = Ref.IntRef().also { it.element = -1 }
            val nowInMillisRef = Ref.LongRef().also { it.element = -1L }
            val listProgram0 = Ref.ObjectRef<Any?>()

            try {
                coroutineScope(
                    StateLoadCoroutine(
                        isFirstUpdateRef,
                        isNetworkErrorRef,
                        groupIdsRef,
                        targetChannelIndexRef,
                        nowInMillisRef,
                        listProgram0,
                        adapter,
                        channelId,
                        programStartTime,
                        adapter_programme_channel,
                        notifyDataSetChanged
                    )
                )
            } catch (e: Exception) {
                Log.e("com.albevo.wave_iptv.EpgFragment", "Erreur lors de la récupération parallèle des états DAO", e)
            }

            val customGroupEntityList: List<*> = try {
                withContext(Dispatchers.IO, CustomGroupsLoadCoroutine(adapter, channelId, programStartTime))
            } catch (e: Exception) {
                Log.e("com.albevo.wave_iptv.EpgFragment", "Erreur lors de la récupération des groupes personnalisés", e)
                // A failed custom group load yields an empty list, so the apply stage still runs.
                emptyList<Any>()
            }

            withContext(
                Dispatchers.Main,
                ApplyStateCoroutine(
                    adapter,
                    targetChannelIndexRef,
                    adapter_programme_channel,
                    customGroupEntityList,
                    schedule,
                    anchorView,
                    notifyDataSetChanged,
                    isFirstUpdateRef,
                    isNetworkErrorRef,
                    channelId,
                    programStartTime,
                    groupIdsRef,
                    nowInMillisRef,
                    listProgram0
                )
            )
        } catch (e: Exception) {
            Log.e(
                "com.albevo.wave_iptv.EpgFragment",
                "Erreur lors de la récupération des états ou de l'affichage du tooltip",
                e
            )
            // A failure that escapes the inner catches, including one in the apply stage, is
            // reported through TooltipErrorCoroutine on the main thread.
            withContext(Dispatchers.Main, TooltipErrorCoroutine(adapter))
        }
    }
}
