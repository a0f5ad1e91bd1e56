package app.epg

import android.view.animation.PathInterpolator
import androidx.slidingpanelayout.widget.SlidingPaneLayout
import kotlinx.coroutines.flow.FlowCollector

/**
 * Second declaration of [EpgFlowCollector] holding the library branches R8 merged into it
 * (DataStore's state unwrapping and its write-lock step, SlidingPaneLayout's folding-feature
 * collector). They reach internal members of those libraries, which run these steps themselves;
 * no app code creates these branches. EpgFlowCollector.kt (branch 0, the guide's refresh events)
 * is the copy the build compiles.
 */
class EpgFlowCollector(
    val target: Any,
    val branch: Int,
) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        when (branch) {
            1 -> {
                val state = value
                // Only an i1.c_2 value reaches target, as its b field; an i1.c1_2 rethrows its b,
                // and every other type throws.
                if (state is i1.c1_2) {
                    throw state.b
                }
                if (state !is i1.c_2) {
                    if (state is i1.z0_2 || state is i1.m1_2) {
                        throw IllegalStateException("This is a bug in DataStore. Please file a bug at: https://issuetracker.google.com/issues/new?component=907884&template=1466542")
                    }
                    throw NoWhenBranchMatchedException()
                }
                @Suppress("UNCHECKED_CAST")
                (target as FlowCollector<Any?>).emit(state.b)
            }
            2 -> {
                val store = target as i1.p0_2
                if (store.h.s() !is i1.z0_2) {
                    i1.p0_2.e(store, true)
                }
            }
            else -> {
                val feature = value as i3.c_2
                val listener = (target as t2.d_2).d
                if (listener != null) {
                    // Store the new feature and animate the pane layout to its new bounds.
                    val layout = (listener as t2.e_2).a as SlidingPaneLayout
                    layout.y = feature
                    val transition: b3.r_2 = b3.f_2()
                    // The transition lasts 300 ms on a cubic curve with control points (0.2, 0)
                    // and (0, 1).
                    transition.c = 300L
                    transition.d = PathInterpolator(0.2f, 0f, 0f, 1f)
                    b3.v_2.a(layout, transition)
                    layout.requestLayout()
                }
            }
        }
    }
}
