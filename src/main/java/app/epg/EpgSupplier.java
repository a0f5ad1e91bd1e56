/*
 * Supplies background results for two screens, chosen by mode. Mode 0 reads a playlist record from
 * the loading screen's database. Any other mode finds the playlist on the intro screen and returns
 * an EPG input stream. It first tries the playlist's own EPG URL, following redirects and
 * unwrapping gzip. If that URL is blank or its download throws, it falls back to the server API,
 * but only for playlists of type "id". It returns null when there is no playlist, or no path
 * yields a stream.
 */
package app.epg;

import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import api.IdApiClient;
import app.util.HttpFetcher;
import com.albevo.wave_iptv.M3ULoadingActivity;
import com.albevo.wave_iptv.entity.PlaylistEntity;
import com.albevo.wave_iptv.onboarding.AppIntroActivity;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.function.Supplier;

public final class EpgSupplier implements Supplier {
    public final int mode;
    public final AppCompatActivity activity;
    public final long playlistId;

    public EpgSupplier(AppCompatActivity appCompatActivity, long l, int n) {
        this.mode = n;
        this.activity = appCompatActivity;
        this.playlistId = l;
    }

    @Override
    public final Object get() {
        switch (this.mode) {
            default: {
                AppIntroActivity appIntroActivity = (AppIntroActivity) this.activity;
                long l = this.playlistId;
                InputStream inputStream = null;
                try {
                    Log.d("AppIntroActivity", "EPG Background - R\u00e9cup\u00e9ration des informations de la playlist depuis la DB");
                    PlaylistEntity playlistEntity = appIntroActivity.appDatabase.getPlaylistDao().getPlaylist(l);
                    if (playlistEntity == null) {
                        Log.w("AppIntroActivity", "Playlist introuvable dans la base de donn\u00e9es pour l'ID: " + l);
                    } else {
                        if (playlistEntity.getEpgUrl() != null && !playlistEntity.getEpgUrl().trim().isEmpty()) {
                            try {
                                // Set before the download starts; if this path throws, the catch
                                // below sets epgFinished.
                                appIntroActivity.epgInProgress = true;
                                String epgUrl = playlistEntity.getEpgUrl().trim();
                                appIntroActivity.checkUrlSyntax(epgUrl);
                                Log.d("AppIntroActivity", "EPG Background - T\u00e9l\u00e9chargement EPG depuis epgUrl fournie");
                                // Both timeout arguments are 30000. The stream goes back to the
                                // caller unclosed, so the caller must consume and close it.
                                URLConnection connection = HttpFetcher.openWithRedirects(new URL(epgUrl), 30000, 30000);
                                return HttpFetcher.unwrapGzip(connection, connection.getInputStream());
                            } catch (Exception exception) {
                                Log.w("AppIntroActivity", "EPG Background - epgUrl fournie invalide, fallback sur comportement par d\u00e9faut", exception);
                                appIntroActivity.epgFinished = true;
                            }
                        }
                        // Reached when the EPG URL is blank or its download threw; only playlists
                        // of type "id" have this API fallback.
                        if ("id".equals(playlistEntity.type)) {
                            Log.d("AppIntroActivity", "EPG Background - Cr\u00e9ation de l'API instance");
                            IdApiClient apiClient = new IdApiClient(playlistEntity.serverUrl, playlistEntity.username, playlistEntity.password);
                            Log.d("AppIntroActivity", "EPG Background - R\u00e9cup\u00e9ration du stream EPG via API");
                            // Any exception from the API call lands in the outer catch, which
                            // leaves inputStream null.
                            inputStream = (InputStream) apiClient.streamEpg().get();
                        }
                    }
                } catch (Exception exception) {
                    Log.w("AppIntroActivity", "EPG background processing failed during API call", exception);
                }
                return inputStream;
            }
            case 0: {
                return ((M3ULoadingActivity) this.activity).database.getPlaylistDao().getPlaylist(this.playlistId);
            }
        }
    }
}
