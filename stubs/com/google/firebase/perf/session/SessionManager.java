// Stand-in for firebase-perf's SessionManager (firebase-perf is not served): keeps the application
// context; there are no sessions to collect gauges for.
package com.google.firebase.perf.session;

import android.content.Context;

public final class SessionManager {

    private static final SessionManager instance = new SessionManager();

    private Context appContext;

    private SessionManager() {
    }

    public static SessionManager getInstance() {
        return instance;
    }

    public void setApplicationContext(Context context) {
        appContext = context.getApplicationContext();
    }
}
