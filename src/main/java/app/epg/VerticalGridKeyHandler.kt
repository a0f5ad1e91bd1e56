/*
 * Intercepts D-pad up and down on the guide grid so a held key is handled through FocusHandler
 * instead of the grid. Presses shorter than 500 ms pass through; once a held press reaches that,
 * the direction is recorded and repeats are consumed while message 1000 stays queued. Any other
 * key, a release or a cancel resets the state. It also keeps one global focus listener on the
 * grid's current view tree, added at construction if already attached.
 */
package app.epg

import android.view.KeyEvent
import android.view.View
import android.view.ViewTreeObserver
import androidx.leanback.widget.BaseGridView

import com.albevo.wave_iptv.ProgramGuideGridView

class VerticalGridKeyHandler(val gridView: ProgramGuideGridView): BaseGridView.OnKeyInterceptListener {
    var direction=0;
    var pressActive=false
    var longPressFired=false;
    val handler=FocusHandler(this)
    val focusChangeListener=GlobalFocusListener(this,0)
    /**
     * treeObserver remembers the observer the listener went to, and isAlive is checked because a
     * dead observer throws on add or remove.
     */
    var treeObserver: ViewTreeObserver?=null; companion object { private const val LONG_PRESS_MS = 500}
    init {
        gridView.addOnAttachStateChangeListener(GlobalFocusAttachListener(this))
        // The global focus listener is added here only when the grid is attached, using the same
        // replace-then-add steps as registerGlobalFocusListener.
        if (gridView.isAttachedToWindow) { treeObserver?.takeIf { it.isAlive }?.removeOnGlobalFocusChangeListener(focusChangeListener); treeObserver = null; gridView.viewTreeObserver.takeIf { it.isAlive }?.let { treeObserver = it; it.addOnGlobalFocusChangeListener(focusChangeListener) } }
    }
    fun registerGlobalFocusListener() { treeObserver?.takeIf { it.isAlive }?.removeOnGlobalFocusChangeListener(focusChangeListener); treeObserver = null; gridView.viewTreeObserver.takeIf { it.isAlive }?.let { treeObserver = it; it.addOnGlobalFocusChangeListener(focusChangeListener) } }
    fun unregisterGlobalFocusListener() { treeObserver?.takeIf { it.isAlive }?.removeOnGlobalFocusChangeListener(focusChangeListener); treeObserver = null }
    override fun onInterceptKeyEvent(event: KeyEvent): Boolean {
        if(event.keyCode != KeyEvent.KEYCODE_DPAD_UP && event.keyCode != KeyEvent.KEYCODE_DPAD_DOWN) { resetKeyState(); return false }
        if(event.action==KeyEvent.ACTION_UP) { resetKeyState(); return false }
        if(event.isCanceled) { resetKeyState(); return false }
        // Auto-repeat DOWN events keep the first downTime, so this grows while the key is held: 0
        // on the first event, about 520 on a repeat half a second later, which is then
        // intercepted.
        val pressDuration=event.eventTime-event.downTime
        // While active, a repeat queues message 1000 only if none is pending, so at most one is
        // waiting.
        if(pressActive) { if(event.action==KeyEvent.ACTION_DOWN) { if(!handler.hasMessages(1000)) handler.sendEmptyMessage(1000); return true }; return false }
        if(pressDuration < LONG_PRESS_MS) { resetKeyState(); return false }
        direction=if(event.keyCode == KeyEvent.KEYCODE_DPAD_UP) View.FOCUS_UP else View.FOCUS_DOWN
        if(event.action==KeyEvent.ACTION_DOWN) { if(!pressActive) { pressActive=true; longPressFired=true; handler.removeMessages(1000); handler.sendEmptyMessage(1000) }; return true }
        return false
    }
    fun resetKeyState() { pressActive=false; longPressFired=false; handler.removeMessages(1000) }
}
