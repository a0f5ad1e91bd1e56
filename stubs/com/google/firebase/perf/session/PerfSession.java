// Stand-in for firebase-perf's PerfSession (firebase-perf is not served).
package com.google.firebase.perf.session;

public final class PerfSession {

    private PerfSession() {
    }
}
