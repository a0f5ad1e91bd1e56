// Stand-in for firebase-database (not served): a working in-process Realtime Database, one tree per
// database URL, kept in memory for the life of the process.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.firebase.FirebaseApp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class FirebaseDatabase {

    private static final Map<String, FirebaseDatabase> instances = new HashMap<>();

    final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** The root of the tree: nested LinkedHashMaps whose leaves are String, Long, Double or Boolean. */
    final Map<String, Object> root = new LinkedHashMap<>();
    final List<Registration> registrations = new ArrayList<>();
    private boolean used;

    private FirebaseDatabase() {
    }

    /** The instance of the default app's database URL (one shared tree when no app or URL is set). */
    public static FirebaseDatabase getInstance() {
        String url = null;
        try {
            url = FirebaseApp.getInstance().getOptions().getDatabaseUrl();
        } catch (IllegalStateException notInitialized) {
            // No default app: the default tree is used.
        }
        return getInstance(url == null ? "" : url);
    }

    public static synchronized FirebaseDatabase getInstance(String url) {
        String key = url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
        FirebaseDatabase database = instances.get(key);
        if (database == null) {
            database = new FirebaseDatabase();
            instances.put(key, database);
        }
        return database;
    }

    /** As in the real client, persistence can only be set before the instance is first used. */
    public synchronized void setPersistenceEnabled(boolean enabled) {
        if (used) {
            throw new DatabaseException("setPersistenceEnabled must be called before the database is used");
        }
    }

    /** The tree is in this process, so the client is always online. */
    public void goOnline() {
    }

    public synchronized DatabaseReference getReference() {
        used = true;
        return new DatabaseReference(this, new ArrayList<>());
    }

    /** The value stored at path, or null. */
    synchronized Object read(List<String> path) {
        Object node = root;
        for (String key : path) {
            if (!(node instanceof Map)) {
                return null;
            }
            node = ((Map<?, ?>) node).get(key);
        }
        return node;
    }

    /** Writes value at path (null removes it), drops emptied parents, then tells the listeners. */
    synchronized void write(List<String> path, Object value) {
        value = normalize(value);
        if (path.isEmpty()) {
            root.clear();
            if (value instanceof Map) {
                root.putAll(castMap(value));
            }
        } else {
            List<Map<String, Object>> parents = new ArrayList<>();
            Map<String, Object> node = root;
            for (String key : path.subList(0, path.size() - 1)) {
                parents.add(node);
                Object child = node.get(key);
                if (!(child instanceof Map)) {
                    if (value == null) {
                        return;
                    }
                    child = new LinkedHashMap<String, Object>();
                    node.put(key, child);
                }
                node = castMap(child);
            }
            String last = path.get(path.size() - 1);
            if (value == null) {
                node.remove(last);
                for (int i = parents.size() - 1; i >= 0 && node.isEmpty(); i--) {
                    parents.get(i).remove(path.get(i));
                    node = parents.get(i);
                }
            } else {
                node.put(last, value);
            }
        }
        for (Registration registration : new ArrayList<>(registrations)) {
            if (overlaps(registration.path, path)) {
                deliver(registration);
            }
        }
    }

    synchronized void addRegistration(Registration registration) {
        registrations.add(registration);
        deliver(registration);
    }

    synchronized void removeRegistration(List<String> path, ValueEventListener listener) {
        for (int i = registrations.size() - 1; i >= 0; i--) {
            Registration registration = registrations.get(i);
            if (registration.listener == listener && registration.path.equals(path)) {
                registration.active = false;
                registrations.remove(i);
            }
        }
    }

    /** Posts the current value at the registration's path to the main looper, like the real SDK. */
    private void deliver(final Registration registration) {
        List<String> path = registration.path;
        final DataSnapshot snapshot = new DataSnapshot(
                path.isEmpty() ? null : path.get(path.size() - 1), copy(read(path)));
        if (registration.single) {
            registrations.remove(registration);
        }
        mainHandler.post(() -> {
            if (registration.active) {
                registration.active = !registration.single;
                registration.listener.onDataChange(snapshot);
            }
        });
    }

    private static boolean overlaps(List<String> a, List<String> b) {
        int n = Math.min(a.size(), b.size());
        return a.subList(0, n).equals(b.subList(0, n));
    }

    /** Maps are copied (empty children dropped), ints and floats widened as the real SDK returns them. */
    static Object normalize(Object value) {
        if (value instanceof Map) {
            Map<String, Object> map = new LinkedHashMap<>();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                Object child = normalize(entry.getValue());
                if (child != null) {
                    map.put(String.valueOf(entry.getKey()), child);
                }
            }
            return map.isEmpty() ? null : map;
        }
        if (value instanceof List) {
            Map<String, Object> map = new LinkedHashMap<>();
            List<?> list = (List<?>) value;
            for (int i = 0; i < list.size(); i++) {
                map.put(String.valueOf(i), list.get(i));
            }
            return normalize(map);
        }
        if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
            return ((Number) value).longValue();
        }
        if (value instanceof Float) {
            return ((Float) value).doubleValue();
        }
        if (value == null || value instanceof String || value instanceof Long
                || value instanceof Double || value instanceof Boolean) {
            return value;
        }
        throw new DatabaseException("Unsupported value type: " + value.getClass().getName());
    }

    static Object copy(Object value) {
        return value instanceof Map ? normalize(value) : value;
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> castMap(Object value) {
        return (Map<String, Object>) value;
    }

    static final class Registration {
        final List<String> path;
        final ValueEventListener listener;
        final boolean single;
        boolean active = true;

        Registration(List<String> path, ValueEventListener listener, boolean single) {
            this.path = path;
            this.listener = listener;
            this.single = single;
        }
    }
}
