package streaming;

import java.io.BufferedInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;

import keysets.Factory;

import crypto.PrimitiveEntry;
import crypto.StreamingPrimitive;

/**
 * Implementation of StreamingPrimitive that can choose a proper key from the keyset to perform
 * encryption or decryption.
 *
 */
public final class StreamingAeadImpl implements StreamingPrimitive {

  public Factory keysetHandle;

  /**
   * No key is chosen here. The returned stream picks one on its first read.
   */
  @Override
  public InputStream newDecryptingStream(final InputStream ciphertextSource,
      final byte[] associatedData) {
    DecryptingInputStream decryptingStream = new DecryptingInputStream();
    decryptingStream.started = false;
    decryptingStream.activeStream = null;
    decryptingStream.keysetHandle = this.keysetHandle;
    // A source without mark support is wrapped in a BufferedInputStream so each key attempt can
    // reset to the start.
    if (ciphertextSource.markSupported()) {
      decryptingStream.source = ciphertextSource;
    } else {
      decryptingStream.source = new BufferedInputStream(ciphertextSource);
    }
    // Mark the start so the source can be reset for every key that is tried.
    decryptingStream.source.mark(Integer.MAX_VALUE);
    // Copied so later changes to the caller's array do not affect decryption. A null array throws
    // NullPointerException.
    decryptingStream.associatedData = associatedData.clone();
    return decryptingStream;
  }

  @Override
  public OutputStream newEncryptingStream(final FileOutputStream ciphertextDestination,
      final byte[] associatedData) throws IOException, GeneralSecurityException {
    // Encryption always uses the primary entry.
    return ((StreamingPrimitive)
        ((PrimitiveEntry) this.keysetHandle.primary).primitive).newEncryptingStream(ciphertextDestination,
        associatedData);
  }
}
