package app.epg;

import android.util.Log;

import androidx.media3.common.Player;

import com.albevo.wave_iptv.EpisodeEntity;
import com.albevo.wave_iptv.VideoPlayerActivity;

/**
 * AutoplayMonitor - Détecte les stalls, les dépassements de durée et les cas
 * de prépositionnement. En cas de problème prolongé, relance l'autoplay pour
 * éviter de rester bloqué sur un écran figé.
 */
public final class AutoplayMonitor implements Runnable {
    public final VideoPlayerActivity activity;

    /**
     * These counters carry state from one check to the next. Only run() changes them.
     */
    public long lastPosition = 0;
    public int stallCount = 0;
    public long overflowStartTime = 0;

    public AutoplayMonitor(VideoPlayerActivity activity) {
        this.activity = activity;
    }


    /**
     * Runs on activity.handler and reposts itself every second unless a fallback fires. That
     * one-second period turns 5 stalled checks into about 5 s and the 10000 ms overflow wait into
     * about ten checks. Only the three fallback returns skip the repost, so they end monitoring.
     * When the player is null or paused nothing is checked, the counters keep their values, and
     * the task still reposts.
     */
    @Override
    public void run() {
        if (activity.player != null && activity.player.isPlaying()) {
            long duration = activity.player.getDuration();
            long currentPosition = activity.player.getCurrentPosition();

            // 🔍 Vérification continue de la position et durée
            Log.d("VideoPlayerActivity", "Vérification autoplay - Position: " + currentPosition +
                    " / Durée: " + duration +
                    " (" + (duration > 0 ? String.format("%.1f%%", (float) currentPosition / duration * 100) : "N/A") + ")");

            // 🚨 FALLBACK #1 : Vérifier si le lecteur est bloqué sans progression
            if (Math.abs(currentPosition - lastPosition) < 500) { // Moins de 500ms de progression
                // With checks one second apart, moving less than 500 ms counts as a stall. For
                // example, 1000 to 1300 ms counts, while 1000 to 1600 ms resets the count.
                stallCount++;
                if (stallCount >= 5) { // Bloqué depuis 5 vérifications
                    Log.w("VideoPlayerActivity", "Lecteur semble bloqué - Position stable pendant 5s: " + currentPosition);
                    // The fallback fires only for a stall at 95% or later, e.g. from 3420000 ms of
                    // 3600000 ms. An earlier stall only logs, and stallCount keeps growing.
                    if (duration > 0 && currentPosition >= duration * 0.95) { // Bloqué proche de la fin
                        Log.d("VideoPlayerActivity", "FALLBACK: Forcer autoplay car lecteur bloqué proche de la fin");
                        VideoPlayerActivity.triggerAutoplayFallback(activity, "lecteur bloqué");
                        return;
                    }
                }
            } else {
                stallCount = 0; // Reset si progression normale
            }
            // Updated after the stall check so the next pass compares against this position. The
            // fallback return skips this update.
            lastPosition = currentPosition;

            // 🚨 FALLBACK #2 : Vérifier si la position dépasse la durée avec délai
            if (duration > 0 && currentPosition > duration) {
                // Zero means no overflow is being timed. The first overflowing check only records
                // the time. The fallback fires on a later check once more than 10 s have passed.
                if (overflowStartTime == 0) {
                    overflowStartTime = System.currentTimeMillis();
                    Log.w("VideoPlayerActivity", "DÉTECTION: Position dépasse la durée - Début surveillance fallback");
                } else if (System.currentTimeMillis() - overflowStartTime > 10000) { // 10 secondes de dépassement
                    Log.e("VideoPlayerActivity", "FALLBACK: STATE_ENDED non déclenché après 10s de dépassement - Forcer autoplay");
                    VideoPlayerActivity.triggerAutoplayFallback(activity, "dépassement durée");
                    return;
                }
            } else {
                overflowStartTime = 0; // Reset si position normale
            }

            // 🔍 Vérifier la préparation pour l'autoplay
            if (duration > 0 && duration - currentPosition < 10000) { // Moins de 10 secondes restantes
                Log.d("VideoPlayerActivity", "Fin d'épisode imminente, préparation à l'autoplay (position: " + currentPosition + ", durée: " + duration + ")");
                // This branch only logs and looks up the next episode; it never starts playback.
                // hasNextEpisode() is asked again inside, so the third branch cannot be reached.
                if (activity.hasNextEpisode2() && activity.autoplayEnabled) {
                    // Ne pas chercher l'épisode suivant si un autoplay est déjà en cours
                    if (activity.autoplayInProgress) {
                        Log.d("VideoPlayerActivity", "prepareForNextEpisode: Autoplay déjà en cours, ignoré");
                    } else if (!activity.isSeries) {
                        Log.d("VideoPlayerActivity", "prepareForNextEpisode: Pas du contenu série, ignoré");
                    } else if (!activity.hasNextEpisode2()) {
                        Log.d("VideoPlayerActivity", "prepareForNextEpisode: Pas d'épisode suivant, ignoré");
                    } else {
                        // Vérifier que l'épisode suivant est disponible
                        EpisodeEntity nextEpisode = activity.findNextEpisode();
                        if (nextEpisode != null) {
                            Log.d("VideoPlayerActivity", "prepareForNextEpisode: Épisode suivant prêt - S" + nextEpisode.seasonNumber + "E" + nextEpisode.episodeNumber + " (" + nextEpisode.getThumbnail() + ")");
                        } else {
                            Log.w("VideoPlayerActivity", "prepareForNextEpisode: findNextEpisode() a retourné null malgré hasNextEpisode()=true");
                        }
                    }
                }
            }

            // 🚨 FALLBACK #3 : Si la position est proche de la fin (>98%) mais que le STATE_ENDED n'est pas encore déclenché
            if (duration > 0 && currentPosition >= duration * 0.98 && activity.autoplayEnabled && activity.hasNextEpisode2()) {
                // Attendre 5 secondes de plus avant de déclencher le fallback
                long timeAtEnd = System.currentTimeMillis();
                // Zero means not yet at 98% (3528000 ms of 3600000 ms). This class never resets
                // autoplayStartTime, so the 5 s wait runs from the first time it was set.
                if (activity.autoplayStartTime == 0) {
                    activity.autoplayStartTime = timeAtEnd;
                } else if (timeAtEnd - activity.autoplayStartTime > 5000) { // 5 secondes à 98%
                    Log.w("VideoPlayerActivity", "FALLBACK: STATE_ENDED non déclenché après 5s à 98% - Forcer autoplay");
                    VideoPlayerActivity.triggerAutoplayFallback(activity, "attente 98%");
                    return;
                }
            }
        }

        // Reprogrammer la vérification après 1 seconde
        activity.handler.postDelayed(this, 1000);
    }

}
