/*
 * Runs one of three FilmsActivity actions chosen by opcode, and the long it carries means
 * something different in each. Opcode 0 opens the side menu with an animation, but only if the
 * long matches the activity's latest pending request. Opcode 1 passes the long to the group
 * controller's scrollToSection. Any other opcode looks the long up as a playlist id and posts the
 * playlist's name back through the main handler as a StringUpdateTask.
 */
package app.epg;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.util.Log;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.FilmsActivity;
import com.albevo.wave_iptv.entity.PlaylistEntity;

public final class FilmsActionTask implements Runnable {
    public final FilmsActivity activity;
    public final int opcode;
    /**
     * A request token for opcode 0, the value given to scrollToSection for opcode 1, and a
     * playlist id otherwise.
     */
    public final long requestId;

    /**
     * The arguments arrive as (activity, id, opcode), in a different order from the fields.
     */
    public FilmsActionTask(FilmsActivity a, long id, int i) { this.activity = a; this.opcode = i; this.requestId = id; }

    @Override public final void run() {
        switch (opcode) {

            case 0: {
                FilmsActivity act = activity;
                long id = requestId;
                // Only the most recent pending request opens the menu
                if (!act.animationRunning || act.lastAnimationTime.get() != id) return;
                // Clears the flag when a view is missing, so later open requests are not blocked
                // by a stale true.
                if (act.dimOverlay == null || act.drawerLayout == null) { act.animationRunning = false; return; }
                act.resetMenuAlpha();
                // The overlay is made visible at alpha 0 so the fade in anim3 starts from fully
                // transparent.
                act.dimOverlay.setAlpha(0f);
                act.dimOverlay.setVisibility(View.VISIBLE);
                // The width animation and the drawer slide both cover 0 to menuExpandedWidth over
                // 200 ms, so the menu width and the translation move together.
                ValueAnimator anim1 = ValueAnimator.ofInt(0, act.menuExpandedWidth);
                anim1.setDuration(200L);
                anim1.addUpdateListener(new WidthAnimatorListener2(act, 1));
                ObjectAnimator anim2 = ObjectAnimator.ofFloat(act.drawerLayout, "translationX", 0f, act.menuExpandedWidth);
                anim2.setDuration(200L);
                ObjectAnimator anim3 = ObjectAnimator.ofFloat(act.dimOverlay, "alpha", 0f, 1f);
                // Starts at 150 ms and lasts 50 ms, so the overlay reaches full opacity at 200 ms,
                // when the other two finish.
                anim3.setStartDelay(150);
                anim3.setDuration(50);
                AnimatorSet set = new AnimatorSet();
                set.playTogether(anim1, anim2, anim3);
                // Set on the AnimatorSet, so the deceleration applies to all three child
                // animations.
                set.setInterpolator(new DecelerateInterpolator(1.5f));
                set.addListener(new SlideAnimListener(act, 0));
                set.start();
                // start returns at once, so the flag is cleared as the animation begins rather
                // than when it ends.
                act.animationRunning = false;
                break;
            }

            case 1: {
                FilmsActivity act = activity;
                long id = requestId;
                act.groupController.scrollToSection(0, id);
                break;
            }

            default: {
                FilmsActivity act = activity;
                long id = requestId;
                // Starting from an empty name means a missing playlist, a null name or a failed
                // query still posts a label update.
                String name = "";
                try {
                    AppDatabase db = AppDatabase.getInstance(act.getApplicationContext());
                    if (db != null) {
                        PlaylistEntity ent = db.getPlaylistDao().getPlaylist(id);
                        if (ent != null && ent.getName() != null) name = ent.getName();
                    }
                } catch (Exception e) {
                    Log.w("FilmsActivity", "updateIntegratedMenuPlaylistLabel: unable to load playlist name", e);
                }
                // The database read happens on whatever thread runs this task, and the label
                // change goes through mainHandler.
                act.mainHandler.post(new StringUpdateTask(act, name, 1));
                break;
            }


        }
    }
}
