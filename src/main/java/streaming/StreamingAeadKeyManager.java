/*
 * Turns a keyset into a StreamingAeadImpl. getPrimitive rejects a keyset with no primary entry and
 * otherwise returns a new instance holding that keyset. Both class methods report
 * StreamingPrimitive.
 */
package streaming;

import java.security.GeneralSecurityException;

import keysets.Factory;

import crypto.KeyManager;
import crypto.StreamingPrimitive;

/**
 * Key manager that wraps a keyset into a {@link StreamingAeadImpl}.
 */
public final class StreamingAeadKeyManager implements KeyManager {

  /**
   * Shared instance that KeyManagerRegistry registers with PrimitiveRegistry.
   */
  public static final StreamingAeadKeyManager INSTANCE = new StreamingAeadKeyManager();

  @Override
  public Class primitiveClass() {
    return StreamingPrimitive.class;
  }

  @Override
  public Class keyClass() {
    return StreamingPrimitive.class;
  }

  @Override
  public Object getPrimitive(Factory keysetHandle) throws GeneralSecurityException {
    StreamingAeadImpl streamingAead = null;

    streamingAead = new StreamingAeadImpl();

    // A primary entry is required because StreamingAeadImpl encrypts with the primary's primitive.
    // Decryption alone would still try every entry.
    if (keysetHandle.primary == null) {
      throw new GeneralSecurityException("Missing primary primitive.");
    }
    streamingAead.keysetHandle = keysetHandle;
    return (Object) streamingAead;
  }

}
