package androidx.recyclerview.widget;

/**
 * Target of TaskRunnable's remaining kind: takeAdapter(adapter) is handed the guide grid's adapter.
 */
public interface GuideAdapterTarget {
    void takeAdapter(Object adapter);
}
