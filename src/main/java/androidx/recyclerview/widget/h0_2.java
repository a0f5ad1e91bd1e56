package androidx.recyclerview.widget;

/**
 * Target of a ReceiverHandler of the remaining kind: o() is told that a broadcast the receiver was
 * registered for arrived.
 */
public interface h0_2 {
    void o();
}
