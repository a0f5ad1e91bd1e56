package androidx.lifecycle

/**
 * Listener of an option list (MultiViewAdapter's list-option rows): gets the position of the
 * option the user picked.
 */
fun interface u0_2 {
    fun onOptionSelected(position: Int)
}
