/*
 * Keeps thread-safe running totals of bytes received and sent; callers add to the public atomic
 * fields directly and read them through the getters.
 */
package app.util;

import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Suit les octets envoyés et reçus.
 */
public final class ByteCounter {
    public final AtomicLong receivedBytes = new AtomicLong();
    public final AtomicLong sentBytes = new AtomicLong();

    public long getSentBytes() {
        return sentBytes.get();
    }

    public long getReceivedBytes() {
        return receivedBytes.get();
    }

    /**
     * Holds null until setInstance stores a counter, and a later call replaces the shared counter.
     */
    public static final AtomicReference<ByteCounter> instance = new AtomicReference<>();
    public static void setInstance(ByteCounter counter) {
        instance.set(counter);
    }
}
