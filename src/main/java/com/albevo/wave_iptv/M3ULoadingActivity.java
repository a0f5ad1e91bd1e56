/*
 * Hosts the screen where a playlist is added through three pager pages (QR code, ID, direct URL)
 * and then imported. With the LOAD_CONTENT_FOR_ACTIVE_PLAYLIST extra it instead hides that form
 * and reloads the session's active playlist in the background. URL checks chain from
 * validateUrlReachability through validateUrlWithFallback to checkUrlReachable, which hands URLs
 * mentioning xmltv to checkXmltvConnection; openPlaylistStream fetches a body under the same
 * redirect limit. startLoading runs a PlaylistLoadTask2 that shares the single-thread worker with
 * this activity, and importTask is read by onStop, onBackPressed and onDestroy.
 */
package com.albevo.wave_iptv;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.tabs.TabLayoutMediator;
import app.epg.QrConnectionListener;


import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager2.widget.ViewPager2;


import com.google.android.material.tabs.TabLayout;
import com.google.firebase.database.FirebaseDatabase;
import com.haxapps.waveiptv.R;

import app.epg.DialogClickListener2;
import app.epg.DialogDismissListener;
import app.epg.EpgSupplier;
import app.epg.FocusKeyListener;
import app.epg.FocusOnShowListener;
import app.epg.KeyDismissListener;
import app.epg.LoadException;
import app.epg.LoadPlaylistClickListener;
import app.epg.M3ULoadingRunnable;
import app.epg.M3ULoadingTask;
import app.epg.M3uLoadParams;
import app.epg.M3uPagerAdapter;
import app.epg.MarkerInterfaceB;
import app.epg.PlaylistConsumer;
import app.epg.PlaylistLoadTask2;
import app.epg.QrLoadRunnable;
import app.epg.TabAvatarAdapter;
import app.epg.ViewKeyRouter;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.schedulers.Schedulers;


import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.tagged.MultiWrapper;

import app.session.SessionManager2;

import app.intro.OnboardingAnalytics;






public class M3ULoadingActivity extends BaseActivity implements MarkerInterfaceB, QrConnectionListener {

    // --- UI & components ---
    public TabLayout tabLayout;
    /**
     * Pages 0, 1 and 2 are treated by dispatchKeyEvent as the QR, ID and direct URL pages, and
     * focusSelectedTab uses the same index to pick the matching tab.
     */
    public ViewPager2 viewPager;
    public TabAvatarAdapter tabAvatarAdapter;

    // Fragments
    public QRConnectionFragment qrFragment;
    /**
     * Kept as fields so dispatchKeyEvent can move focus into their first input field; each use
     * there checks for null first.
     */
    public IdFragment idFragment;
    public DirectUrlFragment directUrlFragment;

    // --- Loading state ---
    public PlaylistLoadTask2 importTask;
    /**
     * The no-argument constructor binds the handler to the looper of the thread that creates the
     * activity, normally the main thread.
     */
    public final Handler uiHandler = new Handler();
    /**
     * One background thread runs submitted work one item at a time in submission order.
     * startLoading hands it to each PlaylistLoadTask2, and onDestroy shuts it down only when no
     * import is pending or running.
     */
    public final ExecutorService worker = Executors.newSingleThreadExecutor();

    /**
     * Looked up again in onCreate and in startLoading; it is made visible together with the
     * loading modal, and its clicks go to LoadPlaylistClickListener with mode 2.
     */
    public Button stopButton;
    /** LoadingTaskRunnable's names for the loading modal: kind 0 finishes it, the other updates it. */
    public final app.epg.M3uLoadingIndicator loadingController = new app.epg.M3uLoadingIndicator(this);
    /**
     * Both fields hold the same M3uLoadingIndicator instance, so calls made through either name
     * act on one indicator.
     */
    public final app.epg.M3uLoadingIndicator progressController = loadingController;

    // --- Session & data ---
    public SessionManager2 sessionStore;
    /**
     * Set in onCreate from the application context and passed to every PlaylistLoadTask2 that
     * startLoading creates.
     */
    public AppDatabase database;
    /**
     * Stays -1 when the launching intent carries no user_id_for_playlist extra; in that case
     * onCreate starts one of the background session actions.
     */
    public long playlistUserId = -1;

    /**
     * Created in onCreate; onQrError reports QR failures through it with source qr and reason
     * qr_error.
     */
    public OnboardingAnalytics eventLogger;

    /**
     * Starts at INITIAL_VALUE, that is 0.
     */
    public int loadStep = INITIAL_VALUE;

    // --- Constants ---
    public static final int     INITIAL_VALUE = 0;

    /**
     * Page 0 gets the generate-code label and every other page the load-playlist label, so
     * position 2 sets ui_load_playlist. Nothing happens when the layout has no btnLoad view.
     */
    public final void updateLoadButtonLabel(int position) {
        Button loadButton = findViewById(R.id.btnLoad);
        if (loadButton != null) {
            if (position == 0) {
                loadButton.setText(getString(R.string.btn_generate_code));
            } else {
                loadButton.setText(getString(R.string.ui_load_playlist));
            }
        }
    }

    // Validation du format d'URL
    public final void validateUrlFormat(String url) throws LoadException {
        if (url == null || url.trim().isEmpty()) {
            String errorTitle = getString(R.string.text_url_vide);
            String message = getString(R.string.text_url_ne_peut_pas_etre_vide);
            throw new LoadException(errorTitle);
        }

        // Vérification basique du format URL
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            String errorTitle = getString(R.string.text_url_invalide);
            String message = getString(R.string.text_url_doit_commencer_par_http_ou_https);
            throw new LoadException(errorTitle);
        }

        // Vérification avec URL Java
        try {
            // A MalformedURLException from this parse is caught below and reported under the
            // malformed-URL title rather than the invalid-URL one.
            URL urlObj = new URL(url);
            String host = urlObj.getHost();
            if (host == null || host.trim().isEmpty()) {
                String errorTitle = getString(R.string.text_url_invalide);
                String message = getString(R.string.text_nom_dhote_invalide);
                throw new LoadException(errorTitle);
            }
        } catch (MalformedURLException e) {
            String errorTitle = getString(R.string.text_url_mal_formee);
            String message = getString(R.string.text_format_url_invalide, e.getMessage());
            throw new LoadException(errorTitle);
        }
    }

    /** Détecte explicitement une URL XMLTV. */
    public static boolean isXmltvUrl(URL url) {
        // Case-insensitive substring test on the path, then on the query; the host is never looked
        // at. A path of /epg/XMLTV.php or a query of type=xmltv gives true, while a host
        // containing xmltv with a path of /list.m3u and no query gives false.
        String p = url.getPath();
        if (p != null && p.toLowerCase(Locale.ROOT).contains("xmltv")) return true;
        String q = url.getQuery();
        return q != null && q.toLowerCase(Locale.ROOT).contains("xmltv");
    }

    /** Vérification spécifique des URL XMLTV (requête GET avec suivi automatique des redirections). */
    public final void checkXmltvConnection(URL url) throws LoadException {
        // Sends a single GET and lets HttpURLConnection follow redirects itself, unlike the manual
        // HEAD loop in checkUrlReachable. Any status from 200 to 399 passes. Failures map to a
        // title: 404 to invalid URL, 401 or 403 to access refused, 500 and above to the
        // server-not-found title, and anything else, such as 400 or 410, to a generic connection
        // error. Connect and read timeouts are 5 seconds each.
        try {
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setInstanceFollowRedirects(true); // important
            connection.setRequestMethod("GET");
            connection.setConnectTimeout(5000); // 5 secondes
            connection.setReadTimeout(5000);    // 5 secondes
            connection.setRequestProperty("User-Agent", "Mozilla/5.0 (Android; Mobile; rv:13.0) Gecko/13.0 Firefox/13.0");

            int responseCode = connection.getResponseCode();
            if (responseCode < 200 || responseCode >= 400) {
                connection.disconnect();

                String errorTitle;
                String errorMessage;

                if (responseCode == 404) {
                    errorTitle = getString(R.string.text_url_invalide);
                    errorMessage = getString(R.string.text_erreur_technique, "404");
                } else if (responseCode == 401 || responseCode == 403) {
                    errorTitle = getString(R.string.text_acces_refuse_par_le_serveur);
                    errorMessage = getString(R.string.text_erreur_technique, "401/403");
                } else if (responseCode >= 500) {
                    errorTitle = getString(R.string.text_serveur_introuvable);
                    errorMessage = getString(R.string.text_erreur_technique, String.valueOf(responseCode));
                } else {
                    errorTitle = getString(R.string.text_erreur_de_connexion);
                    errorMessage = getString(R.string.text_erreur_technique, String.valueOf(responseCode));
                }

                throw new LoadException(errorTitle);
            }

            // Contrôle léger du type MIME
            String contentType = connection.getContentType();
            // The content type check only logs. A type containing none of xml, text or
            // application/octet-stream, such as application/json, still passes, and a missing
            // Content-Type skips the check.
            if (contentType != null) {
                String lc = contentType.toLowerCase(Locale.ROOT);
                if (!lc.contains("xml") && !lc.contains("text") && !lc.contains("application/octet-stream")) {
                    // Pas bloquant, juste informatif
                    Log.w("FadeMove", "Type de contenu inattendu: " + contentType);
                }
            }
            // The connection is closed on success too, since the response body is never read.
            connection.disconnect();

        } catch (UnknownHostException e) {
            // UnknownHostException and SocketTimeoutException both extend IOException, so their
            // catch blocks must come before the generic IOException one to get their own titles.
            String errorTitle = getString(R.string.text_serveur_introuvable);
            String message = getString(R.string.text_impossible_de_resoudre_le_nom_dhote, url.getHost());
            throw new LoadException(errorTitle);
        } catch (SocketTimeoutException e) {
            String errorTitle = getString(R.string.text_delai_depasse);
            String message = getString(R.string.text_delai_de_connexion_depasse, e.getMessage());
            throw new LoadException(errorTitle);
        } catch (IOException e) {
            String errorTitle = getString(R.string.text_erreur_de_connexion);
            String message = getString(R.string.text_erreur_lors_de_la_verification_de_lurl, e.getMessage());
            throw new LoadException(errorTitle);
        }
    }

    // Ouvre le flux de la playlist ; les URL XMLTV suivent les redirections automatiquement.
    public static InputStream openPlaylistStream(M3ULoadingActivity ctx, URL url) throws IOException {
        // URLs that isXmltvUrl accepts let the connection follow redirects itself. Every other URL
        // goes through a manual loop, so each hop's Location is resolved and counted. On success
        // the connection is left open and the caller owns the returned stream, and closing that
        // stream releases the connection.
        if (isXmltvUrl(url)) {
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setInstanceFollowRedirects(true);
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            connection.setRequestProperty("User-Agent", "Mozilla/5.0 (Android; Mobile; rv:13.0) Gecko/13.0 Firefox/13.0");
            return connection.getInputStream();
        }

        // Pour les autres URLs, manuel avec limite de redirections 3xx
        int rc = 0;
        URL current = url;
        // rc counts redirects already followed. The loop runs while rc is 0 to 5, so at most six
        // requests are made. After the fifth redirect rc is 5 and one more request runs; a sixth
        // 3xx raises rc to 6, ends the loop and throws the too-many-redirects error.
        while (rc <= 5) { // Limite de 5 redirections
            HttpURLConnection connection = (HttpURLConnection) current.openConnection();
            connection.setInstanceFollowRedirects(false);
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            connection.setRequestProperty("User-Agent", "Mozilla/5.0 (Android; Mobile; rv:13.0) Gecko/13.0 Firefox/13.0");
            // Only this non-XMLTV path asks the server for a gzip-encoded body.
            connection.setRequestProperty("Accept-Encoding", "gzip");

            int code = connection.getResponseCode();

            if (code >= 300 && code < 400) {
                String redirectLocation = connection.getHeaderField("Location");
                connection.disconnect();

                if (redirectLocation == null || redirectLocation.trim().isEmpty()) {
                    throw new IOException("Redirect without Location header when fetching " + current);
                }

                // Location is resolved against the current URL, so relative values work. From a
                // current path of /a/list.m3u, a Location of /b.m3u keeps scheme and host and
                // replaces the path. The resolved URL may also switch between http and https.
                current = new URL(current, redirectLocation);
                rc++;
                continue;
            }

            // Any status of 400 or above fails at once. Anything below 300 that is not a redirect,
            // normally a 2xx, returns the body stream.
            if (code >= 400) {
                connection.disconnect();
                String errorMessage = "HTTP " + code + " while fetching " + current;
                throw new IOException(errorMessage);
            }

            return connection.getInputStream();
        }

        String maxRedirectError = "Too many redirects while fetching " + url;
        throw new IOException(maxRedirectError);
    }

    // Validation complète : format, hôte puis accessibilité réseau
    public static void validateUrlReachability(M3ULoadingActivity activity, String url) throws LoadException {
        // Static entry that repeats the blank, prefix and host checks of validateUrlFormat using
        // the given activity's strings, then runs the network check through that activity's
        // validateUrlWithFallback.
        if (url == null || url.trim().isEmpty()) {
            String errorTitle = activity.getString(R.string.text_url_vide);
            String message = activity.getString(R.string.text_url_ne_peut_pas_etre_vide);
            throw new LoadException(errorTitle);
        }
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            String errorTitle = activity.getString(R.string.text_url_invalide);
            String message = activity.getString(R.string.text_url_doit_commencer_par_http_ou_https);
            throw new LoadException(errorTitle);
        }
        try {
            String host = new URL(url).getHost();
            if (host == null || host.trim().isEmpty()) {
                String errorTitle = activity.getString(R.string.text_url_invalide);
                String message = activity.getString(R.string.text_nom_dhote_invalide);
                throw new LoadException(errorTitle);
            }
            // A LoadException from these checks is rethrown unchanged so its specific title
            // survives. Any other exception, for example a runtime error from the network code, is
            // reported under the unexpected-error title.
            activity.validateUrlWithFallback(url);
            if (!url.equals(url)) {
                Log.i("FadeMove", "Fallback HTTPS→HTTP appliqué: " + url + " → " + url);
            }
        } catch (LoadException e) {
            throw e;
        } catch (Exception e) {
            String errorTitle = activity.getString(R.string.text_erreur_inattendue);
            String errorMessage = activity.getString(R.string.text_erreur_technique_lors_de_la_validation, e.getMessage());
            throw new LoadException(errorTitle);
        }
    }

    // === Étape 2 : Vérification de la connexion réseau ===
    public final void checkUrlReachable(String url) throws LoadException {
        // Checks that the server answers without reading a body. URLs that isXmltvUrl accepts are
        // delegated to checkXmltvConnection and return from there. Every other URL gets one HEAD
        // request per hop, following up to 5 redirects by hand with the same counting as
        // openPlaylistStream. Each connection is disconnected before the method leaves or moves on
        // to the next hop.
        try {
            URL urlObj = new URL(url);
            String host = urlObj.getHost();
            if (host == null || host.trim().isEmpty()) {
                String errorTitle = getString(R.string.text_url_invalide);
                String errorMessage = getString(R.string.text_nom_dhote_invalide);
                throw new LoadException(errorTitle);
            }

            // Heuristique XMLTV
            if (isXmltvUrl(urlObj)) {
                checkXmltvConnection(urlObj);
                return;
            }

            // Suivi manuel avec limite des redirections 3xx
            URL current = urlObj;
            int rc = 0;
            while (rc <= 5) { // Limite de 5 redirections
                HttpURLConnection connection = (HttpURLConnection) current.openConnection();
                connection.setInstanceFollowRedirects(false);
                // HEAD lets reachability be tested without downloading what may be a large
                // playlist.
                connection.setRequestMethod("HEAD"); // Utiliser HEAD au lieu de GET
                connection.setConnectTimeout(5000); // 5 secondes
                connection.setReadTimeout(5000);    // 5 secondes
                connection.setRequestProperty("User-Agent", "Mozilla/5.0 (Android; Mobile; rv:13.0) Gecko/13.0 Firefox/13.0");

                int code = connection.getResponseCode();

                if (code >= 300 && code < 400) {
                    String location = connection.getHeaderField("Location");
                    connection.disconnect();

                    // A 3xx without a usable Location cannot be followed, so it fails as a
                    // connection error instead of repeating the same request.
                    if (location == null || location.trim().isEmpty()) {
                        String errorTitle = getString(R.string.text_erreur_de_connexion);
                        String errorMessage = getString(R.string.text_erreur_technique, "Redirect sans destination");
                        throw new LoadException(errorTitle);
                    }

                    current = new URL(current, location);
                    rc++;
                    continue;
                }

                // Certains serveurs refusent HEAD → faire GET en repli
                if (code == 405) { // Method Not Allowed
                    // A 405 means the server refuses HEAD. The same URL is retried once with GET,
                    // and the GET status replaces code for the checks below.
                    connection.disconnect();
                    connection = (HttpURLConnection) current.openConnection();
                    connection.setInstanceFollowRedirects(false);
                    connection.setRequestMethod("GET");
                    connection.setConnectTimeout(5000);
                    connection.setReadTimeout(5000);
                    connection.setRequestProperty("User-Agent", "Mozilla/5.0 (Android; Mobile; rv:13.0) Gecko/13.0 Firefox/13.0");

                    code = connection.getResponseCode();
                }

                // Any status from 200 to 399 counts as reachable. The failure title is formatted
                // with the code, so a 403 shows that number to the user.
                if (code < 200 || code >= 400) {
                    connection.disconnect();

                    String errorTitle = getString(R.string.text_url_non_accessible, code);
                    String errorMessage = getString(R.string.text_code_reponse_http, code);
                    throw new LoadException(errorTitle);
                }

                // Vérifier le type de contenu si possible
                String contentType = connection.getContentType();
                // As in the XMLTV check, an unexpected content type is only logged, and a response
                // without a Content-Type header is not checked at all.
                if (contentType != null && !contentType.toLowerCase().contains("text") &&
                        !contentType.toLowerCase().contains("application/octet-stream") &&
                        !contentType.toLowerCase().contains("video/x-mpegurl") &&
                        !contentType.toLowerCase().contains("application/x-mpegurl")) {
                    Log.w("M3UValidation", "Type de contenu inattendu: " + contentType);
                }
                connection.disconnect();
                return; // Succès
            }

            // Reached only when the loop ends with rc at 6, that is, right after a sixth redirect.
            String errorTitle = getString(R.string.text_erreur_de_connexion);
            String errorMessage = getString(R.string.text_erreur_technique, "Too many redirects");
            throw new LoadException(errorTitle);

        } catch (MalformedURLException e) {
            // Catch order matters here. MalformedURLException, UnknownHostException,
            // ConnectException and SocketTimeoutException all extend IOException, so they come
            // before its branch. A LoadException thrown inside the try, including one from
            // checkXmltvConnection, is rethrown as is and does not fall into the generic Exception
            // branch.
            String errorTitle = getString(R.string.text_url_mal_formee);
            String errorMessage = getString(R.string.text_format_url_invalide, e.getMessage());
            throw new LoadException(errorTitle);
        } catch (UnknownHostException e) {
            String errorTitle = getString(R.string.text_serveur_introuvable);
            String errorMessage = getString(R.string.text_impossible_de_resoudre_le_nom_dhote, e.getMessage());
            throw new LoadException(errorTitle);
        } catch (ConnectException e) {
            String errorTitle = getString(R.string.text_connexion_refusee);
            String errorMessage = getString(R.string.text_impossible_de_se_connecter_au_serveur, e.getMessage());
            throw new LoadException(errorTitle);
        } catch (SocketTimeoutException e) {
            String errorTitle = getString(R.string.text_delai_depasse);
            String errorMessage = getString(R.string.text_delai_de_connexion_depasse, e.getMessage());
            throw new LoadException(errorTitle);
        } catch (IOException e) {
            String errorTitle = getString(R.string.text_erreur_de_connexion);
            String errorMessage = getString(R.string.text_erreur_lors_de_la_verification_de_lurl, e.getMessage());
            throw new LoadException(errorTitle);
        } catch (LoadException e) {
            throw e; // Re-lancer les LoadException
        } catch (Exception e) {
            String errorTitle = getString(R.string.text_erreur_inattendue);
            String errorMessage = getString(R.string.text_erreur_technique_lors_de_la_validation, e.getMessage());
            throw new LoadException(errorTitle);
        }
    }

    // Validation du préfixe puis de l'accessibilité, avec une erreur dédiée en cas d'échec HTTPS
    public final String validateUrlWithFallback(String originalUrl) throws LoadException {
        // Étape 1: Validation du format
        if (!originalUrl.startsWith("http://") && !originalUrl.startsWith("https://")) {
            String errorTitle = getString(R.string.text_url_invalide);
            String message = getString(R.string.text_url_doit_commencer_par_http_ou_https);
            throw new LoadException(errorTitle);
        }

        // Étape 2: Vérification du réseau
        String urlToTest = originalUrl;
        try {
            checkUrlReachable(urlToTest);
            return urlToTest; // Succès avec l'URL originale
        } catch (LoadException e) {
            // Si c'est une erreur HTTPS, signaler une erreur spécifique
            if (urlToTest.startsWith("https://")) {
                String errorTitle = getString(R.string.text_erreur_connexion_https);
                String message = getString(R.string.text_erreur_https_details);
                throw new LoadException(errorTitle);
            } else {
                // Erreur HTTP, on propage
                throw e;
            }
        }
    }

    // Afficher l'erreur de validation
    public final void showValidationError(String message) {
        // Builds the dialog from dialog_validation_error. The message view and the OK button are
        // both null-checked, so a layout lacking either still shows the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        // Utiliser le layout personnalisé
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_validation_error, null);
        builder.setView(dialogView);

        TextView tvMessage = dialogView.findViewById(R.id.tvErrorMessage);
        Button btnOk = dialogView.findViewById(R.id.btnOk);

        if (tvMessage != null) {
            tvMessage.setText(message);
        }

        AlertDialog dialog = builder.create();

        // Rendre le fond transparent
        if (dialog.getWindow() != null) {
            // The transparent window background lets the custom layout's own background show in
            // place of the default dialog frame.
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }

        if (btnOk != null) {
            // The OK button gets a DialogDismissListener, and once the dialog is shown focus is
            // moved to that button so a remote's select key reaches it directly.
            btnOk.setOnClickListener(new DialogDismissListener(dialog, 3));

            // Focus automatique sur le bouton OK
            dialog.setOnShowListener(new FocusOnShowListener(btnOk, 2));
        }

        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false); // On force l'utilisation du bouton
        dialog.setOnKeyListener(new KeyDismissListener(dialog, 0));

        dialog.show();
    }

    /**
     * Acts only on a D-pad down press. When focus is on the TabLayout or any view beneath it,
     * focus jumps to the first field of the current page and the event is consumed. Page 0, a page
     * whose fragment is null, every other key and every key release fall through to the default
     * dispatch.
     */
    @Override
    public final boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            int keyCode = event.getKeyCode();

            if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                View currentFocus = getCurrentFocus();

                // Vérifier si le focus est sur l'onglet ou ses enfants
                boolean isOnTab = false;
                if (currentFocus == tabLayout) {
                    isOnTab = true;
                } else if (tabLayout != null && currentFocus != null) {
                    if (currentFocus.getParent() == tabLayout) {
                        isOnTab = true;
                    } else {
                        // Walks up the parent chain until it meets tabLayout or reaches a parent
                        // that is not a ViewGroup, so focus held deep inside a tab view still
                        // counts as being on the tabs.
                        View parent = (ViewGroup) currentFocus.getParent();
                        while (parent != null) {
                            if (parent == tabLayout) {
                                isOnTab = true;
                                break;
                            }
                            if (!(parent.getParent() instanceof ViewGroup)) {
                                break;
                            }
                            parent = (ViewGroup) parent.getParent();
                        }
                    }
                }

                if (isOnTab) {
                    // Focus sur le premier champ de saisie selon l'onglet actif
                    int currentTab = viewPager.getCurrentItem();

                    if (currentTab == 0) {
                        // Fragment QR - pas de champ de saisie
                        Log.d("FadeMove", "dispatchKeyEvent: Fragment QR - pas de navigation vers champ");
                        return super.dispatchKeyEvent(event);
                    } else if (currentTab == 1 && idFragment != null) {
                        // Premier champ dans IdFragment
                        Log.d("FadeMove", "dispatchKeyEvent: Tentative de focus sur IdFragment (premier champ)");
                        idFragment.requestUrlFocus();
                        return true;
                    } else if (currentTab == 2 && directUrlFragment != null) {
                        // Premier champ dans DirectUrlFragment
                        Log.d("FadeMove", "dispatchKeyEvent: Tentative de focus sur DirectUrlFragment (premier champ)");
                        directUrlFragment.requestEditTextFocus();
                        return true;
                    }
                }
            }
        }
        return super.dispatchKeyEvent(event);
    }

    // --- Lifecycle ---

    @Override
    public final void onStop() {
        // Only a RUNNING task is flagged, and it keeps running until its own code reads cancelled.
        // A PENDING or FINISHED task is left alone.
        super.onStop();
        // Only set the flag
        if (importTask != null && importTask.getStatus() == AsyncTask.Status.RUNNING) {
            importTask.cancelled = true;
        }
    }


    /**
     * A PENDING or RUNNING task keeps the worker alive. shutdown lets already queued work finish
     * but makes the executor reject any later submission.
     */
    @Override
    public void onDestroy() {
        // A load still running posts its last step to worker when it ends.
        if (importTask == null || importTask.getStatus() == AsyncTask.Status.FINISHED) {
            worker.shutdown();
        }
        super.onDestroy();
    }

    /**
     * While an import runs, back opens the stop confirmation instead of leaving. With no task, or
     * with one that is pending or finished, back behaves normally.
     */
    @Override
    public final void onBackPressed() {

        if (importTask != null && importTask.getStatus() == AsyncTask.Status.RUNNING) {
            showStopLoadingDialog();
        } else {
            super.onBackPressed();
        }
    }

    // Extraire un nom de playlist pertinent depuis l'URL
    public final String extractPlaylistName(String url) {
        // Takes the last path segment and drops everything from its last dot. It falls back to the
        // default playlist name when nothing is left or parsing fails. A path of /lists/sport.m3u
        // gives sport and /a.b.m3u gives a.b. A path ending in /, an empty path and a file named
        // .m3u all give the default. The query is never used.
        try {
            URL urlObj = new URL(url);
            String path = urlObj.getPath();
            if (path != null && path.contains("/")) {
                String fileName = path.substring(path.lastIndexOf("/") + 1);
                if (fileName.contains(".")) {
                    fileName = fileName.substring(0, fileName.lastIndexOf("."));
                }
                if (!fileName.isEmpty()) {
                    return fileName;
                }
            }
        } catch (Exception e) {
            Log.w("M3ULoadingActivity", "Erreur lors de l'extraction du nom de playlist depuis l'URL", e);
        }
        return getString(R.string.text_playlist_m3u_default);
    }

    // Donner le focus à l'onglet correspondant à la page active
    public final void focusSelectedTab() {
        // Moves focus to the tab view at the pager's current index, so the focused tab matches the
        // visible page. Nothing happens when the tab layout or the tab at that index is missing.
        if (tabLayout != null) {
            int currentItem = viewPager.getCurrentItem();
            TabLayout.Tab tab = tabLayout.getTabAt(currentItem);
            if (tab != null) {
                View tabView = tab.view;
                if (tabView != null) {
                    tabView.requestFocus();
                    Log.d("FadeMove", "Focus donné à l'onglet " + currentItem);
                }
            }
        }
    }

    /**
     * Sets up session, analytics, views and database, then branches on the intent. In reload mode
     * the form is hidden and the active playlist is loaded in the background. Otherwise the tabbed
     * form is shown and its buttons and key listeners are wired. Both paths call setVisibility on
     * lookups such as mainCard and btnLoad without null checks, so the layout must define those
     * ids.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.m3u_loading_screen);

        // --- Init components & services ---
        sessionStore = SessionManager2.getInstance(this);
        eventLogger = new OnboardingAnalytics(this);

        // --- UI : TabLayout + ViewPager ---
        tabLayout = findViewById(R.id.tabLayout);
        viewPager = findViewById(R.id.viewPager);

        // --- Créer les fragments ---
        qrFragment = new QRConnectionFragment();
        idFragment = new IdFragment();
        directUrlFragment = new DirectUrlFragment();

        // --- Adapter & ViewPager setup ---
        M3uPagerAdapter m3uPagerAdapter = new M3uPagerAdapter(this, this);
        viewPager.setAdapter(m3uPagerAdapter);
        // The mediator creates one tab per pager page and calls M3ULoadingTask with mode 2 for
        // each tab it creates. The tab strip stays hidden until the normal mode below shows it.
        new TabLayoutMediator(tabLayout, viewPager, new M3ULoadingTask(this, 2)).attach();

        // Rendre le TabLayout invisible
        tabLayout.setVisibility(View.GONE);

        // --- UI : progress & boutons ---
        ProgressBar progressBar = findViewById(R.id.progressBar);
        TextView loadingMessage = findViewById(R.id.loadingMessage);
        Button buttonLoadFirebase = findViewById(R.id.btnLoad);
        stopButton = findViewById(R.id.btnStopLoading);

        // --- Firebase & DB ---
        FirebaseDatabase.getInstance(
                "https://sample-project-rtdb.firebase.example/"
        ).getReference().child("m3uLinks");
        database = AppDatabase.getInstance(getApplicationContext());

        // === Mode charger playlist pour compte actif ===
        if (getIntent().getBooleanExtra("LOAD_CONTENT_FOR_ACTIVE_PLAYLIST", false)) {
            // Cacher tout le conteneur principal et ses enfants
            findViewById(R.id.mainCard).setVisibility(View.GONE);
            findViewById(R.id.tabLayout).setVisibility(View.GONE);
            findViewById(R.id.viewPager).setVisibility(View.GONE);
            findViewById(R.id.btnLoad).setVisibility(View.GONE);

            long currentUserId = sessionStore.getActiveUserId();
            long lastPlaylistId = sessionStore.getActivePlaylistId();

            // Both ids must differ from -1; otherwise a session error toast is shown and the
            // activity finishes. No executor is passed, so EpgSupplier runs on the default async
            // pool, and PlaylistConsumer then receives its result for the same playlist id.
            if (currentUserId != -1 && lastPlaylistId != -1) {
                CompletableFuture
                        .supplyAsync(new EpgSupplier(this, lastPlaylistId, 0))
                        .thenAccept(new PlaylistConsumer(this, lastPlaylistId));
            } else {
                Toast.makeText(this, getString(R.string.toast_erreur_session_invalide_veuillez_relancer_lapplica), Toast.LENGTH_LONG).show();
                finish();
            }
            // Returning here skips all tab, button and key setup, so none of the form listeners
            // exist in reload mode.
            return;
        }

        // === Mode standard / sélection playlist ===
        Log.i("FadeMove", "Démarrage en mode normal (sélection ou ajout).");
        playlistUserId = getIntent().getLongExtra("user_id_for_playlist", -1);

        if (playlistUserId == -1) {
            // Pas d'ID reçu : exécuter l'action en arrière-plan puis notifier l'observateur via le second scheduler
            if (sessionStore.hasActiveSession()) {
                // Mode 1 runs when a session is active and mode 0 otherwise. Only the mode 0 chain
                // passes completion and failure callbacks to subscribe, as StatelessCallback 7 and
                // 8.
                M3ULoadingTask sessionAction = new M3ULoadingTask(this, 1);
                // The action runs on the I/O scheduler and completes on the main thread.
                Completable.fromAction(sessionAction::run)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe();
            } else {
                M3ULoadingTask fallbackAction = new M3ULoadingTask(this, 0);
                com.google.firebase.remoteconfig.StatelessCallback completionHandler = new com.google.firebase.remoteconfig.StatelessCallback(7);
                com.google.firebase.remoteconfig.StatelessCallback failureHandler = new com.google.firebase.remoteconfig.StatelessCallback(8);
                Completable.fromAction(fallbackAction::run)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(completionHandler, failureHandler);
            }
        }

        // --- Vérifier que l'activité est toujours vivante avant de manipuler les vues ---
        if (isFinishing()) {
            return;
        }

        // Rendre le conteneur principal visible
        findViewById(R.id.mainCard).setVisibility(View.VISIBLE);

        // Initialiser les vues
        tabLayout = findViewById(R.id.tabLayout);
        viewPager = findViewById(R.id.viewPager);

        // Recréer les fragments si nécessaire
        if (qrFragment == null) {
            qrFragment = new QRConnectionFragment();
        }
        if (idFragment == null) {
            idFragment = new IdFragment();
        }
        if (directUrlFragment == null) {
            directUrlFragment = new DirectUrlFragment();
        }

        // --- Adapter & ViewPager setup ---
        M3uPagerAdapter pagerAdapter = new M3uPagerAdapter(this, this);
        viewPager.setAdapter(pagerAdapter);

        // attach() fills the tab layout from the pager at once, and this must happen before the
        // loop at the end of this method reads getTabCount and looks up the tab views.
        new TabLayoutMediator(tabLayout, viewPager, new M3ULoadingTask(this, 4)).attach();

        // Rendre le TabLayout visible (QR, ID, URL)
        tabLayout.setVisibility(View.VISIBLE);

        // Ajouter un callback de changement de page
        ViewPager2 pager = viewPager;
        androidx.viewpager2.adapter.ScreenPageChangeCallback pageCallback = new androidx.viewpager2.adapter.ScreenPageChangeCallback(this, 2);
        pager.registerOnPageChangeCallback(pageCallback);

        // Texte du bouton pour la première page
        updateLoadButtonLabel(0);

        // --- Initialisation des vues ---
        progressBar = findViewById(R.id.progressBar);
        loadingMessage = findViewById(R.id.loadingMessage);

        // Afficher le bouton "Charger" (caché en mode rechargement)
        Button btnLoadMain = findViewById(R.id.btnLoad);
        if (btnLoadMain != null) {
            btnLoadMain.setVisibility(View.VISIBLE);
        }

        // Initialiser le bouton d'arrêt
        stopButton = findViewById(R.id.btnStopLoading);
        // Load clicks go to LoadPlaylistClickListener with mode 1 and stop clicks to mode 2. The
        // load button also routes its key events through ViewKeyRouter with mode 14.
        if (btnLoadMain != null) {
            btnLoadMain.setOnClickListener(new LoadPlaylistClickListener(this, 1));
            btnLoadMain.setOnKeyListener(new ViewKeyRouter(this, 14));
        }
        if (stopButton != null) {
            stopButton.setOnClickListener(new LoadPlaylistClickListener(this, 2));
        }

        // Forcer le focus sur l'onglet actuellement sélectionné
        viewPager.post(new M3ULoadingRunnable(this, 3));

        // Ajouter un OnKeyListener aux onglets pour gérer les touches gauche/droite
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            // Tab views are read from the tab layout's first child, the strip that holds one child
            // per tab in position order. A tab whose position is not below that strip's child
            // count gets no key listener.
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            View tabView = null;
            if (tab != null) {
                // Vue de l'onglet dans la bande d'onglets
                ViewGroup tabViewGroup = (ViewGroup) tabLayout.getChildAt(0);
                if (tabViewGroup != null && tab.getPosition() < tabViewGroup.getChildCount()) {
                    tabView = tabViewGroup.getChildAt(tab.getPosition());
                }
            }
            if (tabView != null) {
                final int tabIndex = i;
                tabView.setOnKeyListener(new FocusKeyListener(this, tabIndex));
            }
        }
    }

    /**
     * Logs and records the failure first, then hands the message to QrLoadRunnable through
     * runOnUiThread. That call runs it at once when already on the UI thread and otherwise posts
     * it there.
     */
    public final void onQrError(String message) {
        Log.e("FadeMove", "QR Code error: " + message);

        eventLogger.logConnectionFailure("qr", "qr_error", message);

        runOnUiThread(new QrLoadRunnable(this, message, 0));
    }

    // Lance le chargement de la playlist
    public final void startLoading(String name, String url, String tokenUser, String tokenSubscribe, String typeName, String urlWSM3U, long userId) {
        // --- 1. AFFICHER L'INDICATEUR DE CHARGEMENT ---
        View loadingModal = findViewById(R.id.loadingModal);
        // Shows the loading modal and the stop button, then starts a new PlaylistLoadTask2. A
        // fresh task is needed on every call because an AsyncTask instance can be executed only
        // once. importTask is overwritten, so onStop, onBackPressed and onDestroy only see the
        // latest task.
        ProgressBar loadingSpinner = findViewById(R.id.progressBar);
        TextView loadingMessageTv = findViewById(R.id.loadingMessage);

        // --- Afficher aussi le bouton d'arrêt ---
        stopButton = findViewById(R.id.btnStopLoading);
        if (loadingModal != null) {
            loadingModal.setVisibility(View.VISIBLE);
        }
        if (stopButton != null) {
            stopButton.setVisibility(View.VISIBLE);
            // Donner le focus au bouton d'arrêt par défaut
            stopButton.post(new M3ULoadingRunnable(this, 4));
        }

        // The task receives the spinner and message views, which may be null if the layout lacks
        // them, along with the database, the session store, this activity and the shared worker.
        importTask = new PlaylistLoadTask2(this, database, sessionStore, loadingSpinner, loadingMessageTv, this, worker);
        M3uLoadParams params = new M3uLoadParams(url, tokenUser, name, tokenSubscribe, typeName, urlWSM3U);
        // The constructor call above passes its six strings in the order url, tokenUser, name,
        // tokenSubscribe, typeName, urlWSM3U, which differs from this method's parameter order.
        // The user id is set on the field afterwards.
        params.targetUserId = userId;
        importTask.execute(params);
    }

    /**
     * Affiche le dialogue de confirmation d'arrêt de chargement.
     */
    public final void showStopLoadingDialog() {
        // The dialog is not cancelable, so neither back nor an outside touch closes it. Focus
        // starts on the cancel button, so an immediate select press lands there rather than on
        // confirm. Unlike showValidationError, both buttons are used without null checks, so the
        // layout must provide btnCancel and btnConfirm.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_stop_loading_confirmation, null);
        builder.setView(dialogView);

        Button btnUnselect = dialogView.findViewById(R.id.btnCancel); // "Annuler l'arrêt"
        Button btnDelete = dialogView.findViewById(R.id.btnConfirm); // "Confirmer l'arrêt"

        AlertDialog dialog = builder.create();

        // Rendre le fond transparent
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }

        btnUnselect.setOnClickListener(new DialogDismissListener(dialog, 2));

        // The confirm button gets DialogClickListener2, which is given this activity and the
        // dialog.
        btnDelete.setOnClickListener(new DialogClickListener2(this, dialog, 0));

        // Définir le focus par défaut
        dialog.setOnShowListener(new FocusOnShowListener(btnUnselect, 3));

        dialog.setCancelable(false);
        dialog.show();
    }
}
