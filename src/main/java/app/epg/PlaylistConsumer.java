package app.epg;

import android.util.Log;

import com.albevo.wave_iptv.M3ULoadingActivity;
import com.albevo.wave_iptv.entity.PlaylistEntity;

import java.util.function.Consumer;

public final class PlaylistConsumer implements Consumer {
    public final long playlistId;
    public final M3ULoadingActivity activity;
    public PlaylistConsumer(M3ULoadingActivity oArg, long value) { this.activity = oArg; this.playlistId = value; }
    @Override public final void accept(Object _arg) { PlaylistEntity playlist = (PlaylistEntity) _arg; M3ULoadingActivity activity = this.activity;
                    // For type "id", the URL is built from the server URL, username and password.
                    // Other types use the server URL unchanged. A missing playlist logs its ID and
                    // posts M3ULoadingRunnable action 2.
                    if (playlist != null) { String url; if ("id".equals(playlist.getType())) { String serverUrl = playlist.getServerUrl(); String username = playlist.getUsername(); String password = playlist.getPassword(); url = serverUrl + "/get.php?username=" + android.net.Uri.encode(username) + "&password=" + android.net.Uri.encode(password) + "&type=m3u_plus&output=ts"; } else { url = playlist.getServerUrl(); } M3uLoadParams params = new M3uLoadParams(playlist.getName(), playlist.getType(), url, playlist.getServerUrl(), playlist.getUsername(), playlist.getPassword()); activity.runOnUiThread(new FilmPlaybackTask(activity, params, 5)); } else { Log.e("FadeMove", "Playlist active (ID: " + this.playlistId + ") non trouv\u00e9e dans la DB!"); activity.runOnUiThread(new M3ULoadingRunnable(activity, 2)); } }
}
