/*
 * Ties the owner's global focus listener to window attachment: registered on attach, unregistered
 * on detach.
 */
package app.epg

import android.view.View

class GlobalFocusAttachListener(
    val owner: VerticalGridKeyHandler
) : View.OnAttachStateChangeListener {
    override fun onViewAttachedToWindow(v: View) {
        this.owner.registerGlobalFocusListener()
    }

    override fun onViewDetachedFromWindow(v: View) {
        this.owner.unregisterGlobalFocusListener()
    }
}
