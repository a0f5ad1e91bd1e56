/*
 * Fetches one URL in one of four ways, chosen by mode. Modes 0 and 2 open an EPG response through
 * IdApiClient.openWithRedirects and return a buffered stream, which the caller must close. Mode 1
 * and every other value send a GET for JSON, follow redirects themselves, parse the body through
 * IdApiClient and return the parsed object. The JSON paths walk the shared IdApiClient.userAgents
 * profile list in order and move to the next profile on certain refusal codes or I/O failures.
 * Failures leave as CompletionException, except account-state runtime errors, which pass through
 * unwrapped. The limited JSON path also turns an OutOfMemoryError into an empty JSONArray.
 */
package api;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CompletionException;
import java.util.function.Supplier;
import java.util.zip.GZIPInputStream;

import org.json.JSONArray;

/**
 * Asynchronous HTTP fetch; {@code mode} selects the request kind
 * (0: optimized EPG stream, 1: limited JSON API call, 2: EPG stream, other: JSON API call).
 */
public final class ApiFetchTask implements Supplier {
    /**
     * Selects the branch in get(). 0 and 2 return streams, 1 returns the limited parse, and any
     * other value, negative ones included, takes the default JSON path.
     */
    public final int mode;
    public final IdApiClient client;
    /**
     * The starting URL. The JSON paths restart from it for each user-agent profile, so redirects
     * followed under one profile do not carry over to the next.
     */
    public final String url;

    /**
     * The arguments come in the order client, url, mode, which differs from the field order.
     * Nothing is validated here, so a bad URL only fails when get() runs.
     */
    public ApiFetchTask(IdApiClient idApiClient, String str, int i) {
        this.mode = i;
        this.client = idApiClient;
        this.url = str;
    }

    /**
     * get() does the whole request on the calling thread and returns an Object whose type depends
     * on mode: a BufferedInputStream for 0 and 2, otherwise whatever the IdApiClient parser
     * returns. Throwing CompletionException directly means a CompletableFuture built from this
     * supplier reports the real cause without another wrapping layer.
     */
    @Override
    public final Object get() {
        switch (this.mode) {
            case 0: {
                String str = this.url;
                InputStream inputStream = null;
                HttpURLConnection httpURLConnection = null;
                try {
                    HashMap hashMap = new HashMap();
                    hashMap.put("Accept-Encoding", "gzip, deflate");
                    hashMap.put("User-Agent", "WaveIPTV/1.0");
                    hashMap.put("Accept", "application/xml, text/xml, */*");
                    // The header map is handed over whole. Unlike the JSON paths, redirect
                    // handling and the user-agent choice are left to openWithRedirects, with one
                    // fixed User-Agent string.
                    httpURLConnection = IdApiClient.openWithRedirects(str, 90000, hashMap, "EPG optimisé");
                    inputStream = httpURLConnection.getInputStream();
                    String contentEncoding = httpURLConnection.getContentEncoding();
                    // Only a gzip Content-Encoding, matched case-insensitively, gets unwrapped.
                    // Any other value, or no header at all, leaves the raw connection stream.
                    if (contentEncoding != null && "gzip".equalsIgnoreCase(contentEncoding)) {
                        // The GZIPInputStream constructor reads the gzip header at once. A
                        // truncated or non-gzip body can therefore throw IOException here, and the
                        // catch below then closes the raw stream it still holds.
                        inputStream = new GZIPInputStream(inputStream);
                        Log.d("IdAPI", "Décompression gzip activée pour EPG");
                    }
                    // On success the connection is left open and the caller owns the returned
                    // stream. Closing that stream is the only release this path gets.
                    return new BufferedInputStream(inputStream);
                } catch (IOException e) {
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (IOException unused) {
                        }
                    }
                    if (httpURLConnection != null) {
                        httpURLConnection.disconnect();
                    }
                    Log.e("IdAPI", "Erreur lors de la récupération optimisée de l'EPG", e);
                    throw new CompletionException(e);
                }
            }
            case 1:
                return fetchJsonLimited();
            case 2: {
                String str = this.url;
                HttpURLConnection httpURLConnection = null;
                try {
                    HashMap hashMap = new HashMap();
                    hashMap.put("User-Agent", "WaveIPTV/1.0");
                    hashMap.put("Accept", "application/xml, text/xml, */*");
                    // Asking for identity encoding means this path never wraps the body in a
                    // GZIPInputStream. The body is buffered as received.
                    hashMap.put("Accept-Encoding", "identity");
                    httpURLConnection = IdApiClient.openWithRedirects(str, 30000, hashMap, "EPG");
                    return new BufferedInputStream(httpURLConnection.getInputStream());
                } catch (IOException e) {
                    if (httpURLConnection != null) {
                        httpURLConnection.disconnect();
                    }
                    Log.e("IdAPI", "Erreur lors de la récupération de l'EPG", e);
                    throw new CompletionException(e);
                }
            }
            default: {
                String str = this.url;
                Throwable th = null;
                int i = 0;
                // Outer loop over user-agent profiles by index i. The list is read again from
                // IdApiClient on each pass rather than captured once.
                while (true) {
                    List list = IdApiClient.userAgents;
                    if (i < list.size()) {
                        UserAgentProfile userAgentProfile = (UserAgentProfile) list.get(i);
                        int i2 = 0;
                        String str2 = str;
                        // Inner loop for one profile. str2 is the current hop, and i2 counts
                        // redirects already followed. Each pass opens a fresh connection.
                        while (true) {
                            InputStream inputStream = null;
                            HttpURLConnection httpURLConnection = null;
                            try {
                                try {
                                    httpURLConnection = (HttpURLConnection) new URL(str2).openConnection();
                                    // Redirects are handled by hand so each hop keeps this
                                    // profile's headers and counts toward the limit of five.
                                    httpURLConnection.setInstanceFollowRedirects(false);
                                    httpURLConnection.setRequestMethod("GET");
                                    httpURLConnection.setConnectTimeout(30000);
                                    httpURLConnection.setReadTimeout(60000);
                                    if (userAgentProfile.acceptsGzip) {
                                        httpURLConnection.setRequestProperty("Accept-Encoding", "gzip, deflate");
                                    } else {
                                        httpURLConnection.setRequestProperty("Accept-Encoding", "identity");
                                    }
                                    httpURLConnection.setRequestProperty("User-Agent", userAgentProfile.userAgent);
                                    httpURLConnection.setRequestProperty("Accept", "application/json, text/plain, */*");
                                    // getResponseCode sends the request. Connect and read timeouts
                                    // of 30 and 60 seconds apply from here.
                                    int responseCode = httpURLConnection.getResponseCode();
                                    if (IdApiClient.isRedirectCode(responseCode)) {
                                        // Five redirects are followed. A sixth redirect response
                                        // raises an IOException, which the catch below treats as a
                                        // retryable I/O failure, so the next profile starts again
                                        // from the original URL.
                                        if (i2 < 5) {
                                            String headerField = httpURLConnection.getHeaderField("Location");
                                            if (headerField == null || headerField.isEmpty()) {
                                                // A redirect without a usable Location is raised as
                                                // an HttpException. The catch below never retries
                                                // those, so the call ends there.
                                                throw new HttpException(responseCode, httpURLConnection.getResponseMessage());
                                            }
                                            URL url = new URL(new URL(str2), headerField);
                                            Log.w("IdAPI", String.format("HTTP %d redirection détectée de %s vers %s [profil=%s]", Integer.valueOf(responseCode), str2, url, userAgentProfile.name));
                                            str2 = url.toString();
                                            // The old connection is released before the loop opens
                                            // one for the new URL.
                                            httpURLConnection.disconnect();
                                            i2++;
                                        } else {
                                            throw new IOException("Trop de redirections détectées pour " + str);
                                        }
                                    } else if (responseCode == 200) {
                                        inputStream = httpURLConnection.getInputStream();
                                        String contentEncoding = httpURLConnection.getContentEncoding();
                                        if (contentEncoding != null && "gzip".equalsIgnoreCase(contentEncoding)) {
                                            inputStream = new GZIPInputStream(inputStream);
                                            Log.d("IdAPI", "Décompression gzip activée pour: " + str2 + " [profil=" + userAgentProfile.name + "]");
                                        }
                                        // The stream is parsed in full before anything is closed.
                                        // Closing the outer stream here and disconnecting
                                        // afterwards releases both before the result is returned.
                                        Object jsonArray = IdApiClient.parseJsonStream(new BufferedInputStream(inputStream));
                                        if (inputStream != null) {
                                            try {
                                                inputStream.close();
                                            } catch (IOException unused) {
                                            }
                                        }
                                        httpURLConnection.disconnect();
                                        return jsonArray;
                                    } else {
                                        String responseMessage = httpURLConnection.getResponseMessage();
                                        // The error body is read only for the log. The exception
                                        // built below carries just the code and message.
                                        String readErrorBody = IdApiClient.readErrorBody(httpURLConnection);
                                        Log.e("IdAPI", String.format("HTTP error %d (%s) lors de l'appel API vers %s [profil=%s]", Integer.valueOf(responseCode), responseMessage, str2, userAgentProfile.name));
                                        if (readErrorBody != null && !readErrorBody.isEmpty()) {
                                            Log.e("IdAPI", "Corps d'erreur: " + readErrorBody);
                                        }
                                        HttpException httpException = new HttpException(responseCode, responseMessage);
                                        th = httpException;
                                        // Blocked or rate-limited: retry with the next User-Agent profile if there is one
                                        if (i + 1 >= list.size() || !(responseCode == 461 || responseCode == 403 || responseCode == 406 || responseCode == 429)) {
                                            // This throw does not leave the method directly. The
                                            // catch below receives it, records it and wraps it in
                                            // CompletionException, because HttpException is never
                                            // retried there.
                                            throw httpException;
                                        }
                                        Log.w("IdAPI", "Réponse HTTP " + responseCode + " détectée, tentative avec le profil User-Agent suivant.");
                                        httpURLConnection.disconnect();
                                        // The break leaves the inner loop so that i++ picks the
                                        // next profile, while th keeps this HttpException as the
                                        // last failure.
                                        break;
                                    }
                                } catch (Exception e) {
                                    // th always holds the latest failure, so whatever ends the
                                    // loops reports the most recent cause.
                                    th = e;
                                    Log.e("IdAPI", "Erreur lors de l'appel API vers: " + str + " [profil=" + userAgentProfile.name + "]", th);
                                    // Account-state failures, recognised by these markers in a
                                    // RuntimeException message, are rethrown unwrapped and never
                                    // retried with another profile, since a different User-Agent
                                    // cannot change them.
                                    if (th instanceof RuntimeException && th.getMessage() != null && (th.getMessage().contains("AUTHENTICATION_FAILED") || th.getMessage().contains("EXPIRED_ACCOUNT") || th.getMessage().contains("DISABLED_ACCOUNT") || th.getMessage().contains("INVALID_CREDENTIALS"))) {
                                        throw (RuntimeException) th;
                                    }
                                    int i4 = i + 1;
                                    // Another profile is tried only when one remains and the
                                    // failure is an IOException other than HttpException, such as
                                    // a timeout or the too-many-redirects error. Everything else
                                    // ends the call.
                                    if (i4 >= list.size() || !(th instanceof IOException) || (th instanceof HttpException)) {
                                        throw new CompletionException(th);
                                    }
                                    // i4 is the number of attempts that have failed so far. With
                                    // three profiles, the first failure logs 1/3 and the second
                                    // logs 2/3.
                                    Log.w("IdAPI", String.format("Tentative %d/%d échouée pour %s (profil=%s), essai avec un autre User-Agent.", Integer.valueOf(i4), Integer.valueOf(list.size()), str, userAgentProfile.name));
                                    if (inputStream != null) {
                                        try {
                                            inputStream.close();
                                        } catch (IOException unused2) {
                                        }
                                    }
                                    if (httpURLConnection != null) {
                                        httpURLConnection.disconnect();
                                    }
                                    break;
                                }
                            } catch (Throwable th2) {
                                if (inputStream != null) {
                                    try {
                                        inputStream.close();
                                    } catch (IOException unused3) {
                                    }
                                }
                                if (httpURLConnection != null) {
                                    httpURLConnection.disconnect();
                                }
                                throw th2;
                            }
                        }
                        i++;
                    } else {
                        // A break only happens while another profile remains, so with a list whose
                        // size stays fixed this branch is reached only when the list is empty from
                        // the start. th is then null, and the generic IOException below applies.
                        if (th != null) {
                            throw new CompletionException(th);
                        }
                        throw new CompletionException(new IOException("HTTP call failed after all user-agent fallbacks pour ".concat(str)));
                    }
                }
            }
        }
    }

    /**
     * Same profile and redirect walk as the default branch of get(). The differences are a
     * 90-second read timeout, parsing through parseJsonStreamLimited, and turning an
     * OutOfMemoryError during the attempt into an empty JSONArray instead of failing.
     */
    private final Object fetchJsonLimited() {
        String str = this.url;
        Throwable th = null;
        int i2 = 0;
        while (true) {
            List list = IdApiClient.userAgents;
            if (i2 < list.size()) {
                UserAgentProfile userAgentProfile = (UserAgentProfile) list.get(i2);
                int i3 = 0;
                String str2 = str;
                while (true) {
                    InputStream inputStream = null;
                    HttpURLConnection httpURLConnection = null;
                    try {
                        try {
                            httpURLConnection = (HttpURLConnection) new URL(str2).openConnection();
                            httpURLConnection.setInstanceFollowRedirects(false);
                            httpURLConnection.setRequestMethod("GET");
                            httpURLConnection.setConnectTimeout(30000);
                            // The read timeout is 90 seconds here against 60 in the default JSON
                            // path. Connect timeout and redirect limit are the same.
                            httpURLConnection.setReadTimeout(90000);
                            if (userAgentProfile.acceptsGzip) {
                                httpURLConnection.setRequestProperty("Accept-Encoding", "gzip, deflate");
                            } else {
                                httpURLConnection.setRequestProperty("Accept-Encoding", "identity");
                            }
                            httpURLConnection.setRequestProperty("User-Agent", userAgentProfile.userAgent);
                            httpURLConnection.setRequestProperty("Accept", "application/json, text/plain, */*");
                            int responseCode = httpURLConnection.getResponseCode();
                            if (IdApiClient.isRedirectCode(responseCode)) {
                                // As in get(), five redirects are followed. The sixth raises an
                                // IOException that can move the call to the next profile.
                                if (i3 < 5) {
                                    String headerField = httpURLConnection.getHeaderField("Location");
                                    if (headerField == null || headerField.isEmpty()) {
                                        throw new HttpException(responseCode, httpURLConnection.getResponseMessage());
                                    }
                                    URL url = new URL(new URL(str2), headerField);
                                    Log.w("IdAPI", String.format("HTTP %d redirection détectée (API limité) de %s vers %s [profil=%s]", Integer.valueOf(responseCode), str2, url, userAgentProfile.name));
                                    str2 = url.toString();
                                    httpURLConnection.disconnect();
                                    i3++;
                                } else {
                                    throw new IOException("Trop de redirections détectées pour " + str);
                                }
                            } else {
                                if (responseCode == 200) {
                                    inputStream = httpURLConnection.getInputStream();
                                    String contentEncoding = httpURLConnection.getContentEncoding();
                                    if (contentEncoding != null && "gzip".equalsIgnoreCase(contentEncoding)) {
                                        inputStream = new GZIPInputStream(inputStream);
                                        Log.d("IdAPI", "Décompression gzip activée pour API limité: " + str2 + " [profil=" + userAgentProfile.name + "]");
                                    }
                                    // The limited parser reads the buffered body. The gzip
                                    // wrapper, if any, is closed afterwards along with the
                                    // connection.
                                    Object parseJsonStreamLimited = IdApiClient.parseJsonStreamLimited(new BufferedInputStream(inputStream));
                                    if (inputStream != null) {
                                        try {
                                            inputStream.close();
                                        } catch (IOException unused) {
                                        }
                                    }
                                    httpURLConnection.disconnect();
                                    return parseJsonStreamLimited;
                                }
                                String responseMessage = httpURLConnection.getResponseMessage();
                                String readErrorBody = IdApiClient.readErrorBody(httpURLConnection);
                                Log.e("IdAPI", String.format("HTTP error %d (%s) lors de l'appel API limité vers %s [profil=%s]", Integer.valueOf(responseCode), responseMessage, str2, userAgentProfile.name));
                                if (readErrorBody != null && !readErrorBody.isEmpty()) {
                                    Log.e("IdAPI", "Corps d'erreur: " + readErrorBody);
                                }
                                HttpException httpException = new HttpException(responseCode, responseMessage);
                                th = httpException;
                                int i4 = i2 + 1;
                                // Blocked or rate-limited: retry with the next User-Agent profile if there is one
                                if (i4 >= list.size() || !(responseCode == 461 || responseCode == 403 || responseCode == 406 || responseCode == 429)) {
                                    throw httpException;
                                }
                                Log.w("IdAPI", "Réponse HTTP " + responseCode + " détectée sur API limité, tentative avec le profil User-Agent suivant.");
                                httpURLConnection.disconnect();
                                break;
                            }
                        } catch (OutOfMemoryError e) {
                            if (inputStream != null) {
                                try {
                                    inputStream.close();
                                } catch (IOException unused2) {
                                }
                            }
                            if (httpURLConnection != null) {
                                httpURLConnection.disconnect();
                            }
                            Log.e("IdAPI", "OutOfMemoryError critique détecté", e);
                            // A caller cannot tell this empty array from a server that sent an
                            // empty list. The only trace is the error log above.
                            return new JSONArray();
                        } catch (Exception e2) {
                            th = e2;
                            Log.e("IdAPI", "Erreur lors de l'appel API limité vers: " + str + " [profil=" + userAgentProfile.name + "]", th);
                            // As in get(), account-state runtime errors propagate as they are,
                            // with no retry and no wrapping.
                            if (th instanceof RuntimeException && th.getMessage() != null && (th.getMessage().contains("AUTHENTICATION_FAILED") || th.getMessage().contains("EXPIRED_ACCOUNT") || th.getMessage().contains("DISABLED_ACCOUNT") || th.getMessage().contains("INVALID_CREDENTIALS"))) {
                                throw (RuntimeException) th;
                            }
                            int i5 = i2 + 1;
                            // The rule matches get(): only a non-HTTP IOException with a profile
                            // left moves on. For example, a read timeout on profile 1 of 2 retries
                            // with profile 2.
                            if (i5 >= list.size() || !(th instanceof IOException) || (th instanceof HttpException)) {
                                throw new CompletionException(th);
                            }
                            Log.w("IdAPI", String.format("Tentative API limité %d/%d échouée pour %s (profil=%s), essai avec un autre User-Agent.", Integer.valueOf(i5), Integer.valueOf(list.size()), str, userAgentProfile.name));
                            if (inputStream != null) {
                                try {
                                    inputStream.close();
                                } catch (IOException unused3) {
                                }
                            }
                            if (httpURLConnection != null) {
                                httpURLConnection.disconnect();
                            }
                            break;
                        }
                    } catch (Throwable th2) {
                        if (inputStream != null) {
                            try {
                                inputStream.close();
                            } catch (IOException unused4) {
                            }
                        }
                        if (httpURLConnection != null) {
                            httpURLConnection.disconnect();
                        }
                        throw th2;
                    }
                }
                i2++;
            } else {
                // Only reached with an empty profile list, as in get(). The generic message then
                // names the original URL.
                if (th != null) {
                    throw new CompletionException(th);
                }
                throw new CompletionException(new IOException("HTTP call failed after all user-agent fallbacks pour ".concat(str)));
            }
        }
    }
}
