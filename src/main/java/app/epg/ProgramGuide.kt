/*
 * Holds program schedules for a list of channels, a visible time window, and the bounds that
 * window may move within. Incoming schedules pass through normalizePrograms, which cleans titles,
 * cuts programs into one-hour pieces, sorts them and hands them to
 * ProgramGuideUtil.mergeSchedules. updateChannels then calls rebuildPrograms, which clips each
 * channel to one day range, pads it with placeholders, and repairs overlaps, holes and very short
 * entries before normalizing again. Readers look up channels and programs by index or time, and
 * registered ActionListener objects get onCancel when the window moves and onConfirm after a
 * channel update.
 */
package app.epg

import android.content.Context
import app.util.PrefsProvider
import com.haxapps.waveiptv.R
import org.threeten.bp.LocalDate
import org.threeten.bp.ZoneId
import java.util.concurrent.TimeUnit
import androidx.collection.LruCache

/**
 * Methods that take both locks acquire channelLock first and programLock second, and new code
 * taking both should keep that order.
 */
class ProgramGuide() {

    companion object {
        /**
         * Non-gap programs shorter than this (60,000 ms) are merged into a neighbour, stretched or
         * dropped by the last repair pass of rebuildPrograms.
         */
        val minDuration = TimeUnit.MINUTES.toMillis(1)
        /**
         * Largest distance, 600,000 ms, from one program's end to the next one's start for two
         * same-titled programs to be joined in rebuildPrograms.
         */
        val mergeTolerance = TimeUnit.MINUTES.toMillis(10)
        /**
         * Length a short program is stretched to, measured from its start, when it may grow into a
         * following gap or is last; the range end can cut it shorter.
         */
        val extension = TimeUnit.MINUTES.toMillis(1)
        val halfHour = TimeUnit.HOURS.toMillis(1) / 2
        /**
         * Matches a trailing dash, a word for part and a number at the very end of a title, in any
         * letter case, together with the surrounding whitespace, so that "Film - Part 2" becomes
         * "Film".
         */
        val partSuffixRegex = Regex("\\s*-\\s*(Partie|Part|Parte|Teil|Dio|Bölüm|Sección|Seccion|Sezione|Часть|Parça)\\s*\\d+$", RegexOption.IGNORE_CASE)
        /**
         * Two hours, equal to the fallback width rebuildPrograms uses when no window is set.
         */
        val defaultWindowSpan = TimeUnit.HOURS.toMillis(2)

        /**
         * Returns a sorted, merged list; an empty input is returned as the same instance. Each
         * program first gets its cleaned title and is cut into pieces of at most one hour, then
         * the whole list is sorted with SortComparator and passed to
         * ProgramGuideUtil.mergeSchedules.
         */
        fun normalizePrograms(list: List<ProgramGuideSchedule>): List<ProgramGuideSchedule> {
            if (list.isEmpty()) return list

            // First pass: Sanitize all programs
            val preProcessed = ArrayList<ProgramGuideSchedule>(list.size)
            for (program in list) {
                // Sanitize title
                var cleanedTitle = program.displayTitle
                // Null or blank titles are left as they are.
                if (cleanedTitle != null && cleanedTitle.isNotBlank()) {
                    val stripped = cleanedTitle.replace(partSuffixRegex, "").trim()
                    // If stripping would leave nothing, as for a title that is only " - Part 1",
                    // the original title is kept.
                    if (stripped.isNotEmpty()) cleanedTitle = stripped
                }

                val isGap = program.isGap
                val providerEnd = program.providerEndUtcMillis
                val providerStart = program.providerStartUtcMillis
                val programId = program.id
                val originalTitle = program.displayTitle
                val start = program.startsAtMillis
                val end = program.endsAtMillis

                // Split
                val duration = end - start
                // Title logic: Apply cleaned title if available, otherwise keep original
                val title = cleanedTitle ?: originalTitle

                // Only programs longer than one hour are split; exactly one hour stays whole.
                // Example: id 7 from 10:00 to 12:30 gives 10:00–11:00 with id 7, 11:00–12:00 with
                // id 7002 and 12:00–12:30 with id 7003.
                val split = if (duration > 3_600_000L) {
                    val chunks = ArrayList<ProgramGuideSchedule>()
                    var part = 1
                    var chunkStart = start
                    while (chunkStart < end) {
                        val chunkEnd = minOf(chunkStart + 3_600_000L, end)
                        val id = if (part == 1) programId else (programId * 1000L) + part

                        // Recalculate provider times for chunk
                        var chunkProviderStart: Long? = null
                        var chunkProviderEnd: Long? = null
                        // Provider times are clamped into the chunk. For gaps a missing provider
                        // time is filled with the chunk's own bound; for real programs it stays
                        // null.
                        if (isGap) {
                            chunkProviderStart = if (providerStart != null) maxOf(providerStart, chunkStart) else chunkStart
                            chunkProviderEnd = if (providerEnd != null) minOf(providerEnd, chunkEnd) else chunkEnd
                        } else {
                            chunkProviderStart = if (providerStart != null) maxOf(providerStart, chunkStart) else null
                            chunkProviderEnd = if (providerEnd != null) minOf(providerEnd, chunkEnd) else null
                        }

                        chunks.add(
                            program.copy(
                                id = id,
                                startsAtMillis = chunkStart,
                                endsAtMillis = chunkEnd,
                                originalTimes = OriginalTimes(chunkStart, chunkEnd),
                                displayTitle = title,
                                providerStartUtcMillis = chunkProviderStart,
                                providerEndUtcMillis = chunkProviderEnd
                            )
                        )
                        part++
                        chunkStart = chunkEnd
                    }
                    chunks
                } else {
                    // Apply cleaned title
                    if (title != null && title != originalTitle) {
                        listOf(program.copy(displayTitle = title))
                    } else {
                        listOf(program)
                    }
                }
                preProcessed.addAll(split)
            }

            if (preProcessed.size > 1) {
                preProcessed.sortWith(SortComparator(10))
            }

            // The sorted pieces are handed to mergeSchedules, and its result is returned as is.
            return ProgramGuideUtil.mergeSchedules(preProcessed)
        }

        /**
         * Applies normalizePrograms to every channel list while keeping the key order of the
         * input; an empty map is returned as the same instance.
         */
        fun normalizeMap(map: Map<String, List<ProgramGuideSchedule>>): Map<String, List<ProgramGuideSchedule>> {
            if (map.isEmpty()) return map
            val result = LinkedHashMap<String, List<ProgramGuideSchedule>>(map.size)
            for ((key, value) in map) {
                result[key] = normalizePrograms(value)
            }
            return result
        }
    }

    /**
     * Receivers of onCancel on each window change made through setWindow, and of onConfirm at the
     * end of updateChannels.
     */
    val listeners = ArrayList<ActionListener>()
    
    /**
     * Holds up to 500 entries; with LruCache's default entry size of one, this limit is an entry
     * count.
     */
    val iconCache = LruCache<String, Any>(500)
    
    // State
    val channels = ArrayList<MarkerInterface2>()
    /**
     * Mirrors programmesByChannel after each update and rebuild; both maps receive the same list
     * instance per channel.
     */
    val visiblePrograms = LinkedHashMap<String, List<ProgramGuideSchedule>>()
    /**
     * Visible time span in epoch milliseconds; within this class it changes only through
     * setWindow, so listeners hear about each change.
     */
    var windowStart: Long = 0
    var windowEnd: Long = 0
    /**
     * Hour of the following day at which the day range built by rebuildPrograms ends; 0 gives
     * midnight to midnight.
     */
    var startHour: Int = 0

    /**
     * Bounds that clampWindowShift keeps the window inside; rebuildPrograms sets them to the day
     * range.
     */
    var earliestStart: Long = 0
    var latestEnd: Long = 0
    /**
     * channelLock guards channels and programLock guards the program maps; updateChannels and
     * findCurrentProgram take channelLock first.
     */
    val channelLock = Any()
    val programLock = Any()

    val refreshTask = ProgramGuideRefreshTask(this)
    /**
     * Used here only to look up the placeholder title; when null, placeholders use the English
     * fallback.
     */
    var context: Context? = null

    // Internal Data
    val programmesByChannel = LinkedHashMap<String, List<ProgramGuideSchedule>>()
    val programmeCache = LinkedHashMap<String, List<ProgramGuideSchedule>>()

    /**
     * Appends placeholder entries covering start to end in steps of at most one hour, each with id
     * -1 and originalTimes equal to its own bounds. Example: 10:00 to 12:30 adds 10:00–11:00,
     * 11:00–12:00 and 12:00–12:30; nothing is added when start is not before end.
     */
    fun addPlaceholders(list: MutableList<ProgramGuideSchedule>, start: Long, end: Long, logoUrl: String?, videoUrl: String?) {
        var cursor = start
        val gapTitle = context?.getString(R.string.btn_programme_indisponible) ?: "No program" 
        
        while (cursor < end) {
            val next = minOf(cursor + 3_600_000L, end)
            if (cursor >= next) break
            val stableKey = OriginalTimes(cursor, next) // Stable key based on time
            val placeholderId = -1L // -1 for placeholders
            
            // A missing video URL becomes an empty string; the true flags and null fields follow
            // the same positions as the generic entry in getProgramOrPlaceholder.
            list.add(ProgramGuideSchedule(placeholderId, cursor, next, stableKey, true, gapTitle, null, logoUrl, videoUrl ?: "", true, null, null))
            cursor = next
        }
    }

    /**
     * Index, within the channel's list, of the program covering time, or -1 when the channel index
     * is out of range, the channel has no list, or nothing covers that moment.
     */
    fun getCurrentIndex(index: Int, time: Long): Int {
        val channel = getChannel(index) ?: return -1
        return indexOfProgramAt(time, channel.channelId)
    }

    fun getChannel(index: Int): MarkerInterface2? {
        synchronized(channelLock) {
            if (index < 0 || index >= channels.size) return null
            return channels[index]
        }
    }

    /**
     * Linear scan for the first matching id; returns null rather than -1 when absent, and takes no
     * lock.
     */
    fun indexOfChannel(channelId: String): Int? {
        val index = channels.indexOfFirst { it.channelId == channelId }
        return if (index < 0) null else index
    }

    /**
     * For a known channel with a list, the result is the program airing now or, failing that, the
     * last program in list order that has already started, and null if none has. A null id, or an
     * id without a list, instead yields the first program airing now on any channel, in channel
     * order.
     */
    fun findCurrentProgram(channelId: String?): ProgramGuideSchedule? {
        synchronized(channelLock) { synchronized(programLock) {
        val now = System.currentTimeMillis()
        if (channelId != null) {
            val list = programmesByChannel[channelId]
            if (list != null) {
                for (it in list) {
                    // Spans are half-open, so a program ending exactly now is not current.
                    if (it.startsAtMillis <= now && now < it.endsAtMillis) {
                        return it
                    }
                }
                // Nothing airing now: fall back to the latest program that has already started
                val reverseIterator = list.listIterator(list.size)
                while (reverseIterator.hasPrevious()) {
                    val candidate = reverseIterator.previous()
                    if (candidate.startsAtMillis <= now) {
                        return candidate
                    }
                }
                // Returns null here without trying other channels.
                return null
            }
        }

        for (indexChannel in channels) {
            val list = programmesByChannel[indexChannel.channelId] ?: continue
            for (it in list) {
                if (it.startsAtMillis <= now && now < it.endsAtMillis) {
                    return it
                }
            }
        }
        return null
        } }
    }

    /**
     * First program whose half-open span contains time; -1 when the channel is unknown or no span
     * matches.
     */
    fun indexOfProgramAt(time: Long, channelId: String): Int {
        synchronized(programLock) {
            val list = programmesByChannel[channelId] ?: return -1
            return list.indexOfFirst { p -> p.startsAtMillis <= time && time < p.endsAtMillis }
        }
    }

    /**
     * Returns null for any out-of-range channel or program index instead of throwing.
     */
    fun getProgram(index: Int, programIndex: Int): ProgramGuideSchedule? {
        val channel = getChannel(index) ?: return null
        if (programIndex < 0) return null
        val list = programmesByChannel[channel.channelId] ?: return null
        if (programIndex >= list.size) return null
        return list[programIndex]
    }

    /**
     * Never returns null. An unknown channel or an out-of-range index yields a fresh placeholder
     * spanning the current window, with id -1 and the literal title "No program" instead of the
     * localized string that addPlaceholders uses.
     */
    fun getProgramOrPlaceholder(index: Int, channelId: String): ProgramGuideSchedule {
        synchronized(programLock) {
            val list = programmesByChannel[channelId]
            if (list != null && index >= 0 && index < list.size) {
                return list[index]
            }
            // Return generic placeholder
            return ProgramGuideSchedule(
                -1L,
                windowStart,
                windowEnd,
                OriginalTimes(windowStart, windowEnd),
                true,
                "No program",
                null,
                null,
                "",
                true,
                null,
                null
            )
        }
    }

    /**
     * 0 when the channel has no list.
     */
    fun getProgramCount(channelId: String): Int {
        synchronized(programLock) {
            return programmesByChannel[channelId]?.size ?: 0
        }
    }

    /**
     * Moves the window so it starts at start, subject to clamping. The result reports whether a
     * move was requested, not whether one happened, so a request that clampWindowShift reduces to
     * zero still returns true.
     */
    fun shiftWindowBy(start: Long): Boolean {
        val delta = start - windowStart
        clampWindowShift(delta)
        return delta != 0L
    }

    /**
     * Shifts both ends by delta, but limits the shift so the window end stays at or below
     * latestEnd, or the start at or above earliestStart. Example: window 10:00–12:00, latestEnd
     * 13:00 and delta +2 h give a shift of 1 h and the window 11:00–13:00.
     */
    fun clampWindowShift(delta: Long) {
        var actualDelta = delta
        var nStart = windowStart + actualDelta
        var nEnd = windowEnd + actualDelta
        
        if (nEnd > latestEnd) {
            actualDelta = latestEnd - windowEnd
            // If the window already ends past latestEnd, the limited shift would move it backwards
            // against a forward request, so it is held at zero instead.
            if (actualDelta < 0 && delta > 0) actualDelta = 0
            nStart = windowStart + actualDelta
            nEnd = windowEnd + actualDelta
        } else if (nStart < earliestStart) {
            actualDelta = earliestStart - windowStart
            // Likewise, a window already starting before earliestStart is not pushed forward by a
            // backward request.
            if (actualDelta > 0 && delta < 0) actualDelta = 0
            nStart = windowStart + actualDelta
            nEnd = windowEnd + actualDelta
        }

        // With actualDelta 0 the computed bounds equal the current ones, so nothing is sent.
        if (actualDelta != 0L || windowStart != nStart || windowEnd != nEnd) {
            setWindow(nStart, nEnd)
        }
    }

    /**
     * Listeners get onCancel only when at least one bound differs.
     */
    fun setWindow(start: Long, end: Long) {
        if (windowStart != start || windowEnd != end) {
            windowStart = start
            windowEnd = end
            listeners.forEach { it.onCancel() } // Notify UI to refresh
        }
    }

    /**
     * Replaces all channels and schedules while holding both locks, then rebuilds them for
     * selectedDate in timeZone and calls onConfirm on each listener. selectedDate and timeZone are
     * only passed through to rebuildPrograms.
     */
    fun updateChannels(newChannels: List<MarkerInterface2>, newChannelEntries: Map<String, List<ProgramGuideSchedule>>, selectedDate: LocalDate, timeZone: ZoneId) {
        synchronized(channelLock) {
            synchronized(programLock) {
                channels.clear()
                programmesByChannel.clear()
                visiblePrograms.clear()
                
                channels.addAll(newChannels)
                
                // Initialize maps
                val normalized = normalizeMap(newChannelEntries)
                // Entries whose key matches no channel in newChannels stay in both maps as
                // normalized here, because rebuildPrograms only visits listed channels.
                programmesByChannel.putAll(normalized)
                visiblePrograms.putAll(normalized) // Initially show all
                
                // Normalize each channel's list again
                if (programmesByChannel.isNotEmpty()) {
                    // Each list goes through normalizePrograms a second time here, and
                    // rebuildPrograms runs it once more for each listed channel.
                    val keys = programmesByChannel.keys.toList()
                    for (key in keys) {
                        val list = programmesByChannel[key] ?: continue
                        val processed = normalizePrograms(list)
                        programmesByChannel[key] = processed
                        visiblePrograms[key] = processed
                    }
                }
                
                // rebuildPrograms takes no lock itself; here it runs under both locks.
                rebuildPrograms(selectedDate, timeZone)
                listeners.forEach { it.onConfirm() }
            }
        }
    }

    /**
     * For each channel, clips its schedule to a day range, pads both ends with placeholders,
     * repairs overlaps, same-title runs, holes and too-short entries, then stores the normalized
     * result in both maps. Afterwards earliestStart and latestEnd become the day range, and the
     * window moves to its start.
     */
    fun rebuildPrograms(selectedDate: LocalDate, timeZone: ZoneId) {
        val deque = channels
        
        var localEarliestStart: Long? = null
        var localLatestEnd: Long? = null
        
        for (indexChannel in deque) {
            val list = programmesByChannel[indexChannel.channelId]
            if (list != null && list.isNotEmpty()) {
                val end = list.last()
                val start = list.first()
                if (localEarliestStart == null || localLatestEnd == null) {
                    localEarliestStart = start.startsAtMillis
                    localLatestEnd = end.endsAtMillis
                } else {
                    localEarliestStart = minOf(localEarliestStart, start.startsAtMillis)
                    localLatestEnd = maxOf(localLatestEnd, end.endsAtMillis)
                }
            }
        }
        earliestStart = localEarliestStart ?: windowStart
        latestEnd = localLatestEnd ?: windowEnd

        // Range start: the selected date with the hour set to 0
        val dayStart = selectedDate.atStartOfDay(timeZone).withHour(0)

        // Range end: the next day at startHour with minutes, seconds and nanos cleared
        val dayEnd = dayStart.plusDays(1L).withHour(startHour).withMinute(0).withSecond(0).withNano(0)

        // Example: startHour 6 gives a range from the selected date at 00:00 to the next day at
        // 06:00, 30 hours in all.
        val startMillis = dayStart.toEpochSecond() * 1000L
        val endMillis = 1000L * dayEnd.toEpochSecond()
        
        // Keep the fill range non-empty
        val endMillis2 = if (endMillis <= startMillis) startMillis + 1L else endMillis
        val startMillis2 = startMillis
        
        for (indexChannel in deque) {
            val channelId = indexChannel.channelId
            val list = programmesByChannel[channelId] ?: emptyList<ProgramGuideSchedule>()
            val list2 = list.toMutableList()

            // An empty schedule takes the else branch below and becomes placeholders only.
            if (list2.isNotEmpty()) {
                // Clip programs to the range, drop those outside it
                val iterator = list2.listIterator()
                while (iterator.hasNext()) {
                    val program = iterator.next()
                    val start = program.startsAtMillis
                    val end = program.endsAtMillis
                    
                    // Keeps programs that overlap the range and clips them to it, so 23:00 the day
                    // before to 01:00 becomes 00:00–01:00. Clipping uses endMillis while the fills
                    // below use endMillis2; the two differ only when the range is empty.
                    if (end > startMillis2 && start < endMillis) {
                        var s = start
                        var e = end
                        var clipped = false
                        
                        if (s < startMillis2) {
                            s = startMillis2
                            clipped = true
                        }
                        if (e > endMillis) {
                            e = endMillis
                            clipped = true
                        }
                        
                        if (clipped) {
                            if (e > s) {
                                iterator.set(program.copy(startsAtMillis = s, endsAtMillis = e))
                            } else {
                                iterator.remove()
                            }
                        }
                    } else {
                        iterator.remove()
                    }
                }
                
                val lastProgram = list2.lastOrNull()
                // If clipping emptied the list, lastProgram is null and the whole range is filled
                // from its start.
                if (lastProgram == null || endMillis2 > lastProgram.endsAtMillis) {
                    val fillStart = if (lastProgram != null) lastProgram.endsAtMillis else startMillis2
                    if (fillStart < endMillis2) {
                         // Fill gap
                         addPlaceholders(list2, fillStart, endMillis2, indexChannel.logoUrl, indexChannel.videoUrl)
                    }
                }
                

                val firstProgram = list2.firstOrNull()
                // Placeholders are built in a separate list and inserted at the front so time
                // order holds. Holes between programs get no placeholders; the stretch pass below
                // closes them.
                if (firstProgram == null || startMillis2 < firstProgram.startsAtMillis) {
                    val fillEnd = firstProgram?.startsAtMillis ?: endMillis2
                    if (startMillis2 < fillEnd) {
                        val gaps = ArrayList<ProgramGuideSchedule>()
                        addPlaceholders(gaps, startMillis2, fillEnd, indexChannel.logoUrl, indexChannel.videoUrl)
                        list2.addAll(0, gaps)
                    }
                }
                
                // Resolve overlaps between neighbouring real programs
                val it3: MutableListIterator<ProgramGuideSchedule> = list2.listIterator()
                // Compares each element with the one after it, read by index so the iterator's
                // last-returned element stays current; placeholders are never changed here.
                // Examples: A 10:00–10:30 and B 10:20–11:20 trims A to end at 10:20; A 10:00–12:00
                // and B 10:30–11:00 drops B; A 10:00–11:00 and B 10:30–11:15 moves B's start to
                // 11:00.
                while (it3.hasNext()) {
                    val current = it3.next()
                    if (!it3.hasNext()) break
                    val nextIdx = it3.nextIndex()
                    val following = list2[nextIdx]
                    if (!current.isGap && !following.isGap) {
                        val nextStart = following.startsAtMillis
                        val currentEnd = current.endsAtMillis
                        if (currentEnd > nextStart) {
                            val currentDuration = current.endsAtMillis - current.startsAtMillis
                            val nextDuration = following.endsAtMillis - following.startsAtMillis
                            
                            if (currentDuration <= nextDuration) {
                                // Left program is shorter or equal: it gives way
                                if (nextStart <= current.startsAtMillis) {
                                     // Right program starts at or before the left one: drop the left one
                                     it3.previous()
                                     // Stepping back makes current the last-returned element, so
                                     // remove deletes it, and the next loop step starts at
                                     // following.
                                     it3.remove()
                                } else {
                                     // Trim the left program to end where the right one starts
                                     val updatedLeft = current.copy(endsAtMillis = nextStart)
                                     // set replaces current, the element last returned by next.
                                     it3.set(updatedLeft)
                                }
                            }
                            else if (currentEnd >= following.endsAtMillis) {
                                // Right program lies inside the left one: drop it
                                try {
                                    // After following is removed, previous steps back over
                                    // current, so current is compared again with its new
                                    // neighbour.
                                    it3.next()
                                    it3.remove()
                                    if (it3.hasPrevious()) {
                                        it3.previous()
                                    }
                                } catch (e: IllegalStateException) {
                                    while (it3.hasPrevious()) {
                                        it3.previous()
                                    }
                                }
                            }
                            else {
                                // Move the right program's start to the left one's end
                                try {
                                    // Here previous steps back over the updated right program, so
                                    // the next step compares it with its own successor.
                                    it3.next()
                                    val updatedRight = following.copy(startsAtMillis = currentEnd)
                                    it3.set(updatedRight)
                                    if (it3.hasPrevious()) {
                                        it3.previous()
                                    }
                                } catch (e: IllegalStateException) {
                                    while (it3.hasPrevious()) {
                                        it3.previous()
                                    }
                                }
                            }
                        }
                    }
                }

                // Merge consecutive programs with the same title
                val it5: MutableListIterator<ProgramGuideSchedule> = list2.listIterator()
                // Example: "News" 18:00–18:30 followed by "news" 18:35–19:00 merge into one
                // 18:00–19:00 entry, because titles compare without case and 18:35 is within 10
                // minutes of 18:30; two null titles also count as equal. Adjacent one-hour chunks
                // with one title are joined here too, and the final normalizePrograms passes them
                // through the one-hour split again.
                while (it5.hasNext()) {
                    val current = it5.next()
                    if (!it5.hasNext()) {
                        continue
                    }
                    val following = list2[it5.nextIndex()]
                    if (current.isGap || following.isGap) {
                        continue
                    }
                    val nextTitle = following.displayTitle
                    val currentTitle = current.displayTitle
                    val sameTitle: Boolean = if (currentTitle != null) {
                        currentTitle.equals(nextTitle, ignoreCase = true)
                    } else {
                        nextTitle == null
                    }
                    val end = current.endsAtMillis + mergeTolerance
                    // Overlapping programs also qualify, and the merged end is the later of the
                    // two ends.
                    if (sameTitle && (following.startsAtMillis <= end)) {
                        val end2 = maxOf(current.endsAtMillis, following.endsAtMillis)
                        val merged = current.copy(endsAtMillis = end2)
                        it5.set(merged)
                        it5.next()
                        it5.remove()
                        // Stepping back lets the merged entry be compared with its new neighbour,
                        // so runs of three or more entries join.
                        if (it5.hasPrevious()) {
                            it5.previous()
                        }
                    }
                }

                // Stretch real programs over gaps up to the next start
                val it6: MutableListIterator<ProgramGuideSchedule> = list2.listIterator()
                // Only real programs grow; a placeholder before a later start keeps its end.
                // Example: a program ending at 10:50 before one starting at 11:00 now ends at
                // 11:00.
                while (it6.hasNext()) {
                    val program = it6.next()
                    if (it6.hasNext()) {
                        val nextProgram = list2[it6.nextIndex()]
                        val nextStart = nextProgram.startsAtMillis
                        val currentEnd = program.endsAtMillis
                        if (nextStart - currentEnd > 0L) {
                            if (!program.isGap) {
                                val expanded = program.copy(endsAtMillis = nextStart)
                                it6.set(expanded)
                            }
                        }
                    }
                }

                // Handle empty and too short programs
                val it2: MutableListIterator<ProgramGuideSchedule> = list2.listIterator()
                // Removes entries of zero or negative length. A real program under one minute,
                // such as a 30-second entry after a 09:00–10:00 program, is folded into the
                // previous real program, which then ends at 10:00:30. Failing that, a following
                // real program absorbs it by taking its start. Failing that, it is stretched to
                // one minute when a gap follows or it is last, and dropped otherwise.
                while (it2.hasNext()) {
                    val program = it2.next()
                    if (!list2.contains(program)) continue
                    
                    val s = program.startsAtMillis
                    val e = program.endsAtMillis
                    val dur = e - s
                    if (dur <= 0) {
                        it2.remove()
                        continue
                    }
                    if (dur < minDuration && !program.isGap) {
                        var merged = false
                        
                        // Try merge with previous
                        if (it2.hasPrevious()) {
                            it2.previous() // Step back over the current program
                            val p = it2.previousIndex()
                            val prev = list2.getOrNull(p)
                            if (prev != null && !prev.isGap) {
                                 val newEnd = maxOf(prev.endsAtMillis, program.endsAtMillis)
                                 // This previous returns prev, so set replaces it; the two next
                                 // calls then return prev and the short program, which remove
                                 // deletes.
                                 it2.previous()
                                 it2.set(prev.copy(endsAtMillis = newEnd))
                                 it2.next()
                                 it2.next()
                                 it2.remove()
                                 // Stepping back over prev makes the loop look at it again.
                                 if (it2.hasPrevious()) it2.previous()
                                 merged = true
                            } else {
                                 // previousIndex is -1 when the short program is first, so prev is
                                 // null and this branch restores the position.
                                 if (it2.hasNext()) it2.next() // Re-advance if no merge
                            }
                        }
                        
                        if (!merged && it2.hasNext()) {
                             val n = it2.nextIndex()
                             val next = list2.getOrNull(n)
                             // Try merge with next: drop current, next starts at current's start
                             if (next != null && !next.isGap) {
                                  // remove deletes the short program, the last element returned;
                                  // next then returns the following program, which set replaces
                                  // with a copy starting at s.
                                  it2.remove()
                                  it2.next()
                                  it2.set(next.copy(startsAtMillis = s))
                                  if (it2.hasPrevious()) it2.previous()
                                  merged = true
                             }
                        }
                        
                        if (!merged) {
                             val canExpand = if (it2.hasNext()) {
                                  val nextIdx = it2.nextIndex()
                                  val nextExt = list2.getOrNull(nextIdx)
                                  nextExt != null && nextExt.isGap // Can expand into gap
                             } else {
                                  true // It's last, can expand into window
                             }
                             
                             if (canExpand) {
                                  val idealEnd = s + extension
                                  // The new end is capped at the range end, and an entry whose
                                  // start is already at the range end is removed.
                                  val newEnd = minOf(idealEnd, endMillis2)
                                  if (newEnd > s) {
                                       it2.set(program.copy(endsAtMillis = newEnd))
                                  } else {
                                       it2.remove()
                                  }
                             } else {
                                  it2.remove() // Discard short program if it cannot be extended
                             }
                        }
                    }
                }
            } else {
                list2.clear()
                val gap = endMillis2 - startMillis2
                if (gap > 0L) {
                    addPlaceholders(list2, startMillis2, endMillis2, indexChannel.logoUrl, indexChannel.videoUrl)
                }
            }
             
            // The repaired list goes through normalizePrograms once more, so long programs are
            // split into one-hour pieces and sorted again before being stored in both maps.
            val normalized = normalizePrograms(list2)
            programmesByChannel[channelId] = normalized
            visiblePrograms[channelId] = normalized
        }

        var localEarliestStart2: Long = 9_223_372_036_854_775_807L
        var localLatestEnd2: Long = Long.MIN_VALUE
        for (indexChannel in deque) {
            val list3 = programmesByChannel[indexChannel.channelId]
            if (list3 != null && list3.isNotEmpty()) {
                localEarliestStart2 = minOf(localEarliestStart2, (list3.first()).startsAtMillis)
                localLatestEnd2 = maxOf(localLatestEnd2, (list3.last()).endsAtMillis)
            }
        }
        // The window bounds become the day range, replacing the values computed at the top;
        // latestEnd is lifted to one past the start when the range is empty.
        earliestStart = startMillis2
        latestEnd = endMillis
        
        if (endMillis <= startMillis2) {
            latestEnd = startMillis2 + 1
        }

        // Keep the current window size, or use 2 hours if none is set
        val currentDuration = windowEnd - windowStart
        
        // Example: a current window of 3 hours on a range from 00:00 to 06:00 the next day gives a
        // window of 00:00–03:00 on the selected date; with no prior window the width is 2 hours.
        val duration = if (currentDuration > 0) currentDuration else TimeUnit.HOURS.toMillis(2)
        
        val nStart = earliestStart
        // Ensure window doesn't exceed latest end
        val nEnd = minOf(nStart + duration, latestEnd)
        
        // setWindow calls onCancel only if these bounds differ from the current window.
        setWindow(nStart, nEnd)
    }
}
