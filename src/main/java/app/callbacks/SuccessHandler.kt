package app.callbacks

/**
 * What CallbackAdapter's success listener (kinds 0–2 and others) hands a task's result to.
 */
fun interface SuccessHandler {
    fun invoke(result: Any?)
}
