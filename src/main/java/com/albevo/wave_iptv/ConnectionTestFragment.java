/*
 * Screen for testing the connection: it finds its status views, result area and test button,
 * attaches a click listener to the button, and keeps a single-thread executor and a main-looper
 * handler. getNetworkType turns the active transport into a string resource. When the view goes,
 * pending handler messages are removed and view fields cleared; the executor is shut down only in
 * onDestroy.
 */
package com.albevo.wave_iptv;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.android.material.datepicker.ViewClickListener;
import com.haxapps.waveiptv.R;

import api.IdApiClient;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ConnectionTestFragment extends Fragment {

    /**
     * Posts work to the main thread; onDestroyView clears its queue so no pending message reaches
     * released views.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    public TextView statusText;
    public Button testButton;
    public ProgressBar progressBar;
    public LinearLayout resultsLayout;
    public TextView networkStatusText;
    public TextView serverStatusText;
    public TextView authStatusText;
    public TextView expirationStatusText;
    public IdApiClient testRunner;
    public ExecutorService executor;

    @Override
    public final View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                                   @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_connection_test, container, false);

        statusText = view.findViewById(R.id.tvConnectionStatus);
        testButton = view.findViewById(R.id.btnTestConnection);
        progressBar = view.findViewById(R.id.progressTest);
        resultsLayout = view.findViewById(R.id.layoutTestResults);
        networkStatusText = view.findViewById(R.id.tvNetworkStatus);
        serverStatusText = view.findViewById(R.id.tvServerStatus);
        authStatusText = view.findViewById(R.id.tvAuthStatus);
        expirationStatusText = view.findViewById(R.id.tvExpirationStatus);

        testButton.setOnClickListener(new ViewClickListener(this, 3));
        // The executor belongs to the fragment, not the view: a re-created view reuses it unless
        // it has been shut down.
        if (executor == null || executor.isShutdown()) {
            executor = Executors.newSingleThreadExecutor();
        }

        return view;
    }

    /**
     * Cellular is checked first, so a network with several transports is reported as mobile data.
     * No service, no active network or any other transport gives the "none" label.
     */
    public final String getNetworkType() {
        ConnectivityManager cm = (ConnectivityManager)
                requireContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) return getString(R.string.ui_aucun);
        android.net.Network network = cm.getActiveNetwork();
        NetworkCapabilities caps = cm.getNetworkCapabilities(network);
        if (caps == null) return getString(R.string.ui_aucun);
        if (caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
            return getString(R.string.validation_données_mobiles);
        } else if (caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
            return getString(R.string.ui_wifi);
        } else if (caps.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
            return getString(R.string.ui_ethernet);
        }
        return getString(R.string.ui_aucun);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        if (executor != null) {
            // shutdown lets a running task finish and still runs queued ones, unlike shutdownNow.
            executor.shutdown();
        }
    }

    @Override
    public final void onDestroyView() {
        // Clearing the view fields lets the old view be collected; work finishing later finds them
        // null.
        handler.removeCallbacksAndMessages(null);
        statusText = null;
        testButton = null;
        progressBar = null;
        resultsLayout = null;
        networkStatusText = null;
        serverStatusText = null;
        authStatusText = null;
        expirationStatusText = null;
        super.onDestroyView();
    }
}
