package app.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Xtream connection details read from a playlist URL or typed credentials. A failed parse carries
 * only its error message.
 */
public final class ParseResult {
    public final String server;
    public final String username;
    public final String password;
    public final boolean valid;
    public final String error;
    /** Query parameters of the URL other than the credentials. */
    public final Map<String, String> params;
    /** The names the playlist tabs read: valid, error, and the account shown in the playlist name. */
    public final boolean success;
    public final String errorMessage;
    public final String identifier;

    public ParseResult(String server, String username, String password, boolean valid, String error,
                       Map<String, String> params) {
        this.server = server;
        this.username = username;
        this.password = password;
        this.valid = valid;
        this.error = error;
        this.params = params;
        this.success = valid;
        this.errorMessage = error;
        this.identifier = username;
    }

    public String getServerUrl() {
        return server;
    }

    public static ParseResult failure(String error) {
        return new ParseResult(null, null, null, false, error, new HashMap<>());
    }

    /** The M3U playlist URL of these credentials (get.php, m3u_plus, ts). */
    public String buildUrl() {
        return UrlValidationUtils.buildXtreamPlaylistUrl(server, username, password);
    }
}
