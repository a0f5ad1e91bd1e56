package app.epg

import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.View
import java.lang.ref.WeakReference

/**
 * Handler for continuous focus management
 */
class FocusHandler(listener: VerticalGridKeyHandler) : Handler(Looper.getMainLooper()) {
    
    /**
     * Held weakly so delayed messages do not keep the key handler alive; once it is collected,
     * messages are ignored.
     */
    val listenerRef = WeakReference(listener)
    
    override fun handleMessage(msg: Message) {
        val listener = listenerRef.get() ?: return
        
        // Message 1000 moves focus one step in the held direction and repeats while the key stays
        // pressed.
        if (msg.what == 1000) {
            val currentFocus = listener.gridView.findFocus()
            if (currentFocus != null) {
                // Vérifier que la vue focalisée se trouve dans gridView
                var ancestor: View? = currentFocus
                // Walks up the parents to confirm the focused view is inside gridView.
                while (ancestor != null) {
                    if (ancestor == listener.gridView) {
                        val nextId = currentFocus.focusSearch(listener.direction)
                        if (nextId != null && nextId != currentFocus) {
                            nextId.requestFocus(listener.direction)
                        }
                        
                        // Reschedule next focus change if still pressed
                        if (listener.pressActive) {
                            // Repeats every 100 ms, about ten focus moves per second.
                            sendEmptyMessageDelayed(1000, 100L)
                        }
                        return
                    }
                    ancestor = ancestor.parent as? View
                }
            }
            // No focus inside gridView: reset the key state
            listener.resetKeyState()
        }
    }
}
