package androidx.lifecycle;

import android.os.Handler;

import com.albevo.wave_iptv.PlaylistGeneralFragment;

/** Keeps the playlist screen's update state current, once a second while the fragment is shown. */
public final class UpdatingStatePoll implements Runnable {
    private static final long INTERVAL_MS = 1000L;

    public final PlaylistGeneralFragment fragment;
    public final Handler handler;

    public UpdatingStatePoll(PlaylistGeneralFragment fragment, Handler handler) {
        this.fragment = fragment;
        this.handler = handler;
    }

    @Override
    public void run() {
        if (!fragment.isAdded()) {
            return;
        }
        fragment.syncUpdatingState();
        handler.postDelayed(this, INTERVAL_MS);
    }
}
