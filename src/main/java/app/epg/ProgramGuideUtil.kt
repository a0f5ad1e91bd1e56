/*
 * Shared helpers for the program guide. They convert times to widths from a per-hour width,
 * normalise a channel's schedule list into ordered, non-overlapping entries, and choose which item
 * view in a program row should take focus. The row choice first uses the one-shot focusedSchedule,
 * then pendingSchedule (only when the row has focus), then on-screen geometry. The object also
 * acts as a Glide transcoder that turns an SVG into a PictureDrawable.
 */
package app.epg

import android.graphics.Rect
import android.graphics.drawable.PictureDrawable
import android.view.View
import android.view.ViewGroup
import com.albevo.wave_iptv.ProgramGuideItemView
import android.util.Log
import com.bumptech.glide.load.Options
import com.bumptech.glide.load.engine.Resource
import com.bumptech.glide.load.resource.SimpleResource
import com.bumptech.glide.load.resource.transcode.ResourceTranscoder
import com.caverock.androidsvg.SVG
import java.util.concurrent.TimeUnit
import kotlin.math.abs

object ProgramGuideUtil : ResourceTranscoder<SVG, PictureDrawable> {
    /**
     * Read and consumed by findBestView: it is cleared on the first call that sees it, whether or
     * not a matching item exists in the row.
     */
    var focusedSchedule: ProgramGuideSchedule? = null
    /**
     * Only read here, and never cleared by this object, so it keeps steering focus on each call
     * that has hasFocus set until someone else resets it.
     */
    var pendingSchedule: ProgramGuideSchedule? = null
    /**
     * Width units per hour of air time. Until it is positive, both width methods log a warning and
     * return 0.
     */
    var widthPerHour: Int = 0

    fun timeToWidth(time: Long): Int {
        if (widthPerHour <= 0) {
            Log.w("ProgramGuideUtil", "WIDTH_PER_HOUR not initialized ($widthPerHour), returning 0 width. Call setWidthPerHour() first.")
            return 0
        }
        // Multiplies before dividing to keep precision; with widthPerHour 300, 30 min (1,800,000
        // ms) gives 1,800,000*300/3,600,000 = 150.
        val hours = time * widthPerHour
        return (hours / TimeUnit.HOURS.toMillis(1)).toInt()
    }

    fun durationToWidth(startTime: Long, endTime: Long): Int {
        if (widthPerHour <= 0) {
            Log.w("ProgramGuideUtil", "WIDTH_PER_HOUR not initialized ($widthPerHour), returning 0 width. Call setWidthPerHour() first.")
            return 0
        }
        // Each endpoint is converted on its own, so the widths of back-to-back programs add up to
        // the exact span with no rounding drift.
        return timeToWidth(endTime) - timeToWidth(startTime)
    }

    // Sorts the schedules and resolves overlaps; short holes and short leftovers are absorbed by the previous entry.
    fun mergeSchedules(schedules: ArrayList<ProgramGuideSchedule>): List<ProgramGuideSchedule> {
        val result = ArrayList<ProgramGuideSchedule>()
        val min1 = TimeUnit.MINUTES.toMillis(1)
        val min5 = TimeUnit.MINUTES.toMillis(5)

        // An empty input is returned as the same list object, not a new one.
        if (schedules.isEmpty()) return schedules

        // sortedWith returns a new list, so the caller's list is never reordered; ties on start
        // are ordered by end.
        val sorted = schedules.sortedWith(compareBy(ProgramGuideSchedule::startsAtMillis).thenBy(ProgramGuideSchedule::endsAtMillis))

        for (rawSchedule in sorted) {
            val sStart = rawSchedule.startsAtMillis
            val sEnd = rawSchedule.endsAtMillis

            // Zero-length and inverted entries are dropped.
            if (sEnd <= sStart) continue

            // Reuses the original instance when the start is unchanged and copies it with a new
            // start otherwise.
            fun makeSchedule(s: Long): ProgramGuideSchedule {
                return if (s == sStart) rawSchedule else rawSchedule.copy(startsAtMillis = s)
            }

            fun lastResult(): ProgramGuideSchedule? = result.getOrNull(result.lastIndex)

            val last = lastResult()
            // Gap entries are clipped to begin at the previous entry's end and are dropped if
            // nothing is left.
            if (rawSchedule.isGap == true) {
                var start = sStart
                if (last != null) {
                    start = maxOf(start, last.endsAtMillis)
                }
                if (start < sEnd) {
                    result.add(makeSchedule(start))
                }
                continue
            }

            // A preceding gap that overlaps this program is cut back or dropped
            if (last != null && last.isGap == true && last.endsAtMillis > sStart) {
                val lStart = last.startsAtMillis
                // For example, gap 10:00–10:30 followed by a program at 10:10 becomes 10:00–10:10;
                // a program starting at or before 10:00 removes the gap.
                val proposedEnd = maxOf(lStart, sStart)
                if (proposedEnd <= lStart) {
                    result.removeAt(result.lastIndex)
                } else {
                    result[result.lastIndex] = withEnd(last, proposedEnd)
                }
            }

            if (!result.isEmpty()) {
                val tail = result.last()
                // Two programs with the same start collapse into one, and the longer of the two is
                // kept.
                if (!tail.isGap && sStart == tail.startsAtMillis) {
                    if (sEnd > tail.endsAtMillis) result[result.lastIndex] = rawSchedule
                    continue
                }
            }

            if (!result.isEmpty()) {
                val tail = result.last()
                if (!tail.isGap) {
                    val gap = sStart - tail.endsAtMillis
                    // A hole of 1 ms up to under 5 min is absorbed by stretching the previous
                    // program; a tail ending at 10:00 with the next program at 10:03 becomes a
                    // tail ending at 10:03.
                    if (gap in 1 until min5) {
                        result[result.lastIndex] = withEnd(tail, sStart)
                    }
                }
            }

            // A program overlapping the tail is trimmed to start at the tail's end, and it is
            // skipped if it ends by then.
            var effectiveStart = sStart
            if (!result.isEmpty()) {
                effectiveStart = maxOf(sStart, result.last().endsAtMillis)
            }
            if (sEnd <= effectiveStart) continue

            if (!result.isEmpty()) {
                val tail = result.last()
                if (!tail.isGap) {
                    val duration = sEnd - effectiveStart
                    // A leftover under a minute extends the tail instead of becoming an entry; a
                    // tail ending at 10:30 and a program running to 10:30:40 give a tail ending at
                    // 10:30:40.
                    if (duration < min1) {
                        result[result.lastIndex] = withEnd(tail, maxOf(tail.endsAtMillis, sEnd))
                        continue
                    }
                }
            }

            if (effectiveStart == sStart) {
                result.add(rawSchedule)
            } else {
                result.add(makeSchedule(effectiveStart))
            }
        }

        return result
    }

    /**
     * Returns the same instance when the end is unchanged.
     */
    fun withEnd(last: ProgramGuideSchedule, end: Long): ProgramGuideSchedule {
        return if (end == last.endsAtMillis) last else last.copy(endsAtMillis = end)
    }

    /**
     * Depth-first walk that adds the root before its children, so the result follows layout order.
     */
    fun collectFocusable(view: View, result: ArrayList<View>) {
        if (view.isFocusable) result.add(view)
        if (view is ViewGroup) {
            for (i in 0 until view.childCount) {
                collectFocusable(view.getChildAt(i), result)
            }
        }
    }

    fun findBestView(
        programRow: View,
        viewLeft: Int,
        viewRight: Int,
        hasFocus: Boolean,
        genreStartTime: Long,
        genreEndTime: Long
    ): View? {
        val focusables = ArrayList<View>()
        collectFocusable(programRow, focusables)

        // A schedule matching by id wins outright; the field is cleared either way so it applies
        // to only one call.
        if (focusedSchedule != null) {
            for (v in focusables) {
                if (v is ProgramGuideItemView) {
                    val schedule = v.schedule
                    if (schedule?.id == focusedSchedule?.id) {
                        focusedSchedule = null
                        return v
                    }
                }
            }
            focusedSchedule = null
        }

        if (hasFocus && pendingSchedule != null) {
            val nowMillis = System.currentTimeMillis()
            val pending = pendingSchedule!!
            // -1 in either bound means there is no genre time window.
            val hasValidBounds = genreStartTime != -1L && genreEndTime != -1L
            // While the pending program is airing, the item airing now is taken first. Failing
            // that, among items inside the window, the one starting soonest is chosen, and
            // otherwise the one that ended most recently.
            if (nowMillis >= pending.startsAtMillis && nowMillis < pending.endsAtMillis) {
                for (v in focusables) {
                    if (v is ProgramGuideItemView) {
                        val s = v.schedule
                        if (s != null && nowMillis >= s.startsAtMillis && nowMillis < s.endsAtMillis) {
                            return v
                        }
                    }
                }
                var best: View? = null
                var bestDist = Long.MAX_VALUE
                var bestFuture: View? = null
                var bestPast = Long.MAX_VALUE
                for (v in focusables) {
                    if (v is ProgramGuideItemView) {
                        val s = v.schedule
                        if (s != null && overlaps(s, genreStartTime, genreEndTime)) {
                            val future = s.startsAtMillis - nowMillis
                            if (future >= 0) {
                                if (future < bestDist) {
                                    bestDist = future
                                    best = v
                                }
                            } else {
                                val past = nowMillis - s.endsAtMillis
                                if (past >= 0 && past < bestPast) {
                                    bestPast = past
                                    bestFuture = v
                                }
                            }
                        }
                    }
                }
                if (best != null) return best
                if (bestFuture != null) return bestFuture
            } else {
                // When the pending program is not airing, each item's start, clamped to the window
                // start when bounds exist, is compared with the pending start clamped the same
                // way, and the item nearest to it is chosen.
                val targetDate = if (hasValidBounds) maxOf(pending.startsAtMillis, genreStartTime) else pending.startsAtMillis
                var bestDist = Long.MAX_VALUE
                var best: View? = null
                var bestFutureDist = Long.MAX_VALUE
                var bestFuture: View? = null
                for (v in focusables) {
                    if (v is ProgramGuideItemView) {
                        val s = v.schedule
                        if (s != null && overlaps(s, genreStartTime, genreEndTime)) {
                            val sStart = if (hasValidBounds) maxOf(s.startsAtMillis, genreStartTime) else s.startsAtMillis
                            if (sStart < bestDist) {
                                bestDist = sStart
                                bestFuture = v
                            }
                            if (abs(sStart - targetDate) < bestFutureDist) {
                                bestFutureDist = abs(sStart - targetDate)
                                best = v
                            }
                        }
                    }
                }
                if (best != null) return best
                if (bestFuture != null) return bestFuture
            }
        }

        // Geometric fallback: an item that covers the whole span from viewLeft to viewRight is
        // returned at once. Otherwise the widest item lying fully inside the span wins, and only
        // if none lies inside is the item with the largest partial overlap used. With a span of
        // 100–500, items at 150–300 and 320–480 give the second one.
        var bestVisible = -1
        var bestWidth = Int.MIN_VALUE
        var fallbackWidth = Int.MIN_VALUE
        for (i in focusables.indices) {
            val v = focusables[i]
            val rect = Rect()
            v.getGlobalVisibleRect(rect)
            val left = rect.left
            if (left <= viewLeft && viewRight <= rect.right) return v
            if (viewLeft <= left && rect.right <= viewRight) {
                val w = rect.width()
                if (w > bestWidth) {
                    bestWidth = w
                    bestVisible = i
                }
            } else if (bestWidth == Int.MIN_VALUE) {
                // The overlap is measured from whichever edge of the item falls inside the span.
                val overlap = if (viewLeft <= left) viewRight - left else rect.right - viewLeft
                if (overlap > fallbackWidth) {
                    fallbackWidth = overlap
                    bestVisible = i
                }
            }
        }
        if (bestVisible != -1) return focusables[bestVisible]
        return null
    }

    /**
     * Half-open intersection test, where a -1 bound disables filtering and matches every schedule.
     */
    fun overlaps(schedule: ProgramGuideSchedule, startTime: Long, endTime: Long): Boolean {
        return startTime == -1L || endTime == -1L ||
                (schedule.startsAtMillis < endTime && schedule.endsAtMillis > startTime)
    }

    /**
     * Renders the decoded SVG to a Picture and wraps it as a PictureDrawable resource for Glide.
     */
    override fun transcode(loader: Resource<SVG>, options: Options): Resource<PictureDrawable> {
        val svg = loader.get()
        val picture = svg.renderToPicture()
        val drawable = PictureDrawable(picture)
        return SimpleResource(drawable)
    }
}
