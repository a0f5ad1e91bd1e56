package app.epg;

import android.view.View;

/**
 * End action of VideoPlayerActivity.hideControls' fades: once a panel has faded out it leaves the
 * layout. The kind names the panel (6 the controls container, 7 the top info bar, 8 the episode
 * navigation); each is hidden the same way.
 */
public final class HideViewAction implements Runnable {
    public final View view;
    public final int kind;

    public HideViewAction(View view, int kind) {
        this.view = view;
        this.kind = kind;
    }

    @Override
    public void run() {
        view.setVisibility(View.GONE);
    }
}
