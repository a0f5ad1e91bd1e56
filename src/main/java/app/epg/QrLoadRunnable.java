/*
 * Starts or reports a playlist import from a URL read from a QR code, on behalf of
 * M3ULoadingActivity. Kind 0 only shows a long error toast naming the URL. Any other kind
 * validates the URL, swaps the main card for the loading modal, builds a PlaylistLoadTask2 and
 * stores it in the activity's importTask, then executes it with M3uLoadParams. The URL decides the
 * mode: an Xtream URL is parsed into server and credentials, and anything else is loaded as a
 * plain M3U link.
 */
package app.epg;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import app.util.ParseResult;

import app.util.XtreamUrls;

import com.haxapps.waveiptv.R;
import com.albevo.wave_iptv.M3ULoadingActivity;

public final class QrLoadRunnable implements Runnable {
    public final int kind;
    public final M3ULoadingActivity activity;
    public final String url;

    public QrLoadRunnable(M3ULoadingActivity m3ULoadingActivity, String str, int i) {
        this.kind = i;
        this.activity = m3ULoadingActivity;
        this.url = str;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int i = 6;
        String str2 = this.url;
        switch (this.kind) {
            case 0:
                int i2 = M3ULoadingActivity.INITIAL_VALUE;
                Context context = this.activity;
                Toast.makeText(context, context.getString(R.string.error_qr_code_failed, str2), 1).show();
                return;
            default:
                int i3 = M3ULoadingActivity.INITIAL_VALUE;
                M3ULoadingActivity m3ULoadingActivity = this.activity;
                m3ULoadingActivity.getClass();
                // An empty URL is logged as a connection failure and rejected before any view
                // changes.
                if (str2.isEmpty()) {
                    m3ULoadingActivity.eventLogger.logConnectionFailure("qr", "empty_url", "Received empty URL from QR code");
                    Toast.makeText(m3ULoadingActivity, R.string.error_invalid_qr_data, 1).show();
                    return;
                }
                Log.d("FadeMove", "Starting loading from QR URL: ".concat(str2));
                m3ULoadingActivity.findViewById(R.id.mainCard).setVisibility(8);
                m3ULoadingActivity.findViewById(R.id.loadingModal).setVisibility(0);
                m3ULoadingActivity.eventLogger.logConnectionAttempt("qr");
                ProgressBar progressBar = (ProgressBar) m3ULoadingActivity.findViewById(R.id.progressBar);
                TextView textView = (TextView) m3ULoadingActivity.findViewById(R.id.loadingMessage);
                View view = m3ULoadingActivity.stopButton;
                // The stop button is optional; it is shown, and an M3ULoadingRunnable of variant 6
                // is posted to it, only when the activity has one.
                if (view != null) {
                    view.setVisibility(0);
                    m3ULoadingActivity.stopButton.post(new M3ULoadingRunnable(m3ULoadingActivity, i));
                }
                m3ULoadingActivity.importTask = new PlaylistLoadTask2(m3ULoadingActivity, m3ULoadingActivity.database,
                        m3ULoadingActivity.sessionStore, progressBar, textView, m3ULoadingActivity,
                        m3ULoadingActivity.worker);
                String type;
                String loadUrl;
                String username;
                String password;
                String server;
                if (XtreamUrls.looksLikeXtreamUrl(str2)) {
                    ParseResult parseResult = XtreamUrls.parseXtreamUrl(str2);
                    // A failed parse hands the result to a TaskRunnable2 on the UI thread and
                    // returns, so no load is started.
                    if (!parseResult.success) {
                        Log.e("FadeMove", "QR: Erreur de parsing URL Xtream: " + ((String) parseResult.error));
                        m3ULoadingActivity.runOnUiThread(new TaskRunnable2(m3ULoadingActivity, parseResult, i));
                        return;
                    }
                    // On success the load URL is rebuilt from the parsed parts rather than taken
                    // from the QR text.
                    loadUrl = parseResult.buildUrl();
                    type = m3ULoadingActivity.getString(R.string.text_id_type);
                    username = (String) parseResult.username;
                    // For Xtream playlists the display name is built from the username.
                    str2 = m3ULoadingActivity.getString(R.string.text_id_prefix, username);
                    password = (String) parseResult.password;
                    server = (String) parseResult.server;
                } else {
                    type = m3ULoadingActivity.getString(R.string.text_m3u_type);
                    Log.i("FadeMove", "QR: URL M3U normale d\u00e9tect\u00e9e. Traitement en mode M3U.");
                    // In M3U mode the raw URL serves as both load URL and display name, and no
                    // credentials are passed.
                    loadUrl = str2;
                    username = null;
                    password = null;
                    server = null;
                }
                long j = m3ULoadingActivity.playlistUserId;
                // -1 means no playlist owner was given, and the load then targets the user active
                // in sessionStore. For example, a playlistUserId of 7 stays 7, while -1 becomes
                // whatever getActiveUserId returns.
                if (j == -1) {
                    j = m3ULoadingActivity.sessionStore.getActiveUserId();
                }
                // Constructor order is name, type, URL, server, username, password. The target
                // user is set on the params afterwards, before execute.
                M3uLoadParams m3uLoadParams = new M3uLoadParams(str2, type, loadUrl, server, username, password);
                m3uLoadParams.targetUserId = j;
                m3ULoadingActivity.importTask.execute(m3uLoadParams);
                return;
        }
    }
}
