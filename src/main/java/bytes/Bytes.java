/*
 * Wraps its own copy of a byte array so that the contents, not the array identity, decide equals,
 * hashCode and the hex text produced by toString.
 */
package bytes;

import java.util.Arrays;

/**
 * A super-simple replacement for a byte array.
 */
public final class Bytes {
    public final byte[] data;

    /**
     * Copies the first len bytes. A negative len throws when the array is created, and a len
     * longer than data throws from arraycopy.
     */
    public Bytes(byte[] data, int len) {
        this.data = new byte[len];
        System.arraycopy(data, 0, this.data, 0, len);
    }

    /**
     * Copies the whole array. Null is rejected with an explicit message rather than failing inside
     * the constructor.
     */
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

        // Arrays.equals requires equal lengths and equal bytes at each index.
        return Arrays.equals(((Bytes)other).data, data);
    }

    @Override
    public final int hashCode() {
        return Arrays.hashCode(data);
    }

    @Override
    public final String toString() {
        return "Bytes(" + toHex(data) + ")";
    }

    /** Lower-case hexadecimal digits of the bytes, two per byte. */
    private static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // The high nibble is written before the low one. Masking with 0xF drops sign
            // extension, so the byte -1 becomes "ff".
            sb.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
        }
        return sb.toString();
    }
}
