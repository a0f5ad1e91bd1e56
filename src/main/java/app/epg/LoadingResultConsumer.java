/*
 * Receives the series-info JSON for a playlist on the loading screen. A non-null object is stored
 * in EpgRepository under the playlist id, and a follow-up action for that id then runs
 * asynchronously on the activity's executor. A null result shows the load-information error
 * instead and starts nothing.
 */
package app.epg;

import com.haxapps.waveiptv.R;
import com.albevo.wave_iptv.LoadingActivity;

import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;

import org.json.JSONObject;

public final class LoadingResultConsumer implements Consumer {
    public final LoadingActivity activity;
    public final int playlistId;

    public LoadingResultConsumer(LoadingActivity loadingActivity, int playlistId) {
        this.activity = loadingActivity;
        this.playlistId = playlistId;
    }

    @Override // java.util.function.Consumer
    public final void accept(Object obj) {
        JSONObject json = (JSONObject) obj;
        com.bumptech.glide.request.RequestOptions defaultOptions = LoadingActivity.DEFAULT_OPTIONS;
        LoadingActivity loadingActivity = this.activity;
        if (json != null) {
            int playlistId = this.playlistId;
            EpgRepository.getInstance(loadingActivity).putSeriesInfo(playlistId, json);
            CompletableFuture.runAsync(new androidx.media3.exoplayer.audio.ViewActionRunnable(loadingActivity, playlistId, 7), loadingActivity.executor);
            return;
        }
        loadingActivity.showError(loadingActivity.getString(R.string.error_impossible_charger_informations));
    }
}
