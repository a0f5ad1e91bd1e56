// Stand-in for firebase-perf's TraceMetric (firebase-perf is not served): the stand-in measures
// nothing, so a trace holds no data.
package com.google.firebase.perf.v1;

public final class TraceMetric {

    public static final class Builder {
        public TraceMetric build() {
            return new TraceMetric();
        }
    }

    private TraceMetric() {
    }
}
