/*
 * Decrypts a ciphertext stream by trying each key of a keyset until one works. The creator sets
 * the fields and marks source at its start before the first read. The first non-empty read opens a
 * decrypting stream over source for each entry in turn. The first stream whose read returns bytes
 * becomes activeStream and serves every later read. After a failed key, source is reset to the
 * mark. If no key succeeds, that read and every later one throw.
 */
package streaming;

import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.util.List;

import keysets.Factory;

import crypto.PrimitiveEntry;
import crypto.StreamingPrimitive;
import crypto.TinkPrefixes;

/**
 * Decrypting inputstream impl
 *
 */
public final class DecryptingInputStream extends InputStream {

  /**
   * started is set by the first real read attempt. With no activeStream it means the key search
   * already ran and failed.
   */
  public boolean started;

  public InputStream activeStream;

  public InputStream source;

  public Factory keysetHandle;

  public byte[] associatedData;

  @Override
  public final synchronized int read() throws IOException {
    byte[] inputBytes = new byte[1];
    int num = read(inputBytes);
    if (num == 1) {
      return inputBytes[0] & 0xff;
    }
    return -1;
  }

  @Override
  public final synchronized int read(byte[] bytes) throws IOException {
    return read(bytes, 0, bytes.length);
  }

  @Override
  public final synchronized int read(byte[] bytes, int i, int j) throws IOException {
    // A zero-length request returns 0 before any key is tried, so it never starts the search.
    if (j == 0) {
      return 0;
    }
    if (activeStream != null) {
      return activeStream.read(bytes, i, j);
    }

    // A search that already failed is not repeated; later reads throw at once instead of retrying
    // on a partly consumed source.
    if (started) {
      throw new IOException("No matching key found for the ciphertext in the stream.");
    }

    started = true;
    for (PrimitiveEntry primitiveEntry : (List<PrimitiveEntry>) keysetHandle.getEntries(TinkPrefixes.ALL)) {
      try {
        StreamingPrimitive primitiveStreamingAead =
            (StreamingPrimitive) primitiveEntry.primitive;
        InputStream result = primitiveStreamingAead.newDecryptingStream(source, associatedData);
        int num = result.read(bytes, i, j);
        // A zero-byte read of a non-empty request counts as failure for this key. It is caught by
        // the catch below, so the next key is tried.
        if (num == 0) {
          throw new IOException("Could not read bytes from the ciphertext stream");
        }
        activeStream = result;
        // After success, the mark is replaced with a zero read limit, so buffered input no longer
        // has to be kept for rewinding.
        source.mark(0);
        return num;
      } catch (IOException | GeneralSecurityException ex) {
        // Rewinds to the start-of-ciphertext mark, so the next key reads the same bytes the failed
        // key read.
        source.reset();
      }
    }
    throw new IOException("No matching key found for the ciphertext in the stream.");
  }

  @Override
  public final synchronized  int available() throws IOException {
    // Before a key is chosen, nothing is known to be readable, so 0 is reported.
    if (activeStream == null) {
      return 0;
    }
    return activeStream.available();
  }

  @Override
  public final boolean markSupported() {
    return false;
  }

  @Override
  public final synchronized void close() throws IOException {
    // Closes the underlying source only; activeStream wraps that source and is not closed
    // separately.
    source.close();
  }
}
