/*
 * Callback reporting that the item at a given position, with its view, gained or lost focus.
 */
package app.epg;

import android.view.View;

public interface FocusCallback {
    void onItemFocusChanged(int i, View view, boolean hasFocus);
}
