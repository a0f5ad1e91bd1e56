package app.epg

import android.util.Log
import app.util.ThreeTenZoneGuard
import com.albevo.wave_iptv.AppDatabase
import com.albevo.wave_iptv.EPGEntity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import org.threeten.bp.Instant
import org.threeten.bp.LocalDate
import org.threeten.bp.LocalDateTime
import org.threeten.bp.OffsetDateTime
import org.threeten.bp.ZoneId
import org.threeten.bp.ZoneOffset
import org.threeten.bp.ZonedDateTime
import org.threeten.bp.format.DateTimeFormatter
import org.threeten.bp.format.DateTimeFormatterBuilder
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.math.max
import kotlin.math.min

/**
 * Builds per-channel schedules for one day's guide window by combining schedules already held by
 * EpgPreloader with rows read from the EPG DAO. It normalizes the result, stores it back into
 * EpgPreloader and hands it to the caller's callbacks. Each startLoading call cancels the previous
 * load, so the newest call's job is the one expected to write results. The zonedFormatter is used
 * only to turn the window bounds into the strings passed to fetchWindow.
 */
class EpgBatchLoader(
    internal val database: AppDatabase,
    private val zonedFormatter: DateTimeFormatter = DateTimeFormatter.ofPattern("yyyyMMddHHmmss Z")
) {

    /**
     * The job of the latest startLoading call. cancelLoading cancels it and sets it to null.
     */
    private var currentJob: Job? = null

    internal val logTag = "EPGBatchLoader"

    /**
     * Reads exactly 14 digits as a wall-clock date-time with no offset. parseTimestamp uses it
     * after cutting the input to 14 characters, so any offset in the source is ignored.
     */
    private val localFormatter: DateTimeFormatter = DateTimeFormatter.ofPattern("yyyyMMddHHmmss")

    /**
     * Expects 14 digits, one space, then a signed offset in +HHmm form, with "+0000" read as a
     * zero offset. parseInstantWithOffset rewrites its input into exactly this shape before
     * parsing.
     */
    private val offsetParser: DateTimeFormatter = DateTimeFormatterBuilder()
        .appendPattern("yyyyMMddHHmmss")
        .appendLiteral(' ')
        .appendOffset("+HHmm", "+0000")
        .toFormatter()

    private val batchSize = 8
    private val batchDelayMs = 50L
    private val maxBatchDelayMs = 300L
    private val frameDelayMs = 16L

    // Durée maximale d'un segment pour un programme normal puis pour un « gap »
    private val hourSegmentMs = 3_600_000L
    private val splitSegmentMs = 3_600_000L

    /**
     * Matches a trailing " - Part N" style suffix in several languages. Spaces around the dash are
     * optional, case is ignored, and digits must end the string. For example, "Match - Part 2"
     * becomes "Match", while "Part 2 - Match" is left unchanged.
     */
    private val partSuffixRegex = Regex(
        "\\s*-\\s*(Partie|Part|Parte|Teil|Dio|Bölüm|Sección|Seccion|Sezione|Часть|Parça)\\s*\\d+$",
        RegexOption.IGNORE_CASE
    )

    /**
     * Set to true when a load starts and back to false in the job's finally block and in
     * cancelLoading.
     */
    private val loading = AtomicBoolean(false)

    /**
     * Every load job is launched here, so callbacks run on an IO worker thread and not on the main
     * thread.
     */
    private val scope = CoroutineScope(Dispatchers.IO)

    // --- Fonctions utilitaires ---
    private suspend fun storeEpgBatchResult(timestamp: Long,
                         numberOfDays: Long,
                         date: LocalDate,
                         timeOffset: Int,
                         resultMap: LinkedHashMap<String, List<ProgramGuideSchedule>>) {
        // Reads the preload stored under the same timestamp, day count, date and offset key. When
        // nothing is stored, it starts from an empty map.
        val existingPrograms =
            EpgPreloader.getPreloadedPrograms(timestamp, numberOfDays, date, timeOffset)?.toMutableMap()
                ?: LinkedHashMap()

        // Existing entries are normalized again before merging, so both sides go through the same
        // title cleanup and one-hour splitting.
        val mergedMap = existingPrograms.mapValues { (_, schedules) ->
            normalizePrograms(schedules)
        }.toMutableMap()
        // New results replace existing ones per channel id. Channels that exist only in the old
        // preload keep their schedules.
        mergedMap.putAll(normalizeAll(resultMap))
        EpgPreloader.storePreload(timestamp, numberOfDays, date, timeOffset, mergedMap)
    }

    /**
     * Returns the preloaded schedules for the given channels, keyed by channel id. Every marker is
     * cast to SimpleChannel, so any other MarkerInterface2 type throws a ClassCastException here.
     */
    private fun loadProgramsForChannels(timestamp: Long,
                                        numberOfDays: Long,
                                        date: LocalDate,
                                        timeOffset: Int,
                                        allChannels: List<MarkerInterface2>): LinkedHashMap<String, List<ProgramGuideSchedule>> {
        val cachedPrograms = LinkedHashMap<String, List<ProgramGuideSchedule>>()
        val preloadedPrograms =
            EpgPreloader.getPreloadedPrograms(
                timestamp,
                numberOfDays,
                date,
                timeOffset
            )

        // With no preload stored for this key, the returned map stays empty.
        if (preloadedPrograms != null) {
            allChannels.forEach { marker ->
                val channel = marker as SimpleChannel
                val key = channel.id
                val cachedSchedules =
                    preloadedPrograms[key] ?: channel.tvgId?.let { preloadedPrograms[it] }
                if (cachedSchedules != null) {
                    cachedPrograms[key] = normalizePrograms(cachedSchedules)
                }
            }
        }

        return cachedPrograms
    }

    // --- Fonctions de gestion du chargement EPG ---
    fun startLoading(timestamp: Long,
                     numberOfDays: Long,
                     date: LocalDate,
                     visibleChannels: ArrayList<MarkerInterface2>,
                     allChannels: ArrayList<MarkerInterface2>,
                     timeOffset: Int,
                     offset: Int,
                     onBatchLoaded: (Map<String, List<ProgramGuideSchedule>>) -> Unit,
                     onComplete: () -> Unit): Job {
        // A load that was already running is cancelled first. Cancellation is cooperative: the old
        // job stops at its next ensureActive check, before it stores or delivers anything.
        cancelLoading()

        // ✅ Fusion des chaînes VISIBLES et AUTRES (visibles d'abord)
        val allChannelsList = mutableListOf<MarkerInterface2>().apply {
            // Visible channels go first so they lead the merged list. Only channels from
            // allChannels whose id is not already present are appended. Duplicates inside
            // visibleChannels itself are kept.
            addAll(visibleChannels)
            allChannels.forEach { channel->
                if (none { (it as SimpleChannel).id == (channel as SimpleChannel).id }) {
                    add(channel)
                } } }

        loading.set(true)
        val zone = ThreeTenZoneGuard.resolveSystemZone(null)
        // The window starts at local midnight of date and ends at the next local midnight plus
        // offset hours. For example, offset 6 ends the window at 06:00 on the following day.
        val currentTime = date.atStartOfDay(zone).toInstant()
        val endTime = date.plusDays(1).atStartOfDay(zone).plusHours(offset.toLong()).toInstant()

        // timeOffset is in minutes. A positive value moves only the start later, and a negative
        // value moves only the end earlier, so the window can only shrink. For example, 90 starts
        // the window at 01:30 local time.
        val adjustedCurrentTime =
            if (timeOffset > 0) currentTime.plusSeconds(timeOffset * 60L) else currentTime
        val adjustedEndTime =
            if (timeOffset < 0) endTime.plusSeconds(timeOffset * 60L) else endTime

        // Both bounds are formatted in UTC as 14 digits followed by " +0000". The end string is
        // taken one second past the adjusted end.
        val startStr = zonedFormatter.format(ZonedDateTime.ofInstant(adjustedCurrentTime, ZoneOffset.UTC))
        val endStr =
            zonedFormatter.format(ZonedDateTime.ofInstant(adjustedEndTime.plusSeconds(1), ZoneOffset.UTC))

        // Lancement dans le scope IO
        currentJob = scope.launch {
            try {
                val startTimeMs = System.currentTimeMillis()
                // Channels without a tvgId are left out of the query. Duplicates are removed and
                // the ids are sorted before they are passed to fetchWindow.
                val tvgIds =
                    allChannelsList.mapNotNull { (it as SimpleChannel).tvgId }.distinct().sorted()
                Log.d(logTag, " === Chargement epg fusionné : ${allChannelsList.size} chaînes ===")

                // Preloaded schedules are read first and form the base of the result map.
                val localPrograms = loadProgramsForChannels(timestamp, numberOfDays, date, timeOffset, allChannelsList)
                val windowEntities = database.getEpgDao()
                    .fetchWindow(
                        startStr,
                        endStr,
                        tvgIds,
                        1000
                    )
                val loadDurationMs = System.currentTimeMillis() - startTimeMs
                Log.d(logTag, " Preload ready in ${loadDurationMs}ms")

                // When the query returns null or nothing, the result holds only the preloaded
                // schedules.
                val finalPrograms: Map<String, List<ProgramGuideSchedule>> = if (windowEntities.isNullOrEmpty()) {
                    Log.d(logTag, "\uD83D\uDCCA No window data (using preloaded or empty)")
                    emptyMap()
                } else {
                    Log.d(logTag, "     \uD83D\uDCCA Mapping ${windowEntities.size} programmes...")
                    // The unadjusted window bounds are passed here, because mapEntitiesToPrograms
                    // applies timeOffset itself.
                    mapEntitiesToPrograms(
                        windowEntities,
                        allChannelsList,
                        zone,
                        currentTime,
                        endTime,
                        timeOffset
                    )
                }
                // Database results overwrite preloaded entries with the same channel id.
                // mapEntitiesToPrograms adds an entry for every channel, even an empty one, so any
                // non-empty fetch replaces the preloaded schedule of every channel.
                val resultMap = LinkedHashMap<String, List<ProgramGuideSchedule>>().apply {
                    putAll(localPrograms)
                    finalPrograms.forEach { (channelId, schedules) ->
                        put(channelId, schedules.toList())
                    }
                }
                val totalDurationMs = System.currentTimeMillis() - startTimeMs
                Log.d(logTag, "  All batches completed (${totalDurationMs}ms)")
                // If this job was cancelled, for example by a newer startLoading call, this throws
                // CancellationException. A stale result then neither overwrites the stored preload
                // nor reaches the callbacks, and the finally block still runs.
                ensureActive()
                storeEpgBatchResult(timestamp, numberOfDays, date, timeOffset, resultMap)
                ensureActive()
                // The callback receives a freshly normalized copy on the IO thread, so a caller
                // updating UI must switch threads itself.
                onBatchLoaded(normalizeAll(resultMap))
                // The count covers only channels built from database rows, not preloaded ones.
                Log.d(logTag, " EPG Loading Complete! ${finalPrograms.size} channels ready")

                onComplete()
            } finally {
                // Runs on success, on exception and on cancellation alike.
                loading.set(false)}
        }
        return currentJob!!
    }

    fun cancelLoading() {
        // A null cause gives the job the default CancellationException.
        currentJob?.cancel(cause = null)
        currentJob = null
        loading.set(false)
    }

    /**
     * ✅ Normalise une liste de programmes : retire les suffixes "- Partie X" des titres,
     * découpe les programmes de plus d'une heure en segments, puis trie et fusionne le résultat.
     */
    fun normalizePrograms(programs: List<ProgramGuideSchedule>): List<ProgramGuideSchedule> {
            // An empty list is returned as the same instance, without sorting or merging.
            if (programs.isEmpty()) return programs

            val normalized = mutableListOf<ProgramGuideSchedule>()
            programs.forEach { program ->

                val rawTitle = program.displayTitle?.takeIf { it.isNotBlank() }
                val baseTitle = rawTitle?.let { title ->
                    val cleaned = partSuffixRegex.replace(title, "").trim()
                    // If removing the suffix would leave nothing, the trimmed original title is
                    // kept instead.
                    if (cleaned.isNotEmpty()) cleaned else title.trim()
                }.orEmpty()

                // baseTitle is blank only when displayTitle is null or blank. The code then keeps
                // displayTitle if it is non-null, otherwise it falls back to the program's
                // metadata, otherwise to "". For example, a null title with metadata "News" gives
                // "News".
                val cleanedTitle = if (baseTitle.isNotBlank()) baseTitle
                else program.displayTitle ?: (program.program as SimpleProgram?)?.metadata.orEmpty()

                // Gaps and regular programs take separate branches. Both split at one hour, but
                // only gap segments always get non-null provider times.
                val isGapProgram = program.isGap
                val providerEnd = program.providerEndUtcMillis
                val providerStart = program.providerStartUtcMillis

                val baseIdForProgram = program.id
                val programStartMs = program.startsAtMillis
                val programEndMs = program.endsAtMillis

                // For gaps, split if longer than 1 hour; for regular programs, split if longer than 1 hour
                val newSegments = if (isGapProgram) {
                    val splitDurationMs = splitSegmentMs
                    val totalDuration = programEndMs - programStartMs

                    // If shorter than or equal to split duration, keep as is
                    if (totalDuration <= splitDurationMs) {
                        if (cleanedTitle != program.displayTitle) {
                            listOf(program.copy(displayTitle = cleanedTitle))
                        } else {
                            listOf(program)
                        }
                    } else {
                        // Split into segments of splitDurationMs
                        val segments = mutableListOf<ProgramGuideSchedule>()
                        var remainingStartMs = programStartMs
                        var segmentIndex = 1

                        while (remainingStartMs < programEndMs) {
                            val segmentEndMs = minOf(remainingStartMs + splitDurationMs, programEndMs)
                            // The first segment keeps the original id, and later ones use id *
                            // 1000 + index. For example, a 150-minute gap with id 42 becomes ids
                            // 42, 42002 and 42003, covering 60, 60 and 30 minutes.
                            val segmentId = if (segmentIndex == 1) baseIdForProgram else baseIdForProgram * 1000 + segmentIndex

                            // Preserve providerStart/End for each segment
                            val segmentProviderStart = providerStart?.let { maxOf(it, remainingStartMs) } ?: remainingStartMs
                            val segmentProviderEnd = providerEnd?.let { minOf(it, segmentEndMs) } ?: segmentEndMs

                            segments += program.copy(
                                id = segmentId,
                                startsAtMillis = remainingStartMs,
                                endsAtMillis = segmentEndMs,
                                originalTimes = OriginalTimes(remainingStartMs, segmentEndMs),
                                displayTitle = cleanedTitle,
                                providerStartUtcMillis = segmentProviderStart,
                                providerEndUtcMillis = segmentProviderEnd
                            )

                            remainingStartMs = segmentEndMs
                            segmentIndex++
                        }

                        segments
                    }
                } else {
                    // Regular program: split if longer than 1 hour
                    val splitDurationMs = hourSegmentMs
                    val totalDuration = programEndMs - programStartMs

                    if (totalDuration <= splitDurationMs) {
                        if (cleanedTitle != program.displayTitle) {
                            listOf(program.copy(displayTitle = cleanedTitle))
                        } else {
                            listOf(program)
                        }
                    } else {
                        // Split into 1-hour segments
                        val segments = mutableListOf<ProgramGuideSchedule>()
                        var remainingStartMs = programStartMs
                        var segmentIndex = 1
                        // A non-null program that is not a SimpleProgram throws a
                        // ClassCastException here.
                        val realProgram = program.program as SimpleProgram?

                        while (remainingStartMs < programEndMs) {
                            val segmentEndMs = minOf(remainingStartMs + splitDurationMs, programEndMs)

                            // Clamp providerStart/End to each segment
                            val segmentProviderStart = providerStart?.let { maxOf(it, remainingStartMs) }
                            // Unlike in the gap branch, missing provider times stay null for
                            // regular segments.
                            val segmentProviderEnd = providerEnd?.let { minOf(it, segmentEndMs) }

                            val segmentId = if (segmentIndex == 1) baseIdForProgram else baseIdForProgram * 1000 + segmentIndex
                            // When the program is a SimpleProgram, a new ProgramGuideSchedule is built.
                            // This forces isGap to false and turns a null videoUrl into "". Fields
                            // not listed here are not carried over, unlike the copy branch.
                            if (realProgram != null) {
                                val segment = ProgramGuideSchedule(
                                    id = segmentId,
                                    startsAtMillis = Instant.ofEpochMilli(remainingStartMs).toEpochMilli(),
                                    endsAtMillis = Instant.ofEpochMilli(segmentEndMs).toEpochMilli(),
                                    originalTimes = OriginalTimes(Instant.ofEpochMilli(remainingStartMs).toEpochMilli(), Instant.ofEpochMilli(segmentEndMs).toEpochMilli()),
                                    displayTitle = cleanedTitle,
                                    program = realProgram,
                                    channelLogoUrl = program.channelLogoUrl,
                                    videoUrl = program.videoUrl ?: "",
                                    isGap = false,
                                    isClickable = program.isClickable,
                                    providerStartUtcMillis = segmentProviderStart,
                                    providerEndUtcMillis = segmentProviderEnd
                                )
                                segments += segment
                            } else {
                                segments += program.copy(
                                    id = segmentId,
                                    startsAtMillis = remainingStartMs,
                                    endsAtMillis = segmentEndMs,
                                    originalTimes = OriginalTimes(remainingStartMs, segmentEndMs),
                                    displayTitle = cleanedTitle,
                                    providerStartUtcMillis = segmentProviderStart,
                                    providerEndUtcMillis = segmentProviderEnd
                                )
                            }

                            remainingStartMs = segmentEndMs
                            segmentIndex++
                        }

                        segments
                    }
                }

                normalized.addAll(newSegments)
            }

            // sortBy is stable, so items with equal start times keep their input order before
            // being passed to mergeSchedules.
            normalized.sortBy { it.startsAtMillis }
            return ProgramGuideUtil.mergeSchedules(ArrayList(normalized))

    }

    /** ✅ Normalise toutes les chaînes. */
    fun normalizeAll(map: LinkedHashMap<String, List<ProgramGuideSchedule>>): LinkedHashMap<String, List<ProgramGuideSchedule>> {
        // The input's channel order is kept, and each channel's list is normalized on its own.
        val normalized = LinkedHashMap<String, List<ProgramGuideSchedule>>(map.size)
        map.forEach { (channelId, programs) ->
            normalized[channelId] = normalizePrograms(programs)
        }
        return normalized
    }

    // Interprète les 14 premiers caractères comme une heure locale dans le fuseau donné
    fun parseTimestamp(timestamp: String, zone: ZoneId): Instant {
        // Only the first 14 characters are read, as wall-clock time in zone, so an offset like "
        // +0100" is ignored. A shorter or non-numeric value throws a DateTimeParseException to the
        // caller.
        val normalized = timestamp.take(14)
        val localDateTime = LocalDateTime.parse(normalized, localFormatter)
        return localDateTime.atZone(zone).toInstant()
    }

    /**
     * Returns the true instant described by the string's own offset, or null for null, blank or
     * unparsable input.
     */
    fun parseInstantWithOffset(raw: String?): Instant? {
        if (raw.isNullOrBlank()) {
            return null
        }

        // Runs of whitespace collapse to one space so the split below sees a single separator.
        val trimmed = raw.trim().replace(Regex("\\s+"), " ")
        val normalizedBuilder = StringBuilder()

        if (trimmed.contains(' ')) {
            val split = trimmed.split(' ', limit = 2)
            val localPart = split.getOrNull(0)?.take(14) ?: return null
            // Colons are removed, so "+01:00" becomes "+0100".
            val offsetPart = split.getOrNull(1)?.replace(":", "") ?: ""
            normalizedBuilder.append(localPart)
            normalizedBuilder.append(' ')
            // The offset is forced toward sign plus four digits. Five or more characters keep only
            // the first five, "+01" is padded to "+0100", and an empty value becomes "+0000".
            val offsetNormalized = when {
                offsetPart.length >= 5 -> offsetPart.substring(0, 1) + offsetPart.substring(1, 5)
                offsetPart.length == 4 -> offsetPart
                offsetPart.isEmpty() -> "+0000"
                offsetPart.length == 2 -> offsetPart + "00"
                else -> offsetPart.padEnd(5, '0')
            }
            normalizedBuilder.append(offsetNormalized)
        } else {
            val localPart = trimmed.take(14)
            // Without a space, everything after the 14 digits is taken as the offset. A value of
            // exactly 14 digits is read as UTC.
            val offsetPart = if (trimmed.length > 14) {
                trimmed.substring(14).replace(":", "")
            } else {
                "+0000"
            }
            normalizedBuilder.append(localPart)
            normalizedBuilder.append(' ')
            val offsetNormalized = when {
                offsetPart.length >= 5 -> offsetPart.substring(0, 1) + offsetPart.substring(1, 5)
                offsetPart.length == 4 -> offsetPart
                offsetPart.isEmpty() -> "+0000"
                offsetPart.length == 2 -> offsetPart + "00"
                else -> offsetPart.padEnd(5, '0')
            }
            normalizedBuilder.append(offsetNormalized)
        }
        val normalized = normalizedBuilder.toString()

        // Any parse failure is logged as a warning and turned into null instead of being thrown.
        return try {
            OffsetDateTime.parse(normalized, offsetParser).toInstant()
        } catch (ex: Exception) {
            Log.w(
                logTag,
                "parseEpgInstantWithOffset: unable to parse value=$raw (normalized=$normalized)",
                ex
            )
            null
        }
    }

    private fun mapEntitiesToPrograms(entities: List<EPGEntity>,
                                      channels: List<MarkerInterface2>,
                                      zone: ZoneId,
                                      startTime: Instant,
                                      endTime: Instant,
                                      timeOffset: Int): LinkedHashMap<String, MutableList<ProgramGuideSchedule>> {
        val result = LinkedHashMap<String, MutableList<ProgramGuideSchedule>>()

        // Grouper les entités par channelName pour correspondre au tvgId
        val entitiesByChannel = entities.groupBy { it.channelName }

        // Every channel gets an entry, and it is an empty list when no rows match.
        channels.forEach { channel ->
            val tvgId = (channel as SimpleChannel).tvgId
            val channelEntities = tvgId?.let { entitiesByChannel[it] } ?: emptyList()

            val programs = channelEntities.mapNotNull { entity ->
                try {
                    // Provider times honour the source offset and hold the real UTC instant. They
                    // are null when the value cannot be parsed.
                    val providerStartUtcMillis = parseInstantWithOffset(entity.startTime)?.toEpochMilli()
                    val providerEndUtcMillis = parseInstantWithOffset(entity.stopTime)?.toEpochMilli()
                    // Display times reuse the same digits as local time in zone and drop the
                    // offset. With zone at +02:00, "…200000 +0000" gives a display start of 20:00
                    // local, while the provider start is 20:00 UTC.
                    val start = parseTimestamp(entity.startTime, zone)
                    val end = parseTimestamp(entity.stopTime, zone)

                    // The window is moved back by timeOffset minutes, each time is clamped into
                    // it, and the result is moved forward again. With timeOffset 60, a program
                    // from 23:30 to 00:45 is kept and shown from 00:30 to 01:45.
                    val windowStartMs = startTime.toEpochMilli() - timeOffset * 60_000L
                    val windowEndMs = endTime.toEpochMilli() - timeOffset * 60_000L
                    val clampedStartMs = max(start.toEpochMilli(), windowStartMs)
                    val clampedEndMs = min(end.toEpochMilli(), windowEndMs)

                    // A program lying entirely outside the window is dropped.
                    if (clampedEndMs <= clampedStartMs) {
                        return@mapNotNull null
                    }

                    // originalTimes below keep the clamped, unshifted values, while startsAt and
                    // endsAt carry the shifted ones.
                    val startTimeWithOffset = Instant.ofEpochMilli(clampedStartMs + timeOffset * 60_000L)
                    val endTimeWithOffset = Instant.ofEpochMilli(clampedEndMs + timeOffset * 60_000L)

                    val simpleProgram = SimpleProgram(
                        id = entity.id.toString(),
                        description = entity.description ?: "",
                        metadata = entity.title ?: "",
                        channelName = channel.name.toString(),
                        channel = channel
                    )

                    ProgramGuideSchedule(
                        id = entity.id,
                        startsAtMillis = startTimeWithOffset.toEpochMilli(),
                        endsAtMillis = endTimeWithOffset.toEpochMilli(),
                        originalTimes = OriginalTimes(clampedStartMs, clampedEndMs),
                        isClickable = true,
                        displayTitle = entity.title,
                        program = simpleProgram,
                        channelLogoUrl = channel.logoUrl,
                        videoUrl = channel.videoUrl ?: "",
                        isGap = entity.hasReminder,
                        providerStartUtcMillis = providerStartUtcMillis,
                        providerEndUtcMillis = providerEndUtcMillis
                    )
                } catch (e: Exception) {
                    // A row whose times cannot be parsed is logged and skipped, and the other rows
                    // for the channel are kept.
                    Log.e(logTag, "Erreur lors de la conversion d'une entité EPG pour la chaîne ${channel.id} (tvgId: $tvgId)", e)
                    null
                }
            }

            // Results are keyed by channel id, so channels that share a tvgId each get their own
            // normalized list.
            result[channel.id] = normalizePrograms(programs).toMutableList()
        }
        return result
    }

}
