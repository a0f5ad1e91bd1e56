// Stand-in for firebase-functions' HttpsCallableReference (not served): call() runs the callable's
// handler in this process (see FirebaseFunctions).
package com.google.firebase.functions;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class HttpsCallableReference {

    private final FirebaseFunctions functions;
    private final String name;

    HttpsCallableReference(FirebaseFunctions functions, String name) {
        this.functions = functions;
        this.name = name;
    }

    public Task<HttpsCallableResult> call(Object data) {
        return Tasks.call(functions.executor, () -> new HttpsCallableResult(functions.handle(name, data)));
    }
}
