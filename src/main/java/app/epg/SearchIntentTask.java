/*
 * Two-stage Runnable that prepares a film intent and then starts it. Kind 0 looks up a playlist in
 * AppDatabase by the id in its userId field. If the playlist's type is "id", its serverUrl,
 * username and password are added to the intent as extras, each only when non-null. Kind 0 then
 * posts a kind-1 task to the main looper, and kind 1 logs the film details and starts the intent
 * from the loader's activity. The constructor's argument order decides the kind.
 */
package app.epg;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.FilmEntity;
import com.albevo.wave_iptv.entity.PlaylistEntity;

public final class SearchIntentTask implements Runnable {
    public final int kind;
    public final EpgLoader owner;
    public final long userId;
    public final Intent intent;
    public final FilmEntity film;
    public final long playlistId;

    /**
     * This argument order (loader, long, intent, film, long) builds a kind-0 task.
     */
    public SearchIntentTask(EpgLoader b, long d, Intent f, FilmEntity c, long e) {
        this.kind = 0;
        this.owner = b;
        this.userId = d;
        this.intent = f;
        this.film = c;
        this.playlistId = e;
    }

    /**
     * This argument order (loader, film, long, long, intent) builds a kind-1 task.
     */
    public SearchIntentTask(EpgLoader b, FilmEntity c, long d, long e, Intent f) {
        this.kind = 1;
        this.owner = b;
        this.film = c;
        this.userId = d;
        this.playlistId = e;
        this.intent = f;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                EpgLoader epgLoader = owner;
                epgLoader.getClass();
                long lookupId = userId;
                Intent intent = this.intent;
                FilmEntity filmEntity = film;
                long otherId = playlistId;
                try {
                    // -1 skips the lookup, so the intent is sent without extras.
                    PlaylistEntity playlist = lookupId != -1 ? AppDatabase.getInstance(epgLoader.activity.getApplicationContext()).getPlaylistDao().getPlaylist(lookupId) : null;
                    // Extras are added only for playlists whose type equals "id"; other types add
                    // nothing.
                    if (playlist != null && "id".equals(playlist.getType())) {
                        String serverUrl = playlist.getServerUrl();
                        String username = playlist.getUsername();
                        String password = playlist.getPassword();
                        if (serverUrl != null) {
                            intent.putExtra("serverUrl", serverUrl);
                        }
                        if (username != null) {
                            intent.putExtra("username", username);
                        }
                        if (password != null) {
                            intent.putExtra("password", password);
                        }
                        Log.d("GlobalSearchAdapter", "Informations id ajoutées à l'intent: serverUrl=" + serverUrl);
                    }
                } catch (Exception e) {
                    Log.e("GlobalSearchAdapter", "Playlist lookup failed for id " + lookupId + ", intent sent without playlist credentials", e);
                } catch (Throwable th) {
                    // Any other Throwable still posts the launch before being rethrown. The intent
                    // is therefore posted whether the lookup succeeds, throws an Exception or
                    // throws something else.
                    new Handler(Looper.getMainLooper()).post(new SearchIntentTask(epgLoader, filmEntity, otherId, lookupId, intent));
                    throw th;
                }
                // The two ids swap slots here. Kind 0's userId value, the id it looked up, fills
                // the new task's playlistId field, and its playlistId value fills userId.
                new Handler(Looper.getMainLooper()).post(new SearchIntentTask(epgLoader, filmEntity, otherId, lookupId, intent));
                break;
            }
            default: {
                long playlistId = this.playlistId;
                Intent intent2 = this.intent;
                EpgLoader epgLoader2 = this.owner;
                FilmEntity filmEntity2 = this.film;
                long userId = this.userId;
                epgLoader2.getClass();
                // The log reads film fields, so kind 1 needs a non-null film.
                Log.d("GlobalSearchAdapter", "[DEBUG Intent Film] filmId: " + filmEntity2.streamId + ", userId: " + userId + ", playlistId: " + playlistId + ", logo: " + filmEntity2.coverUrl + ", backdrop: " + filmEntity2.backdropUrl + ", selected_film IS NULL? false");
                // Runs on the main looper, where kind 0 posted it.
                epgLoader2.activity.startActivity(intent2);
                break;
            }
        }
    }
}
