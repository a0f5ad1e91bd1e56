package app.action

/**
 * An action run later, once (delayedInvoke runs it after its wait unless the coroutine was
 * cancelled).
 */
fun interface PendingAction {
    fun invoke()
}
