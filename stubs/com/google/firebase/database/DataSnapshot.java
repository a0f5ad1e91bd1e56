// Stand-in for firebase-database's DataSnapshot (not served): a copy of the value at a path of the
// in-process tree, taken when it changed.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class DataSnapshot {

    private final String key;
    private final Object value;

    DataSnapshot(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public boolean exists() {
        return value != null;
    }

    /** String, Long, Double, Boolean, or a Map of children; null when nothing is stored. */
    public Object getValue() {
        return FirebaseDatabase.copy(value);
    }

    /** The value as type; a value of another type (a map read as a String, say) throws. */
    @SuppressWarnings("unchecked")
    public <T> T getValue(Class<T> type) {
        if (value == null) {
            return null;
        }
        if (type.isInstance(value)) {
            return (T) getValue();
        }
        if (value instanceof Number) {
            Number number = (Number) value;
            if (type == Integer.class) return (T) Integer.valueOf(number.intValue());
            if (type == Long.class) return (T) Long.valueOf(number.longValue());
            if (type == Double.class) return (T) Double.valueOf(number.doubleValue());
        }
        throw new DatabaseException("Can't convert " + value.getClass().getSimpleName() + " to " + type.getSimpleName());
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value instanceof Map) {
            for (Map.Entry<String, Object> entry : FirebaseDatabase.castMap(value).entrySet()) {
                children.add(new DataSnapshot(entry.getKey(), entry.getValue()));
            }
        }
        return children;
    }
}
