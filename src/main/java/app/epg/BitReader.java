/*
 * Reads a byte array as a bit stream, most significant bit first, tracking a byte index and a bit
 * offset from 0 to 7 inside it. Fixed-width reads, 32-bit unsigned reads and skips call
 * ensureAvailable first. They therefore throw IllegalStateException before consuming anything when
 * too few bits remain. Exp-Golomb codes are decoded by counting leading zeros and then reading
 * that many suffix bits. The signed form maps odd codes to positive values and even codes to
 * negative ones. The three-argument constructor lets a reader start in the middle of a byte.
 */
package app.epg;

public final class BitReader {
    public final byte[] data;
    public int bytePos;
    public int bitPos;

    public BitReader(final byte[] data, final int bytePos, final int bitPos) {
        this.data = data;
        this.bytePos = bytePos;
        this.bitPos = bitPos;
    }

    public BitReader(final byte[] data) {
        this.data = data;
        this.bytePos = 0;
        this.bitPos = 0;
    }

    public final void ensureAvailable(final int n) {
        if (n < 0) {
            throw new IllegalArgumentException("numBits must be positive");
        }
        if (n == 0) {
            return;
        }
        // Remaining bits are the unread bytes times 8 minus the bits already used in the current
        // byte; 2 bytes left with bitPos 3 gives 13.
        if (((this.data.length - this.bytePos) * 8) - this.bitPos < n) {
            throw new IllegalStateException("Not enough bits available: requested " + n);
        }
    }

    public final boolean readBit() {
        final int bytePos = this.bytePos;
        final byte[] data = this.data;
        if (bytePos < data.length) {
            // Offset 0 is bit 7 of the byte; the shift brings the wanted bit down to position 0.
            final int n = (data[bytePos] >> (7 - this.bitPos)) & 1;
            final int bitPos = this.bitPos + 1;
            this.bitPos = bitPos;
            // After the eighth bit the offset wraps to 0 and the next byte becomes current.
            if (bitPos == 8) {
                this.bitPos = 0;
                this.bytePos = bytePos + 1;
            }
            return n == 1;
        } else {
            throw new IllegalStateException("End of stream reached while reading bit");
        }
    }

    public final int readBits(final int n) {
        if (n == 0) {
            return 0;
        }
        // Reading 32 bits whose first bit is set gives a negative int; readUInt32 returns the same
        // bits as a non-negative long.
        if (n >= 0 && n <= 32) {
            ensureAvailable(n);
            int n2 = 0;
            for (int i = 0; i < n; ++i) {
                n2 = n2 << 1 | (readBit() ? 1 : 0);
            }
            return n2;
        }
        throw new IllegalArgumentException("Invalid number of bits to read: " + n);
    }

    public final long readUInt32() {
        ensureAvailable(32);
        long n = 0L;
        for (int i = 0; i < 32; ++i) {
            // Accumulating in a long keeps the result between 0 and 4294967295.
            n = (long)(n << 1) | (readBit() ? 1 : 0);
        }
        return n;
    }

    public final int readSignedExpGolomb() {
        final int codeNum = this.readUnsignedExpGolomb();
        // Code 0 gives 0, 1 gives 1, 2 gives -1, 3 gives 2, 4 gives -2: the magnitude is half the
        // code rounded up, negated for even codes.
        final int n = (codeNum + 1) >> 1;
        if ((codeNum & 0x1) == 0x0) {
            return -n;
        }
        return n;
    }

    public final int readUnsignedExpGolomb() {
        int n = 0;
        while (this.bytePos < this.data.length) {
            if (readBit()) {
                // True for every n of at least 1, so a code with no leading zeros skips the check
                // and reads zero suffix bits.
                if ((1 << n) - 1 > 0) {
                    ensureAvailable(n);
                }
                // The value is 2^n - 1 plus the n-bit suffix; for bits 0 0 1 0 1, n is 2, the
                // suffix 01 is 1, and the result is 3 + 1 = 4.
                return readBits(n) + ((1 << n) - 1);
            }
            // A 32nd leading zero is rejected because 1 << 32 wraps in Java and the value would no
            // longer fit in an int.
            if (++n == 32) {
                throw new IllegalStateException("Exp-Golomb code too large");
            }
        }
        throw new IllegalStateException("End of stream reached while reading Exp-Golomb code");
    }

    public final void skipBits(final int n) {
        if (n == 0) {
            return;
        }
        ensureAvailable(n);
        for (int i = 0; i < n; ++i) {
            readBit();
        }
    }
}
