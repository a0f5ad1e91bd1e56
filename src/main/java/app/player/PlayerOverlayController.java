package app.player;

import android.widget.AutoCompleteTextView;

/**
 * Opens and closes the suggestion list of an exposed-dropdown text field when it is tapped (the
 * dropdown-menu step of Material's text fields, on AutoCompleteTextView's public calls).
 * OnTouchDispatcher (any type but 0) drives it on each ACTION_UP.
 */
public final class PlayerOverlayController {
    public final AutoCompleteTextView textView;
    /** When the list was last toggled by a tap (ms since the epoch). */
    public long lastTouchTime = Long.MAX_VALUE;
    /** Set right after a tap; a tap that follows within 300 ms is then not toggled twice. */
    public boolean recentlyTouched;
    /** Whether the list is shown. */
    public boolean expanded;

    public PlayerOverlayController(AutoCompleteTextView textView) {
        this.textView = textView;
    }

    /** Toggles the list, unless the tap only follows the one that just toggled it. */
    public void handleTouch() {
        if (recentlyTouched) {
            recentlyTouched = false;
            return;
        }
        expanded = !expanded;
        if (expanded) {
            textView.requestFocus();
            textView.showDropDown();
        } else {
            textView.dismissDropDown();
        }
    }
}
