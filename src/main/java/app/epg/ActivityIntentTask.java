package app.epg;

import android.app.Activity;
import android.content.Intent;

import app.util.IptvUtils;

/**
 * Starts a prepared player intent on the UI thread, once a background step has added the resume
 * extras: kind 1 a film (BackgroundLoader, the intent's "videoUrl" is its stream, so the player
 * chooser opens), kind 2 a series episode (ContentTask, no stream URL in the intent, so the
 * internal player starts directly). Both go through IptvUtils.launchPlayer.
 */
public final class ActivityIntentTask implements Runnable {
    public final int kind;
    public final Activity activity;
    public final Intent intent;

    public ActivityIntentTask(Activity activity, Intent intent, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.intent = intent;
    }

    @Override
    public void run() {
        IptvUtils.launchPlayer(activity, intent, intent.getStringExtra("videoUrl"));
    }
}
