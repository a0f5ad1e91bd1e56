/*
 * Handles taps on a film or series entry in FilmsAdapter's popup, choosing the action by kind, and
 * each branch ends by dismissing the popup. Kind 0 checks the session ids and builds a player
 * intent for a film. It takes credentials from the current activity intent, then from preferences,
 * and hands the intent to BackgroundLoader on a new single-thread executor. A series goes to
 * ContentTask in the same way. Kind 1 calls openEntity and any other kind calls persistItemAsync
 * on the hosting FilmsActivity.
 */
package app.epg;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Toast;

import app.session.SessionManager2;
import app.util.PrefsProvider;

import com.haxapps.waveiptv.R;
import com.albevo.wave_iptv.FilmEntity;
import com.albevo.wave_iptv.FilmsActivity;
import com.albevo.wave_iptv.SerieEntity;
import com.albevo.wave_iptv.VideoPlayerActivity;

/** Lambda fusionnée. */
public final class ItemClickListener implements View.OnClickListener {
    /**
     * 0 plays the payload, 1 opens it, and any other value persists it.
     */
    public final int kind;

    public final FilmsAdapter owner;
    public final Object payload;

    public ItemClickListener(FilmsAdapter owner, Object payload, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.payload = payload;
    }

    @Override
    public final void onClick(View v) {
        switch (this.kind) {
            case 0: {
                FilmsAdapter o = this.owner;
                // itemKeyHandler is cast to FilmsActivity; when it is null no action runs, but the
                // popup is still dismissed.
                if (o.itemKeyHandler != null) {
                    FilmsActivity activity = (FilmsActivity) o.itemKeyHandler;
                    long userId = SessionManager2.getInstance(activity).getActiveUserId();
                    long playlistId = SessionManager2.getInstance(activity).getActivePlaylistId();

                    // A value of -1 from either getter means there is no active session: a short
                    // toast is shown and nothing is launched.
                    if (userId == -1 || playlistId == -1) {
                        Toast.makeText(activity, activity.getString(R.string.text_erreur_session_utilisateur), Toast.LENGTH_SHORT).show();
                    } else {
                        Object item = this.payload;

                        if (item instanceof FilmEntity) {
                            FilmEntity film = (FilmEntity) item;
                            Intent intent = new Intent(activity, VideoPlayerActivity.class);
                            intent.putExtra("filmId", film.streamId);
                            intent.putExtra("filmName", film.name);
                            intent.putExtra("videoUrl", film.posterUrl);
                            intent.putExtra("posterUrl", film.coverUrl);
                            intent.putExtra("backdropUrl", film.imdbId);
                            intent.putExtra("userId", userId);
                            intent.putExtra("playlistId", playlistId);

                            // Credentials come first from the intent that started this activity,
                            // each put only when present, so a missing one overwrites nothing.
                            Intent currentIntent = activity.getIntent();
                            if (currentIntent != null) {
                                String serverUrl = currentIntent.getStringExtra("serverUrl");
                                String username = currentIntent.getStringExtra("username");
                                String password = currentIntent.getStringExtra("password");

                                if (serverUrl != null) intent.putExtra("serverUrl", serverUrl);
                                if (username != null) intent.putExtra("username", username);
                                if (password != null) intent.putExtra("password", password);
                            }
                            String finalServerUrl = intent.getStringExtra("serverUrl");
                            String finalUsername = intent.getStringExtra("username");
                            String finalPassword = intent.getStringExtra("password");

                            // If any of the three is still absent, preferences are read, and every
                            // non-empty stored value is put, even over one already taken from the
                            // activity intent. For example, with serverUrl and username present
                            // but password missing, three non-empty stored values replace all
                            // three extras.
                            if (finalServerUrl == null || finalUsername == null || finalPassword == null) {
                                PrefsProvider p = PrefsProvider.getInstance(activity);
                                SharedPreferences prefs = (SharedPreferences) p.prefs;
                                String s = prefs.getString("serverUrl", "");
                                String u = prefs.getString("username", "");
                                String pw = prefs.getString("password", "");
                                if (s != null && !s.isEmpty()) intent.putExtra("serverUrl", s);
                                if (u != null && !u.isEmpty()) intent.putExtra("username", u);
                                if (pw != null && !pw.isEmpty()) intent.putExtra("password", pw);
                            }

                            // A new single-thread executor is created on each tap and passed to
                            // BackgroundLoader together with the intent it should use.
                            java.util.concurrent.ExecutorService background = java.util.concurrent.Executors.newSingleThreadExecutor();
                            background.execute(new BackgroundLoader(activity, userId, playlistId, film, intent, background));
                        } else if (item instanceof SerieEntity) {
                            SerieEntity serie = (SerieEntity) item;
                            java.util.concurrent.ExecutorService background = java.util.concurrent.Executors.newSingleThreadExecutor();
                            background.execute(new ContentTask(activity, userId, playlistId, serie, background));
                        }
                    }
                }
                o.dismissPopup();
                break;
            }
            case 1: {
                FilmsAdapter o = this.owner;
                if (o.itemKeyHandler != null) {
                    ((FilmsActivity) o.itemKeyHandler).openEntity(this.payload);
                }
                o.dismissPopup();
                break;
            }
            default: {
                FilmsAdapter o = this.owner;
                if (o.itemKeyHandler != null) {
                    ((FilmsActivity) o.itemKeyHandler).persistItemAsync(this.payload);
                }
                o.dismissPopup();
                break;
            }
        }
    }

}
