package tasks;

import android.os.Handler;

import androidx.lifecycle.UpdatingStatePoll;

import com.albevo.wave_iptv.PlaylistGeneralFragment;

/**
 * Kind 8 (PlaylistGeneralFragment.onViewCreated): starts keeping the playlist screen's update
 * state current on the handler, the poll that androidx.lifecycle.UpdatingStatePoll runs (once a second while the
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
        new UpdatingStatePoll(fragment, handler).run();
    }
}
