/*
 * Recognises and splits playlist URLs that carry a username and password in their query, producing
 * ParseResult values with the server base address, the credentials and any other query parameters.
 * parseXtreamUrl cleans the input through UrlValidationUtils, cuts the scheme-host-port prefix
 * with extractServerUrl, reads the query with parseQueryParams and decodes the credentials.
 * fromCredentials builds a playlist URL from its parts so the same validation applies. Failures
 * carry text from errorMessage, which depends on appContext being set beforehand.
 */
package app.util;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.haxapps.waveiptv.R;


import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class XtreamUrls {
    /**
     * Stays null until assigned elsewhere; while it is null, every error message is the fixed
     * English fallback text.
     */
    public static Context appContext;
    /**
     * Requires one of four script names right after a slash, then a query in which username=
     * appears somewhere before password=, in any letter case.
     */
    public static final Pattern xtreamPathPattern = Pattern.compile(
        "/(get\\.php|player_api\\.php|panel_api\\.php|xmltv\\.php)\\?.*username=.*password=", 
        Pattern.CASE_INSENSITIVE);
    
    public static final Pattern serverUrlPattern = Pattern.compile(
        "^(https?://[^/]+(?::\\d+)?)", 
        Pattern.CASE_INSENSITIVE);
        
    /**
     * Finds the first colon followed by one to five digits and then a slash or the end; the
     * scheme's "://" never matches here because a slash follows its colon.
     */
    public static final Pattern portPattern = Pattern.compile(
        ":(\\d{1,5})(?:/|$)");

    public static String extractServerUrl(String url) {
        Matcher serverMatcher = serverUrlPattern.matcher(url);
        if (serverMatcher.find()) {
            String serverUrl = serverMatcher.group(1);
            // Nettoyer l'URL du serveur (garder juste le domaine sans path)
            int pathIndex = serverUrl.indexOf('/', serverUrl.indexOf("://") + 3);
            if (pathIndex > 0) {
                serverUrl = serverUrl.substring(0, pathIndex);
            }
            // Supprimer toujours le slash final si présent
            while (serverUrl.endsWith("/")) {
                serverUrl = serverUrl.substring(0, serverUrl.length() - 1);
            }
            return serverUrl;
        }
        return null;
    }

    public static String errorMessage(int messageResId) {
        Context appContext = XtreamUrls.appContext;
        if (appContext != null) {
            return appContext.getString(messageResId);
        }
        return "Error message not available";
    }

    /**
     * A match on the path pattern is enough. Otherwise both words username and password must
     * appear, and then a port outside 1–65535, such as ":0/", rejects the URL, while having no
     * port accepts it.
     */
    public static boolean looksLikeXtreamUrl(String url) {
        // Vérification par pattern
        if (xtreamPathPattern.matcher(url).find()) {
            return true;
        }
        
        // Vérification par heuristique de port
        if (url.contains("username") && url.contains("password")) {
            Matcher portMatcher = portPattern.matcher(url);
            if (portMatcher.find()) {
                try {
                    int port = Integer.parseInt(portMatcher.group(1));
                    return (port >= 1 && port <= 65535);
                } catch (NumberFormatException e) {
                    return false;
                }
            }
            return true; // Si pas de port mais contient username/password
        }
        
        return false;
    }

    public static ParseResult parseXtreamUrl(String url) {
        if (url == null || url.trim().isEmpty()) {
            return ParseResult.failure(errorMessage(R.string.error_url_empty));
        }

        // Validation et nettoyage de l'URL
        var validation = UrlValidationUtils.validateUrl(url);
        // A false posted means the validator rejected the URL, and its behavior field is returned
        // as the failure message.
        if (!validation.posted) {
            return ParseResult.failure((String) validation.behavior);
        }

        String cleanUrl = (String) validation.runnable;
        Log.d("XtreamUrlParser", "Parsing cleaned URL: " + UrlValidationUtils.maskCredentials(cleanUrl));

        // Vérifier que c'est bien une URL Xtream avec credentials
        if (validation.pendingState != 1) {
            // Reached whenever pendingState is anything other than 1, even after validation
            // passed.
            return ParseResult.failure(errorMessage(R.string.error_xtream_url_format_not_recognized));
        }

        try {
            Uri uri = Uri.parse(cleanUrl);
            
            // The server part is cut from the cleaned string by regex; the parsed Uri is used only
            // to read the query.
            String serverUrl = extractServerUrl(cleanUrl);
            if (serverUrl == null) {
                return ParseResult.failure(errorMessage(R.string.error_cannot_extract_server_url));
            }

            // Extraire et valider les paramètres
            HashMap<String, String> additionalParams = parseQueryParams(uri);
            String username = additionalParams.get("username");
            String password = additionalParams.get("password");

            // Because parseQueryParams drops pairs with nothing after '=', an empty "password="
            // also lands in the missing branch.
            if (username == null || username.isEmpty()) {
                return ParseResult.failure(errorMessage(R.string.error_username_missing_in_url));
            }
            
            if (password == null || password.isEmpty()) {
                return ParseResult.failure(errorMessage(R.string.error_password_missing_in_url));
            }

            // Décoder les paramètres
            try {
                // Decoding turns %XX escapes and '+' into characters, so "a%40b" becomes "a@b". A
                // malformed escape throws IllegalArgumentException, which the outer catch turns
                // into a parse failure.
                username = URLDecoder.decode(username, "UTF-8");
                password = URLDecoder.decode(password, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                Log.w("XtreamUrlParser", errorMessage(R.string.error_url_decoding_using_raw_values), e);
            }

            // Retirer les credentials des params additionnels
            additionalParams.remove("username");
            additionalParams.remove("password");

            return new ParseResult(
                serverUrl,
                username,
                password,
                true,
                null,
                additionalParams
            );

        } catch (Exception e) {
            Log.e("XtreamUrlParser", errorMessage(R.string.error_parsing_url), e);
            return ParseResult.failure(errorMessage(R.string.error_parsing_url) + ": " + e.getMessage());
        }
    }

    public static HashMap<String, String> parseQueryParams(Uri uri) {
        HashMap<String, String> params = new HashMap<>();
        if (uri == null) return params;
        
        try {
            String query = uri.getQuery();
            if (query != null) {
                // Splits on '&' and then at the first '=', keeping only pairs with a non-empty key
                // and value. A repeated key keeps its last value, so "a=1&b=&a=2" gives {a=2}.
                for (String param : query.split("&")) {
                    int idx = param.indexOf("=");
                    if (idx > 0 && idx < param.length() - 1) {
                        String key = param.substring(0, idx);
                        String value = param.substring(idx + 1);
                        params.put(key, value);
                    }
                }
            }
        } catch (Exception e) {
            Log.e("XtreamUrlParser", errorMessage(R.string.error_parsing_parameters), e);
        }
        return params;
    }

    /**
     * Blank checks use trimmed values, and the returned username and password are trimmed too, but
     * the playlist URL built for validation uses them as given.
     */
    public static ParseResult fromCredentials(String serverUrl, String username, String password) {
        // Validation des paramètres
        if (serverUrl == null || serverUrl.trim().isEmpty()) {
            return ParseResult.failure(errorMessage(R.string.error_server_url_empty));
        }
        
        if (username == null || username.trim().isEmpty()) {
            return ParseResult.failure(errorMessage(R.string.error_username_empty));
        }
        
        if (password == null || password.trim().isEmpty()) {
            return ParseResult.failure(errorMessage(R.string.error_password_empty));
        }

        // Validation de l'URL serveur
        var validation = UrlValidationUtils.validateUrl(
            UrlValidationUtils.buildXtreamPlaylistUrl(serverUrl, username, password)
        );
        
        if (!validation.posted) {
            return ParseResult.failure((String) validation.behavior);
        }

        // Extraire le serveur nettoyé
        String cleanServerUrl = extractServerUrl((String) validation.runnable);
        // The server address comes from the validator's cleaned URL rather than the serverUrl
        // argument, and no extra parameters are returned.
        if (cleanServerUrl == null) {
            return ParseResult.failure(errorMessage(R.string.error_cannot_extract_server_url));
        }

        return new ParseResult(
            cleanServerUrl,
            username.trim(),
            password.trim(),
            true,
            null,
            new HashMap<>()
        );
    }
}
