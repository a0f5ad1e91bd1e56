/*
 * Starts the given intent from the splash activity and then finishes that activity, so the splash
 * screen closes once the next screen is launched. Both kind values run identical steps.
 */
package app.epg;

import android.content.Intent;

import com.albevo.wave_iptv.SplashActivity;

public final class SplashNavigator implements Runnable {
    public final int kind;

    public final SplashActivity activity;
    public final Intent intent;

    public SplashNavigator(SplashActivity activity, Intent intent, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.intent = intent;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                Intent i = this.intent;
                SplashActivity context = this.activity;
                int activityFlag = SplashActivity.defaultFlag;
                // startActivity is called before finish, so the launch is made while the splash
                // activity is still running.
                context.startActivity(i);
                context.finish();
                break;
            }
            default: {
                Intent i = this.intent;
                SplashActivity context = this.activity;
                int activityFlag = SplashActivity.defaultFlag;
                context.startActivity(i);
                context.finish();
                break;
            }
        }
    }

}
