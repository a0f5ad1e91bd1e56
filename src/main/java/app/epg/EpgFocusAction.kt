/*
 * Turns an integer mode into one deferred action on an EpgFragment, run when the object is invoked
 * as a zero-argument function. Modes 0 to 8 move focus, show a toast or call fragment methods, and
 * return Unit. Modes 6 and 8 pass a new instance with mode 5 or 7 to the fragment's
 * runWithCallback. Every other mode returns an object from the fragment's activity.
 */
package app.epg

import android.widget.Toast
import com.haxapps.waveiptv.R
import com.albevo.wave_iptv.EpgFragment

class EpgFocusAction(
    private val mode: Int,
    private val fragment: EpgFragment
) : Function0<Any> {
    /**
     * The return type depends on the mode, so callers must cast by mode; requireContext and
     * requireActivity throw IllegalStateException when the fragment is not attached.
     */
    override operator fun invoke(): Any = when (mode) {
        0 -> {
            fragment.menuChainesView?.requestFocus()
            Unit
        }
        1 -> {
            fragment.handleMenuAction()
            Unit
        }
        2 -> {
            Toast.makeText(
                fragment.requireContext(),
                fragment.getString(R.string.toast_group_locked_press_ok),
                Toast.LENGTH_SHORT
            ).show()
            Unit
        }
        3 -> {
            fragment.menuChainesView?.requestFocus()
            fragment.onMenuFocused()
            Unit
        }
        4 -> {
            // Fall back to looking the menu view up when the field is not set yet
            val menu = fragment.menuChainesView
                ?: fragment.view?.findViewById(R.id.menuChainesClickable)
            menu?.requestFocus()
            Unit
        }
        5 -> {
            fragment.menuChainesView?.requestFocus()
            Unit
        }
        6 -> {
            fragment.runWithCallback(EpgFocusAction(5, fragment))
            Unit
        }
        7 -> {
            fragment.menuChainesView?.requestFocus()
            Unit
        }
        8 -> {
            fragment.runWithCallback(EpgFocusAction(7, fragment))
            Unit
        }
        // Modes 9 and up supply the activity-scoped ViewModel store, extras and factory
        9 -> fragment.requireActivity().viewModelStore
        10 -> fragment.requireActivity().defaultViewModelCreationExtras
        else -> fragment.requireActivity().defaultViewModelProviderFactory
    }
}
