package app.epg;

import android.content.Context;
import android.util.Log;

import app.util.IptvUtils;
import com.albevo.wave_iptv.ChaineTVEntity;
import com.albevo.wave_iptv.MyApplication;

/**
 * One history entry: a channel plus the current program's title and raw start and end times. A
 * time of 0 means unknown.
 */
public final class ChannelHistoryItem
        {
        public final ChaineTVEntity channel;
        public long startMs;
        public long endMs;
        public int progress;
        public String programTitle;

public ChannelHistoryItem(ChaineTVEntity channel) {
        this.channel = channel;
        this.programTitle = null;
        this.startMs = 0;
        this.endMs = 0;
        this.progress = 0;
        }

    /**
     * Calcule le pourcentage de progression du programme en cours.
     * Utilise le contexte fourni pour convertir les horaires en heure locale.
     * Sans Context, utilise le contexte de l'application.
     */
    public final int computeProgress(Context ctx) {
        // A null ctx falls back to the application context by calling this method again with it.
        if (ctx == null) {
            return computeProgress(MyApplication.appContext());
        }

        long now = System.currentTimeMillis();
        long currentStartMs = this.startMs;
        long currentEndMs = this.endMs;

        // If either time is unset, the result is 0 rather than a percentage built from a zero
        // time.
        if (currentStartMs == 0 || currentEndMs == 0) {
            Log.d("ChannelHistoryItem", "Calcul de progression impossible: temps non définis");
            return 0; // Pas d'informations temporelles
        }

        // Convertir en heure locale (utilise le ctx fourni)
        long startDisplayTime = IptvUtils.toLocalTime(ctx, currentStartMs);
        // Both ends go through the same conversion, so they are compared with now on the same
        // scale.
        long endDisplayTime = IptvUtils.toLocalTime(ctx, currentEndMs);

        // Si l'heure actuelle est après la fin du programme
        if (now > endDisplayTime) {
            Log.d("ChannelHistoryItem", String.format("Programme terminé: current=%d > endDisplay=%d, delta=%d min",
                    now, endDisplayTime, (now - endDisplayTime)/60000));
            return 100; // Programme terminé
        }

        // Si l'heure actuelle est avant le début du programme
        if (now < startDisplayTime) {
            Log.d("ChannelHistoryItem", String.format("Programme pas encore commencé: current=%d < startDisplay=%d, delta=%d min",
                    now, startDisplayTime, (startDisplayTime - now)/60000));
            return 0; // Programme pas encore commencé
        }

        // Calcul normal de la progression
        long totalDuration = endDisplayTime - startDisplayTime;

        long elapsed = now - startDisplayTime;
        // Example: a program from 20:00 to 21:00 with now at 20:15 gives 15 of 60 minutes, so 25.
        // The multiply is done in long and the division truncates.
        int progress = (int) ((elapsed * 100) / totalDuration);

        Log.d("ChannelHistoryItem", String.format("Progression en cours: %d%% (elapsed=%d min, total=%d min)",
                progress, elapsed/60000, totalDuration/60000));
        return progress;
        }
        }
