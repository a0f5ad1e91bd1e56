// Stand-in for firebase-appcheck's AppCheckTokenResult (App Check is not served).
package com.google.firebase.appcheck;

public abstract class AppCheckTokenResult {

    public abstract String getToken();
}
