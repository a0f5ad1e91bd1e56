/*
 * Maps a counts map to a cold Single that, once subscribed, runs a GroupCallable for the fragment
 * and time window on the RxJava io scheduler.
 */
package app.epg

import com.albevo.wave_iptv.EpgFragment

class EpgCountsLambda(
    private val fragment: EpgFragment,
    private val startTime: Long,
    private val endTime: Long,
) : Function1<Map<*, *>, Any?> {
    override fun invoke(countsMap: Map<*, *>): Any {
        val groupCallable = GroupCallable(countsMap, fragment, 0, startTime, endTime)
        return io.reactivex.rxjava3.core.Single.fromCallable(groupCallable)
            .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
    }
}
