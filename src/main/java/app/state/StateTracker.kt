/*
 * Keeps the last read state under a lock and, on each change, posts a snapshot of the registered
 * listeners to the main-thread executor; subclasses supply starting, stopping and reading the
 * state.
 */
package app.state

import android.content.Context
import app.epg.ActionRunnable
import androidx.work.impl.utils.taskexecutor.TaskExecutor
import java.util.LinkedHashSet

abstract class StateTracker(
    context: Context,
    val taskExecutor: TaskExecutor
) {
    val appContext: Context = context.applicationContext
    val lock = Any()
    val listeners = LinkedHashSet<Any>()
    @JvmField
    var value: Any? = null

    abstract fun startTracking()
    abstract fun stopTracking()
    abstract fun readState(): Any?

    fun setValue(newValue: Any?) {
        synchronized(lock) {
            // A stored null always counts as a change, so the first value is announced, and
            // setting null repeatedly notifies every time.
            if (value == null || value != newValue) {
                value = newValue
                // Notifies a snapshot of the listeners on the executor
                val listenersCopy = listeners.toList()
                taskExecutor.mainThreadExecutor.execute(ActionRunnable(listenersCopy, this, 25))
            }
        }
    }
}
