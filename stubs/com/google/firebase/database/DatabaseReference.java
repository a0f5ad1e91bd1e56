// Stand-in for firebase-database's DatabaseReference (not served): a path in the in-process tree of
// its FirebaseDatabase. Writes complete at once; listeners get their values on the main looper.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class DatabaseReference {

    private static final String PUSH_CHARS = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";
    private static final SecureRandom random = new SecureRandom();

    private final FirebaseDatabase database;
    private final List<String> path;

    DatabaseReference(FirebaseDatabase database, List<String> path) {
        this.database = database;
        this.path = path;
    }

    /** The last key of the path; null for the root. */
    public String getKey() {
        return path.isEmpty() ? null : path.get(path.size() - 1);
    }

    /** child("a/b") goes down two levels. */
    public DatabaseReference child(String pathString) {
        List<String> childPath = new ArrayList<>(path);
        for (String key : pathString.split("/")) {
            if (!key.isEmpty()) {
                childPath.add(key);
            }
        }
        return new DatabaseReference(database, childPath);
    }

    /**
     * A new child with a unique key that sorts by creation time (8 time characters, 12 random
     * ones). Nothing is written.
     */
    public DatabaseReference push() {
        StringBuilder key = new StringBuilder();
        long time = System.currentTimeMillis();
        for (int i = 7; i >= 0; i--) {
            key.append(PUSH_CHARS.charAt((int) ((time >>> (6 * i)) & 63)));
        }
        for (int i = 0; i < 12; i++) {
            key.append(PUSH_CHARS.charAt(random.nextInt(64)));
        }
        return child(key.toString());
    }

    public Task<Void> setValue(Object value) {
        database.write(path, value);
        return Tasks.forResult(null);
    }

    public Task<Void> removeValue() {
        return setValue(null);
    }

    /** Each key is a child path under this reference; a null value removes that child. */
    public Task<Void> updateChildren(Map<String, Object> update) {
        for (Map.Entry<String, Object> entry : update.entrySet()) {
            child(entry.getKey()).setValue(entry.getValue());
        }
        return Tasks.forResult(null);
    }

    /** Gets the current value now, then again on every change under this path. */
    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        database.addRegistration(new FirebaseDatabase.Registration(path, listener, false));
        return listener;
    }

    /** Gets the current value once. */
    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        database.addRegistration(new FirebaseDatabase.Registration(path, listener, true));
    }

    public void removeEventListener(ValueEventListener listener) {
        database.removeRegistration(path, listener);
    }
}
