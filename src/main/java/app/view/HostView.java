package app.view;

import android.view.View;

/**
 * A view handed to ResizeAnimationListener (non-zero modes, inside a TaggedHolder): each animation
 * step redraws the parent of its host view.
 */
public final class HostView {
    public final View host;

    public HostView(View host) {
        this.host = host;
    }
}
