package bytes;

import android.support.v4.media.session.h_2;

import java.util.Arrays;

/**
 * A super-simple replacement for a byte array.
 */
public final class Bytes {
    public final byte[] data;

    /**
     * Copies the first len bytes, so later writes to the caller's array do not show here; len
     * above data.length throws.
     */
    public Bytes(byte[] data, int len) {
        this.data = new byte[len];
        System.arraycopy(data, 0, this.data, 0, len);
    }

    public static Bytes of(byte[] bytes) {
        if (bytes == null) {
            throw new NullPointerException("data must be non-null");
        }

        return new Bytes(bytes, bytes.length);
    }

    @Override
    public final boolean equals(Object other) {
        if (!(other instanceof Bytes)) {
            return false;
        }

        // Compares contents rather than references, matching hashCode, so equal bytes give equal
        // objects and hashes.
        return Arrays.equals(((Bytes)other).data, data);
    }

    @Override
    public final int hashCode() {
        return Arrays.hashCode(data);
    }

    @Override
    public final String toString() {
        return "Bytes(" + h_2.o(data) + ")";
    }
}
