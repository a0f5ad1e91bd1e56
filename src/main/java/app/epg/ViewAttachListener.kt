/*
 * Registers and removes a row holder's global focus listener as its view enters and leaves a
 * window. Only mode 0 does anything.
 */
package app.epg

import android.view.View

class ViewAttachListener(
    val target: Any,
    val mode: Int
) : View.OnAttachStateChangeListener {

    override fun onViewAttachedToWindow(view: View) {
        when (this.mode) {
            0 -> {  // ProgramGuideRowHolder.
                val holder = this.target as ProgramGuideRowHolder
                // When the observer is alive, the listener is removed before it is added so it is
                // not registered twice, and an IllegalStateException from either call is ignored.
                if (!view!!.viewTreeObserver.isAlive) {
                    view.viewTreeObserver.addOnGlobalFocusChangeListener(
                        holder.focusListener
                    )
                } else {
                    try {
                        view.viewTreeObserver.removeOnGlobalFocusChangeListener(
                            holder.focusListener
                        )
                    } catch (_: IllegalStateException) {
                    }

                    try {
                        view.viewTreeObserver.addOnGlobalFocusChangeListener(
                            holder.focusListener
                        )
                    } catch (_: IllegalStateException) {
                    }
                }
                // Replays the view's current focus so the holder reflects it right after attach,
                // without waiting for a focus change.
                holder.focusListener.onGlobalFocusChanged(
                    null,
                    view.findFocus()
                )
            }
        }
    }

    override fun onViewDetachedFromWindow(view: View) {
        when (this.mode) {
            0 -> {
                val holder = this.target as ProgramGuideRowHolder
                if (view!!.viewTreeObserver.isAlive) {
                    view.viewTreeObserver.removeOnGlobalFocusChangeListener(
                        holder.focusListener
                    )
                }
                // Clears the channel name's selected state so the row starts unselected when it is
                // attached again.
                holder.channelNameView.isSelected = false
            }
        }
    }

    private fun handleAttach(view: View?) {
    }

    private fun handleDetach(view: View?) {
    }
}
