package app.epg;

import android.content.Intent;
import android.util.Log;

import com.albevo.wave_iptv.FilmsActivity;
import com.albevo.wave_iptv.SerieDetailsActivity;
import com.albevo.wave_iptv.SerieEntity;

/**
 * Fallback of a series' direct play (ContentTask), on the UI thread: when no episode could be
 * resolved (code 0) or the lookup failed (code 1), the series' details screen opens instead, where
 * the user picks the episode. Nothing opens on a finishing screen.
 */
public final class SeriePlaybackTask implements Runnable {
    public final FilmsActivity activity;
    public final SerieEntity serie;
    public final long userId;
    public final long playlistId;
    public final int code;

    public SeriePlaybackTask(FilmsActivity activity, SerieEntity serie, long userId, long playlistId, int code) {
        this.activity = activity;
        this.serie = serie;
        this.userId = userId;
        this.playlistId = playlistId;
        this.code = code;
    }

    @Override
    public final void run() {
        if (activity.isFinishing()) return;
        Log.w("FilmsActivity", (code == 0 ? "Aucun épisode lisible" : "Erreur de lecture directe")
                + " pour la série " + serie.seriesId + " : ouverture de la fiche");
        Intent intent = new Intent(activity, SerieDetailsActivity.class);
        intent.putExtra("serieId", serie.seriesId);
        intent.putExtra("userId", userId);
        intent.putExtra("playlistId", playlistId);
        intent.putExtra("selected_serie", serie);
        intent.putExtra("logoUrl", serie.groupTitle);
        intent.putExtra("backdropUrl", serie.backdropUrl);
        activity.startActivity(intent);
    }
}
