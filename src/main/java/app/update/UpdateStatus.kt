package app.update

/**
 * Where the update stands: IDLE before a run and after a cancellation, UPDATING while progress
 * arrives, then COMPLETED or ERROR.
 */
enum class UpdateStatus {
    IDLE,
    UPDATING,
    COMPLETED,
    ERROR
}
