package com.albevo.wave_iptv

import android.animation.ValueAnimator
import android.content.Context
import android.content.res.Resources
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.ViewAnimator
import android.widget.ViewSwitcher
import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.util.IptvUtils
import app.util.ThreeTenZoneGuard
import app.util.EpgTimezone
import com.haxapps.waveiptv.R
import app.epg.ActionListener
import app.epg.DefaultInstanceHolder
import app.epg.EmptyMarker3
import app.epg.ErrorResult
import app.epg.EventMarker
import app.epg.FallbackHolder
import app.epg.FilterOption
import app.epg.LockedMessage
import app.epg.MarkerInterfaceA
import app.epg.MarkerInterface2
import app.epg.MultiViewAdapter
import app.epg.PlaylistItemCallback
import app.epg.ProgramGuideAdapter
import app.epg.ProgramGuideCallback
import app.epg.ProgramGuideSchedule
import app.epg.ProgramGuideUtil
import app.epg.ProgramGuide
import app.epg.TimeHeaderAdapter
import java.util.Locale
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.threeten.bp.DateTimeException
import org.threeten.bp.Instant
import org.threeten.bp.LocalDate
import org.threeten.bp.LocalDateTime
import org.threeten.bp.ZoneId
import org.threeten.bp.ZonedDateTime
import org.threeten.bp.format.DateTimeFormatter
import app.ui.UiResult

/**
 * Subclasses provide the data loading and react to program selection and focus; this class owns
 * the timeline geometry, the pickers and the loading transitions.
 */
abstract class ProgramGuideFragment<T> :
    Fragment(),
    ActionListener,
    EventMarker,
    MarkerInterfaceA,
    EmptyMarker3,
    PlaylistItemCallback {
    /**
     * Reset to false in onViewCreated; the first onConfirm afterwards sets it, and until then
     * setLoadState treats a FallbackHolder state as a day transition.
     */
    internal var initialLoadDone = false
    /**
     * Set when onViewCreated calls loadData; while false, onCreateView computes the time range for
     * selectedDate itself.
     */
    internal var dataRequested = false
    /**
     * Set by onConfirm just before its jump to the selected time; while set, onCancel scrolls
     * without animation and clears it only once the target lies beyond 1000 px.
     */
    internal var groupChangeInProgress = false
    /**
     * Holds the coroutine started by showContentDeferred; hideLoadingMessage and onDestroyView
     * cancel it.
     */
    internal var loadJob: Job? = null
    /**
     * True from the end of the slide-out in showContentSwitcher until the slide-in in showContent
     * finishes; showContent won't slide back in before it is set.
     */
    internal var transitionPending = false
    /**
     * True only while the switcher slides out; showContentSwitcher ignores repeat calls during
     * that slide.
     */
    internal var switcherAnimating = false
    /**
     * Records that content arrived while the slide-out was still running, so the slide-out's end
     * action starts showContent itself.
     */
    internal var loadingOverlayPending = false
    /**
     * The infinite pulse on the loading overlay; it never ends by itself, so every hide or reset
     * path cancels it and drops the reference.
     */
    internal var loadingAnimator: ValueAnimator? = null

    /**
     * Starts as today's date so that updateTimeRange in onCreateView has a day before any data is
     * loaded.
     */
    internal var selectedDate: LocalDate =
        try {
            // LocalDateTime.now() resolves the system zone and can throw DateTimeException when
            // that zone can't be resolved; the fallback builds the time from epoch millis instead.
            LocalDateTime.now()
        } catch (e: DateTimeException) {
            val nowMillis = System.currentTimeMillis()
            val prefs =
                EpgTimezone.getCurrentOffset(MyApplication.appContext()) * 60L * 1000L
            val instant = Instant.ofEpochMilli(nowMillis + prefs)
            LocalDateTime.ofInstant(instant, ThreeTenZoneGuard.resolveSystemZone(MyApplication.appContext()))
        }.toLocalDate()

    var pendingDate: LocalDate? = null
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Inside a Kotlin lambda `this` is the enclosing fragment, so the runnable refreshes this
     * fragment's indicator; onResume posts it and onPause removes it.
     */
    private val refreshRunnable =
        Runnable {
            updateIndicatorNow(this)
        }

    /**
     * selectionRow and programRowHeight are read from resources in onCreateView and multiplied
     * into the grid's window alignment offset.
     */
    private var selectionRow = 0
    private var programRowHeight = 0
    internal var didScrollToBestProgramme = false
    /**
     * Measured lazily on the first visible indicator update and reused for centring afterwards.
     */
    private var indicatorWidth = 0
    /**
     * Pixel shift of the header for an earliestStart after midnight, set by
     * updateTimelineAdjustment and also subtracted from the indicator position.
     */
    private var timelineAdjustmentPx = 0

    companion object {
        /**
         * 3,600,000 ms, the divisor that turns millis into pixels with widthPerHour.
         */
        val HOUR_MILLIS = TimeUnit.HOURS.toMillis(1)
        val LONG_PRESS_TIMEOUT = TimeUnit.SECONDS.toMillis(5)

        val LOG_TAG: String = ProgramGuideFragment::class.java.name

        /**
         * Shows a single-choice list in a dialog and reports the tapped position to onResult; the
         * dialog closes itself after the callback.
         */
        fun showSelectorDialog(
            context: Context,
            title: String,
            items: ArrayList<FilterOption>,
            initialSelectedPosition: Int,
            onResult: (position: Int) -> Unit,
        ) {
            val inflater = LayoutInflater.from(context)
            val dialogView = inflater.inflate(R.layout.dialog_custom_selector, null)

            val titleTextView = dialogView.findViewById<TextView>(R.id.dialog_title)
            val recyclerView = dialogView.findViewById<RecyclerView>(R.id.dialog_recycler_view)

            titleTextView.text = title

            val layoutManager = LinearLayoutManager(context)
            recyclerView.layoutManager = layoutManager
            recyclerView.isFocusable = true
            recyclerView.isFocusableInTouchMode = true

            val alertDialog =
                AlertDialog
                    .Builder(context)
                    .setView(dialogView)
                    .create()
            // A transparent window background leaves only the inflated layout's own drawables
            // visible.
            alertDialog.window?.setBackgroundDrawableResource(android.R.color.transparent)

            // The unchecked cast only widens the element type for MultiViewAdapter; the list
            // itself is passed as given.
            val adapter =
                MultiViewAdapter(
                    @Suppress("UNCHECKED_CAST") (items as ArrayList<Any?>),
                    initialSelectedPosition,
                ) { position: Int ->
                    onResult(position)
                    // Dismissing after onResult lets the caller update its views before the dialog
                    // goes away.
                    alertDialog.dismiss()
                }

            recyclerView.adapter = adapter

            alertDialog.setOnShowListener {
                // An out-of-range position, such as -1 or any position in an empty list, skips the
                // focus request.
                if (initialSelectedPosition !in items.indices) {
                    return@setOnShowListener
                }
                // Posting waits for the list's first layout; if the selected row isn't laid out
                // yet, focus goes to the last fully visible row, and to none when no row is
                // visible.
                recyclerView.post {
                    val view =
                        layoutManager.findViewByPosition(initialSelectedPosition)
                            ?: layoutManager
                                .findLastCompletelyVisibleItemPosition()
                                .takeIf { it >= 0 }
                                ?.let { layoutManager.findViewByPosition(it) }
                    view?.requestFocus()
                }
            }

            alertDialog.show()
        }

        /**
         * Positions the indicator for the current wall-clock time; used by scroll listeners, view
         * restore, zone changes and the refresh runnable.
         */
        fun updateIndicatorNow(f: ProgramGuideFragment<*>) {
            f.updateTimeIndicator(System.currentTimeMillis())
        }

        /**
         * Moves programManager's window for the chosen day and part of day; the header and grid
         * follow through the manager's range update.
         */
        fun ProgramGuideFragment<*>.scrollToSelectedTime(forceCurrentDay: Boolean = false) {
            val now = Instant.now().toEpochMilli()
            val selectedDate = this.selectedDate
            val today = LocalDate.now()

            // Parts map to fixed hours: 0 → 06:00, 1 → 12:00, 2 → 19:00, and anything else falls
            // back to 06:00.
            val hour =
                when (selectedPartOfDay) {
                    0 -> 6 // Matin → 06h00
                    1 -> 12 // Après-midi → 12h00
                    2 -> 19 // Soir → 19h00
                    else -> 6
                }

            // For today the target is the current time, not the part-of-day hour; forceCurrentDay
            // true skips this branch even for today.
            if (selectedDate == today && !forceCurrentDay) {
                // The window only moves when now lies inside the loaded timeline; otherwise the
                // call does nothing.
                if (now in programManager.earliestStart..programManager.latestEnd) {
                    Log.i(LOG_TAG, "Défilement vers l'heure actuelle")
                    programManager.shiftWindowBy(now)
                }
            } else {
                // e.g. part 2 on selectedDate gives 19:00:00 of that day in the guide zone,
                // converted to epoch millis for shiftWindowBy.
                val targetTime =
                    selectedDate
                        .atStartOfDay(getZone())
                        .withHour(hour)
                        .withMinute(0)
                        .withSecond(0)
                val targetTimeMillis = targetTime.toInstant().toEpochMilli()
                Log.i(LOG_TAG, "Défilement vers ${targetTime.toLocalTime()} pour la période $selectedPartOfDay")
                programManager.shiftWindowBy(targetTimeMillis)
            }
        }
    }

    /**
     * Index into the 14-entry day list built in onCreateView; 7 is today because the list starts
     * at -daysBefore.
     */
    internal var selectedDayIndex = 7
    /**
     * -1 means unset; onCreateView replaces it with the part of day of the current hour.
     */
    internal var selectedPartOfDay = -1
    /**
     * True until the first onCancel pass, which then scrolls instantly instead of animating.
     */
    internal var awaitingInitialScroll = true
    /**
     * Starts as FallbackHolder, which hides the time indicator and suppresses jump-to-live until
     * another state is set.
     */
    internal var loadState: UiResult = FallbackHolder.INSTANCE

    abstract fun onProgramSelected(schedule: ProgramGuideSchedule)

    abstract fun onProgramFocused(schedule: ProgramGuideSchedule?)

    /**
     * 50 dp converted to pixels and truncated, e.g. 100 px at density 2.0; onCancel keeps this
     * much of the earlier timeline visible left of the window start.
     */
    open fun getDefaultScrollPadding(): Int =
        TypedValue
            .applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                50f,
                resources.displayMetrics,
            ).toInt()

    /**
     * Shared by the grid, the header logic and subclasses; it holds the channels, the loaded range
     * and the visible window.
     */
    internal val programManager = ProgramGuide()

    internal var gridView: ProgramGuideGridView? = null

    /**
     * Days shown before and after today in the day picker; together they give 14 entries.
     */
    val daysBefore: Int = 7
    val daysAfter: Int = 7

    /**
     * Midnight of selectedDate in the guide zone as epoch millis; stays 0 until updateTimeRange or
     * updateTimelineAdjustment runs.
     */
    private var timelineStartMillis: Long = 0L

    /**
     * Width left for the timeline beside the channel column, used by updateTimeIndicator to detect
     * a current time past the right edge.
     */
    private var availableWidth = 0
    private var widthPerHour = 0

    val showRelativeDayLabels = true
    val displayIndicator = true
    val periodicRefreshEnabled = true

    internal val dateFormatter: DateTimeFormatter = DateTimeFormatter.ISO_LOCAL_DATE
    /**
     * Registered with EpgTimezone in onResume and removed in onPause and onDestroyView.
     */
    private val zoneChangeListener = ProgramGuideCallback(this)

    /**
     * Replaced in onViewCreated by the EpgTimezone zone; getZone returns it for every date and
     * time calculation here.
     */
    internal var zoneId: ZoneId = ThreeTenZoneGuard.resolveSystemZone(null)

    /**
     * Converts programManager.windowStart into a horizontal offset for the time row and scrolls
     * there, then refreshes the part-of-day picker and date header.
     */
    override fun onCancel() {
        val startTime = programManager.windowStart
        val timelineStartTime = programManager.earliestStart
        val totalMillis = startTime - timelineStartTime
        // e.g. windowStart 3 h after earliestStart (10,800,000 ms) with widthPerHour 300 gives
        // 10,800,000 × 300 / 3,600,000 = 900 px, computed on Long before narrowing to Int.
        val targetPixelOffset = (totalMillis * widthPerHour / HOUR_MILLIS).toInt()

        val desiredScrollOffset = targetPixelOffset - getDefaultScrollPadding()
        // With 100 px padding the desired offset is 800; a target within the first 100 px, e.g.
        // 60, gives -40 and is clamped to 0.
        val finalScrollOffset = maxOf(0, desiredScrollOffset)

        val logMessage =
            "onTimeRangeUpdated: targetMillis=$totalMillis, targetPixelOffset=$targetPixelOffset, " +
                "desiredScrollOffset=$desiredScrollOffset, finalScrollOffset=$finalScrollOffset"
        Log.v(LOG_TAG, logMessage)

        val rowView = getTimeRow()
        // A missing time row counts as offset 0.
        val currentScrollOffset = rowView?.getCurrentScrollOffset() ?: 0

        // A target beyond 1000 px always counts as significant; otherwise only a gap over 50 px
        // does, e.g. 760 against 800 is not significant but 700 against 800 is.
        val isSignificantScroll = finalScrollOffset > 1000 || Math.abs(currentScrollOffset - finalScrollOffset) > 50

        Log.d(
            LOG_TAG,
            "onTimeRangeUpdated: DEBUG - " +
                "targetMillis=$totalMillis, finalScrollOffset=$finalScrollOffset, " +
                "currentScrollOffset=$currentScrollOffset, " +
                "isGroupChangeInProgress=$groupChangeInProgress, isSignificantScroll=$isSignificantScroll",
        )

        // Éviter les micro-ajustements qui peuvent causer des oscillations, mais seulement si
        // ce n'est pas un changement de groupe ou un scroll significatif
        if (!groupChangeInProgress &&
            !isSignificantScroll &&
            Math.abs(currentScrollOffset - finalScrollOffset) <= 5
        ) {
            Log.d(
                LOG_TAG,
                "onTimeRangeUpdated: Micro-ajustement évité (current=$currentScrollOffset, target=$finalScrollOffset).",
            )
            updatePartOfDayFilter()
            updateDateHeader()
            return
        }

        // Scroll animé seulement hors scroll initial et hors changement de groupe
        val isHorizontalScrolling = !awaitingInitialScroll && !groupChangeInProgress

        // Cleared after the first pass, or when the row has no children yet, so later calls
        // animate; isHorizontalScrolling was read beforehand, keeping this call instant.
        if ((rowView != null && rowView.layoutManager?.childCount == 0) || awaitingInitialScroll) {
            awaitingInitialScroll = false
        }

        // During a group change a target beyond 1000 px clears the flag now, while a smaller
        // target keeps it so the next range update also scrolls instantly.
        if (groupChangeInProgress) {
            if (finalScrollOffset > 1000) {
                Log.d(LOG_TAG, "onTimeRangeUpdated: Changement de groupe détecté, scroll instantané forcé vers position $finalScrollOffset")
                groupChangeInProgress = false
            } else {
                Log.d(LOG_TAG, "onTimeRangeUpdated: Changement de groupe en cours, position initiale $finalScrollOffset, flag gardé actif")
            }
        }

        // Returns true in this class; a subclass can veto the scroll, and the header and filter
        // still refresh below.
        val shouldApplyFinalScroll = shouldApplyScroll(finalScrollOffset, currentScrollOffset, totalMillis)

        if (shouldApplyFinalScroll) {
            // Posting defers the scroll until pending layout has run; the row is looked up again
            // because the view may be gone by then.
            getTimeRow()?.post {
                val timeRow = getTimeRow() ?: return@post
                // A scroll still animating towards an earlier target would carry the row past this one.
                timeRow.stopScroll()
                // The delta uses the offset at run time, e.g. target 800 with the row at 650
                // scrolls by 150.
                val scrollDelta = finalScrollOffset - timeRow.getCurrentScrollOffset()
                if (isHorizontalScrolling) {
                    timeRow.smoothScrollBy(scrollDelta, 0)
                } else {
                    timeRow.scrollBy(scrollDelta, 0)
                    // Rows are placed from the time row's offset when bound, so they are bound again at its new offset.
                    (getGridView()?.adapter as? ProgramGuideAdapter)?.rebuildProgramAdapters()
                }
            }
        } else {
            Log.d(
                LOG_TAG,
                "onTimeRangeUpdated: défilement de la timeline ignoré " +
                    "(targetMillis=$totalMillis, finalOffset=$finalScrollOffset" +
                    ")",
            )
        }

        // The picker and header follow the new window whether or not the row scrolled.
        updatePartOfDayFilter()
        updateDateHeader()
    }

    /**
     * Rebuilds the grid's program adapters and recomputes the header adjustment from the current
     * earliestStart, then decides between first-load handling and a single jump to the selected
     * time.
     */
    override fun onConfirm() {
        val adapterTask = getGridViewRequired().adapter as? ProgramGuideAdapter
        if (adapterTask != null) {
            adapterTask.rebuildProgramAdapters()
        }
        updateTimelineAdjustment()
        if (!initialLoadDone) {
            Log.d(LOG_TAG, "onSchedulesUpdated: Initial load complete. Skipping autoScrollToBestProgramme.")
            initialLoadDone = true

            // Forcer une mise à jour des largeurs après le premier chargement
            if (ProgramGuideUtil.widthPerHour > 0) {
                Log.d(LOG_TAG, "onSchedulesUpdated: Premier chargement, forçage mise à jour largeurs après WIDTH_PER_HOUR")
                // A one-shot pre-draw listener rebuilds the adapters once more just before the
                // next frame draws, after layout has run with the new data.
                view?.viewTreeObserver?.addOnPreDrawListener(
                    object : ViewTreeObserver.OnPreDrawListener {
                        override fun onPreDraw(): Boolean {
                            // Removing itself first limits this to one rebuild; returning true
                            // lets the frame draw.
                            view?.viewTreeObserver?.removeOnPreDrawListener(this)
                            (getGridView()?.adapter as? ProgramGuideAdapter)?.rebuildProgramAdapters()
                            return true
                        }
                    },
                )
            } else {
                Log.w(LOG_TAG, "onSchedulesUpdated: WIDTH_PER_HOUR non initialisé lors du premier chargement!")
            }
        } else if (!didScrollToBestProgramme) {
            // Later loads jump once to the selected time, with `groupChangeInProgress` set so the
            // resulting range update scrolls instantly. `didScrollToBestProgramme` blocks further
            // jumps until the next data update or view restore.
            Log.d(LOG_TAG, "onSchedulesUpdated: Subsequent load/refresh. Calling autoScrollToBestProgramme.")

            // Activer le flag de changement de groupe avant l'auto-scroll
            groupChangeInProgress = true
            Log.d(LOG_TAG, "onSchedulesUpdated: Flag changement de groupe activé pour scroll instantané")

            didScrollToBestProgramme = true
            scrollToSelectedTime()
        } else {
            Log.w(LOG_TAG, "onSchedulesUpdated: didScrollToBestProgramme=true, AUCUN scroll ne sera tenté ! Cela pourrait expliquer le comportement intermittent.")
        }

        // Fades the time row to full opacity over 500 ms after each update, reversing a fade to 0
        // left by an error or locked state.
        getTimeRow()?.animate()?.alpha(1f)?.setDuration(500L)
    }

    /**
     * updateTimeRange clamps the value to 0–23 before storing it in programManager.
     */
    open fun getStartHour(): Int = 0

    open fun getExtraTimelineMillis(): Long = 0L

    /**
     * One fixed 24 h span after midnight of selectedDate in the guide zone, plus
     * getExtraTimelineMillis; e.g. an extra 7,200,000 ms moves the end two hours past the next
     * midnight on a day without a clock change.
     */
    fun getTimelineEndMillis(): Long {
        val startOfCurrentDay =
            selectedDate
                .atStartOfDay(getZone())
                .toInstant()
                .toEpochMilli()
        val baseDurationForTimelineEnd = TimeUnit.DAYS.toMillis(1)
        return startOfCurrentDay + baseDurationForTimelineEnd + getExtraTimelineMillis()
    }

    /**
     * Returns the EpgTimezone offset in minutes, or 0 when the fragment has no context or the
     * lookup throws.
     */
    fun getUtcOffsetMinutes(): Int {
        val context = context ?: return 0
        return try {
            EpgTimezone.getCurrentOffset(context)
        } catch (e: Exception) {
            0
        }
    }

    /**
     * Builds the pickers, reads the geometry from resources, configures the grid and time row and
     * registers the fragment in programManager.listeners; loading starts later in onViewCreated.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        val parentViewTask: View =
            inflater.inflate(
                R.layout.programguide_fragment,
                container,
                false,
            )

        // Same fallback as selectedDate: a zone resolution failure is replaced by epoch millis
        // shifted by the EpgTimezone offset.
        val currentDateString =
            try {
                ZonedDateTime.now()
            } catch (e: DateTimeException) {
                val nowMillis = System.currentTimeMillis()
                val prefs =
                    EpgTimezone.getCurrentOffset(MyApplication.appContext()) * 60L * 1000L
                val instant = Instant.ofEpochMilli(nowMillis + prefs)
                ZonedDateTime.ofInstant(instant, ThreeTenZoneGuard.resolveSystemZone(MyApplication.appContext()))
            }
        // Re-expresses the instant in the guide zone, so day labels and the default part of day
        // follow the EPG zone rather than the device zone.
        val now = currentDateString.withZoneSameInstant(getZone())

        // Offsets -7 to 6 give 14 entries; position 7 is today, matching selectedDayIndex's
        // default, and positions 6 and 8 get the yesterday and tomorrow labels, with the ISO date
        // as each entry's value.
        val days =
            (-daysBefore until daysAfter).map { index ->
                val currentDate = now.plusDays(index.toLong())
                val pattern = dateFormatter

                when {
                    showRelativeDayLabels && index == -1 ->
                        FilterOption(
                            getString(R.string.programguide_day_yesterday),
                            pattern.format(currentDate),
                            false,
                        )

                    showRelativeDayLabels && index == 0 ->
                        FilterOption(
                            getString(R.string.programguide_day_today),
                            pattern.format(currentDate),
                            true,
                        )

                    showRelativeDayLabels && index == 1 ->
                        FilterOption(
                            getString(R.string.programguide_day_tomorrow),
                            pattern.format(currentDate),
                            false,
                        )

                    else ->
                        FilterOption(
                            getDateFormatter().format(currentDate),
                            pattern.format(currentDate),
                            false,
                        )
                }
            }
        val dayFilterViewTask = parentViewTask.findViewById<View>(R.id.programguide_day_filter)
        // The title comes from selectedDayIndex, which outlives the view, so a recreated view
        // shows the previously picked day.
        dayFilterViewTask
            .findViewById<TextView>(R.id.programguide_filter_title)
            .text = days[selectedDayIndex].displayTitle
        dayFilterViewTask.setOnClickListener {
            showSelectorDialog(
                requireContext(),
                dayFilterViewTask.findViewById<TextView>(R.id.programguide_filter_label).text.toString(),
                ArrayList(days),
                selectedDayIndex,
            ) { index ->
                selectedDayIndex = index
                dayFilterViewTask.findViewById<TextView>(R.id.programguide_filter_title).text = days[index].displayTitle
                // The list position maps back to a day offset: position 9 minus daysBefore 7 is 2,
                // so the guide reloads for two days after now.
                reloadForDate(now.plusDays((index - daysBefore).toLong()).toLocalDate())
            }
        }

        // Part of day filter - définir par défaut en fonction de l'heure actuelle
        val currentHour = now.hour
        // Hours 0–11 give morning, 12–18 afternoon and 19–23 evening, the same split
        // updatePartOfDayFilter applies to the window start.
        val defaultPartOfDay =
            when {
                currentHour < 12 -> 0 // Matin
                currentHour < 19 -> 1 // Après-midi
                else -> 2 // Soir
            }

        val parts =
            listOf(
                FilterOption(getString(R.string.programguide_part_of_day_morning), "time_of_day_morning", currentHour < 12),
                FilterOption(getString(R.string.programguide_part_of_day_afternoon), "time_of_day_afternoon", currentHour in 12..18),
                FilterOption(getString(R.string.programguide_part_of_day_evening), "time_of_day_evening", currentHour >= 19),
            )

        // Définir la sélection par défaut si ce n'est pas déjà fait
        if (selectedPartOfDay == -1) {
            // Only filled while still -1, so a choice made in an earlier view of this fragment is
            // kept.
            selectedPartOfDay = defaultPartOfDay
        }

        val partOfDayFilterViewTask = parentViewTask.findViewById<View>(R.id.programguide_time_of_day_filter)
        partOfDayFilterViewTask
            .findViewById<TextView>(R.id.programguide_filter_title)
            .text = parts[selectedPartOfDay].displayTitle
        // Picking a part of day only scrolls within the loaded day through scrollToSelectedTime;
        // nothing is reloaded.
        partOfDayFilterViewTask.setOnClickListener {
            showSelectorDialog(
                requireContext(),
                partOfDayFilterViewTask.findViewById<TextView>(R.id.programguide_filter_label).text.toString(),
                ArrayList(parts),
                selectedPartOfDay,
            ) { index ->
                selectedPartOfDay = index
                partOfDayFilterViewTask.findViewById<TextView>(R.id.programguide_filter_title).text = parts[index].displayTitle

                // Navigation vers la période spécifique
                scrollToSelectedTime()
            }
        }

        selectionRow = resources.getInteger(R.integer.programguide_selection_row)
        programRowHeight = resources.getDimensionPixelSize(R.dimen.programguide_program_row_height_with_empty_space)

        // ProgramGuideUtil.widthPerHour is read by onConfirm and the row adapters, so it is set
        // here before the grid adapter is created.
        widthPerHour = resources.getDimensionPixelSize(R.dimen.programguide_table_width_per_hour)
        ProgramGuideUtil.widthPerHour = widthPerHour
        Log.d(LOG_TAG, "WIDTH_PER_HOUR initialized to: $widthPerHour")

        if (programManager.channels.size > 0) {
            Log.d(LOG_TAG, "Forcing adapter update after WIDTH_PER_HOUR initialization")
            val adapter = getGridView()?.adapter as? ProgramGuideAdapter
            adapter?.rebuildProgramAdapters()
        }
        // The full display width minus the channel column, e.g. 1920 − 300 = 1620 px.
        val screenWidth = Resources.getSystem().displayMetrics.widthPixels
        val channelColumnWidth = resources.getDimensionPixelSize(R.dimen.programguide_channel_column_width)
        availableWidth = screenWidth - channelColumnWidth

        val timeRowViewTask = parentViewTask.findViewById<View>(R.id.programguide_time_row)!! as RecyclerView
        // Every horizontal scroll of the time row moves the current-time indicator with it.
        timeRowViewTask.addOnScrollListener(
            object : RecyclerView.OnScrollListener() {
                override fun onScrolled(
                    recyclerView: RecyclerView,
                    dx: Int,
                    dy: Int,
                ) {
                    updateIndicatorNow(this@ProgramGuideFragment)
                }
            },
        )

        // Before the first loadData the timeline is computed for selectedDate, so
        // timelineStartMillis is set when the header adapter is created below.
        if (!dataRequested) {
            val timeSpanMillis = availableWidth * HOUR_MILLIS / widthPerHour
            updateTimeRange()
        }

        // The grid shares programManager with the fragment and reports child focus and schedule
        // selection back to it.
        parentViewTask.findViewById<ProgramGuideGridView>(R.id.programguide_grid)?.apply {
            setProgramManager(this@ProgramGuideFragment.programManager)
            setFocusOutAllowed(false, false)
            setFocusOutSideAllowed(true, false)

            setFeatureKeepCurrentProgramFocused(true)
            setFeatureFocusWrapAround(false)

            // Position du bord gauche dans la vue grille
            setOverlapStart(resources.getDimensionPixelOffset(R.dimen.programguide_channel_column_width))

            // Listeners grille
            setChildFocusListener(this@ProgramGuideFragment)
            setScheduleSelectionListener(this@ProgramGuideFragment)

            setFocusScrollStrategy(0)

            // Décalage de la ligne sélectionnée
            setWindowAlignmentOffset(selectionRow * programRowHeight)
            // The alignment offset set just above equals selectionRow rows of programRowHeight,
            // e.g. 2 × 120 = 240 px.
            setWindowAlignmentOffsetPercent(-1f)
            setItemAlignmentOffset(0)
            setItemAlignmentOffsetPercent(-1f)

            setAdapter(
                ProgramGuideAdapter(
                    context,
                    this@ProgramGuideFragment,
                    this@ProgramGuideFragment,
                ),
            )
        }

        // The fragment listens to programManager from here until onDestroyView removes it.
        programManager.listeners.add(this)

        // The date header stays invisible until setLoadState fades it in.
        getCurrentDateView()?.alpha = 0f

        // Configurer l'adapter avec les bonnes valeurs dès l'initialisation
        val adapter = TimeHeaderAdapter(resources, getZone())
        // While timelineStartMillis is still 0 the header adapter gets no range here;
        // updateTimelineAdjustment supplies it later.
        if (timelineStartMillis > 0) {
            adapter.setTimeRange(timelineAdjustmentPx, timelineStartMillis, getTimelineEndMillis())
        }
        timeRowViewTask.setAdapter(adapter)
        // Caps the recycled time-row items at a count taken from resources.
        timeRowViewTask.recycledViewPool.setMaxRecycledViews(
            R.layout.programguide_item_time,
            getResources().getInteger(R.integer.programguide_max_recycled_view_pool_time_row_item),
        )

        val jumpToLiveViewTask = parentViewTask.findViewById<View>(R.id.programguide_jump_to_live)!!
        // forceCurrentDay true makes scrollToSelectedTime use its part-of-day hour even when
        // selectedDate is today.
        jumpToLiveViewTask.setOnClickListener {
            updateIndicatorNow(this)
            scrollToSelectedTime(forceCurrentDay = true)
        }

        // Alignez les bords de la vue sur la barre latérale
        val resources = parentViewTask.resources
        val leftBaseline = resources.getDimensionPixelSize(R.dimen.programguide_page_left_padding)
        // Shifts the time row and date header left by 60 dp less the page padding, e.g. 120 − 80 =
        // 40 px at density 2; equal values leave them in place.
        val adjustment = (60 * resources.displayMetrics.density).toInt() - leftBaseline
        if (adjustment != 0) {
            val translation = -adjustment.toFloat()
            timeRowViewTask.translationX = translation
            getCurrentDateView()?.translationX = translation
        }

        return parentViewTask
    }

    /**
     * Caches the grid, resolves the guide zone, then either loads data or restores a view whose
     * previous load had finished.
     */
    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?,
    ) {
        super.onViewCreated(view, savedInstanceState)
        gridView = view.findViewById<ProgramGuideGridView>(R.id.programguide_grid)
        val context = context
        // The zone comes from EpgTimezone, falling back to the resolved system zone when there is
        // no context or the lookup throws.
        zoneId =
            if (context == null) {
                ThreeTenZoneGuard.resolveSystemZone(null)
            } else {
                try {
                    EpgTimezone.getZoneId(context)
                } catch (e: Exception) {
                    ThreeTenZoneGuard.resolveSystemZone(context)
                }
            }
        initialLoadDone = false
        // A fresh fragment loads, and so does any state other than DefaultInstanceHolder, such as
        // an error or an unfinished load; only a restored view with finished data skips loadData.
        if ((savedInstanceState == null && !dataRequested) || loadState !is DefaultInstanceHolder) {
            dataRequested = true
            loadData()
        } else {
            // The restore path pins the top margin to the parent top, shows the header views at
            // once and recomputes header, indicator and filter from the retained programManager.
            val constraint = ConstraintSet()
            view
                .findViewById<ConstraintLayout>(R.id.programguide_constraint_root)
                ?.let { constraintLayout ->
                    view.findViewById<View>(R.id.programguide_top_margin)?.let { topMargin ->
                        view.findViewById<View>(R.id.programguide_menu_visible_margin)?.let {
                            constraint.apply {
                                clone(constraintLayout)
                                clear(topMargin.id, ConstraintSet.TOP)
                                connect(topMargin.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
                                applyTo(constraintLayout)
                            }
                            constraintLayout.setConstraintSet(null)
                            constraintLayout.requestLayout()
                        }
                    }
                }
            // Réinitialiser les valeurs alpha pour que le contenu soit immédiatement visible
            getTimeRow()?.alpha = 1f
            getCurrentDateView()?.alpha = 1f

            // S'assurer que l'affichage est mis à jour avec la date courante, l'indicateur d'heure et le filtre de période
            updateDateHeader()
            updateIndicatorNow(this)
            updatePartOfDayFilter()
            // Cleared so the next onConfirm may jump to the selected time again.
            didScrollToBestProgramme = false
            setLoadState(DefaultInstanceHolder.INSTANCE)
        }
    }

    /**
     * Sets the timeline to midnight of selectedDate through getTimelineEndMillis and places
     * programManager's visible window in it.
     */
    fun updateTimeRange() {
        timelineStartMillis =
            selectedDate
                .atStartOfDay(getZone())
                .toInstant()
                .toEpochMilli()

        // e.g. a subclass returning 25 stores 23, and -2 stores 0.
        programManager.startHour = getStartHour().coerceIn(0, 23)
        val startTimeMillis = timelineStartMillis
        val endTimeMillis = getTimelineEndMillis()
        programManager.earliestStart = startTimeMillis
        // latestEnd only moves later here, so switching to an earlier day keeps the later end.
        if (endTimeMillis > programManager.latestEnd) {
            programManager.latestEnd = endTimeMillis
        }
        val nowMillis = System.currentTimeMillis()
        // For today the window is centred on now, e.g. a 2 h default span gives now − 1 h to now +
        // 1 h.
        if (nowMillis in startTimeMillis..endTimeMillis) {
            // Centrer la fenêtre visible sur l'heure actuelle
            val halfWindow = ProgramGuide.defaultWindowSpan / 2
            programManager.setWindow(nowMillis - halfWindow, nowMillis + halfWindow)
        } else {
            // Other days start at midnight and keep the current window length, or the default span
            // when no window is set yet.
            val visibleDuration =
                (programManager.windowEnd - programManager.windowStart).takeIf { it > 0L }
                    ?: ProgramGuide.defaultWindowSpan
            var span = (endTimeMillis - startTimeMillis).coerceAtLeast(0L)
            // The span is the smaller of that length and the day, e.g. a 3 h window gives midnight
            // to 03:00; a zero-length day leaves the window ending at endTimeMillis.
            span = visibleDuration.coerceAtMost(span).takeIf { it > 0L } ?: span
            programManager.setWindow(
                startTimeMillis,
                if (span > 0L) startTimeMillis + span else endTimeMillis,
            )
        }
    }

    /**
     * Undoes the registrations from onCreateView and onResume, cancels the message job and overlay
     * animations, resets the transition flags and hides the overlay and message, so a new view
     * starts with no transition running.
     */
    override fun onDestroyView() {
        EpgTimezone.removeListener(zoneChangeListener)
        programManager.listeners.remove(this)

        gridView?.apply {
            setScheduleSelectionListener(null)
            setChildFocusListener(null)
        }
        gridView = null
        loadJob?.cancel()
        loadJob = null
        loadingOverlayPending = false
        switcherAnimating = false
        transitionPending = false
        getLoadingOverlay()?.animate()?.cancel()
        loadingAnimator?.cancel()

        loadingAnimator = null

        getLoadingOverlay()?.alpha = 0f

        getLoadingOverlay()?.visibility = View.GONE

        getLoadingMessageView()?.animate()?.cancel()

        getLoadingMessageView()?.alpha = 0f

        getLoadingMessageView()?.visibility = View.GONE

        super.onDestroyView()
    }

    /**
     * Stops zone callbacks and the queued indicator refresh while the fragment isn't in the
     * foreground.
     */
    override fun onPause() {
        EpgTimezone.removeListener(zoneChangeListener)
        super.onPause()
        if (periodicRefreshEnabled) {
            mainHandler.removeCallbacks(refreshRunnable)
        }
    }

    /**
     * A zone change made while paused is applied without force, then the listener is added again;
     * onPause removes it, so it isn't registered twice.
     */
    override fun onResume() {
        super.onResume()
        val context = context
        val current =
            if (context == null) {
                ThreeTenZoneGuard.resolveSystemZone(null)
            } else {
                try {
                    EpgTimezone.getZoneId(context)
                } catch (e: Exception) {
                    ThreeTenZoneGuard.resolveSystemZone(context)
                }
            }
        if (current != zoneId) setZone(current, forceReload = false)
        // Toujours s'abonner aux changements de timezone
        getContext()?.let { EpgTimezone.addListener(it, zoneChangeListener) }
        if (periodicRefreshEnabled) {
            // Removing first keeps at most one refresh queued; the runnable doesn't post itself
            // again, so it updates the indicator once per resume.
            mainHandler.removeCallbacks(refreshRunnable)
            mainHandler.post(refreshRunnable)
        }
    }

    /**
     * Switches the guide zone and recomputes every zone-derived value; forceReload reruns
     * everything even for the same zone.
     */
    fun setZone(
        zone: ZoneId,
        forceReload: Boolean = false,
    ) {
        // The same zone without force returns before any view or data work.
        if (!forceReload && zoneId == zone) {
            // Même fuseau: rien à faire (évite recréations inutiles)
            return
        }
        zoneId = zone
        updateTimeRange()
        viewLifecycleOwner.lifecycleScope.launch { }
        (getTimeRow()?.adapter as? TimeHeaderAdapter)?.let {
            // An existing header adapter gets the new zone and redraws all its items.
            it.setDisplayTimezone(getZone())
            it.notifyDataSetChanged()
        } ?: run {
            // Without a header adapter a new one is created in the new zone.
            getTimeRow()?.adapter = TimeHeaderAdapter(resources, getZone())
        }
        updateDateHeader()
        updateIndicatorNow(this)
        updatePartOfDayFilter()
        // ProgramGuideUtil.pendingSchedule is cleared here, as setChannelData does before new
        // data.
        ProgramGuideUtil.pendingSchedule = null

        updateTimelineAdjustment()
        // loadData runs only while the fragment is added; updateTimeRange has already set the new
        // day bounds.
        if (isAdded) loadData()
    }

    /**
     * Shows the window start's day in the app locale followed by the current time, e.g. a day
     * label then " - 14:05".
     */
    fun updateDateHeader() {
        val startTime = Instant.ofEpochMilli(programManager.windowStart)
        var currentTime = getDateFormatter().format(ZonedDateTime.ofInstant(startTime, getZone()))
        // Drops a trailing period such as abbreviated month names carry in some locales.
        if (currentTime.endsWith(".")) {
            currentTime = currentTime.dropLast(1)
        }
        val currentDateString = ZonedDateTime.ofInstant(Instant.now(), getZone())
        // Uses the time pattern from IptvUtils, or "HH:mm" when there is no context or no pattern.
        val timePattern = context?.let { IptvUtils.timeFormatPattern(it) }
        val currentDateString2 =
            DateTimeFormatter
                .ofPattern(timePattern ?: "HH:mm")
                .withLocale(Locale.getDefault())
                .format(currentDateString)
        val formattedDate = "${currentTime.capitalize(getAppLocale())} - $currentDateString2"

        getCurrentDateView()?.text = formattedDate
    }

    /**
     * Keeps the part-of-day picker in step with the window start, e.g. 18:30 in the guide zone
     * gives 1 and 19:00 gives 2.
     */
    fun updatePartOfDayFilter() {
        val startTime = ZonedDateTime.ofInstant(Instant.ofEpochMilli(programManager.windowStart), getZone())
        val currentHour = startTime.hour

        val newSelection =
            when {
                currentHour < 12 -> 0 // Morning
                currentHour < 19 -> 1 // Afternoon
                else -> 2 // Evening
            }

        // The title is written only on a change; with no view only the index is updated.
        if (selectedPartOfDay != newSelection) {
            selectedPartOfDay = newSelection
            val parts =
                listOf(
                    R.string.programguide_part_of_day_morning,
                    R.string.programguide_part_of_day_afternoon,
                    R.string.programguide_part_of_day_evening,
                )
            val partTitle = getString(parts[newSelection])

            view?.findViewById<View>(R.id.programguide_time_of_day_filter)
                ?.findViewById<TextView>(R.id.programguide_filter_title)
                ?.text = partTitle
        }
    }

    /**
     * Sets timelineStartMillis to midnight of selectedDate and gives the header adapter its pixel
     * adjustment and range.
     */
    fun updateTimelineAdjustment() {
        val currentDayStartMillis =
            selectedDate
                .atStartOfDay(getZone())
                .toInstant()
                .toEpochMilli()

        timelineStartMillis = currentDayStartMillis

        // Only an earliestStart after midnight yields a shift, e.g. 30 minutes later gives
        // timeToWidth(1,800,000), logged as 30.0 minutes; an earlier one clamps to 0.
        val timelineOffset = (programManager.earliestStart - timelineStartMillis).coerceAtLeast(0L)
        timelineAdjustmentPx = ProgramGuideUtil.timeToWidth(timelineOffset)
        Log.i(LOG_TAG, "Adjusting timeline with ${timelineAdjustmentPx}px, for a difference of ${timelineOffset / 60000.0f} minutes.")

        Log.d(
            LOG_TAG,
            "TimelineDebug Fragment: manager.startTime=${programManager.earliestStart}, " +
                "timelineStartMillis(adapterBase)=$timelineStartMillis, diff=$timelineOffset, " +
                "adjustmentPixels=$timelineAdjustmentPx",
        )

        val timelineEndMillis = getTimelineEndMillis()
        (getTimeRow()?.adapter as? TimeHeaderAdapter)?.setTimeRange(
            timelineAdjustmentPx,
            timelineStartMillis,
            timelineEndMillis,
        )
    }

    /**
     * Places the current-time indicator relative to the time row's scroll and decides whether
     * jump-to-live is offered.
     */
    open fun updateTimeIndicator(startMillis: Long) {
        if (loadState != DefaultInstanceHolder.INSTANCE || !displayIndicator) {
            Log.d("debugepg", "Indicateur temps masqué: state=$loadState, DISPLAY_INDICATOR=$displayIndicator")
            getTimeIndicator()?.visibility = View.GONE
            return
        }

        // Pixel position of startMillis counted from timelineStartMillis, minus the row's scroll
        // and header adjustment below, e.g. 3150 − 3000 − 0 = 150 px; a 4 px indicator is then
        // translated by 148 px.
        val durationMillis = ProgramGuideUtil.durationToWidth(timelineStartMillis, startMillis)

        // Calculate the horizontal scroll offset of the time row
        val currentScrollOffset = getTimeRow()?.getCurrentScrollOffset() ?: 0

        // Adjust by the same amount used for time header
        val relativeOffset = durationMillis - currentScrollOffset - timelineAdjustmentPx

        // Hide indicator if left of the visible area
        if (relativeOffset < 0) {
            // Left of the visible area the indicator hides, and jump-to-live shows while
            // startMillis lies inside the loaded range and the state isn't FallbackHolder.
            Log.d("debugepg", "Indicateur temps hors écran (gauche): relativeOffset=$relativeOffset")
            getTimeIndicator()?.visibility = View.GONE
            // Show jump to live when indicator is off-screen
            setJumpToLiveVisible(loadState != FallbackHolder.INSTANCE && startMillis in programManager.earliestStart..programManager.latestEnd)
            return
        }

        // Measure indicator width if not done yet
        if (indicatorWidth == 0) {
            // measure(0, 0) passes unspecified specs, so the indicator reports its natural width,
            // cached in indicatorWidth.
            getTimeIndicator()?.measure(0, 0)
            indicatorWidth = getTimeIndicator()?.measuredWidth ?: 0
            Log.d("debugepg", "Mesure indicateur temps: largeur=$indicatorWidth")
        }

        // Center the indicator line over the position
        val translation = relativeOffset - (indicatorWidth / 2f)

        if (getTimeIndicator()?.layoutDirection == View.LAYOUT_DIRECTION_LTR) {
            getTimeIndicator()?.translationX = translation
        } else {
            getTimeIndicator()?.translationX = translation
        }

        // Always make sure indicator is visible if within screen bounds
        getTimeIndicator()?.visibility = View.VISIBLE

        // Consider gridview max width for jump-to-live logic
        setJumpToLiveVisible(loadState != FallbackHolder.INSTANCE && relativeOffset > availableWidth)
    }

    abstract fun getHeaderResId(): Int?

    fun getContentAnimator(): ViewAnimator? = view?.findViewById(R.id.programguide_content_animator)

    fun getTimeIndicator(): FrameLayout? = view?.findViewById(R.id.programguide_current_time_indicator)

    fun getCurrentDateView(): TextView? = view?.findViewById(R.id.programguide_current_date)

    fun getLoadingOverlay(): View? = view?.findViewById(R.id.programguide_loading_overlay)

    fun getLoadingMessageView(): TextView? = view?.findViewById(R.id.programguide_loading_message)

    /**
     * Abbreviated weekday, day of month and abbreviated month, with names in the app locale.
     */
    fun getDateFormatter(): DateTimeFormatter = DateTimeFormatter.ofPattern("EEE d MMM").withLocale(getAppLocale())

    /**
     * The language stored in the app's preferences wins unless empty or "sys_def"; otherwise the
     * system language is used when it is in the supported list, else English.
     */
    fun getAppLocale(): Locale {
        val language =
            requireContext()
                .getSharedPreferences("wave_iptv_prefs", 0)
                .getString("selected_language", "")
        // e.g. a stored "it" gives Locale("it"); with "sys_def" a German system gives "de" and a
        // Japanese one "en".
        return if (!language.isNullOrEmpty() && language != "sys_def") {
            Locale(language)
        } else {
            val systemLanguage = Locale.getDefault().language
            if (listOf("fr", "en", "es", "it", "pt", "de", "pl").contains(systemLanguage)) {
                Locale(systemLanguage)
            } else {
                Locale("en")
            }
        }
    }

    fun getZone(): ZoneId = zoneId

    fun setJumpToLiveVisible(visible: Boolean) {
        view?.findViewById<TextView>(R.id.programguide_jump_to_live)?.visibility =
            if (visible) View.VISIBLE else View.GONE
    }

    fun getTimeRow(): ProgramGuideTimelineRow? =
        view?.findViewById<ProgramGuideTimelineRow>(R.id.programguide_time_row)

    /**
     * Returns the cached grid, or finds it in the current view and caches it; null while there is
     * no view.
     */
    fun getGridView(): ProgramGuideGridView? {
        val cached = gridView
        if (cached != null) return cached
        return view
            ?.findViewById<ProgramGuideGridView>(R.id.programguide_grid)
            ?.also { gridView = it }
    }

    /**
     * Throws IllegalStateException instead of returning null, for callers that need the grid.
     */
    fun getGridViewRequired(): ProgramGuideGridView = getGridView() ?: throw IllegalStateException("Program guide grid is not available")

    /**
     * Reports the event as unhandled so any default handling continues; subclasses override it.
     */
    override fun onItemSelected(
        anchorView: View,
        channelId: String,
        program: ProgramGuideSchedule,
    ): Boolean = false.also {
        Log.w(LOG_TAG, "onProgramItemLongClicked called on ProgramGuideFragment base class. Should be handled by subclass.")
    }

    open fun isFilterVisible(): Boolean = false

    /**
     * Called from onViewCreated and setZone.
     */
    abstract fun loadData()

    /**
     * Called through reloadForDate after selectedDate is updated.
     */
    abstract fun loadForDate(date: LocalDate)

    /** Shows the guide of `date`; with `reload` it loads again even when that day is already shown. */
    fun selectDate(date: LocalDate, reload: Boolean) {
        if (reload || date != selectedDate) reloadForDate(date)
    }

    /**
     * Met à jour la date sélectionnée et déclenche le chargement de ce jour.
     */
    open fun reloadForDate(newDate: LocalDate) {
        Log.d(LOG_TAG, "🔄 Mise à jour de base du changement de jour vers $newDate")
        selectedDate = newDate

        // Déclencher le chargement concret côté sous-classe
        loadForDate(newDate)
    }

    /**
     * Stores the state, selects the matching child of the content animator and runs or cancels the
     * loading transition, then fades the header views.
     */
    fun setLoadState(state: UiResult) {
        loadState = state
        // A FallbackHolder state before the first onConfirm is the initial load; later it counts
        // as a transition only during a group change or a running slide-out.
        val isInitialLoad = state == FallbackHolder.INSTANCE && !initialLoadDone
        val isLoadingTransition =
            isInitialLoad || (
                state == FallbackHolder.INSTANCE &&
                    (groupChangeInProgress || switcherAnimating)
            )
        var fadeAlpha = 1f

        when (state) {
            DefaultInstanceHolder.INSTANCE -> {
                getContentAnimator()?.displayedChild = 3
                // If any transition step is pending, showContent finishes it; otherwise message
                // and overlay are only hidden.
                if (transitionPending || switcherAnimating || loadingOverlayPending) {
                    showContent()
                } else {
                    // Assure que l'overlay reste masqué si aucune transition n'est en cours
                    hideLoadingMessage()
                    hideLoadingOverlay()
                }
            }
            is ErrorResult -> {
                // Afficher le message API si fourni, sinon message générique localisé
                val apiMessage = state.errorMessage
                if (apiMessage == null) {
                    view?.findViewById<TextView>(R.id.programguide_error_message)?.setText(
                        R.string.programguide_error_fetching_content,
                    )
                } else {
                    view?.findViewById<TextView>(R.id.programguide_error_message)?.text = apiMessage
                }
                getContentAnimator()?.displayedChild = 1
                resetLoadingUi()
                // Error and locked states fade the date header, time row and indicator to 0.
                fadeAlpha = 0f
            }
            is LockedMessage -> {
                view?.findViewById<TextView>(R.id.programguide_locked_message)?.text = state.message
                getContentAnimator()?.displayedChild = 2
                resetLoadingUi()
                fadeAlpha = 0f
            }
            FallbackHolder.INSTANCE -> {
                getContentAnimator()?.displayedChild = 3
                if (isLoadingTransition) {
                    // The initial load shows the loading message at once; other transitions start
                    // it through loadJob.
                    showContentSwitcher(isDayTransition = isInitialLoad)
                } else {
                    resetLoadingUi()
                }
            }
        }

        // Gestion de l'opacité globale
        listOf(getCurrentDateView(), getTimeRow(), getTimeIndicator())
            .forEach {
                // Cancelling first stops an earlier fade from overriding this one; the new fade
                // starts by itself.
                it?.animate()
                    ?.cancel()
                it?.animate()
                    ?.alpha(fadeAlpha)
                    ?.setDuration(500)
            }
    }

    /**
     * Hook for onCancel; returning false keeps the time row where it is.
     */
    open fun shouldApplyScroll(
        targetScrollOffset: Int,
        currentScrollOffset: Int,
        totalMillis: Long,
    ): Boolean = true

    /**
     * Returns the loading UI to its idle form: flags cleared, message hidden, overlay gone and the
     * switcher back in place and fully visible.
     */
    fun resetLoadingUi() {
        loadingOverlayPending = false
        switcherAnimating = false
        transitionPending = false
        hideLoadingMessage()
        loadingAnimator?.cancel()
        loadingAnimator = null
        getLoadingOverlay()?.let {
            it.animate()?.cancel()
            it.alpha = 0f
            it.visibility = View.GONE
        }
        // Undoes a slide-out that may have stopped partway.
        view?.findViewById<ViewSwitcher>(R.id.view_mode_switcher)?.let {
            it.animate()?.cancel()
            it.translationY = 0f
            it.alpha = 1f
            it.visibility = View.VISIBLE
        }
    }

    /**
     * Cancels the pending message job and hides the message, fading over 150 ms only if it is
     * visible or partly opaque.
     */
    fun hideLoadingMessage() {
        loadJob?.cancel()
        loadJob = null
        getLoadingMessageView()?.let { messageView ->
            messageView.animate()?.cancel()
            // A message already gone and transparent is set directly, with no animation.
            if (messageView.visibility == View.VISIBLE || messageView.alpha > 0f) {
                messageView
                    .animate()
                    ?.alpha(0f)
                    ?.setDuration(150L)
                    ?.withEndAction {
                        messageView.visibility = View.GONE
                        messageView.alpha = 0f
                    }?.start()
            } else {
                messageView.visibility = View.GONE
                messageView.alpha = 0f
            }
        }
    }

    /**
     * Stops the pulse, fades the overlay out over 300 ms and then removes it from layout.
     */
    fun hideLoadingOverlay() {
        val overlay = getLoadingOverlay() ?: return
        overlay.animate()?.cancel()
        loadingAnimator?.cancel()
        loadingAnimator = null
        overlay
            .animate()
            ?.alpha(0f)
            ?.setDuration(300L)
            ?.setInterpolator(LinearInterpolator())
            ?.withEndAction {
                overlay.visibility = View.GONE
            }?.start()
    }

    /**
     * Slides the switcher down by its own height while fading it out, shows the loading overlay
     * and then the loading message.
     */
    fun showContentSwitcher(isDayTransition: Boolean) {
        val switcherView = view?.findViewById<ViewSwitcher>(R.id.view_mode_switcher) ?: return
        // A slide-out already running is left alone.
        if (switcherAnimating && !transitionPending) return

        // Already slid out: only the loading message is shown again.
        if (transitionPending) {
            showContentDeferred(isDayTransition)
            return
        }

        loadingOverlayPending = false
        // The overlay fades to 0.85 over 300 ms, then pulses between 0.7 and 1.
        getLoadingOverlay()?.let { overlay ->
            overlay.visibility = View.VISIBLE
            overlay.animate()?.cancel()
            loadingAnimator?.cancel()
            loadingAnimator = null
            overlay.alpha = 0f
            overlay
                .animate()
                ?.alpha(0.85f)
                ?.setDuration(300L)
                ?.setInterpolator(LinearInterpolator())
                ?.withEndAction {
                    // Each reversing pass takes 900 ms and repeats until cancelled by
                    // hideLoadingOverlay, resetLoadingUi, onDestroyView or a new
                    // showContentSwitcher.
                    loadingAnimator =
                        ValueAnimator.ofFloat(0.7f, 1f).apply {
                            duration = 900L
                            repeatCount = ValueAnimator.INFINITE
                            repeatMode = ValueAnimator.REVERSE
                            interpolator = LinearInterpolator()
                            addUpdateListener { animator ->
                                overlay.alpha = animator.animatedValue as Float
                            }
                            start()
                        }
                }?.start()
        }

        val height = switcherView.height
        // A height of 0 means no layout yet: the message is shown now and the slide is tried again
        // after layout.
        if (height == 0) {
            showContentDeferred(isDayTransition)
            switcherView.post {
                showContentSwitcher(isDayTransition)
            }
            return
        }

        // Marked before animating so the guard above ignores repeat calls during the slide.
        switcherAnimating = true
        switcherView.animate()?.cancel()
        val targetOffset = height.toFloat()
        switcherView.visibility = View.VISIBLE
        switcherView.translationY = 0f
        switcherView.alpha = 1f
        switcherView
            .animate()
            ?.translationY(targetOffset)
            ?.alpha(0f)
            ?.setDuration(300L)
            ?.setInterpolator(LinearInterpolator())
            ?.withEndAction {
                // At the end the switcher counts as out; content that arrived meanwhile is shown
                // at once.
                switcherAnimating = false
                transitionPending = true
                showContentDeferred(isDayTransition)
                if (loadingOverlayPending) {
                    showContent()
                }
            }?.start()
    }

    /**
     * Fades the loading message in over 150 ms, directly for day transitions or inside a lifecycle
     * coroutine that hideLoadingMessage can cancel.
     */
    fun showContentDeferred(isDayTransition: Boolean) {
        loadJob?.cancel()
        val task = {
            getLoadingMessageView()?.let { messageView ->
                messageView.visibility = View.VISIBLE
                messageView
                    .animate()
                    .alpha(1f)
                    .setDuration(150L)
                    .start()
            }
            Unit
        }

        if (isDayTransition) {
            task()
        } else {
            loadJob = viewLifecycleOwner.lifecycleScope.launch { task() }
        }
    }

    /**
     * Slides the switcher back in and hides the loading message; before the slide-out has ended it
     * only sets loadingOverlayPending for the slide-out's end action.
     */
    fun showContent() {
        val switcherView = view?.findViewById<ViewSwitcher>(R.id.view_mode_switcher) ?: return

        if (switcherView.height == 0) {
            switcherView.post {
                showContent()
            }
            return
        }

        // Content arrived during the slide-out; the slide-out's end action calls showContent
        // again.
        if (!transitionPending) {
            loadingOverlayPending = true
            return
        }

        loadingOverlayPending = false
        switcherAnimating = false

        hideLoadingMessage()

        switcherView.animate()?.cancel()

        val height = switcherView.height

        // A slide stopped partway resumes from its current offset; otherwise it starts a full
        // height below.
        val startOffset = switcherView.translationY.takeIf { it != 0f } ?: height.toFloat()
        switcherView.translationY = startOffset
        switcherView.alpha = 0f
        switcherView.visibility = View.VISIBLE
        switcherView
            .animate()
            ?.translationY(0f)
            ?.alpha(1f)
            ?.setDuration(300L)
            ?.setInterpolator(LinearInterpolator())
            ?.withEndAction {
                // Clearing transitionPending ends the transition; setLoadState then only hides the
                // message and overlay.
                transitionPending = false
            }?.start()
    }

    /**
     * Hands new channels and schedules to programManager for the given day in the guide zone.
     */
    fun setChannelData(
        newChannels: List<MarkerInterface2>,
        newChannelEntries: Map<String, List<ProgramGuideSchedule>>,
        selectedDate: LocalDate,
    ) {
        ProgramGuideUtil.pendingSchedule = null
        // The update restarts the window at the day start, so its onConfirm scrolls back to the selected time.
        didScrollToBestProgramme = false
        val zone = getZone()
        // The zone is read at call time, so data passed after a setZone uses the new zone.
        programManager.updateChannels(newChannels, newChannelEntries, selectedDate, zone)
    }
}
