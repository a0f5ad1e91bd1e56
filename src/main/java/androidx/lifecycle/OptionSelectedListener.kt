package androidx.lifecycle

/**
 * Listener of an option list (MultiViewAdapter's list-option rows): gets the position of the
 * option the user picked.
 */
fun interface OptionSelectedListener {
    fun onOptionSelected(position: Int)
}
