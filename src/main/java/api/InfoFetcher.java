/*
 * Fetches details for one series or VOD item from the player API and returns the parsed JSON
 * object. The kind chosen at construction decides which request get sends. The series request
 * first makes sure the client's cached account data is loaded, then adds a bearer token from it
 * when one is present. Both requests build a query URL from the client's base URL and credentials,
 * read the whole response body and parse it. Every failure is logged and rethrown unchecked.
 */
package api;

import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.function.Supplier;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements Supplier so a lookup can be handed over as a task, and get performs the network
 * request synchronously on the calling thread.
 */
public final class InfoFetcher implements Supplier<Object> {
    /**
     * Selects the request: 0 fetches series info, and any other value fetches VOD info.
     */
    public final int kind;
    public final IdApiClient api;
    public final int itemId;

    public InfoFetcher(IdApiClient api, int itemId, int kind) {
        this.kind = kind;
        this.api = api;
        this.itemId = itemId;
    }

    @Override
    public final Object get() {
        switch (this.kind) {
            case 0:
                IdApiClient client = this.api;
                // Series info needs account data first; it is loaded once and stored on the shared
                // client, so later fetches reuse it.
                if (client.accountInfo == null) {
                    try {
                        // Blocks until the account data arrives; any failure here aborts the
                        // series request with an unchecked exception.
                        client.accountInfo = (JSONObject) client.fetchAccountInfo().get();
                    } catch (Exception e) {
                        Log.e("IdAPI", "\u00c9chec de l'authentification pour getSeriesInfo", e);
                        throw new RuntimeException(e);
                    }
                }
                // Credentials are URI-encoded so reserved characters cannot break the query
                // string; itemId goes through %d, so 42 gives series_id=42.
                String url = String.format("%s/player_api.php?username=%s&password=%s&action=get_series_info&series_id=%d", client.baseUrl, android.net.Uri.encode(client.username), android.net.Uri.encode(client.password), Integer.valueOf(this.itemId));
                try {
                    HashMap<String, String> headers = new HashMap<>();
                    headers.put("Accept", "application/json, text/plain, */*");
                    headers.put("User-Agent", "WaveIPTV/1.0");
                    JSONObject accountInfo = client.accountInfo;
                    if (accountInfo != null) {
                        // Bearer token taken from the account's user_info, when present
                        try {
                            // optString returns an empty string when auth is absent, so no header
                            // is added; a missing user_info throws JSONException, which is only
                            // logged.
                            String token = accountInfo.getJSONObject("user_info").optString("auth", "");
                            if (!token.isEmpty()) {
                                headers.put("Authorization", "Bearer ".concat(token));
                            }
                        } catch (JSONException e) {
                            Log.e("IdAPI", "Erreur lors de la lecture du token d'authentification", e);
                        }
                    }
                    HttpURLConnection connection = IdApiClient.openWithRedirects(url, 30000, headers, "get_series_info");
                    try {
                        // Lines are joined without separators, which JSON parsing tolerates
                        // because line breaks between tokens are only whitespace.
                        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                        try {
                            StringBuilder sb = new StringBuilder();
                            while (true) {
                                String line = bufferedReader.readLine();
                                if (line == null) {
                                    break;
                                }
                                sb.append(line);
                            }
                            // The body must be a JSON object; an array or invalid text throws
                            // JSONException, which is caught below and rethrown unchecked.
                            JSONObject result = new JSONObject(sb.toString());
                            bufferedReader.close();
                            return result;
                        } catch (Throwable error) {
                            try {
                                bufferedReader.close();
                            } catch (Throwable closeError) {
                                error.addSuppressed(closeError);
                            }
                            throw error;
                        }
                    } finally {
                        // Runs on both success and failure, so the connection is released after
                        // the reader is closed.
                        connection.disconnect();
                    }
                } catch (Exception e) {
                    Log.e("IdAPI", "Exception lors de l'appel API", e);
                    throw new RuntimeException(e);
                }
            // Any kind other than 0 requests VOD info; unlike the series path, it neither loads
            // account data nor sends an Authorization header.
            default:
                IdApiClient vodClient = this.api;
                String vodUrl = String.format("%s/player_api.php?username=%s&password=%s&action=get_vod_info&vod_id=%d", vodClient.baseUrl, android.net.Uri.encode(vodClient.username), android.net.Uri.encode(vodClient.password), Integer.valueOf(this.itemId));
                try {
                    HashMap<String, String> vodHeaders = new HashMap<>();
                    vodHeaders.put("Accept", "application/json, text/plain, */*");
                    vodHeaders.put("User-Agent", "WaveIPTV/1.0");
                    HttpURLConnection vodConnection = IdApiClient.openWithRedirects(vodUrl, 30000, vodHeaders, "get_vod_info");
                    try {
                        BufferedReader vodReader = new BufferedReader(new InputStreamReader(vodConnection.getInputStream()));
                        try {
                            StringBuilder sb2 = new StringBuilder();
                            while (true) {
                                String line2 = vodReader.readLine();
                                if (line2 == null) {
                                    break;
                                }
                                sb2.append(line2);
                            }
                            // Same parsing and cleanup order as the series path: close the reader,
                            // then disconnect in finally.
                            JSONObject vodResult = new JSONObject(sb2.toString());
                            vodReader.close();
                            return vodResult;
                        } catch (Throwable vodError) {
                            try {
                                vodReader.close();
                            } catch (Throwable vodCloseError) {
                                vodError.addSuppressed(vodCloseError);
                            }
                            throw vodError;
                        }
                    } finally {
                        vodConnection.disconnect();
                    }
                } catch (Exception e) {
                    Log.e("IdAPI", "Exception lors de l'appel API", e);
                    throw new RuntimeException(e);
                }
        }
    }
}
