/*
 * Handles one step of a connection test, chosen by kind. Kind 0 waits on the fragment's account
 * fetch and posts a follow-up to the fragment's handler: on success the JSON result wrapped in a
 * kind-1 TaskRunnable, on any exception a kind-1 ConnectionTestTask, each inside a kind-2
 * TaskRunnable. Every other kind writes the error state into the fragment's views. Kind 0 never
 * touches views itself, so both outcomes reach them through the handler.
 */
package app.epg;

import android.os.Handler;

import com.haxapps.waveiptv.R;
import com.albevo.wave_iptv.ConnectionTestFragment;

import org.json.JSONObject;

public final class ConnectionTestTask implements Runnable {
    public final int kind;
    public final ConnectionTestFragment fragment;

    public ConnectionTestTask(ConnectionTestFragment fragment, int i) {
        this.kind = i;
        this.fragment = fragment;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0:
                // Runs the test and posts the outcome, or the error state, to the handler
                ConnectionTestFragment connectionTestFragment = this.fragment;
                Handler handler = connectionTestFragment.handler;
                try {
                    // get() waits for the fetch to finish; an exception from it, or a result that
                    // is not a JSONObject, ends in the catch below.
                    JSONObject result = (JSONObject) connectionTestFragment.testRunner.fetchAccountInfo().get();
                    handler.post(new TaskRunnable(connectionTestFragment, new TaskRunnable(connectionTestFragment, result, 1), 2));
                    return;
                } catch (Exception unused) {
                    // Any failure becomes the kind-1 error display, posted the same way as a
                    // success.
                    handler.post(new TaskRunnable(connectionTestFragment, new ConnectionTestTask(connectionTestFragment, 1), 2));
                    return;
                }
            default:
                // Shows the connection error state
                ConnectionTestFragment connectionTestFragment2 = this.fragment;
                // 8 is View.GONE and 0 is View.VISIBLE: the spinner goes away, the test button can
                // be pressed again and the results block appears.
                connectionTestFragment2.progressBar.setVisibility(8);
                connectionTestFragment2.testButton.setEnabled(true);
                connectionTestFragment2.resultsLayout.setVisibility(0);
                connectionTestFragment2.statusText.setText(connectionTestFragment2.getString(R.string.btn_statut_erreur_de_connexion));
                // The network line is still filled from getNetworkType, so the error view reports
                // the current network type while server, authentication and expiry show error or
                // unavailable texts.
                connectionTestFragment2.networkStatusText.setText(connectionTestFragment2.getString(R.string.ui_réseau_connecté_format, new Object[]{connectionTestFragment2.getNetworkType()}));
                connectionTestFragment2.serverStatusText.setText(connectionTestFragment2.getString(R.string.btn_serveur_erreur));
                connectionTestFragment2.authStatusText.setText(connectionTestFragment2.getString(R.string.btn_authentification_erreur));
                connectionTestFragment2.expirationStatusText.setText(connectionTestFragment2.getString(R.string.btn_date_dexpiration_non_disponible));
                return;
        }
    }
}
