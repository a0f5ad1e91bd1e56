package app.epg

import android.view.View

/**
 * The mode decides how target is cast. Mode 0 expects a ProgramGuideRowHolder, and each other mode
 * expects the type in its branch. A mismatched pair throws ClassCastException.
 */
class ViewAttachListener(
    val target: Any,
    val mode: Int
) : View.OnAttachStateChangeListener {

    override fun onViewAttachedToWindow(view: View) {
        when (this.mode) {
            0 -> {  // ProgramGuideRowHolder.
                val holder = this.target as ProgramGuideRowHolder
                if (!view!!.viewTreeObserver.isAlive) {
                    view.viewTreeObserver.addOnGlobalFocusChangeListener(
                        holder.focusListener
                    )
                } else {
                    // The listener is removed before it is added so a re-attached row does not
                    // register it twice. IllegalStateException from the observer is ignored.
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
                // The current focus is replayed with no old view, so the row matches focus that
                // was already present at attach.
                holder.focusListener.onGlobalFocusChanged(
                    null,
                    view.findFocus()
                )
            }

            1 -> {
                val holder = this.target as k8.l_2
                if (holder.x != null) {
                    val manager = holder.w
                    if (manager != null && holder.isAttachedToWindow) {
                        manager.addTouchExplorationStateChangeListener(
                            w0.b_2(holder.x)
                        )
                    }
                }
            }
        }
    }

    override fun onViewDetachedFromWindow(view: View) {
        when (this.mode) {
            0 -> {
                val holder = this.target as ProgramGuideRowHolder
                // Only a live observer accepts removal; a dead one throws IllegalStateException.
                if (view!!.viewTreeObserver.isAlive) {
                    view.viewTreeObserver.removeOnGlobalFocusChangeListener(
                        holder.focusListener
                    )
                }
                // Selection is cleared so a recycled row does not keep its channel name selected.
                holder.channelNameView.isSelected = false
            }

            1 -> {
                val holder = this.target as k8.l_2
                val touchListener = holder.x
                if (touchListener != null) {
                    val manager = holder.w
                    if (manager != null) {
                        manager.removeTouchExplorationStateChangeListener(
                            w0.b_2(touchListener)
                        )
                    }
                }
            }

            2 -> {
                val holder = this.target as n.e_2
                val observer = holder.A
                if (observer != null) {
                    // A saved observer may be dead after the tree changed. It is replaced with the
                    // view's current observer so the removal reaches a live one.
                    if (!observer.isAlive) {
                        holder.A = view!!.viewTreeObserver
                    }
                    holder.A.removeGlobalOnLayoutListener(
                        holder.l
                    )
                }
                // The listener removes itself, so these modes handle only one detach.
                view!!.removeOnAttachStateChangeListener(this)
            }

            else -> {
                val holder = this.target as n.c0_2
                val observer = holder.r
                if (observer != null) {
                    if (!observer.isAlive) {
                        holder.r = view!!.viewTreeObserver
                    }
                    holder.r.removeGlobalOnLayoutListener(
                        holder.l
                    )
                }
                view!!.removeOnAttachStateChangeListener(this)
            }
        }
    }

    private fun handleAttach(view: View?) {
    }

    private fun handleDetach(view: View?) {
    }
}
