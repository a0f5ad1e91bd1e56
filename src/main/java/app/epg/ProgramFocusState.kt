package app.epg

/**
 * The programme cell that last took focus in the guide grid (set by GlobalFocusListener, also when
 * no focus listener is registered on the grid); null when the focused cell carries no schedule.
 */
object ProgramFocusState {
    @JvmField
    var lastFocusedSchedule: ProgramGuideSchedule? = null
}
