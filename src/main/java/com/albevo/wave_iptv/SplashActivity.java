package com.albevo.wave_iptv;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.IntArgTaskRunnable;
import androidx.appcompat.app.AlertDialog;

import app.epg.ClickHandler;
import app.epg.SessionRecoveryFunction;
import app.epg.SplashAnimationListener;
import app.epg.SplashNavigator;
import app.epg.SplashTask;
import app.epg.ViewUpdateConsumer;
import app.session.LoadResult;
import app.session.SessionManager2;
import app.session.SessionTask;
import app.util.IptvUtils;

import com.haxapps.waveiptv.R;
import com.albevo.wave_iptv.onboarding.AppIntroActivity;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Launcher. Shows the animated logo while the session is checked (SplashTask 4, then
 * ActivityLaunchTask 12) and billing and premium state are initialised (SplashTask 6), then hands
 * over to FilmsActivity, to the session recovery, or to the onboarding. The screen stays at least
 * 2.8 s (fast path) or 4.2 s (androidx.activity.IntArgTaskRunnable kind 18).
 */
public class SplashActivity extends BaseActivity {
    public static final int defaultFlag = 0;

    public SessionManager2 sessionManager;
    /** Two threads: the session check and the one-second startup delay run side by side. */
    public ExecutorService backgroundExecutor;
    /** Runs the session recovery. */
    public ExecutorService secondaryExecutor;
    /** 2 once a valid session was found at once (shorter minimum splash), 1 otherwise. */
    public int layoutMode = 1;
    /** SystemClock.elapsedRealtime() at creation. */
    public long startTimeMillis;
    /** The delayed hand-over, if one waits. */
    public Runnable pendingCallback;
    public Handler mainHandler;
    public ValueAnimator splashAnimator;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        startTimeMillis = SystemClock.elapsedRealtime();
        mainHandler = new Handler(Looper.getMainLooper());
        backgroundExecutor = Executors.newFixedThreadPool(2);
        secondaryExecutor = Executors.newSingleThreadExecutor();

        startAnimation();
        new SplashTask(this, 4).run();
    }

    @Override
    public final void onDestroy() {
        if (splashAnimator != null) {
            splashAnimator.cancel();
        }
        if (pendingCallback != null) {
            mainHandler.removeCallbacks(pendingCallback);
            pendingCallback = null;
        }
        new SplashTask(this, 0).run();
        super.onDestroy();
    }

    private void startAnimation() {
        ImageView logo = findViewById(R.id.ivSplashLogo);
        View ringOne = findViewById(R.id.splashRingOne);
        View ringTwo = findViewById(R.id.splashRingTwo);
        View ringThree = findViewById(R.id.splashRingThree);
        TextView title = findViewById(R.id.tvSplashTitle);
        View progress = findViewById(R.id.splashProgress);
        float density = getResources().getDisplayMetrics().density;
        splashAnimator = ValueAnimator.ofFloat(0f, 1f);
        splashAnimator.setDuration(2400L);
        splashAnimator.setRepeatCount(ValueAnimator.INFINITE);
        splashAnimator.setInterpolator(new LinearInterpolator());
        splashAnimator.addUpdateListener(new SplashAnimationListener(this,
                logo, 0f, -12f * density,
                ringOne, 0.8f, 1.25f, sizeOf(ringOne),
                ringTwo, -8f, 8f, sizeOf(ringTwo),
                ringThree, -40f * density, 40f * density, 0f, 0f,
                title, 0.6f, 1f, 0.04f,
                progress));
        splashAnimator.start();
    }

    private static float sizeOf(View view) {
        return view != null && view.getLayoutParams() != null ? view.getLayoutParams().width : 0f;
    }

    /** Called from the background thread once the one-second startup delay is over. */
    public final void continueStartup() {
        new SplashTask(this, 1).run();
    }

    /**
     * Hands over to FilmsActivity after the minimum splash time. With checkRecommendation, a
     * device that is not a TV first gets the one-time advice to use the app on a TV (its button
     * comes back here with false, ClickHandler kind 10).
     */
    public final void routeToNextScreen(boolean checkRecommendation) {
        if (isFinishing() || isDestroyed()) return;
        if (checkRecommendation && !IptvUtils.isTvDevice
                && !getSharedPreferences("app_prefs", Context.MODE_PRIVATE).getBoolean("tv_recommendation_shown", false)) {
            AlertDialog dialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.splash_tv_recommendation_title)
                    .setMessage(R.string.splash_tv_recommendation_message)
                    .setPositiveButton(android.R.string.ok, null)
                    .setCancelable(false)
                    .create();
            dialog.show();
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new ClickHandler(this, dialog, 10));
            return;
        }
        Intent intent = new Intent(this, FilmsActivity.class);
        new IntArgTaskRunnable(this, layoutMode, new SplashNavigator(this, intent, 0), 18).run();
    }

    /**
     * The saved session was missing or incomplete: look for a user with a playlist in the database
     * (SessionTask 1). The result comes back to onSessionLoaded, an error to the
     * SessionRecoveryFunction.
     */
    public final void attemptSessionRecovery(String reason) {
        Log.w("SplashActivity", "attemptSessionRecovery: " + reason);
        if (sessionManager == null) {
            sessionManager = SessionManager2.getInstance(getApplicationContext());
        }
        CompletableFuture.supplyAsync(new SessionTask(sessionManager, 1), secondaryExecutor)
                .thenAccept(new ViewUpdateConsumer(this, reason, 3))
                .exceptionally(new SessionRecoveryFunction(this, 1, reason));
    }

    /** Result of the session recovery: a restored session goes on, anything else to onboarding. */
    public final void onSessionLoaded(LoadResult result, String reason) {
        if (isFinishing() || isDestroyed()) return;
        if (result != null && result.restored) {
            Log.d("SplashActivity", "Session restaurée (" + reason + ")");
            routeToNextScreen(true);
            return;
        }
        Log.w("SplashActivity", "Aucune session récupérable (" + reason + ") - onboarding");
        Intent intent = new Intent(this, AppIntroActivity.class);
        new IntArgTaskRunnable(this, layoutMode, new SplashNavigator(this, intent, 1), 18).run();
    }

    /** Logo: up and back once per cycle. */
    public static void animateBounce(View view, float fraction, float from, float to) {
        if (view == null) return;
        float wave = (float) Math.abs(Math.sin(Math.PI * fraction));
        view.setTranslationY(from + (to - from) * wave);
    }

    /** Ring: grows from scale `from` to `to` around its centre while it fades out. */
    public static void animatePulse(View view, float fraction, float from, float to, float size) {
        view.setPivotX(size / 2f);
        view.setPivotY(size / 2f);
        float scale = from + (to - from) * fraction;
        view.setScaleX(scale);
        view.setScaleY(scale);
        view.setAlpha(1f - fraction);
    }

    /** Ring: rocks between `from` and `to` degrees around its centre. */
    public static void animateWobble(View view, float fraction, float from, float to, float size) {
        view.setPivotX(size / 2f);
        view.setPivotY(size / 2f);
        float wave = (float) ((Math.sin(2 * Math.PI * fraction) + 1) / 2);
        view.setRotation(from + (to - from) * wave);
    }

    /** Ring: slides from (fromX, fromY) to (toX, toY), brightest half-way. */
    public static void animateSweep(View view, float fraction, float fromX, float toX, float fromY, float toY) {
        view.setTranslationX(fromX + (toX - fromX) * fraction);
        view.setTranslationY(fromY + (toY - fromY) * fraction);
        view.setAlpha((float) Math.sin(Math.PI * fraction));
    }

    /** Title: alpha between `from` and `to`, with a light swell of `size` (0.04 = 4 %). */
    public static void animateTextFade(TextView view, float fraction, float from, float to, float size) {
        if (view == null) return;
        float wave = (float) Math.sin(Math.PI * fraction);
        view.setAlpha(from + (to - from) * wave);
        view.setScaleX(1f + size * wave);
        view.setScaleY(1f + size * wave);
    }

    /** Progress hint: breathes between 40 % and full alpha. */
    public final void animateIdleAlpha(View view, float fraction) {
        if (view == null) return;
        view.setAlpha(0.4f + 0.6f * (float) Math.abs(Math.sin(Math.PI * fraction)));
    }
}
