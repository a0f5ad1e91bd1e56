/*
 * Transforms a byte array under an integer mode and may throw GeneralSecurityException.
 */
package crypto;

import java.security.GeneralSecurityException;

public interface ByteTransform {
    byte[] transform(int mode, byte[] data) throws GeneralSecurityException;
}
