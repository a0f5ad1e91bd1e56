// Stand-in for firebase-perf's AppStartTrace (firebase-perf is not served): no start trace is
// taken.
package com.google.firebase.perf.metrics;

public final class AppStartTrace {

    private AppStartTrace() {
    }
}
