/*
 * Runs one step of a content update on an UpdateService and reports the result through state
 * shared with the caller. The step number selects films (0), series (1), channels (2), or EPG for
 * any other value. Several tasks can share one latch and one flag, so a caller waiting on the
 * latch learns whether any step failed.
 */
package app.epg;

import com.haxapps.waveiptv.R;
import com.albevo.wave_iptv.UpdateService;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Task (Runnable) représentant une étape de la mise à jour.
 * Chaque instance exécute syncFilms, syncSeries, updateChannels ou updateEpgOptimized
 * en appelant les méthodes correspondantes de l'UpdateService.
 *
 * <p>Un échec ou une exception de l'étape met {@code success} à {@code false}.
 * Le {@code latch.countDown()} est placé en {@code finally} pour que le latch soit
 * toujours décrémenté, sans quoi l'appelant en attente sur {@code await()} resterait bloqué.</p>
 */
public final class UpdateStepTask implements Runnable {
    public final UpdateService service;
    public final CountDownLatch latch;
    /**
     * This task only ever sets the flag to false, so a flag that starts true stays true only if
     * every sharing step succeeded.
     */
    public final AtomicBoolean success;
    public final int step;

    /**
     * Step 3 falls to the default branch, so this constructor always runs the EPG update.
     */
    public UpdateStepTask(UpdateService service, AtomicBoolean success, CountDownLatch latch) {
        this.step = 3;
        this.service = service;
        this.success = success;
        this.latch = latch;
    }

    /**
     * A step value outside 0 to 2 runs the EPG update.
     */
    public UpdateStepTask(UpdateService service, long t, AtomicBoolean success, CountDownLatch latch, int step) {
        this.step = step;
        this.service = service;
        this.success = success;
        this.latch = latch;
    }

    @Override
    public final void run() {
        UpdateService service = this.service;
        CountDownLatch latch = this.latch;
        AtomicBoolean success = this.success;
        switch (this.step) {
            case 0:
                try {
                    // A status with code 5 and a localized preparation message is broadcast before
                    // the sync starts.
                    service.broadcastUpdateStatus(5, service.getString(R.string.update_films_preparation));
                    if (!service.syncFilms()) {
                        success.set(false);
                    }
                    // A return inside try still runs finally, so the latch counts down on this
                    // path too.
                    return;
                } catch (Exception e) {
                    // An exception is treated like a false result; it is neither logged nor
                    // rethrown.
                    success.set(false);
                    return;
                } finally {
                    latch.countDown();
                }
            case 1:
                try {
                    service.broadcastUpdateStatus(5, service.getString(R.string.update_series_preparation));
                    if (!service.syncSeries()) {
                        success.set(false);
                    }
                    return;
                } catch (Exception e) {
                    success.set(false);
                    return;
                } finally {
                    latch.countDown();
                }
            case 2:
                try {
                    service.broadcastUpdateStatus(5, service.getString(R.string.update_channels_preparation));
                    if (!service.updateChannels()) {
                        success.set(false);
                    }
                    return;
                } catch (Exception e) {
                    success.set(false);
                    return;
                } finally {
                    latch.countDown();
                }
            // This branch covers step 3 and any other unmatched value.
            default:
                try {
                    service.broadcastUpdateStatus(5, service.getString(R.string.update_epg_preparation));
                    if (!service.updateEpgOptimized()) {
                        success.set(false);
                    }
                    return;
                } catch (Exception e) {
                    success.set(false);
                    return;
                } finally {
                    latch.countDown();
                }
        }
    }
}
