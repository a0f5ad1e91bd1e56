package app.epg

import android.app.job.JobParameters
import android.graphics.Typeface
import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService
import app.ui.ReleasableGuard
import app.font.FontRetrievalCallback
import app.work.Tracker
import app.work.WorkerHolder
import app.work.Token
import app.work.model.WorkGenerationalId
import app.work.future.WorkFuture
import app.work.future.CancelledState
import app.work.result.ResultHolder
import app.listener.StateListener
import app.state.StateTracker
import app.strictmode.PolicyViolation

/**
 * Second declaration of [ActionRunnable] holding the library kinds R8 merged into it (WorkManager's
 * execution listeners, work futures and constraint tracker, the job scheduler service's finish, the
 * fragment StrictMode penalty, the font request callback, a guard released after a step). They reach
 * internal members of those libraries, which run these steps themselves; no app code creates these
 * kinds. ActionRunnable.kt (the app kinds) is the copy the build compiles; this one stays out.
 */
class ActionRunnable(val target: Any?, val payload: Any?, val kind: Int) : Runnable {
    /**
     * Always builds kind 24, which logs the violation with this string and then rethrows it.
     */
    constructor(payload: String, target: PolicyViolation) : this(target, payload, 24)

    override fun run() {
        when (kind) {
            7 -> {
                val action = payload as Runnable
                val guard = target as ReleasableGuard
                // The guard is released in finally, so it is freed even if the action throws, and
                // the exception still propagates.
                try {
                    action.run()
                } finally {
                    guard.release()
                }
            }

            10 -> (target as FontRetrievalCallback).onFontRetrieved(payload as Typeface)

            17 -> {
                // Same as kind 7 with target and payload swapped.
                val action = target as Runnable
                val guard = payload as ReleasableGuard
                try {
                    action.run()
                } finally {
                    guard.release()
                }
            }

            18 -> {
                val tracker = target as Tracker
                val workGenerationalId = payload as WorkGenerationalId
                // Listeners run while tracker.lock is held, so a listener that waits on another
                // thread needing that lock would deadlock.
                synchronized(tracker.lock) {
                    for (listener in tracker.listeners!!) {
                        listener.onExecuted(workGenerationalId, false)
                    }
                }
            }

            19 -> {
                val worker = target as WorkerHolder
                val future = payload as WorkFuture
                // The inner future is cancelled only when the worker's future is already
                // cancelled; otherwise it is left untouched.
                if (worker.future.state is CancelledState) {
                    future.cancel(true)
                }
            }

            20 -> {
                val holder = target as ManagerHolder
                val token = payload as Token
                (holder.manager as ChannelCacheManager).evict(token, 3)
            }

            24 -> {
                val exception = target as PolicyViolation
                Log.e(
                    "FragmentStrictMode",
                    "Policy violation with PENALTY_DEATH in " + payload as String,
                    exception
                )
                // Rethrown after logging, so the thread running this fails, as PENALTY_DEATH
                // requires.
                throw exception
            }

            25 -> {
                val listeners = target as List<StateListener>
                val tracker = payload as StateTracker
                for (listener in listeners) {
                    listener.onStateChanged(tracker.value)
                }
            }

            // false tells JobScheduler the job needs no reschedule.
            26 -> {
                (target as JobInfoSchedulerService).jobFinished(payload as JobParameters, false)
            }

            else -> {
                val holder = target as ResultHolder
                val future = payload as WorkFuture
                // The supplier is evaluated only when the holder's future is not cancelled;
                // otherwise the outer future is cancelled too.
                if (holder.future.state !is CancelledState) {
                    future.set(holder.supplier.value())
                } else {
                    future.cancel(true)
                }
            }
        }
    }
}
