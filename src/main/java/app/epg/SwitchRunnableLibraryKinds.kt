package app.epg

import com.google.android.material.carousel.CarouselLayoutManager
import com.google.android.material.textfield.TextInputLayout
import controls.PlayerControllerState
import controls.PlayerOverlayController
import records.PlaylistRecord
import tasks.ProviderHolder
import tasks.ScheduledHolder
import tasks.ScheduledHolder2
import tasks.ScheduledRunnable

/**
 * Second declaration of [SwitchRunnable] holding the library kinds R8 merged into it (Material's
 * carousel keyline refresh, the exposed-dropdown popup state, a TextInputLayout relayout, and the
 * controller, provider and scheduler steps whose types keep R8's names). They reach internal
 * members of those libraries, which run these steps themselves; no app code creates these kinds.
 * SwitchRunnable.kt (the app kinds) is the copy the build compiles; this one stays out.
 */
class SwitchRunnable(
    val target: Any,

    val kind: Int,
) : Runnable {
    override fun run() {
        when (kind) {
            20 -> {
                val t0 = target as CarouselLayoutManager
                t0.o1()
            }
            21 -> {
                val t1 = target as PlayerControllerState
                t1.setVisible(true)
            }
            22 -> {
                val t1 = target as PlayerOverlayController
                // The popup state is read once, so updateState and the stored flag agree.
                val b = t1.spinner.isPopupShowing
                t1.updateState(b)
                t1.popupVisible = b
            }
            23 -> {
                val t1 = (target as TextInputLayout).d
                t1.requestLayout()
            }
            24 -> {
                val t0 = target as ProviderHolder
                val ml = t0.prefsProvider
                if (ml != null) {
                    val connector = ml.target as PlaylistRecord
                    // A refresh starts only when the record is neither pending nor loaded; the
                    // loader is cleared whether or not it ran.
                    if (!connector.isPending && !connector.isLoaded) {
                        ml.refresh()
                    }
                }
                t0.loader = null
            }
            25 -> {
                val t0 = target as ScheduledHolder
                t0.scheduleUpdate()
            }
            26 -> {
                val t1 = (target as ScheduledHolder2).holder
                t1.dispatcher.post(ScheduledRunnable(t1, 0))
            }
            else -> {}
        }
    }
}
