/*
 * Turns D-pad events in the EPG into focus moves, scroll throttling or pass-through, with one
 * listener instance per role chosen by its constructor: the grid, the header buttons, or the
 * channel list. onKey sends each event to one handler based on the fixed mode. A true return
 * consumes the event, and false leaves it to the view's default handling. The handlers run inside
 * with(fragment), so the horizontal repeat counters and verticalKeyTracker are fragment state.
 * That state is shared by every listener on the same fragment, and key-release events are what
 * reset it.
 */
package app.epg

import android.os.SystemClock
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.widget.Button
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.background.DelayedActionRunnable
import com.haxapps.waveiptv.R
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.ProgramGuideGridView
import com.albevo.wave_iptv.ProgramGuideTimelineRow

/**
 * [EpgKeyListener2] — D-pad handling for the EPG grid (mode 0), the header buttons (mode 1)
 * and the channel list (mode 2).
 */
internal class EpgKeyListener2 private constructor(
    private val mode: Int,
    private val fragment: EpgFragment,
    private val anchorView: View?,
    private val primaryButton: Button?,
    private val secondaryView: View?,
    private val fallbackView: View?,
) : View.OnKeyListener {
    /**
     * Mode 1 (header buttons): secondaryButton is stored as secondaryView and fallbackButton as
     * fallbackView, and onButtonKey casts both back to Button.
     */
    constructor(
        fragment: EpgFragment,
        anchorView: View?,
        primaryButton: Button?,
        secondaryButton: Button?,
        fallbackButton: Button?,
    ) : this(1, fragment, anchorView, primaryButton, secondaryButton, fallbackButton)
    /**
     * Mode 2 (channel list): the RecyclerView is stored as secondaryView, and onDpadKey casts it
     * back, so it must not be null when keys arrive.
     */
    constructor(
        fragment: EpgFragment,
        recyclerView: RecyclerView?,
        anchorView: View?,
        fallbackView: View?,
        primaryButton: Button?,
    ) : this(2, fragment, anchorView, primaryButton, recyclerView, fallbackView)
    /**
     * Mode 0 (grid): the grid is stored as secondaryView and cast back in onGridKey, so a null
     * grid makes that cast throw on the first key.
     */
    constructor(
        grid: ProgramGuideGridView?,
        fragment: EpgFragment,
        anchorView: View?,
        fallbackView: View?,
        primaryButton: Button?,
    ) : this(0, fragment, anchorView, primaryButton, grid, fallbackView)


    /**
     * Any mode other than 0 or 1 goes to the channel-list handler. Only the three constructors set
     * the mode, so in practice it is 2.
     */
    override fun onKey(v: View, keyCode: Int, event: KeyEvent): Boolean = when (mode) {
        0 -> onGridKey(keyCode, event)
        1 -> onButtonKey(keyCode, event)
        else -> onDpadKey(keyCode, event)
    }

    /**
     * Handles LEFT and RIGHT in two ways: it swallows them while a list scrolls, and it throttles
     * fast auto-repeat. It also decides whether UP scrolls the grid or leaves it for the header.
     * On a horizontal release it stops scrolling and clears the throttle state.
     */
    private fun onGridKey(keyCode: Int, event: KeyEvent): Boolean {
        return with(fragment) {
            val grid = secondaryView as ProgramGuideGridView
            if (event.action == KeyEvent.ACTION_DOWN) {
                // 1) Gestion DPAD_HORIZONTAL (LEFT/RIGHT)
                if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                    // Vérifier si les RecyclerViews sont en train de scroller
                    val timeRow =
                        view?.findViewById<ProgramGuideTimelineRow>(R.id.programguide_time_row)
                    val channelList = findProgramRows()
                    // A row list or timeline that is missing counts as idle, so it never blocks
                    // the key.
                    val channelListState = channelList?.scrollState ?: RecyclerView.SCROLL_STATE_IDLE
                    val timeRowState = timeRow?.scrollState ?: RecyclerView.SCROLL_STATE_IDLE

                    // While either list is dragging or settling, horizontal presses are consumed
                    // so the grid cannot move focus in the middle of a scroll.
                    if (channelListState == RecyclerView.SCROLL_STATE_SETTLING ||
                        channelListState == RecyclerView.SCROLL_STATE_DRAGGING ||
                        timeRowState == RecyclerView.SCROLL_STATE_SETTLING ||
                        timeRowState == RecyclerView.SCROLL_STATE_DRAGGING
                    ) {
                        // Log pour debug
                        val repeat = event.repeatCount
                        val currentFocusView = activity?.currentFocus
                        Log.d(
                            "EpgFocus",
                            "DPAD_HORIZONTAL guard | rowState=$channelListState, timeState=$timeRowState, repeat=$repeat, currentFocus=${
                                EpgFragment.describeFocus(
                                    currentFocusView
                                )
                            }"
                        )

                        // Consommé tant qu'une des listes défile
                        return true
                    }

                    // Garde-fou anti scroll rapide uniquement quand aucune RecyclerView ne scrolle
                    val now = SystemClock.uptimeMillis()
                    // The throttle applies only to auto-repeats of the same direction. A first
                    // press (repeatCount 0) or a change of direction always gets through. For
                    // example, with a 100 ms minimum and the last accepted press at 1000, a repeat
                    // at 1060 is dropped and one at 1120 passes.
                    if (event.repeatCount > 0 && keyCode == lastHorizontalKeyCode) {
                        // A stored time of 0 means the key was released and state was reset, so
                        // the first repeat after that is never throttled.
                        if (lastHorizontalKeyTime != 0L && (now - lastHorizontalKeyTime) < minHorizontalRepeatMs) {
                            return true // Consommé (ignoré) car trop rapide
                        }
                    }

                    // Mémoriser pour le calcul de vitesse
                    lastHorizontalKeyCode = keyCode
                    // Only presses that get through update the timestamp, so a dropped repeat does
                    // not push the window forward.
                    lastHorizontalKeyTime = now
                    return false // Laisser la grille consommer normalement
                }

                // 2) Gestion DPAD_UP -> soit scroll vertical, soit focus boutons
                if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                    // A layout manager that is not linear leaves both visible positions at
                    // NO_POSITION, which feeds the "no focused row" branch below.
                    val layoutManager = grid.layoutManager
                    val linearLayoutManager =
                        if (layoutManager is LinearLayoutManager)
                            layoutManager
                        else null

                    val firstVisible = linearLayoutManager?.findFirstVisibleItemPosition() ?: RecyclerView.NO_POSITION
                    val firstComplete =
                        linearLayoutManager?.findFirstCompletelyVisibleItemPosition() ?: RecyclerView.NO_POSITION
                    val scrollUp = grid.canScrollVertically(-1)
                    // Any state that is not idle counts, including dragging. Later this decides
                    // whether the header focus is deferred.
                    val settling = grid.scrollState != RecyclerView.SCROLL_STATE_IDLE

                    val focusedChild = grid.focusedChild
                    val target = grid.findFocus()
                    // Maps a focused descendant back to the row item that contains it, for cases
                    // where focusedChild is null.
                    val targetView = target?.let { grid.findContainingItemView(it) }
                    val visibleChild = focusedChild ?: targetView
                    // Uses the layout manager's position when there is one, and otherwise reads
                    // the adapter position from the child's layout params. It is NO_POSITION when
                    // no row holds focus.
                    val focusedPos =
                        visibleChild?.let { linearLayoutManager?.getPosition(it) ?: (it.layoutParams as RecyclerView.LayoutParams).absoluteAdapterPosition }
                            ?: RecyclerView.NO_POSITION
                    val isFirstRow = focusedPos == 0
                    // With no directly focused child, the top is treated as infinitely far down,
                    // so nearHeaderTop cannot be true through this value.
                    val childTop = (focusedChild?.top ?: Int.MAX_VALUE)
                    // 24 dp in pixels. For example, density 2.0 gives a 48 px threshold.
                    val headerThreshold = (24 * grid.resources.displayMetrics.density).toInt()
                    // True only when the position is 0 or NO_POSITION and the focused row's top
                    // edge lies within the threshold.
                    val nearHeaderTop = focusedPos <= 0 && childTop <= headerThreshold

                    val rowsAbove = firstVisible > 0
                    val headerVisible = firstVisible == 0
                    // For example, firstVisible 3 and firstComplete 4 give true. A firstVisible of
                    // 0 always gives false because the header row is visible.
                    val nearTop = rowsAbove && !headerVisible && firstComplete > 0

                    // The grid keeps DPAD_UP when a row other than row 0 holds focus outside the
                    // header threshold. With no focused row, it keeps it only when the grid can
                    // scroll up and rows are hidden above with the first fully visible row past 0.
                    // Every other case sends focus to the header.
                    if (isFirstRow || nearHeaderTop ||
                        (focusedPos == RecyclerView.NO_POSITION && (!scrollUp || !nearTop))
                    ) {

                        // The header buttons come from the fragment's view and are null if that
                        // view or the ids are missing.
                        val jumpToLive =
                            view?.findViewById<Button>(R.id.programguide_jump_to_live)
                        val fullscreen =
                            view?.findViewById<Button>(R.id.programguide_fullscreen_button)
                        // The candidates are passed in this order. A null result means none of
                        // them can take focus.
                        val chosen = EpgFragment.pickHeaderFocusTarget(
                            anchorView,
                            fallbackView,
                            primaryButton,
                            jumpToLive,
                            fullscreen
                        )
                        // Even when nothing can take focus, the key is still consumed below, so
                        // focus stays where it is.
                        if (chosen == null) {
                            Log.w(
                                "EpgFocus",
                                "DPAD_UP header: aucun candidat focusable (scrollUp=$scrollUp, state=${grid.scrollState}, repeat=${event.repeatCount})"
                            )
                        } else {
                            val focusDesc = EpgFragment.describeFocus(chosen)

                            val surface = grid.scrollState
                            val repeat = event.repeatCount
                            val currentFocusView = activity?.currentFocus

                            val baseMessage =
                                "DPAD_UP header | scrollUp=$scrollUp, state=$surface, repeat=$repeat, firstVisible=$firstVisible, firstComplete=$firstComplete, settling=$settling, target=$focusDesc, currentFocus=${
                                    EpgFragment.describeFocus(currentFocusView)
                                }"

                            // Only the first press during a scroll is deferred. The focus change
                            // is posted on the grid's queue as a DelayedActionRunnable, so it runs
                            // after this event returns. Repeats, or a grid that is idle, take
                            // focus immediately.
                            if (settling && event.repeatCount == 0) {
                                Log.d("EpgFocus", "$baseMessage (déféré)")
                                grid.post(
                                    DelayedActionRunnable(
                                        grid,
                                        fragment,
                                        anchorView,
                                        fallbackView,
                                        primaryButton,
                                        chosen,
                                        1
                                    )
                                )
                            } else {
                                Log.d("EpgFocus", baseMessage)
                                // The tag string identifies the source of this focus request.
                                EpgFragment.requestHeaderFocus(fragment, chosen, "EPG_UP_toHeader")
                            }
                        }
                        return true // Consommé : le focus part vers l'en-tête
                    }
                    // Laisser la grille défiler vers le haut
                    return false
                }
                // For other keys, pass through
                return false
            }
            // ACTION_UP : reset des compteurs/timestamps
            if ((event.action == KeyEvent.ACTION_UP || event.isCanceled) &&
                (keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT)
            ) {
                // Arrêt brutal de tous les RecyclerViews de la grille
                val channelList = findProgramRows()
                // The release or cancel of a horizontal key stops any remaining fling in the row
                // list and the timeline, so the grid does not keep drifting after the key is let
                // go.
                if (channelList != null && channelList.scrollState != RecyclerView.SCROLL_STATE_IDLE) {
                    channelList.stopScroll() // Stop brutal
                }

                val timeRow =
                    view?.findViewById<ProgramGuideTimelineRow>(R.id.programguide_time_row)
                if (timeRow != null && timeRow.scrollState != RecyclerView.SCROLL_STATE_IDLE) {
                    timeRow.stopScroll() // Stop brutal
                }

                // Reset des compteurs
                lastHorizontalKeyCode = 0
                // Clearing the time disables the throttle check for the next press.
                lastHorizontalKeyTime = 0L
                // The release is consumed here, so the grid never sees a horizontal ACTION_UP.
                return true
            }
            // Vertical releases and all other actions pass through.
            false
        }
    }

    /**
     * Handles focus moves between header buttons. UP goes nowhere, DOWN enters the content, and
     * LEFT and RIGHT have special routes when anchorView is disabled in grid mode.
     */
    private fun onButtonKey(keyCode: Int, event: KeyEvent): Boolean {
        return with(fragment) {
            if (event.action == KeyEvent.ACTION_DOWN) {
                when (keyCode) {
                    KeyEvent.KEYCODE_DPAD_UP -> {
                        return true // Dead zone - consomme l'événement sans bouger le focus
                    }
                    KeyEvent.KEYCODE_DPAD_DOWN -> {
                        // In grid mode DOWN goes to the grid, and otherwise to listFocusTarget().
                        // The key is consumed even if the target is null.
                        val target = if (viewMode == ViewMode.GRID) programGuideGrid else listFocusTarget()
                        target?.requestFocus()
                        return true
                    }
                    KeyEvent.KEYCODE_DPAD_LEFT -> {
                        // With the anchor disabled in grid mode, LEFT goes to primaryButton.
                        // Otherwise it falls through to false, so the default focus search handles
                        // it.
                        if (viewMode == ViewMode.GRID && anchorView != null && !anchorView.isEnabled) {
                            primaryButton?.requestFocus()
                            return true
                        }
                    }
                    KeyEvent.KEYCODE_DPAD_RIGHT -> {
                        // The mode-1 constructor stores the secondary and fallback buttons in
                        // these fields, so the casts match what was passed in.
                        val first = secondaryView as Button?
                        val second = fallbackView as Button?
                        if (viewMode == ViewMode.GRID && anchorView != null && !anchorView.isEnabled) {
                            // With the anchor disabled in grid mode, the secondary button is
                            // preferred over the fallback, and the key is consumed even if neither
                            // is visible.
                            val target = first?.takeIf { it.visibility == View.VISIBLE }
                                ?: second?.takeIf { it.visibility == View.VISIBLE }
                            target?.requestFocus()
                            return true
                        }
                        // In every other case the order is reversed, fallback first. If neither is
                        // visible, the key is not consumed.
                        val target = second?.takeIf { it.visibility == View.VISIBLE }
                            ?: first?.takeIf { it.visibility == View.VISIBLE }
                        if (target != null) {
                            target.requestFocus()
                            return true
                        }
                    }
                }
            }
            // Release events and keys that are not handled are not consumed.
            false
        }
    }

    /**
     * Channel-list keys: UP and DOWN scroll through scrollRows at a speed stage that grows with
     * how long the key is held. An UP that the list does not use moves focus to the header.
     */
    private fun onDpadKey(keyCode: Int, event: KeyEvent): Boolean {
        return with(fragment) {
            val recyclerView = secondaryView as RecyclerView
            when (event.action) {
                KeyEvent.ACTION_DOWN -> {
                    // A cancelled press clears the hold timer so a later press starts again from
                    // the first stage.
                    if (event.isCanceled) {
                        verticalKeyTracker.reset()
                        return false
                    }
                    if (keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                        // The stage clock restarts on a fresh press or a change of direction,
                        // measured from this press's downTime. Auto-repeats of the same key keep
                        // the original start.
                        if (verticalKeyTracker.stageIndex != keyCode || event.repeatCount == 0) {
                            verticalKeyTracker.stageIndex = keyCode
                            verticalKeyTracker.stageElapsedMs = event.downTime
                        }
                        // This is the time the key has been held, clamped at zero in case
                        // eventTime is earlier than the stored start.
                        val elapsed = (event.eventTime - verticalKeyTracker.stageElapsedMs).coerceAtLeast(0L)
                        // Picks the last stage in list order whose threshold has been reached. For
                        // example, with thresholds 0, 400 and 1200 and 700 ms elapsed, the 400
                        // stage is chosen. When no stage matches, the first one is used, so stages
                        // must not be empty.
                        val targetStage = verticalKeyTracker.stages.lastOrNull { elapsed >= it.thresholdMs }
                            ?: verticalKeyTracker.stages.first()
                        verticalKeyTracker.currentStage = AnimationStageTimeline.computeStage(targetStage)
                        // If scrollRows reports that it moved the list, the key is consumed.
                        // Otherwise UP falls through to the header jump.
                        if (scrollRows(recyclerView, keyCode, verticalKeyTracker.currentStage)) {
                            return true
                        }

                    }
                    // For other keys, pass through
                    if (keyCode != KeyEvent.KEYCODE_DPAD_UP) {
                        // An unconsumed DOWN and any other key pass through.
                        return false
                    }
                    // DPAD_UP non consommé par la liste : focus vers l'en-tête
                    val target = anchorView?.takeIf { it.visibility == View.VISIBLE }
                        ?: fallbackView?.takeIf { it.visibility == View.VISIBLE }
                        ?: primaryButton
                    // The order is anchor if visible, then fallback if visible, then primaryButton
                    // whatever its visibility. The key is consumed even if all three are null.
                    target?.requestFocus()
                    return true
                }
                // Only releasing the key being tracked, or a cancel, resets the tracker. Releasing
                // the other vertical key leaves the current hold running.
                KeyEvent.ACTION_UP -> {
                    if (keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                        if (event.isCanceled) {
                            verticalKeyTracker.reset()
                        } else if (keyCode == verticalKeyTracker.stageIndex) {
                            verticalKeyTracker.reset()
                        }
                    }
                    // ACTION_UP n'est jamais consommé
                    return false
                }
            }
            // Other actions, such as ACTION_MULTIPLE, are not consumed.
            false
        }
    }
}
