/*
 * When the class loads, builds four static references, all fixed for the life of the process. They
 * are a type reference made from the Tink XChaCha20Poly1305 key type URL, wrappers around
 * ProgressRunnable and BatchInsertRunnable, and a template pairing that type reference with a
 * StatelessCallback.
 */
package app.tink.keys;

import com.google.crypto.tink.internal.x_2;

public abstract class XChaCha20Poly1305Keys {
    public static final com.google.crypto.tink.internal.o_2 keyClassRef;
    public static final com.google.crypto.tink.internal.n_2 typeUrlRef;
    public static final com.google.crypto.tink.internal.e_2 classRef;
    public static final com.google.crypto.tink.internal.c_2 keyTemplate;

    static {
        // One typeUrl object is shared by typeUrlRef and keyTemplate.
        j9.a_2 typeUrl =
                x_2.b("type.googleapis.com/google.crypto.tink.XChaCha20Poly1305Key");

        keyClassRef =
                new com.google.crypto.tink.internal.o_2(ProgressRunnable.class);
        typeUrlRef =
                new com.google.crypto.tink.internal.n_2(typeUrl);
        classRef =
                new com.google.crypto.tink.internal.e_2(BatchInsertRunnable.class);

        keyTemplate =
                new com.google.crypto.tink.internal.c_2(
                        typeUrl,
                        new com.google.firebase.remoteconfig.StatelessCallback(27));
    }
}
