/*
 * Screen part that exposes its container view, with show, hide and reset.
 */
package app.util;

import android.view.ViewGroup;

public interface ScreenContainer {

    ViewGroup getContainer();

    void show();

    void hide();

    void reset();
}
