/*
 * ActionCallback whose target class depends on kind. Kind 0 expects a PreferencesFragment and
 * refreshes its timezone and catch-up offset texts. Any other kind expects a
 * VideoPlayerActivity_TV and posts PlayerActionTask kind 4 to its UI thread. A target of the wrong
 * class throws ClassCastException.
 */
package app.epg;

import com.albevo.wave_iptv.PreferencesFragment;
import com.albevo.wave_iptv.VideoPlayerActivity_TV;

import app.util.ActionCallback;

/**
 * ActionCallback that refreshes a preferences fragment's texts or posts a
 * player task, depending on {@code kind}.
 */
public final class ScreenCallback implements ActionCallback {

    public final int kind;
    public final Object target;

    public ScreenCallback(Object target, int kind) {
        this.kind   = kind;
        this.target = target;
    }

    @Override
    public void execute() {

        switch (kind) {

            case 0: {
                PreferencesFragment f = (PreferencesFragment)target;
                // The refresh is skipped when the fragment is not added to an activity, for
                // example when the callback fires after the screen has gone.
                if (!f.isAdded()) return;
                f.updateTimezoneText();
                f.updateCatchupOffsetText();
                break;
            }


            default:
                int CHANNEL_SWITCH_DELAY_SECONDS = VideoPlayerActivity_TV.CHANNEL_SWITCH_DELAY_SECONDS;
                VideoPlayerActivity_TV a = (VideoPlayerActivity_TV)target;
                // runOnUiThread makes the task run on the main thread even when execute is called
                // from another thread. On the main thread it runs at once.
                a.runOnUiThread(new PlayerActionTask(a, 4));
                break;
        }

    }
}
