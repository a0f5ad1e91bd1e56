/*
 * Registers the streaming key manager and two key-type factories with PrimitiveRegistry when the
 * class is first initialized. The static block first builds two single-entry maps from primitive
 * class to FactoryEntry, with codes 3 and 4, and throws if a primitive appears twice. It then
 * calls registerKeyManagers. A GeneralSecurityException there becomes ExceptionInInitializerError,
 * so the class fails to initialize and later uses of it fail too.
 */
package streaming;

import proto.ProtoKeyTypeFactory;
import proto.StreamingAeadKeyTypeFactory;

import java.security.GeneralSecurityException;
import java.util.Collections;
import java.util.HashMap;

import config.RegistrationState;

import crypto.PrimitiveRegistry;
import crypto.StreamingPrimitive;

import keymanagers.FactoryEntry;
import keymanagers.KeyManagerRegistration;

/**
 * Registry class to register keyManagers
 *
 */
public abstract class KeyManagerRegistry {

  static {
    FactoryEntry[] firstEntries = {new FactoryEntry(3, StreamingPrimitive.class)};
    // The map is used for the duplicate-primitive check. Each entry array holds one element, so
    // the check passes as written.
    HashMap map = new HashMap<>();
    for (FactoryEntry entry : firstEntries) {
      boolean containsKey = map.containsKey(entry.primitiveClass);
      Class primitiveClass = entry.primitiveClass;
      if (containsKey) {
        throw new IllegalArgumentException(kotlin.collections.StringHashHelpers.endWithCanonicalName(primitiveClass,
            new StringBuilder("KeyTypeManager constructed with duplicate factories for primitive ")));
      }
      map.put(primitiveClass, entry);
    }
    if (firstEntries.length > 0) {
      Class firstPrimitiveClass = firstEntries[0].primitiveClass;
    }
    Collections.unmodifiableMap(map);
    // Second pass repeats the same check for code 4, matching the second factory registered below.
    FactoryEntry[] secondEntries = {new FactoryEntry(4, StreamingPrimitive.class)};
    HashMap map2 = new HashMap<>();
    for (FactoryEntry entry : secondEntries) {
      boolean containsKey = map2.containsKey(entry.primitiveClass);
      Class primitiveClass = entry.primitiveClass;
      if (containsKey) {
        throw new IllegalArgumentException(kotlin.collections.StringHashHelpers.endWithCanonicalName(primitiveClass,
            new StringBuilder("KeyTypeManager constructed with duplicate factories for primitive ")));
      }
      map2.put(primitiveClass, entry);
    }
    if (secondEntries.length > 0) {
      Class firstPrimitiveClass = secondEntries[0].primitiveClass;
    }
    Collections.unmodifiableMap(map2);
    try {
      registerKeyManagers();
    } catch (GeneralSecurityException e) {
      // After this error the JVM marks the class as failed, and any later attempt to use it throws
      // NoClassDefFoundError.
      throw new ExceptionInInitializerError(e);
    }
  }

  public static void registerKeyManagers() throws GeneralSecurityException {
    // The key manager is registered on every call, whatever the initialized flag says.
    PrimitiveRegistry.registerKeyManager(StreamingAeadKeyManager.INSTANCE);
    // While RegistrationState.initialized is set, only the key manager above is registered and
    // both factory registrations are skipped.
    if (!RegistrationState.initialized.get()) {
      FactoryEntry[] firstEntries = new FactoryEntry[] { new FactoryEntry(3, StreamingPrimitive.class) };
      PrimitiveRegistry.registerKeyManagerFactory(new KeyManagerRegistration(
          StreamingAeadKeyTypeFactory.class,
          firstEntries,
          1
      ), true);
      FactoryEntry[] secondEntries = new FactoryEntry[] { new FactoryEntry(4, StreamingPrimitive.class) };
      // Pairs ProtoKeyTypeFactory with code 4, matching the second map built in the static block.
      PrimitiveRegistry.registerKeyManagerFactory(new KeyManagerRegistration(
          ProtoKeyTypeFactory.class,
          secondEntries,
          2
      ), true);
    }
  }
}
