/*
 * Runnable that reports a playback error on the player activity held by a PlayerErrorListener,
 * with kind choosing how.
 */
package app.epg;

import android.widget.Toast;

import com.haxapps.waveiptv.R;
import com.albevo.wave_iptv.VideoPlayerActivity;

public final class ErrorToastTask2 implements Runnable {
    public final PlayerErrorListener owner;
    public final int kind;

    public ErrorToastTask2(PlayerErrorListener p, int kind) {
        this.kind = kind;
        this.owner = p;
    }

    @Override
    public final void run() {
        switch (this.kind) {

            // Kind 0 shows a long toast (duration 1 is Toast.LENGTH_LONG) and then closes the
            // activity, so playback stops after the error.
            case 0: {
                VideoPlayerActivity s = this.owner.activity;
                Toast.makeText(s, s.getString(R.string.toast_erreur_lors_de_la_lecture_essayez_de_redémarrer_la), 1).show();
                s.finish();
                return;
            }
            // Any other kind leaves the activity open.
            default: {
            VideoPlayerActivity s = this.owner.activity;
            androidx.recyclerview.widget.j.s(s, R.string.toast_erreur_lors_de_la_lecture_essayez_de_redémarrer_la, s, 0);
            return;
        }
        }
    }
}
