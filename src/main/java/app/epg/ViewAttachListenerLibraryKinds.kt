package app.epg

import android.view.View

/**
 * Second declaration of [ViewAttachListener] holding the library modes R8 merged into it (Material's
 * end-icon layout registering its touch-exploration listener with the AccessibilityManager while
 * attached, and appcompat's cascading and standard menu popups dropping their global layout
 * listener from a live tree observer on detach). They reach package-private members of those
 * libraries, which register these listeners themselves; no app code creates these modes.
 * ViewAttachListener.kt (mode 0, the guide row's focus listener) is the copy the build compiles;
 * this one stays out.
 */
class ViewAttachListener(
    val target: Any,
    val mode: Int
) : View.OnAttachStateChangeListener {

    override fun onViewAttachedToWindow(view: View) {
        when (this.mode) {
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
}
