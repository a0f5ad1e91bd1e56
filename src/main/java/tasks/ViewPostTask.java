package tasks;

import android.os.Handler;

import androidx.lifecycle.t0_2;

import com.albevo.wave_iptv.PlaylistGeneralFragment;

/**
 * Kind 8 (PlaylistGeneralFragment.onViewCreated): starts keeping the playlist screen's update
 * state current on the handler, the poll that androidx.lifecycle.t0_2 runs (once a second while the
 * fragment is added).
 */
public final class ViewPostTask implements Runnable {
    public final PlaylistGeneralFragment fragment;
    public final Handler handler;
    public final int kind;

    public ViewPostTask(PlaylistGeneralFragment fragment, Handler handler, int kind) {
        this.fragment = fragment;
        this.handler = handler;
        this.kind = kind;
    }

    @Override
    public void run() {
        new t0_2(fragment, handler).run();
    }
}
