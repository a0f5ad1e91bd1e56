/*
 * Runs one of two account checks against IdApiClient, blocking on the returned future, then posts
 * the outcome to the fragment's mainHandler. Mode 0 reads the expiry from user_info, stores it in
 * the fragment's static expirationDate and expirationTimestamp fields and posts the days left, or
 * posts a PlaylistGeneralTask variant when no date is found or an error occurs. Any other mode
 * times the same request and posts a speed label with the elapsed milliseconds.
 */
package app.epg;

import android.util.Log;

import com.haxapps.waveiptv.R;
import com.albevo.wave_iptv.PlaylistGeneralFragment;

import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

import api.IdApiClient;

public final class PlaylistInfoTask implements Runnable {
    public final int mode;
    public final PlaylistGeneralFragment fragment;
    public final IdApiClient fetcher;

    /**
     * Argument order is fragment, client, mode; mode 0 selects the expiry check and any other
     * value the speed test.
     */
    public PlaylistInfoTask(PlaylistGeneralFragment playlistGeneralFragment, IdApiClient xtreamApiClient, int i) {
        this.mode = i;
        this.fragment = playlistGeneralFragment;
        this.fetcher = xtreamApiClient;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int i = this.mode;
        PlaylistGeneralFragment playlistGeneralFragment = this.fragment;
        IdApiClient xtreamApiClient = this.fetcher;
        switch (i) {
            case 0:
                playlistGeneralFragment.getClass();
                try {
                    JSONObject jSONObject = (JSONObject) xtreamApiClient.fetchAccountInfo().get();
                    if (jSONObject != null && jSONObject.has("user_info")) {
                        JSONObject jSONObject2 = jSONObject.getJSONObject("user_info");
                        // exp_date is read as epoch seconds; an absent or empty value falls
                        // through to variant 1.
                        String string = jSONObject2.optString("exp_date", "");
                        if (!string.isEmpty()) {
                            // Seconds to milliseconds, e.g. 86400 becomes 86400000; a non-numeric
                            // value throws and ends in variant 2.
                            long parseLong = Long.parseLong(string) * 1000;
                            Date date = new Date(parseLong);
                            // Style 2 is DateFormat.MEDIUM in the device locale.
                            PlaylistGeneralFragment.expirationDate = DateFormat.getDateInstance(2, Locale.getDefault()).format(date);
                            PlaylistGeneralFragment.expirationTimestamp = parseLong;
                            // Whole days left, truncated: 36 hours ahead gives 1, and an expired
                            // date gives zero or a negative count.
                            playlistGeneralFragment.mainHandler.post(new ExpiryDisplayTask(playlistGeneralFragment, (parseLong - System.currentTimeMillis()) / 86400000, 1));
                            return;
                        }
                    }
                    playlistGeneralFragment.mainHandler.post(new PlaylistGeneralTask(playlistGeneralFragment, 1));
                    return;
                } catch (Exception e) {
                    Log.e("PlaylistGeneralFragment", "Erreur lors du chargement des informations d'expiration", e);
                    playlistGeneralFragment.mainHandler.post(new PlaylistGeneralTask(playlistGeneralFragment, 2));
                    return;
                }
            default:
                // Rates the connection by how long the account request takes
                try {
                    long currentTimeMillis = System.currentTimeMillis();
                    xtreamApiClient.fetchAccountInfo().get();
                    long currentTimeMillis2 = System.currentTimeMillis() - currentTimeMillis;
                    String string2;
                    if (currentTimeMillis2 < 500) {
                        playlistGeneralFragment.isAdded();
                        string2 = playlistGeneralFragment.getString(R.string.text_excellent);
                    } else if (currentTimeMillis2 < 1000) {
                        playlistGeneralFragment.isAdded();
                        string2 = playlistGeneralFragment.getString(R.string.text_bon);
                    } else if (currentTimeMillis2 < 2000) {
                        playlistGeneralFragment.isAdded();
                        string2 = playlistGeneralFragment.getString(R.string.text_moyen);
                    } else {
                        playlistGeneralFragment.isAdded();
                        string2 = playlistGeneralFragment.getString(R.string.text_lent);
                    }
                    playlistGeneralFragment.mainHandler.post(new androidx.media3.exoplayer.video.DeferredStepRunnable(playlistGeneralFragment, string2, currentTimeMillis2, 4));
                    return;
                } catch (Exception e2) {
                    playlistGeneralFragment.mainHandler.post(new PlaylistGeneralTask(playlistGeneralFragment, 4));
                    return;
                }
        }
    }
}
