package app.epg

import android.view.View
import com.albevo.wave_iptv.EpgFragment

/**
 * Finds a target view to focus on: the given view ID first, then the preferred
 * focus view (before or after the activity's current focus, depending on
 * [fallbackToFocus]), then the fragment's focus views, and finally the root view.
 */
class FocusTargetFinder(
    private val fragment: EpgFragment,
    private val viewId: Int,
    private val fallbackToFocus: Boolean
) : () -> View? {
    /**
     * Returns null when the fragment has no view, or when no candidate, including the root view,
     * passes focusableOrNull.
     */
    override fun invoke(): View? {
        val container = fragment.view ?: return null
        val explicitTarget = if (viewId == View.NO_ID) {
            null
        } else {
            EpgFragment.focusableOrNull(
                container.findViewById(viewId)
            )
        }
        if (explicitTarget != null) return explicitTarget

        // With fallbackToFocus true, preferredFocusView wins over the activity's current focus;
        // with false it is tried only after it.
        if (fallbackToFocus) {
            fragment.preferredFocusView()?.let { return it }
        }

        val activityFocus = EpgFragment.focusableOrNull(
            fragment.activity?.currentFocus
        )
        if (activityFocus != null) return activityFocus

        if (!fallbackToFocus) {
            fragment.preferredFocusView()?.let { return it }
        }

        // Last resort order: primary, secondary, preferred view, then the root container.
        return EpgFragment.focusableOrNull(
            fragment.primaryFocusView
        ) ?: EpgFragment.focusableOrNull(
            fragment.secondaryFocusView
        ) ?: fragment.preferredFocusView() ?: EpgFragment.focusableOrNull(container)
    }
}
