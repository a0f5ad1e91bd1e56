/*
 * Background and UI steps of the splash screen, chosen by mode. Mode 0 shuts down the activity's
 * two executors. Mode 1 starts poster preloading, either on the background executor as mode 2 or
 * on a new thread as mode 3 when that executor is unusable; both preload film posters through
 * Glide. Mode 4 starts an asynchronous chain and, alongside it, mode 5. Mode 5 waits a second,
 * posts the default mode to the UI thread and continues startup. The default mode obtains the
 * billing and subscription managers and refreshes or verifies premium access.
 */
package app.epg;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import android.text.TextUtils;

import app.session.BillingManager;
import app.session.RedeemResultHandler;
import app.session.SubscriptionManager;
import app.util.MappingFunction;
import app.util.PrefsProvider;
import app.util.DeviceInfo;

import com.bumptech.glide.Priority;
import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.FilmEntity;
import com.albevo.wave_iptv.SplashActivity;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;

public final class SplashTask implements Runnable {
    public final int mode;
    public final SplashActivity activity;

    public SplashTask(SplashActivity splashActivity, int i) {
        this.mode = i;
        this.activity = splashActivity;
    }

    @Override
    public final void run() {
        // Both values are used only by the poster preload in modes 2 and 3: low request priority
        // and disk caching of the decoded resource.
        Priority priority = Priority.LOW;
        DiskCacheStrategy diskCacheStrategy = DiskCacheStrategy.RESOURCE;
        SplashActivity activity = this.activity;
        switch (this.mode) {
            case 0:
                try {
                    ExecutorService backgroundExecutor = activity.backgroundExecutor;
                    if (backgroundExecutor != null && !backgroundExecutor.isShutdown()) {
                        // shutdownNow() also interrupts running tasks, which can cut a poster
                        // preload or the one-second wait in mode 5 short.
                        activity.backgroundExecutor.shutdownNow();
                    }
                    ExecutorService secondaryExecutor = activity.secondaryExecutor;
                    if (secondaryExecutor != null && !secondaryExecutor.isShutdown()) {
                        activity.secondaryExecutor.shutdownNow();
                    }
                } catch (Exception e) {
                    // Shutdown is best effort.
                }
                return;
            case 1:
                try {
                    ExecutorService backgroundExecutor = activity.backgroundExecutor;
                    // A shut-down or terminated executor would reject the task, so a plain thread
                    // running mode 3 takes over; both paths do the same work.
                    if (backgroundExecutor != null && !backgroundExecutor.isShutdown()
                            && !activity.backgroundExecutor.isTerminated()) {
                        activity.backgroundExecutor.submit(new SplashTask(activity, 2));
                    } else {
                        new Thread(new SplashTask(activity, 3)).start();
                    }
                } catch (Exception e) {
                    // Poster preloading is optional.
                }
                return;
            case 2:
                try {
                    AppDatabase database = AppDatabase.getInstance(activity.getApplicationContext());
                    long userId = activity.sessionManager.getActiveUserId();
                    long playlistId = activity.sessionManager.getActivePlaylistId();
                    // Preloading is skipped when either the user id or the playlist id is -1.
                    if (userId != -1L && playlistId != -1L) {
                        for (FilmEntity film : database.getFilmDao().getFilmsByCategory(userId, playlistId)) {
                            String posterUrl = film.getLogoUrl();
                            if (posterUrl != null && !posterUrl.isEmpty()) {
                                // preload() only warms Glide's cache; each film with a non-empty
                                // logo URL gets one request.
                                Glide.with(activity.getApplicationContext())
                                        .load(posterUrl).diskCacheStrategy(diskCacheStrategy).priority(priority)
                                        .preload();
                            }
                        }
                    }
                } catch (Exception e) {
                    // Poster preloading is optional.
                }
                return;
            // Same work as mode 2, used when the background executor cannot take it.
            case 3:
                try {
                    AppDatabase database = AppDatabase.getInstance(activity.getApplicationContext());
                    long userId = activity.sessionManager.getActiveUserId();
                    long playlistId = activity.sessionManager.getActivePlaylistId();
                    if (userId != -1L && playlistId != -1L) {
                        for (FilmEntity film : database.getFilmDao().getFilmsByCategory(userId, playlistId)) {
                            String posterUrl = film.getLogoUrl();
                            if (posterUrl != null && !posterUrl.isEmpty()) {
                                Glide.with(activity.getApplicationContext())
                                        .load(posterUrl).diskCacheStrategy(diskCacheStrategy).priority(priority)
                                        .preload();
                            }
                        }
                    }
                } catch (Exception e) {
                    // Poster preloading is optional.
                }
                return;
            case 4:
                // The chain and mode 5 run independently on the same executor; neither waits for
                // the other.
                CompletableFuture.supplyAsync(new ValueSupplier(activity, 1), activity.backgroundExecutor)
                        .thenCompose(new MappingFunction(11))
                        .whenComplete(new ActivityCompletionConsumer(activity, 1));
                CompletableFuture.runAsync(new SplashTask(activity, 5), activity.backgroundExecutor);
                return;
            case 5:
                try {
                    // After a fixed one-second pause, the default mode runs on the UI thread while
                    // continueStartup() is called on this executor thread.
                    Thread.sleep(1000L);
                    activity.runOnUiThread(new SplashTask(activity, 6));
                    activity.continueStartup();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                return;
            default:
                BillingManager.getInstance(activity.getApplicationContext());
                // The device identity is fetched once and kept on the manager; if it is still
                // null, no premium check is made.
                SubscriptionManager manager = SubscriptionManager.getInstance(activity.getApplicationContext());
                if (manager.identity == null) {
                    manager.identity = manager.identityProvider.getDeviceId();
                }
                DeviceInfo provider = manager.identity;
                if (provider != null) {
                    String accessCode = manager.prefs.getString("remotePremiumAccessCode", null);
                    // Without a stored access code, the premium state is refreshed. With one, the
                    // code is verified for this device and the result goes to the handler.
                    if (TextUtils.isEmpty(accessCode)) {
                        manager.refreshPremiumState(true);
                    } else {
                        RedeemResultHandler handler = new RedeemResultHandler(manager, provider, accessCode, 1);
                        manager.accessCodeVerifier.verify(accessCode, provider, handler);
                    }
                }
                return;
        }
    }
}
