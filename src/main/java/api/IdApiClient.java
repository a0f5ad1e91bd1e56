/*
 * Builds credential-bearing request URLs for a server's player_api.php and xmltv.php endpoints and
 * turns JSON replies into org.json objects. The constructor derives the endpoint URLs once from
 * the base URL. Fetch methods submit ApiFetchTask or InfoFetcher work to the client's cached
 * thread pool and chain a MappingFunction onto the resulting future; stream methods run on the
 * caller's thread. The streaming path runs streamJson, then openWithRedirects (manual redirects,
 * non-200 replies thrown), then gzip/deflate unwrapping, then streamJsonInBatches, which hands the
 * array's objects to an ItemsCallback in batches sized by adaptiveBatchSize. The other static
 * parsers build whole trees, some stopping early under memory pressure.
 */
package api;

import android.util.Log;

import app.util.MappingFunction;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

import org.json.JSONArray;
import org.json.JSONObject;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

public final class IdApiClient {
    /**
     * One cached pool per client; every async fetch below is submitted here, and reset shuts it
     * down for good because the field is final.
     */
    public final ExecutorService executor;
    /**
     * Computed once in the constructor, so later changes to baseUrl do not move requests to
     * another server.
     */
    public final String serverBase, playerApiUrl, xmltvUrl;
    /**
     * username and password are read each time a URL is built, so changing them takes effect on
     * the next call; changing baseUrl does not.
     */
    public String baseUrl, username, password;
    /**
     * Within this class, only reset assigns this field, setting it back to null.
     */
    public JSONObject accountInfo;
    /**
     * Arrays.asList gives a fixed-size list, so adding or removing profiles at runtime throws;
     * each entry pairs a key, a user-agent string and a flag.
     */
    public static final List<UserAgentProfile> userAgents = Arrays.asList(
        new UserAgentProfile("android_chrome_modern",
            "Mozilla/5.0 (Linux; Android 14; Pixel 8 Pro Build/UQ1A.240205.002) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/125.0.6422.147 Mobile Safari/537.36",
            true),
        new UserAgentProfile("desktop_chrome_fallback",
            "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/125.0.6422.147 Safari/537.36",
            false)
    );

    public IdApiClient(String baseUrl, String username, String password) {
        this.baseUrl = baseUrl; this.username = username; this.password = password;
        this.executor = Executors.newCachedThreadPool();
        String b = this.baseUrl.endsWith("/") ? this.baseUrl.substring(0, this.baseUrl.length() - 1) : this.baseUrl;
        this.serverBase = b;
        this.playerApiUrl = b + "/player_api.php";
        this.xmltvUrl = b + "/xmltv.php";
    }

    /**
     * Returns the error body as text, or "" when there is no error stream or reading fails. Lines
     * are joined without separators, and the size check runs before each append, so the result can
     * overrun 2048. For example, 2000 characters followed by a 500-character line gives 2500
     * characters plus the ellipsis.
     */
    public static String readErrorBody(HttpURLConnection conn) {
        InputStream err = null;
        try {
            err = conn.getErrorStream();
            if (err != null) {
                // No charset is given, so bytes are decoded with the platform default charset.
                BufferedReader br = new BufferedReader(new InputStreamReader(err));
                StringBuilder sb = new StringBuilder();
                String line;
                while ((line = br.readLine()) != null && sb.length() < 2048) {
                    sb.append(line);
                }
                // The marker is added whenever the limit was reached, even if the body was exactly
                // 2048 characters long.
                if (sb.length() >= 2048) {
                    sb.append("…");
                }
                return sb.toString();
            }
            return "";
        } catch (Exception ignore) {
            return "";
        } finally {
            try { if (err != null) err.close(); } catch (Exception ignore) {}
        }
    }

    /**
     * Streaming JSON avec traitement par lots adaptatifs.
     * Optimisé pour les grandes listes sans chargement complet en mémoire.
     */
    public static void streamJsonInBatches(java.io.BufferedInputStream input, ItemsCallback callback) throws IOException {
        // A new factory is built per call. Closing the parser at the end of the try block also
        // closes the input stream, because Jackson's auto-close-source feature is on by default.
        JsonFactory jsonFactory = new JsonFactory();

        try (JsonParser parser = jsonFactory.createParser(input)) {
            JsonToken token = parser.nextToken(); // doit être START_ARRAY

            // A root that is not an array ends the call without invoking the callback and without
            // an exception, so only the log tells this apart from an empty list.
            if (token != JsonToken.START_ARRAY) {
                Log.w("IdAPI", "Expected START_ARRAY but got: " + token);
                return;
            }

            ArrayList<Object> batch = new ArrayList<>();
            // The size is fixed once per stream; memory changes during a long download do not
            // resize later batches.
            int batchSize = adaptiveBatchSize(); // Utilise l'algo adaptatif
            int totalProcessed = 0;
            int batchNumber = 0;

            Log.d("IdAPI", "Starting streaming with adaptive batch size: " + batchSize);

            // The null check ends the loop when input runs out before the closing bracket, so a
            // truncated body still delivers the objects read so far. Only object elements become
            // items; scalar elements are passed over.
            while ((token = parser.nextToken()) != JsonToken.END_ARRAY && token != null) {
                if (token == JsonToken.START_OBJECT) {
                    try {
                        // The lenient reader keeps only scalar fields, skips nested values and
                        // catches its own errors, so a damaged object still yields whatever fields
                        // were read before the failure.
                        JSONObject obj = readJsonObjectLenient(parser);
                        batch.add(obj);
                        totalProcessed++;

                        // Libération du lot si taille atteinte
                        if (batch.size() >= batchSize) {
                            // A copy is handed over because batch is cleared before the
                            // callback runs. The final batch below is passed as is because it
                            // is not reused.
                            ArrayList<Object> batchCopy = new ArrayList<>(batch);
                            // batchNumber is 1-based and totalProcessed is cumulative. With 5000
                            // objects and a size of 2200, the callback gets (2200 items, 1, 2200),
                            // then (2200, 2, 4400), then the final (600, 3, 5000).
                            batchNumber++;

                            batch.clear(); // Vider avant le prochain lot
                            callback.onItemsLoaded(batchCopy, batchNumber, totalProcessed);
                        }
                    } catch (Exception e) {
                        // The callback call is inside this try, so an exception it throws is
                        // logged here and streaming continues; the items of that batch were
                        // already cleared and are not resent.
                        Log.w("IdAPI", "Error parsing JSON object in stream", e);
                    }
                }
            }

            // Envoi du lot final
            if (!batch.isEmpty()) {
                // The last partial batch is delivered outside the per-object catch, so a callback
                // exception here reaches the outer catch and ends the call with an IOException.
                batchNumber++;
                callback.onItemsLoaded(batch, batchNumber, totalProcessed);
            }

            Log.d("IdAPI", "Streaming completed. Total processed: " + totalProcessed + ", Batches: " + batchNumber);

        } catch (Exception e) {
            // Every failure, including IOExceptions from the parser, is rethrown wrapped in a new
            // IOException, so callers see "Streaming failed" and the real cause in getCause().
            Log.e("IdAPI", "Error during streaming JSON with batching", e);
            throw new IOException("Streaming failed", e);
        }
    }

    /**
     * Runs entirely on the caller's thread and returns only after the whole array has been
     * delivered. The read timeout is 60 s, and openWithRedirects adds a 30 s connect timeout.
     */
    public static void streamJson(String urlString, ItemsCallback callback) throws IOException {
        HttpURLConnection connection = null;
        InputStream rawInputStream = null;

        try {
            HashMap<String, String> h = new HashMap<>();
            // Compression is requested explicitly, so the body is unwrapped below according to the
            // Content-Encoding header instead of being left to the connection.
            h.put("Accept-Encoding", "gzip, deflate");
            h.put("User-Agent", "WaveIPTV/1.0");
            h.put("Accept", "application/json, text/plain, */*");
            // openWithRedirects rethrows failures without declaring them. Those that are not
            // IOExceptions skip the logging catch below, but the finally block still runs with
            // connection still null.
            connection = openWithRedirects(urlString, 60000, h, "stream JSON");

            rawInputStream = connection.getInputStream();
            // A null content encoding matches neither branch, and the stream is parsed as
            // received.
            String contentEncoding = connection.getContentEncoding();
            // Gzip and deflate content encodings are unwrapped; any other body is handed to the
            // parser as received.
            if ("gzip".equalsIgnoreCase(contentEncoding)) {
                rawInputStream = new GZIPInputStream(rawInputStream);
            } else if ("deflate".equalsIgnoreCase(contentEncoding)) {
                rawInputStream = new InflaterInputStream(rawInputStream);
            }

            // Buffering sits on top of any decompressing wrapper, so Jackson reads decompressed
            // bytes.
            BufferedInputStream bufferedInputStream = new BufferedInputStream(rawInputStream);
            streamJsonInBatches(bufferedInputStream, callback); // Utilise le streaming optimisé

        } catch (IOException e) {
            // The query string carries the credentials, so only the part before '?' is logged.
            Log.e("IdAPI", "Erreur lors du streaming JSON vers " + withoutQuery(urlString), e);
            throw e;
        } finally {
            try {
                // rawInputStream may have been reassigned to the decompressing wrapper; closing
                // the wrapper also closes the network stream beneath it.
                if (rawInputStream != null) rawInputStream.close(); // Ferme les streams
            } catch (Exception ignore) {}
            if (connection != null) connection.disconnect();
        }
    }

    // Retire la chaîne de requête (identifiants) d'une URL avant journalisation
    private static String withoutQuery(String url) {
        if (url == null) {
            return null;
        }
        int q = url.indexOf('?');
        return q >= 0 ? url.substring(0, q) : url;
    }

    private static String enc(String s) {
        try {
            // Uses form encoding, so a space becomes "+" and "&" becomes "%26", which keeps a
            // password from splitting the query string. A null argument throws; UTF-8 is always
            // supported, so the catch is not expected to run.
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }

    // --- Adaptive batch sizing selon RAM ---
    public static int adaptiveBatchSize() {
    // Picks a base size from the maximum heap, lowers it when current use is high, then clamps it
    // to 1800..12000. Memory is sampled once, so the result reflects the heap at the moment of the
    // call.
    Runtime rt = Runtime.getRuntime();

    // RAM totale disponible
    long maxMemory = rt.maxMemory();
    long totalMemory = rt.totalMemory();
    long freeMemory = rt.freeMemory();
    // usedMemory counts only the heap allocated so far minus its free part; availableMemory also
    // counts heap the runtime could still grow into, up to maxMemory.
    long usedMemory = totalMemory - freeMemory;

    // Mémoire encore disponible dans le tas
    long availableMemory = maxMemory - usedMemory;

    // Taille de base selon la taille du tas
    int baseBatchSize;
    // Integer division in MiB: a maxMemory of 536870912 bytes gives 512, which selects 3200;
    // 536870911 bytes gives 511 and falls to 2200.
    long heapSizeMB = maxMemory / (1024 * 1024);

    if (heapSizeMB >= 2048) {               // Appareils ≥ 2GB heap (haut de gamme)
        baseBatchSize = 9000;
    } else if (heapSizeMB >= 1536) {        // 1.5-2GB heap
        baseBatchSize = 7500;
    } else if (heapSizeMB >= 1024) {        // 1GB heap
        baseBatchSize = 6000;
    } else if (heapSizeMB >= 768) {         // 768MB heap
        baseBatchSize = 4500;
    } else if (heapSizeMB >= 512) {         // 512MB heap
        baseBatchSize = 3200;
    } else {                                // <512MB heap (bas de gamme)
        baseBatchSize = 2200;
    }

    // Ajustement selon l'utilisation actuelle de la mémoire
    double memoryUsageRatio = (double) usedMemory / maxMemory;

    // Tiers are tested from most to least severe, and only the first match applies. With a 512 MiB
    // heap and 480 MiB used, the ratio is 0.9375, so 3200 / 2 = 1600 is raised to 1800. With a
    // 1024 MiB heap at 0.78, the light tier gives 6000 × 0.8 = 4800. In the light tier, the 2400
    // floor can exceed a small base: 2200 becomes 2400.
    if (memoryUsageRatio > 0.92 || availableMemory < 32 * 1024 * 1024) {
        // Critique (>92% utilisé ou <32MB libre) : réduction de moitié
        baseBatchSize = Math.max(1800, baseBatchSize / 2);
        Log.w("IdAPI", String.format("⚠️ Mémoire critique: %.1f%% utilisée (max %.1fMB) — batch réduit à %d",
                                 memoryUsageRatio * 100,
                                 maxMemory / (1024.0 * 1024.0),
                                 baseBatchSize));
    } else if (memoryUsageRatio > 0.85 || availableMemory < 64 * 1024 * 1024) {
        // Très haute utilisation (>85%) ou <64MB libre : réduction modérée
        baseBatchSize = Math.max(2000, (int)(baseBatchSize * 0.65f));
    } else if (memoryUsageRatio > 0.75 || availableMemory < 128 * 1024 * 1024) {
        // Haute utilisation (>75%) ou <128MB libre : réduction légère
        baseBatchSize = Math.max(2400, (int)(baseBatchSize * 0.8f));
    }

    // Limite MIN à 1800
    baseBatchSize = Math.max(1800, baseBatchSize);

    // Limite MAX à 12000
    baseBatchSize = Math.min(baseBatchSize, 12000);

    // The debug line is formatted only when DEBUG logging is enabled for the tag, which saves the
    // String.format cost otherwise.
    if (Log.isLoggable("IdAPI", Log.DEBUG)) {
        Log.d("IdAPI", String.format("Batch adaptatif=%d (max %.1fMB, libre %.1fMB, used %.1f%%)",
                               baseBatchSize,
                               maxMemory / (1024.0 * 1024.0),
                               availableMemory / (1024.0 * 1024.0),
                               memoryUsageRatio * 100));
    }

    // The final clamps apply after the tier adjustment, so the floor of 1800 holds even when no
    // tier matched.
    return baseBatchSize;
}
    public static boolean isRedirectCode(int code) {
        // 307 and 308 are written as literals because HttpURLConnection defines no constants for
        // them. 304 is not a redirect here and is treated as an error by openWithRedirects.
        return code == HttpURLConnection.HTTP_MOVED_PERM
                || code == HttpURLConnection.HTTP_MOVED_TEMP
                || code == HttpURLConnection.HTTP_SEE_OTHER
                || code == 307 /* TEMP_REDIRECT */
                || code == 308 /* PERMANENT_REDIRECT */;
    }

    // =================================================================
    // OUVERTURE HTTP AVEC SUIVI MANUEL DES REDIRECTIONS
    // =================================================================
    public static HttpURLConnection openWithRedirects(String startUrl, int readTimeoutMs, HashMap<String, String> headers, String context) {
        // Returns a connection that has already answered 200 with its body unread; the caller must
        // read it and disconnect. context is used only in the redirect log and must not be null,
        // because isEmpty is called on it.
        int redirects = 0;
        String currentUrl = startUrl;

        try {
            while (true) {
                HttpURLConnection connection = (HttpURLConnection) new URL(currentUrl).openConnection();
                // On désactive le suivi automatique des redirections pour pouvoir logger et capturer le 301/302 exact
                connection.setInstanceFollowRedirects(false);
                connection.setRequestMethod("GET");
                // The connect timeout is fixed at 30 s on every hop; only the read timeout comes
                // from the caller.
                connection.setConnectTimeout(30000);
                connection.setReadTimeout(readTimeoutMs);

                // Headers are reapplied on each hop, because every hop opens a fresh connection.
                for (Map.Entry<String, String> h : headers.entrySet()) {
                    connection.setRequestProperty(h.getKey(), h.getValue());
                }

                // getResponseCode sends the request and waits for the status line, so connect and
                // read timeouts can surface here.
                int rc = connection.getResponseCode();

                // Gestion manuelle des redirections (301, 302, 303, 307, 308)
                if (isRedirectCode(rc)) {
                    // The post-increment allows five redirects: the counter passes at 0 through 4,
                    // and a sixth redirect response throws.
                    if (redirects++ >= 5) {
                        connection.disconnect();
                        throw new IOException("Trop de redirections détectées pour " + withoutQuery(startUrl));
                    }

                    String location = connection.getHeaderField("Location");
                    if (location == null || location.isEmpty()) {
                        String msg = connection.getResponseMessage();
                        // The error body is read and discarded before the connection is
                        // disconnected; only the status code and message reach the HttpException.
                        readErrorBody(connection);
                        connection.disconnect();
                        throw new HttpException(rc, msg);
                    }

                    // Résolution de l'URL relative par rapport à l'URL source
                    URL base = new URL(currentUrl);
                    URL redirected = new URL(base, location);

                    String ctx = !context.isEmpty() ? (" (" + context + ")") : "";
                    Log.w("IdAPI", String.format("HTTP %d redirection détectée%s de %s vers %s", rc, ctx,
                            withoutQuery(currentUrl), withoutQuery(redirected.toString())));

                    // The next hop is always a new GET, so 303 and 307/308 are handled the same
                    // way.
                    currentUrl = redirected.toString();
                    connection.disconnect();
                    // On boucle pour refaire une requête propre sur la nouvelle URL
                    continue;
                }

                // Toute réponse autre que 200 est une erreur
                if (rc != HttpURLConnection.HTTP_OK) {
                    // Any status other than 200 that is not a redirect, such as 204 or 206,
                    // becomes an HttpException carrying the code and the reason phrase.
                    String msg = connection.getResponseMessage();
                    readErrorBody(connection);
                    connection.disconnect();
                    throw new HttpException(rc, msg);
                }

                return connection;
            }
        } catch (Throwable t) {
            // Every Throwable, including checked IOExceptions and MalformedURLException, is
            // rethrown as is rather than wrapped, even though the method declares no checked
            // exceptions.
            throw sneakyThrow(t);
        }
    }

// =================================================================
    // MÉTHODES UTILITAIRES POUR LA NAVIGATION JSON AVEC GESTION MANUELLE DES TOKENS
    // Les aiguillages portent sur l'ordinal du jeton courant.
    // =================================================================

    public static JSONArray readJsonArrayValues(JsonParser p) throws IOException {
        // The parser must be on START_ARRAY; this consumes up to the matching END_ARRAY and
        // recurses through readJsonObjectFull and itself for nested containers. A failing element
        // is logged and left out of the array.
        JSONArray arr = new JSONArray();
        while (p.nextToken() != JsonToken.END_ARRAY) {
            try {
                // The token's ordinal picks the accessor used to read the value; any ordinal
                // without its own branch is stored as its text.
                switch (p.currentToken().ordinal()) {
                    case 1:
                        arr.put(readJsonObjectFull(p));
                        break;
                    case 3:
                        arr.put(readJsonArrayValues(p));
                        break;
                    case 7:
                        arr.put(p.getText());
                        break;
                    case 8:
                        arr.put(p.getLongValue());
                        break;
                    case 9:
                        arr.put(p.getDoubleValue());
                        break;
                    case 10:
                    case 11:
                        arr.put(p.getBooleanValue());
                        break;
                    case 12:
                        arr.put(JSONObject.NULL);
                        break;
                    default:
                        arr.put(p.getText());
                }
            } catch (Exception e) {
                Log.w("IdAPI", "Erreur parsing élément array, ignoré", e);
            }
        }
        return arr;
    }

    /**
     * The parser must be on START_OBJECT. Only scalar fields are kept, which keeps streamed items
     * small. Errors are caught here, so the method never throws and returns the fields read before
     * the failure.
     */
    public static JSONObject readJsonObjectLenient(JsonParser p) {
        JSONObject obj = new JSONObject();
        try {
            while (p.nextToken() != JsonToken.END_OBJECT) {
                // Tokens other than field names are skipped, so the next token read must be a
                // field's value.
                if (p.currentToken() != JsonToken.FIELD_NAME) continue;

                String fieldName = p.getCurrentName();
                p.nextToken(); // Avancer vers la valeur

                // Ordinals without a branch store nothing, so such fields are left out of the
                // result.
                switch (p.currentToken().ordinal()) {
                    case 1:
                    case 3:
                        // Objets et tableaux imbriqués ignorés
                        p.skipChildren();
                        break;

                    case 7:
                        obj.put(fieldName, p.getText());
                        break;

                    case 8:
                        obj.put(fieldName, p.getLongValue());
                        break;

                    case 9:
                        obj.put(fieldName, p.getDoubleValue());
                        break;

                    case 10:
                    case 11:
                        // boolValue starts false, and only the branches of the inner switch change
                        // it. A numeric value gives true when non-zero (2 gives true, 0 gives
                        // false). A string gives true only when it is exactly "true" after
                        // trimming, and any other text leaves false.
                        boolean boolValue = false;
                        // Vérification sécurisée du token actuel
                        JsonToken currentToken = p.currentToken();
                        if (currentToken != null) {
                            switch (currentToken.id()) {
                                case 9: // VALUE_TRUE
                                    boolValue = true;
                                    break;
                                case 7: // VALUE_NUMBER_INT
                                    boolValue = (p.getIntValue() != 0);
                                    break;
                                case 6: // VALUE_STRING
                                    String strValue = p.getText().trim();
                                    if ("true".equals(strValue)) boolValue = true;
                                    else if ("false".equals(strValue)) boolValue = false;
                                    else if ("null".equals(strValue)) boolValue = false;
                                    break;
                            }
                        }
                        obj.put(fieldName, boolValue);
                        break;

                    case 12:
                        obj.put(fieldName, JSONObject.NULL);
                        break;
                }
            }
        } catch (Exception e) {
            Log.w("IdAPI", "Error parsing JSON object from stream", e);
        }
        return obj;
    }

    /**
     * The parser must be on START_OBJECT. Nested objects and arrays are kept in full by recursion.
     * A field whose value fails is logged and omitted, while an IOException from advancing the
     * parser propagates.
     */
    public static JSONObject readJsonObjectFull(JsonParser p) throws IOException {
        JSONObject obj = new JSONObject();
        while (p.nextToken() != JsonToken.END_OBJECT) {
            if (p.currentToken() != JsonToken.FIELD_NAME) continue;
            String nm = p.getCurrentName();
            p.nextToken(); // Avancer vers la valeur
            
            try {
                // The same ordinal mapping as readJsonArrayValues, so objects and arrays inside
                // values are built the same way.
                switch (p.currentToken().ordinal()) {
                    case 1:
                        obj.put(nm, readJsonObjectFull(p));
                        break;
                    case 3:
                        obj.put(nm, readJsonArrayValues(p));
                        break;
                    case 7:
                        obj.put(nm, p.getText());
                        break;
                    case 8:
                        obj.put(nm, p.getLongValue());
                        break;
                    case 9:
                        obj.put(nm, p.getDoubleValue());
                        break;
                    case 10:
                    case 11:
                        obj.put(nm, p.getBooleanValue());
                        break;
                    case 12:
                        obj.put(nm, JSONObject.NULL);
                        break;
                    default:
                        obj.put(nm, p.getText());
                        break;
                }
            } catch (Exception e) {
                Log.w("IdAPI", "Erreur parsing champ '" + nm + "', ignoré", e);
            }
        }
        return obj;
    }

    // =================================================================
    // PARSING JSON AVEC GESTION MANUELLE DES TOKENS
    // =================================================================
    
    public static JSONArray readArrayWithMemoryLimit(JsonParser p, Runtime rt, long memoryLimitBytes) throws IOException {
        // Two limits end the read early. The estimated size (toString length × 2) is compared with
        // 12 MiB before each element, and heap use is compared with memoryLimitBytes every 200
        // objects. With 600-character objects, each counts 1200 bytes, and 12582912 / 1200 =
        // 10485.76, so 10486 objects are kept.
        JSONArray arr = new JSONArray();
        // The logged figure is the fixed 12 MiB cap, not the memoryLimitBytes argument.
        Log.d("IdAPI", "Début streaming avec limite: " + 12 + "MB max");

        int count = 0;
        JsonToken token;
        long totalBytesProcessed = 0;
        
        while ((token = p.nextToken()) != JsonToken.END_ARRAY) {
            // Limite stricte - 12MB total traités
            if (totalBytesProcessed >= 12 * 1024 * 1024) {
                // Breaking leaves the parser inside the array; the caller's try-with-resources
                // closes it along with the stream.
                break;
            }
            // Only object elements are collected; scalars at the top level are passed over.
            if (token != JsonToken.START_OBJECT) continue;
            try {
                JSONObject obj = readJsonObjectFull(p);
                arr.put(obj);
                count++;
                // Estimation approximative de la taille pour le suivi
                long objectSize = 1024; // Estimation par défaut
                try {
                    String objStr = obj.toString();
                    // toString re-serialises each object just to estimate its size, which costs an
                    // extra pass per element.
                    objectSize = objStr.length() * 2L; // Approximation UTF-16
                } catch (Exception e) {
                    // Estimation conservatrice si toString() échoue
                    objectSize = 1024; // 1KB par objet approximatif
                }
                totalBytesProcessed += objectSize;
                // Vérification mémoire tous les 200 objets
                if (count % 200 == 0) {
                    // Heap use is sampled only at multiples of 200, so up to 199 objects can be
                    // added past the point where the limit was crossed.
                    long currentMemory = rt.totalMemory() - rt.freeMemory();
                    if (currentMemory > memoryLimitBytes || totalBytesProcessed > 12 * 1024 * 1024) {
                        Log.w("IdAPI", "Limite mémoire atteinte: " + (currentMemory / 1024 / 1024) +
                                       "MB, arrêt après " + count + " objets");
                        break;
                    }
                    if (count % 1000 == 0) {
                        Log.d("IdAPI", "Streaming limité: " + count + " objets, " + (totalBytesProcessed / 1024 / 1024) + "MB traités");
                    }
                }
            } catch (Exception e) {
                // A failed object is logged and skipped; count is not incremented, so the logged
                // index is that of the next object to be stored.
                Log.w("IdAPI", "Erreur parsing objet limité à l'index " + count, e);
            }
        }

        Log.i("IdAPI", "Streaming limité terminé: " + count + " objets, " + (totalBytesProcessed / 1024 / 1024) + "MB traités");
        return arr;
    }

    /**
     * Dispatches on the root token. An array goes to readJsonArrayStreaming and an object to
     * readJsonObjectSimple. Any other root, or any failure, yields an empty JSONObject, so callers
     * must check the returned type.
     */
    public static Object parseJsonStream(java.io.BufferedInputStream is) {
        JsonFactory f = new JsonFactory();
        
        // Closing the parser at the end of the block also closes the input stream.
        try (JsonParser p = f.createParser(is)) {
            JsonToken token = p.nextToken();

            if (token == JsonToken.START_ARRAY) {
                return readJsonArrayStreaming(p);
            } else if (token == JsonToken.START_OBJECT) {
                return readJsonObjectSimple(p);
            } else {
                Log.w("IdAPI", "Format JSON inattendu, token: " + token);
                return new JSONObject();
            }
        } catch (Exception e) {
            Log.e("IdAPI", "Erreur parsing JSON streaming", e);
            return new JSONObject();
        }
    }

    /**
     * Keeps whole objects and stops once heap use exceeds 80% of maxMemory, checked every 500
     * objects. With a 256 MiB heap, the threshold is 214748364 bytes, about 204.8 MiB. The objects
     * collected so far are returned.
     */
    public static JSONArray readJsonArrayStreaming(JsonParser p) throws IOException {
        JSONArray arr = new JSONArray();
        int count = 0;
        JsonToken token;

        Runtime rt = Runtime.getRuntime();
        long maxMemory = rt.maxMemory();
        long memoryThreshold = (long) (maxMemory * 0.8);

        Log.d("IdAPI", "Début streaming JSONArray, mémoire max: " + (maxMemory / 1024 / 1024) + "MB");

        while ((token = p.nextToken()) != JsonToken.END_ARRAY) {
            // Scalar elements at the top level are skipped and not counted.
            if (token != JsonToken.START_OBJECT) continue;

            try {
                JSONObject obj = readJsonObjectFull(p);
                arr.put(obj);
                count++;

                // Between checks, up to 499 more objects can be added after the threshold has been
                // crossed.
                if (count % 500 == 0) {
                    long usedMemory = rt.totalMemory() - rt.freeMemory();

                    if (usedMemory > memoryThreshold) {
                        Log.w("IdAPI", "Mémoire critique (" + (usedMemory / 1024 / 1024) +
                              "MB/" + (maxMemory / 1024 / 1024) + "MB) après " + count + " objets. Arrêt préventif.");
                        break;
                    }

                    Log.d("IdAPI", "Streaming: " + count + " objets, Mémoire: " + (usedMemory / 1024 / 1024) + "MB");
                }
            } catch (Exception e) {
                Log.w("IdAPI", "Erreur parsing objet à l'index " + count + ", ignoré", e);
            }
        }

        Log.i("IdAPI", "Streaming JSONArray terminé: " + count + " objets traités");
        return arr;
    }

    /**
     * The parser must be on START_OBJECT. Values are read with the same mapping as
     * readJsonObjectFull, and a failing field is logged and omitted.
     */
    public static JSONObject readJsonObjectSimple(JsonParser p) throws IOException {
        JSONObject obj = new JSONObject();
        JsonToken token;

        while ((token = p.nextToken()) != JsonToken.END_OBJECT) {
            if (token != JsonToken.FIELD_NAME) continue;

            String fieldName = p.getCurrentName();
            p.nextToken();

            try {
                switch (p.currentToken().ordinal()) {
                    case 1:
                        obj.put(fieldName, readJsonObjectFull(p));
                        break;
                    case 3:
                        obj.put(fieldName, readJsonArrayValues(p));
                        break;
                    case 7:
                        obj.put(fieldName, p.getText());
                        break;
                    case 8:
                        obj.put(fieldName, p.getLongValue());
                        break;
                    case 9:
                        obj.put(fieldName, p.getDoubleValue());
                        break;
                    case 10:
                    case 11:
                        obj.put(fieldName, p.getBooleanValue());
                        break;
                    case 12:
                        obj.put(fieldName, JSONObject.NULL);
                        break;
                    default:
                        obj.put(fieldName, p.getText());
                        break;
                }
            } catch (Exception e) {
                Log.w("IdAPI", "Erreur parsing champ '" + fieldName + "'", e);
            }
        }
        return obj;
    }

    public static Object parseJsonStreamLimited(java.io.BufferedInputStream is) {
        JsonFactory f = new JsonFactory();

        Runtime rt = Runtime.getRuntime();
        long maxMemory = rt.maxMemory();
        // The limit is 75% of the maximum heap; a 512 MiB heap gives 402653184 bytes (384 MiB).
        long memoryLimit = (long) (maxMemory * 0.75);

        try (JsonParser p = f.createParser(is)) {
            JsonToken token = p.nextToken();

            if (token == JsonToken.START_ARRAY) {
                return readArrayWithMemoryLimit(p, rt, memoryLimit);
            } else if (token == JsonToken.START_OBJECT) {
                return readJsonObjectSimple(p);
            } else {
                Log.w("IdAPI", "Format JSON inattendu avec limite, token: " + token);
                // An unexpected root yields an empty JSONObject, while a failure below yields an
                // empty JSONArray.
                return new JSONObject();
            }
        } catch (Exception e) {
            Log.e("IdAPI", "Erreur parsing JSON streaming avec limite", e);
            return new JSONArray();
        }
    }

    public final void reset() {
        // shutdownNow interrupts running tasks and rejects later submissions. The executor is
        // final, so every async fetch on this client fails after a reset, while serverBase and the
        // endpoint URLs stay as built.
        executor.shutdownNow();
        baseUrl = "";
        username = "";
        password = "";
        accountInfo = null;
    }

    public final CompletableFuture fetchEpg() {
        // The XMLTV URL carries the encoded credentials in its query; fetchEpg and streamEpg
        // differ only in the mode value passed to ApiFetchTask (0 here, 2 in streamEpg).
        String url = xmltvUrl + "?username=" + enc(username) + "&password=" + enc(password);
        return CompletableFuture.supplyAsync(new ApiFetchTask(this, url, 0), executor);
    }

    public final CompletableFuture streamEpg() {
        String url = xmltvUrl + "?username=" + enc(username) + "&password=" + enc(password);
        return CompletableFuture.supplyAsync(new ApiFetchTask(this, url, 2), executor);
    }
   
    
    public final CompletableFuture fetchAccountInfo() {
        // Without an action parameter, player_api.php is queried with credentials only, and the
        // reply is passed through MappingFunction(14).
        return fetchJson(this.playerApiUrl + "?username=" + enc(this.username) + "&password=" + enc(this.password)).thenApply(new MappingFunction(14));
    }

    /**
     * The category and stream fetches go through fetchJson (mode 3) and then a MappingFunction
     * with a distinct code; fetchSeries instead passes mode 1 to ApiFetchTask directly.
     */
    public final CompletableFuture fetchLiveCategories() { return fetchJson(this.playerApiUrl + "?username=" + enc(this.username) + "&password=" + enc(this.password) + "&action=get_live_categories").thenApply(new MappingFunction(17)); }
    public final CompletableFuture fetchLiveStreams() { return fetchJson(this.playerApiUrl + "?username=" + enc(this.username) + "&password=" + enc(this.password) + "&action=get_live_streams").thenApply(new MappingFunction(15)); }
    public final CompletableFuture fetchSeries() { return CompletableFuture.supplyAsync(new ApiFetchTask(this, this.playerApiUrl + "?username=" + enc(this.username) + "&password=" + enc(this.password) + "&action=get_series", 1), executor).thenApply(new MappingFunction(19)); }
    public final CompletableFuture fetchSeriesCategories() { return fetchJson(this.playerApiUrl + "?username=" + enc(this.username) + "&password=" + enc(this.password) + "&action=get_series_categories").thenApply(new MappingFunction(16)); }
    /**
     * InfoFetcher gets the id and 0 for a series or 1 for a VOD item.
     */
    public final CompletableFuture fetchSeriesInfo(int seriesId) { return CompletableFuture.supplyAsync(new InfoFetcher(this, seriesId, 0), executor); }
    public final CompletableFuture fetchVodCategories() { return fetchJson(this.playerApiUrl + "?username=" + enc(this.username) + "&password=" + enc(this.password) + "&action=get_vod_categories").thenApply(new MappingFunction(18)); }
    public final CompletableFuture fetchVodInfo(int vodId) { return CompletableFuture.supplyAsync(new InfoFetcher(this, vodId, 1), executor); }
    public final CompletableFuture fetchVodStreams() { return fetchJson(this.playerApiUrl + "?username=" + enc(this.username) + "&password=" + enc(this.password) + "&action=get_vod_streams").thenApply(new MappingFunction(20)); }

    public final String liveStreamUrl(int streamId) { return String.format("%s/live/%s/%s/%d.%s", this.serverBase, this.username, this.password, Integer.valueOf(streamId), "ts"); }
    public final String vodStreamUrl(int streamId) { return String.format("%s/%s/%s/%d.%s", this.serverBase, this.username, this.password, Integer.valueOf(streamId), "mp4"); }

    public final CompletableFuture fetchJson(String url) {
        // A raw CompletableFuture is returned, so callers cast the result to the type ApiFetchTask
        // produces.
        return CompletableFuture.supplyAsync(new ApiFetchTask(this, url, 3), executor);
    }
  
   
    /**
     * The stream methods block the calling thread for the whole download; on Android's main
     * thread, the network access fails with NetworkOnMainThreadException.
     */
    public final void streamSeries(ItemsCallback callback) throws IOException {
    String url = this.playerApiUrl + "?username=" + enc(this.username) + "&password=" + enc(this.password) + "&action=get_series";
    streamJson(url, callback);
}
/**
 * Same flow as streamSeries, with the get_vod_streams action.
 */
public final void streamVodStreams(ItemsCallback callback) throws IOException {
    String url = this.playerApiUrl + "?username=" + enc(this.username) + "&password=" + enc(this.password) + "&action=get_vod_streams";
    streamJson(url, callback);
}
/**
 * Same flow as streamSeries, with the get_live_streams action.
 */
public final void streamLiveStreams(ItemsCallback callback) throws IOException {
    String url = this.playerApiUrl + "?username=" + enc(this.username) + "&password=" + enc(this.password) + "&action=get_live_streams";
    streamJson(url, callback); // Utilise la méthode de streaming JSON
}

    // Relance une exception vérifiée sans la déclarer
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is erased at runtime, and T is inferred as an unchecked type at the call site,
        // so the original exception leaves unchanged; the method never returns normally.
        throw (T) thrown;
    }
}
