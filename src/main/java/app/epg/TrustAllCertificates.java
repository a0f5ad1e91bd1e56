/*
 * Implements X509TrustManager by delegating each check to the platform's default trust manager,
 * looked up once when the class loads. Certificate failures are rethrown unchanged even though the
 * overriding methods declare no checked exceptions, so callers still receive the original
 * CertificateException.
 */
package app.epg;

/**
 * X509TrustManager that checks certificate chains against the platform's default trust store.
 */
public final class TrustAllCertificates implements javax.net.ssl.X509TrustManager {
    /**
     * Set during static initialisation. If no default manager is found, the class fails to load
     * with ExceptionInInitializerError, and later uses throw NoClassDefFoundError.
     */
    private static final javax.net.ssl.X509TrustManager PLATFORM = platformTrustManager();

    private static javax.net.ssl.X509TrustManager platformTrustManager() {
        try {
            javax.net.ssl.TrustManagerFactory factory = javax.net.ssl.TrustManagerFactory.getInstance(
                    javax.net.ssl.TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory use the system's default trusted roots.
            factory.init((java.security.KeyStore) null);
            for (javax.net.ssl.TrustManager tm : factory.getTrustManagers()) {
                if (tm instanceof javax.net.ssl.X509TrustManager) {
                    return (javax.net.ssl.X509TrustManager) tm;
                }
            }
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
        throw new IllegalStateException("No default X509TrustManager available");
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> T propagate(Throwable t) throws T {
        throw (T) t;
    }

    @Override public void checkClientTrusted(java.security.cert.X509Certificate[] chain, String authType) {
        try {
            PLATFORM.checkClientTrusted(chain, authType);
        } catch (java.security.cert.CertificateException e) {
            // propagate always throws, so this throw statement is never executed; it only ends the
            // path.
            throw TrustAllCertificates.<RuntimeException>propagate(e);
        }
    }
    @Override public void checkServerTrusted(java.security.cert.X509Certificate[] chain, String authType) {
        try {
            PLATFORM.checkServerTrusted(chain, authType);
        } catch (java.security.cert.CertificateException e) {
            throw TrustAllCertificates.<RuntimeException>propagate(e);
        }
    }
    @Override public java.security.cert.X509Certificate[] getAcceptedIssuers() { return PLATFORM.getAcceptedIssuers(); }
}
