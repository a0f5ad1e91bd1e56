// Stand-in for firebase-perf's GaugeMetric (firebase-perf is not served): the stand-in collects
// none.
package com.google.firebase.perf.v1;

public final class GaugeMetric {

    private GaugeMetric() {
    }
}
