/*
 * Turns the result of one playlist authenticate call into a cache entry on the view model: either
 * a formatted expiry date or an error string. accept receives the response and the failure
 * together, and a non-null failure means the call failed. Every error entry is written with the
 * flag true and the date with false, and the request's showErrors setting is passed along each
 * time. Whatever the outcome, the API client is reset at the end.
 */
package app.background;

import android.util.Log;

import com.haxapps.waveiptv.R;
import com.albevo.wave_iptv.entity.PlaylistEntity;
import com.albevo.wave_iptv.viewmodels.PlaylistManagementViewModel;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.function.BiConsumer;

import org.json.JSONObject;

import api.IdApiClient;

public final class PlaylistAuthCallback implements BiConsumer {
    public final PlaylistManagementViewModel viewModel;
    public final PlaylistAuthRequest request;
    public final PlaylistEntity playlist;
    /**
     * Reset at the end of every accept call, whatever its outcome.
     */
    public final IdApiClient completion;

    public PlaylistAuthCallback(PlaylistManagementViewModel viewModel, PlaylistAuthRequest request, PlaylistEntity playlist, IdApiClient completion) {
        this.viewModel = viewModel;
        this.request = request;
        this.playlist = playlist;
        this.completion = completion;
    }

    @Override
    public final void accept(Object obj, Object failure) {
        JSONObject response = (JSONObject) obj;
        Throwable error = (Throwable) failure;
        PlaylistManagementViewModel playlistManagementViewModel = this.viewModel;
        playlistManagementViewModel.getClass();
        boolean showErrors = this.request.showErrors;
        PlaylistEntity playlistEntity = this.playlist;
        IdApiClient apiClient = this.completion;
        // The failure is checked first, so the response is never read when the call failed.
        if (error != null) {
            Log.e("PlaylistMgmtVM", "Erreur appel API (authenticate) pour playlist ID: " + playlistEntity.getPlaylistId(), error);
            playlistManagementViewModel.updatePlaylistCache(playlistEntity.getPlaylistId(), playlistManagementViewModel.getStringRes(R.string.playlist_management_error_api), true, showErrors);
        } else if (response == null || !response.has("user_info")) {
            playlistManagementViewModel.updatePlaylistCache(playlistEntity.getPlaylistId(), playlistManagementViewModel.getStringRes(R.string.playlist_management_error_auth), true, showErrors);
        } else {
            try {
                JSONObject userInfo = response.optJSONObject("user_info");
                // A missing or JSON-null exp_date is reported as unavailable, which is kept apart
                // from a date that is present but unusable.
                if (userInfo == null || !userInfo.has("exp_date") || userInfo.isNull("exp_date")) {
                    playlistManagementViewModel.updatePlaylistCache(playlistEntity.getPlaylistId(), playlistManagementViewModel.getStringRes(R.string.playlist_management_error_unavailable), true, showErrors);
                } else {
                    // optLong coerces a numeric string and yields the fallback 0 for anything
                    // else, which leads to the invalid-date branch below.
                    long expDate = userInfo.optLong("exp_date", 0L);
                    if (expDate > 0) {
                        // exp_date is given in seconds
                        long expMillis = expDate * 1000;
                        String formattedExpirationDate;
                        // Since expDate is positive here, expMillis can only be non-positive if
                        // the multiplication overflows, that is, if exp_date is above about 9.2e15
                        // seconds.
                        if (expMillis <= 0) {
                            formattedExpirationDate = "N/A";
                        } else {
                            try {
                                // Day, short month name and four-digit year, formatted in the
                                // device's default locale and time zone.
                                formattedExpirationDate = new SimpleDateFormat("dd MMM yyyy", Locale.getDefault()).format(new Date(expMillis));
                            } catch (Exception e) {
                                formattedExpirationDate = "Validation Date Invalide";
                            }
                        }
                        // false marks this entry as a valid result rather than an error.
                        playlistManagementViewModel.updatePlaylistCache(playlistEntity.getPlaylistId(), formattedExpirationDate, false, showErrors);
                    } else {
                        playlistManagementViewModel.updatePlaylistCache(playlistEntity.getPlaylistId(), playlistManagementViewModel.getStringRes(R.string.playlist_management_error_invalid_date), true, showErrors);
                    }
                }
            } catch (Exception e) {
                // Any exception while reading the JSON falls back to the generic response error.
                playlistManagementViewModel.updatePlaylistCache(playlistEntity.getPlaylistId(), playlistManagementViewModel.getStringRes(R.string.playlist_management_error_response), true, showErrors);
            }
        }
        // Reached after every branch, including the error ones.
        apiClient.reset();
    }
}
