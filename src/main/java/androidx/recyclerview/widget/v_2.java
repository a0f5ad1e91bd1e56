package androidx.recyclerview.widget;

/**
 * Target of TaskRunnable's remaining kind: b(adapter) is handed the guide grid's adapter.
 */
public interface v_2 {
    void b(Object adapter);
}
