// Stand-in for firebase-perf's NetworkRequestMetric (firebase-perf is not served): the stand-in
// collects none.
package com.google.firebase.perf.v1;

public final class NetworkRequestMetric {

    private NetworkRequestMetric() {
    }
}
