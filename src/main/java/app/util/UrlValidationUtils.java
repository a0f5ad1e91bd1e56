/*
 * Checks and normalises playlist source URLs typed by the user, and builds Xtream playlist URLs.
 * validateUrl runs its checks in a fixed order: empty input, plain text, stray prefix, missing
 * scheme, parsing, store hosts, port, then type. It returns a SheetPostTask holding either an
 * error text or the cleaned URL with its type. Error texts are read through the static context,
 * which must be set first or a fixed fallback message is returned. Credentials are masked in every
 * URL that gets logged.
 */
package app.util;

import android.content.Context;
import android.util.Log;

import com.haxapps.waveiptv.R;

import java.util.regex.Pattern;

/**
 * Utilitaires de validation et normalisation d'URLs (+ gestion multiligue).
 * Fournit validation, ajout automatique du préfixe http:// et construction M3U Xtream.
 */
public abstract class UrlValidationUtils {

    // Context pour charger les strings
    public static Context appContext;

    public static final Pattern URL_PREFIX_PATTERN = Pattern.compile("^[A-Za-zÀ-ÿ\\s]{1,10}(https?://.*)", Pattern.CASE_INSENSITIVE);
    /**
     * Matches a playlist extension at the very end, and allows a trailing query string after it.
     */
    public static final Pattern PLAYLIST_EXTENSION_PATTERN = Pattern.compile("\\.(m3u8?|pls|xspf)(\\?.*)?$", Pattern.CASE_INSENSITIVE);
    public static final Pattern SHORTENER_PATTERN = Pattern.compile("^https?://(tinyurl\\.com|bit\\.ly|goo\\.gl|short\\.link|t\\.co)/", Pattern.CASE_INSENSITIVE);
    public static final Pattern PLAIN_TEXT_PATTERN = Pattern.compile("^[A-Za-zÀ-ÿ0-9\\s]+$");
    public static final Pattern PORT_PATTERN = Pattern.compile(":(\\d{1,5})(?:/|$)");
    /**
     * Each entry is matched as a substring of the whole lower-cased URL, not only its host.
     */
    public static final String[] BLOCKED_HOSTS = {
            "iptvcompanion.web.app",
            "play.google.com",
            "apps.apple.com",
            "microsoft.com/store"
    };

    public static String downgradeToHttp(String url) {
        if (url != null && url.startsWith("https://")) {
            String fallback = url.replaceFirst("https://", "http://");
            Log.d("UrlValidationUtils", "Applying HTTPS to HTTP fallback: " + maskCredentials(url) + " -> " + maskCredentials(fallback));
            return fallback;
        }
        return url;
    }

    public static String buildXtreamPlaylistUrl(String server, String username, String password) {
        // The server may lack a scheme; addHttpPrefix adds one if it looks like a domain. A null
        // server fails at trim.
        String normalizedServer = addHttpPrefix(server.trim());
        while (normalizedServer.endsWith("/")) {
            normalizedServer = normalizedServer.substring(0, normalizedServer.length() - 1);
        }
        // Username and password are URL-encoded, so characters such as & or spaces cannot break
        // the query.
        return normalizedServer + "/get.php?username=" + android.net.Uri.encode(username) + "&password=" + android.net.Uri.encode(password) + "&type=m3u_plus&output=ts";
    }

    public static String addHttpPrefix(String url) {
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            // Check if it looks like a domain
            if (url.matches("^[\\w.-]+\\.[\\w]+(:\\d+)?(/.*)?$")) {
                Log.d("UrlValidationUtils", "Adding http:// protocol to URL: " + maskCredentials(url));
                return "http://" + url;
            }
        }
        return url;
    }

    public static String getStringOrDefault(int resId) {
        if (appContext != null) {
            return appContext.getString(resId);
        }
        return "Error message not available"; // fallback if no context is set
    }

    /**
     * Hides every value after username= or password= up to the next &, and leaves other parameters
     * visible. A null URL becomes the text "null".
     */
    public static String maskCredentials(String url) {
        if (url == null) return "null";
        String maskedUrl = url;

        // Masquer username
        maskedUrl = maskedUrl.replaceAll("username=[^&]+", "username=***");

        // Masquer password
        maskedUrl = maskedUrl.replaceAll("password=[^&]+", "password=***");

        return maskedUrl;
    }

    /**
     * Returns a task holding an error text at the first failed check. Otherwise it holds the
     * cleaned URL and its type: 1 for Xtream, 2 for playlist.
     */
    public static SheetPostTask validateUrl(String input) {
        if (input == null || input.trim().isEmpty()) {
            return SheetPostTask.fromText(getStringOrDefault(R.string.error_url_empty));
        }
        String url = input.trim();
        // Rejects input that has neither a scheme nor a dot. Example: "my playlist" fails here
        // with the plain-text error.
        if ((!url.contains("://") && !url.contains(".")) ||
                (PLAIN_TEXT_PATTERN.matcher(url).matches() &&
                !url.contains("://") &&
                !url.matches("^[\\w.-]+\\.[\\w]+.*"))) {
            return SheetPostTask.fromText(getStringOrDefault(R.string.error_url_invalid_plain_text));
        }
// Nettoyage des préfixes malformés
        java.util.regex.Matcher prefixMatcher = URL_PREFIX_PATTERN.matcher(url);
        // The pattern is anchored with ^, so find() removes only a prefix at the start.
        if (prefixMatcher.find()) {
            String originalUrl = url;
            url = prefixMatcher.group(1);
            Log.d("UrlValidationUtils", "Cleaned accidental prefix from URL: " + maskCredentials(originalUrl) + " -> " + maskCredentials(url));
        }
// Ajout automatique du préfixe http:// si manquant
        url = addHttpPrefix(url);
// Validation stricte du format et protocole http/https
        java.net.URL parsed;
        try {
            // java.net.URL rejects unknown schemes. The check below also turns away schemes it
            // does accept, such as ftp.
            parsed = new java.net.URL(url);
            String host = parsed.getHost();
            String scheme = parsed.getProtocol();
            // The host must match Android's domain-name or IP-address pattern.
            if (!("http".equals(scheme) || "https".equals(scheme)) ||
                    host == null || host.isEmpty() ||
                    (!android.util.Patterns.DOMAIN_NAME.matcher(host).matches() && !android.util.Patterns.IP_ADDRESS.matcher(host).matches())) {
                return SheetPostTask.fromText(getStringOrDefault(R.string.error_url_invalid_format));
            }
        } catch (java.net.MalformedURLException e) {
            return SheetPostTask.fromText(getStringOrDefault(R.string.error_url_invalid_format));
        }
// Rejet des URLs de boutiques
        String lowerUrl = url.toLowerCase();
        // Runs on the cleaned, parsed URL, so a stray prefix cannot hide a store host.
        for (String blocked : BLOCKED_HOSTS) {
            if (lowerUrl.contains(blocked)) {
                return SheetPostTask.fromText(getStringOrDefault(R.string.error_service_not_supported));
            }
        }
// Vérification du port si présent
        java.util.regex.Matcher portMatcher = PORT_PATTERN.matcher(url);
        if (portMatcher.find()) {
            try {
                // At most five digits are captured, so parseInt cannot overflow. Port 0 or
                // anything above 65535 is rejected.
                int port = Integer.parseInt(portMatcher.group(1));
                if (port < 1 || port > 65535) {
                    return SheetPostTask.fromText(getStringOrDefault(R.string.error_invalid_port));
                }
            } catch (NumberFormatException ignored) {
                return SheetPostTask.fromText(getStringOrDefault(R.string.error_invalid_port));
            }
        }
// Détection du type (1 = Xtream, 2 = playlist) et vérification des paramètres Xtream si besoin
        int type;
        // Xtream detection is tested first and takes priority over the playlist checks.
        if (XtreamUrls.looksLikeXtreamUrl(url)) {
            type = 1;
        } else if (PLAYLIST_EXTENSION_PATTERN.matcher(url).find()) {
            type = 2;
        } else if (lowerUrl.contains("/playlist") || lowerUrl.contains("/channels") ||
                lowerUrl.contains("github.com") || lowerUrl.contains("githubusercontent.com") ||
                lowerUrl.contains("dropbox.com")) {
            type = 2;
        } else {
            // Si rien d'autre, type playlist par défaut (plus permissif)
            type = 2;
        }

        // Only Xtream URLs need credentials, and both query parameters must be present and
        // non-empty.
        if (type == 1) {
            // Extraction username/password pour Xtream
            try {
                android.net.Uri uri = android.net.Uri.parse(url);
                String username = uri.getQueryParameter("username");
                String password = uri.getQueryParameter("password");

                if (username == null || username.isEmpty() || password == null || password.isEmpty()) {
                    return SheetPostTask.fromText(getStringOrDefault(R.string.error_xtream_missing_params));
                }
            } catch (Exception e) {
                // Any parse failure is reported the same way as missing parameters.
                return SheetPostTask.fromText(getStringOrDefault(R.string.error_xtream_missing_params));
            }
        }

        // URL valide et normalisée
        return new SheetPostTask(url, null, type, true);
    }
}
