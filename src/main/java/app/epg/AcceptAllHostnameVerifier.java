/*
 * Hostname checks go to the platform default verifier, which is read once when the class loads.
 * Results therefore match HttpsURLConnection's default behaviour.
 */
package app.epg;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public final class AcceptAllHostnameVerifier implements HostnameVerifier {
    private static final HostnameVerifier PLATFORM_VERIFIER = HttpsURLConnection.getDefaultHostnameVerifier();

    @Override
    public final boolean verify(String str, SSLSession sSLSession) {
        return PLATFORM_VERIFIER.verify(str, sSLSession);
    }
}
