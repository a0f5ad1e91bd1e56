/*
 * Each call to invoke builds one deferred object of the activity, chosen by kind. It can build a
 * saved-state view model factory seeded with the intent extras, or do the fully-drawn report
 * itself (kind 1, returning Unit). It can also build a FullyDrawnReporter whose callback is a
 * kind-1 instance of this class, or a back-press dispatcher.
 */
package androidx.activity

import android.os.Build
import android.os.Handler
import android.os.Looper

import androidx.lifecycle.SavedStateViewModelFactory

/**
 * Deferred [ComponentActivity] factories and actions; [kind] selects which one [invoke] runs.
 */
class ComponentActivityLambda(
    val activity: ComponentActivity,
    val kind: Int,
) : () -> Any {
    override fun invoke(): Any = when (kind) {
        0 -> SavedStateViewModelFactory(activity.application, activity, activity.intent?.extras)
        1 -> {
            activity.reportFullyDrawn()
            Unit
        }
        2 -> FullyDrawnReporter(activity.reportFullyDrawnExecutor, ComponentActivityLambda(activity, 1) as () -> Unit)
        else -> {
            OnBackPressedDispatcher(d_2(activity, 1)).apply {
                if (Build.VERSION.SDK_INT >= 33) {
                    // From API 33 the back-invoker wiring is done on the main looper; callers on
                    // other threads post it as DispatchRunnable2 kind 0 instead.
                    if (Looper.myLooper() != Looper.getMainLooper()) {
                        Handler(Looper.getMainLooper()).post(DispatchRunnable2(activity, this, 0))
                    } else {
                        activity.addObserverForBackInvoker(this)
                    }
                }
            }
        }
    }
}
