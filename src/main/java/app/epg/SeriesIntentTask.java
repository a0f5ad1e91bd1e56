/*
 * Launches a series screen from a prepared intent in two steps. Kind 0 reads the playlist from the
 * database. For a playlist of type "id", it copies the server URL, username and password into the
 * intent. It then always posts a kind 1 task to the main looper. Kind 1 logs the series details
 * and starts the activity with that intent.
 */
package app.epg;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.SerieEntity;
import com.albevo.wave_iptv.entity.PlaylistEntity;

public final class SeriesIntentTask implements Runnable {
    public final EpgLoader owner;

    public final long userId;

    public final Intent intent;

    public final SerieEntity serie;

    public final long playlistId;

    public final int kind;

    public SeriesIntentTask(EpgLoader owner, long playlistId, Intent intent, SerieEntity serie, long userId) {
        kind = 0;
        this.owner = owner;
        this.playlistId = playlistId;
        this.intent = intent;
        this.serie = serie;
        this.userId = userId;
    }

    /**
     * The two constructors differ only in parameter order, and that order selects the kind; kind
     * 0's finally block creates the kind 1 task.
     */
    public SeriesIntentTask(EpgLoader owner, SerieEntity serie, long userId, long playlistId, Intent intent) {
        kind = 1;
        this.owner = owner;
        this.serie = serie;
        this.userId = userId;
        this.playlistId = playlistId;
        this.intent = intent;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                try {
                    PlaylistEntity playlist;
                    // A playlist ID of -1 means none, so the lookup is skipped and no credentials
                    // are added.
                    if (playlistId != -1L) {
                        playlist = AppDatabase.getInstance(owner.activity.getApplicationContext()).getPlaylistDao().getPlaylist(playlistId);
                    } else {
                        playlist = null;
                    }
                    // Ajoute les identifiants du serveur pour les playlists de type "id"
                    if (playlist != null && "id".equals(playlist.getType())) {
                        String serverUrl = playlist.getServerUrl();
                        String username = playlist.getUsername();
                        String password = playlist.getPassword();
                        // Each credential is added only when it is non-null, so a missing value
                        // leaves no extra in the intent.
                        if (serverUrl != null) {
                            intent.putExtra("serverUrl", serverUrl);
                        }
                        if (username != null) {
                            intent.putExtra("username", username);
                        }
                        if (password != null) {
                            intent.putExtra("password", password);
                        }
                        Log.d("GlobalSearchAdapter",
                                "Informations id ajout\u00e9es \u00e0 l'intent pour la s\u00e9rie: serverUrl="
                                + serverUrl);
                    }
                } catch (Exception e) {
                    // L'activité est lancée même si la playlist n'a pas pu être lue
                    Log.e("GlobalSearchAdapter", "Lecture de la playlist " + playlistId + " impossible, série lancée sans identifiants", e);
                } finally {
                    // Posting from finally means the series screen opens even when the lookup
                    // throws. The same intent object is passed on, so any extras added before a
                    // failure are kept.
                    new Handler(Looper.getMainLooper()).post(new SeriesIntentTask(owner, serie, userId, playlistId, intent));
                }
                break;
            default:
                Log.d("GlobalSearchAdapter",
                        "[DEBUG Intent Serie] serieId: " + serie.seriesId + ", userId: " + userId + ", playlistId: " + playlistId
                        + ", logo: " + serie.groupTitle + ", backdrop: " + serie.backdropUrl + ", selected_serie IS NULL? false");
                // Runs on the main thread, because kind 0 posts it through a Handler on the main
                // looper.
                owner.activity.startActivity(intent);
        }
    }
}
