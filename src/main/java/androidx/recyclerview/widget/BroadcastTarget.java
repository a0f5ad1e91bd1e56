package androidx.recyclerview.widget;

/**
 * Target of a ReceiverHandler of the remaining kind: onBroadcastReceived() is told that a
 * broadcast the receiver was registered for arrived.
 */
public interface BroadcastTarget {
    void onBroadcastReceived();
}
