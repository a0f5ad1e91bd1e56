/*
 * Reacts to a (result, throwable) completion pair according to a mode fixed at construction. Mode
 * 0 clears the fetching flag on a film details screen. Any other mode hands the result and the
 * throwable to the splash screen, where the work runs on the UI thread.
 */
package app.epg;

import com.albevo.wave_iptv.BaseActivity;
import com.albevo.wave_iptv.FilmDetailsActivity;
import com.albevo.wave_iptv.SplashActivity;

import java.util.function.BiConsumer;

public final class ActivityCompletionConsumer implements BiConsumer {

  /**
   * Picks the branch in accept(); it also fixes the runtime type that activity must have for its
   * cast to succeed.
   */
  public final int mode;

  public final BaseActivity activity;

  public ActivityCompletionConsumer(BaseActivity activity, int mode) {
    this.mode = mode;
    this.activity = activity;
  }

  @Override
  public void accept(Object t, Object u) {
    switch (mode) {
      case 0 -> {
        Void result = (Void) t;
        Throwable throwable = (Throwable) u;

        // Update flag on the original activity
        FilmDetailsActivity filmActivity = (FilmDetailsActivity) activity;
        // The flag is reset whatever the outcome, with or without a throwable.
        filmActivity.isFetching = false;
      }

      default -> {
        Boolean result = (Boolean) t;
        Throwable throwable = (Throwable) u;

        // UI update on main thread
        SplashActivity splash = (SplashActivity) activity;
          // The completion may arrive off the main thread, so the launch step is posted with
          // runOnUiThread.
          splash.runOnUiThread(
              new ActivityLaunchTask(
                  splash,
                  throwable,
                  result,
                  12));
      }
    }
  }
} // end ActivityCompletionConsumer
