/*
 * Holds a failed UI result with an optional, possibly null message.
 */
package app.epg

import app.ui.UiResult

data class ErrorResult(
    val errorMessage: String?
) : UiResult() {
    override fun toString(): String = "Error(errorMessage=$errorMessage)"
}
