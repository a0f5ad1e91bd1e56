// Stand-in for firebase-perf's TransportManager (firebase-perf is not served): metrics are logged
// locally, never sent.
package com.google.firebase.perf.transport;

import android.util.Log;

import com.google.firebase.perf.v1.ApplicationProcessState;
import com.google.firebase.perf.v1.GaugeMetric;
import com.google.firebase.perf.v1.NetworkRequestMetric;
import com.google.firebase.perf.v1.TraceMetric;

public final class TransportManager {

    private static final TransportManager instance = new TransportManager();

    private TransportManager() {
    }

    public static TransportManager getInstance() {
        return instance;
    }

    public void log(TraceMetric metric, ApplicationProcessState state) {
        Log.d("FirebasePerformance", "trace " + metric + " " + state);
    }

    /**
     * Ignores the metric, as the gauge variant does, while the library uploads metrics rather than
     * logging them.
     */
    public void log(NetworkRequestMetric metric, ApplicationProcessState state) {
        Log.d("FirebasePerformance", "network request " + state);
    }

    public void log(GaugeMetric metric, ApplicationProcessState state) {
        Log.d("FirebasePerformance", "gauge " + state);
    }
}
