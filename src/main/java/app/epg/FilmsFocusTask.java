package app.epg;

import android.view.View;

import com.albevo.wave_iptv.FilmsActivity;

/**
 * Gives focus back to a view of the films screen once it has been laid out (posted with a delay
 * after a menu or a returning screen). Kind 0 follows a menu icon that already took focus, kind 1
 * restores the last focused item or the grid. Nothing happens once the activity is closing.
 */
public final class FilmsFocusTask implements Runnable {
    public final FilmsActivity activity;
    public final View target;
    public final int kind;

    public FilmsFocusTask(FilmsActivity activity, View target, int kind) {
        this.activity = activity;
        this.target = target;
        this.kind = kind;
    }

    @Override
    public final void run() {
        if (activity.isFinishing() || activity.isDestroyed() || target == null) {
            return;
        }
        target.requestFocus();
    }
}
