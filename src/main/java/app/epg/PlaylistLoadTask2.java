/*
 * Loads one playlist in the background and writes its groups, films, series and live channels into
 * the Room database. It handles two kinds of source: a provider account API (type "id") or an M3U
 * URL. doInBackground checks the credentials or the URL first and inserts no user or playlist row
 * until that check passes. It then imports categories before items, so each item can find its
 * group through a map shared across the import passes. Progress reaches the UI through
 * onProgressUpdate, and onPostExecute picks the outcome path from the return value, the counters,
 * the cancelled flag and an "AUTH_ERROR:" prefix stored in playlistName.
 */
package app.epg;

import app.util.DebugLog;

import androidx.appcompat.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.haxapps.waveiptv.R;
import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.ChaineTVDao;
import com.albevo.wave_iptv.ChaineTVEntity;
import com.albevo.wave_iptv.EPGDao;
import com.albevo.wave_iptv.FilmDao;
import com.albevo.wave_iptv.FilmEntity;
import com.albevo.wave_iptv.M3ULoadingActivity;
import com.albevo.wave_iptv.SerieDao;
import com.albevo.wave_iptv.SerieEntity;
import com.albevo.wave_iptv.dao.ContentHashDao;
import com.albevo.wave_iptv.dao.GroupDao;
import com.albevo.wave_iptv.dao.PlaylistDao;
import com.albevo.wave_iptv.dao.UserDao;
import com.albevo.wave_iptv.entity.ContentHashEntity;
import com.albevo.wave_iptv.entity.GroupEntity;
import com.albevo.wave_iptv.entity.PlaylistEntity;
import com.albevo.wave_iptv.entity.UserEntity;

import api.IdApiClient;
import app.session.SessionManager2;
import app.util.DateUtils;
import app.util.IptvUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CompletionException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * AsyncTask pour le chargement des playlists M3U/Xtream.
 */
public final class PlaylistLoadTask2 extends AsyncTask<M3uLoadParams, IdLabelPair, Boolean> {
    public static final int FLAG_NONE = 0;
    /**
     * DAO handles read once from the database in the constructor. The import methods also reach
     * groups through database.getGroupDao() directly, and both paths go to the same database
     * object.
     */
    public final UserDao userDao;
    public final PlaylistDao playlistDao;
    public final GroupDao groupDao;
    public final FilmDao filmDao;
    public final SerieDao serieDao;
    public final ChaineTVDao channelDao;
    public final EPGDao epgDao;
    public final ContentHashDao contentHashDao;
    public final AppDatabase database;
    public final SessionManager2 sessionManager;
    public final ProgressBar progressBar;
    public final TextView statusText;
    public final Context context;
    public final ExecutorService executor;
    /**
     * activity comes from casting context and loadingActivity from the constructor argument. The
     * constructor therefore needs context to be an M3ULoadingActivity, or the cast throws
     * ClassCastException.
     */
    public final M3ULoadingActivity activity;
    public final M3ULoadingActivity loadingActivity;
    /**
     * Built only for type "id", inside doInBackground. importXtreamVods and importLiveStreams call
     * it to build stream URLs, so they must run after checkAuthentication has created it.
     * onCancelled resets it when it is non-null.
     */
    public IdApiClient xtreamApi;
    /**
     * -1 means not resolved yet. The catch block of doInBackground and onPostExecute both test
     * playlistId against -1 to tell whether a playlist row exists.
     */
    public long userId = -1;
    public long playlistId = -1;
    /**
     * Holds the display name on success. On a failed check it holds "AUTH_ERROR:" followed by the
     * message, which onPostExecute detects and strips to show the error detail.
     */
    public String playlistName;
    /**
     * Set when this run inserted or assigned the default profile. It decides whether the session
     * is switched to the new playlist, whether the session is cleared on failure, and whether
     * onPostExecute takes the first-launch path.
     */
    public boolean userCreated = false;
    /**
     * Written by onCancelled on the UI thread and by the interrupted latch wait, and polled by the
     * worker loops between items and phases. It is volatile so the worker sees the change without
     * synchronization.
     */
    public volatile boolean cancelled = false;
    /**
     * Count of one. The "id" path blocks on it after posting a ModalTask to the UI thread, and
     * nothing in this class counts it down, so the worker resumes only when the posted step
     * releases it or the wait is interrupted.
     */
    public final CountDownLatch uiLatch = new CountDownLatch(1);
    /**
     * Each counter grows by the size of each batch once it has been written, so a cancelled run
     * reports only rows already stored. onPostExecute derives hasData from them.
     */
    public int filmCount = 0;
    public int serieCount = 0;
    public int channelCount = 0;
    /**
     * Always zero, so it only fills the EPG slot of the status strings and never makes hasData
     * true.
     */
    public final int epgCount = 0;

    /**
     * Only stores collaborators and reads the DAOs. All database and network work happens later,
     * in doInBackground on the worker thread.
     */
    public PlaylistLoadTask2(M3ULoadingActivity loadingActivity, AppDatabase database,
                             SessionManager2 sessionManager, ProgressBar progressBar,
                             TextView statusText, Context context, ExecutorService executor) {
        this.loadingActivity = loadingActivity;
        // Default label that stays in place until doInBackground copies the requested name from
        // the params.
        this.playlistName = loadingActivity.getString(R.string.text_nouvelle_playlist);

        this.database = database;
        this.sessionManager = sessionManager;
        this.progressBar = progressBar;
        this.statusText = statusText;
        this.context = context;
        this.activity = (M3ULoadingActivity) context;
        this.executor = executor;
        this.userDao = database.getUserDao();
        this.playlistDao = database.getPlaylistDao();
        this.groupDao = database.getGroupDao();
        this.filmDao = database.getFilmDao();
        this.serieDao = database.getSerieDao();
        this.channelDao = database.getChaineTvDao();
        this.epgDao = database.getEpgDao();
        this.contentHashDao = database.getContentHashDao();
    }

    @Override
    public final Boolean doInBackground(M3uLoadParams... params) {
        // With no params the task fails without touching the database. playlistName keeps its
        // default value, so onPostExecute reports a generic load error rather than an
        // authentication error.
        if (params.length == 0) return false;

        M3uLoadParams playlistInfo = params[0];

        DebugLog.appendAndLog(new StringBuilder("doInBackground - playlistInfo.targetUserId: ").append(playlistInfo.targetUserId)
                .append(", playlistInfo.name: ").append(playlistInfo.name).append(", type: "), playlistInfo.type, "LoadM3UTask");

        playlistName = playlistInfo.name;
        String url = playlistInfo.url;

        // A targetUserId of -1 means the load is not aimed at a specific profile. In that case the
        // active user comes from the session, and the logged-in state is captured before anything
        // is inserted.
        long targetUserIdForThisLoad = playlistInfo.targetUserId;
        boolean noUserLoggedInInitially;
        if (targetUserIdForThisLoad != -1L) {
            userId = targetUserIdForThisLoad;
            noUserLoggedInInitially = false;
        } else {
            noUserLoggedInInitially = !sessionManager.isLoggedIn();
            userId = sessionManager.getActiveUserId();
        }
        boolean shouldCreateNewPlaylistEntry = false;

        try {
            if (playlistInfo.targetUserId == -1L) {
                userId = sessionManager.getActiveUserId();
            }

            Intent intent = activity.getIntent();
            // This intent extra marks a reload of the playlist that is already active. No new
            // playlist row is created, and playlistId comes from the session instead.
            boolean isLoadingForActivePlaylistDirectly = intent.getBooleanExtra("LOAD_CONTENT_FOR_ACTIVE_PLAYLIST", false);

            if (isLoadingForActivePlaylistDirectly) {
                playlistId = sessionManager.getActivePlaylistId(); // Charger la playlist déjà active
                // A reload with no active playlist throws IOException. The generic catch turns it
                // into false without any cleanup, because shouldCreateNewPlaylistEntry is still
                // false at that point.
                if (playlistId == -1L) {
                    throw new IOException(loadingActivity.getString(R.string.error_id_de_playlist_active_manquant_pour_le_rechargemen));
                }
            } else {
                // Une nouvelle playlist est créée pour un profil cible ou quand aucun utilisateur n'est connecté
                shouldCreateNewPlaylistEntry = playlistInfo.targetUserId != -1L || noUserLoggedInInitially;
            }

            String type = playlistInfo.type;

            // The id carried by IdLabelPair is the percentage for the progress bar, and the label
            // is the status text.
            publishProgress(new IdLabelPair(2, context.getString(R.string.ui_chargement_de_la_playlist)));

            // Test d'authentification IMMÉDIAT - avant toute insertion en base
            if (type.equals("id")) {
                // checkAuthentication throws PlaybackException2 on any failure. The dedicated
                // catch below turns that into false with an "AUTH_ERROR:" name, before any row
                // exists.
                publishProgress(new IdLabelPair(5, context.getString(R.string.ui_chargement_des_informations)));
                xtreamApi = new IdApiClient(playlistInfo.serverUrl, playlistInfo.username, playlistInfo.password);
                checkAuthentication(xtreamApi);
            }
            // Validation pour les URLs M3U
            else if (type.equals("M3U")) {
                publishProgress(new IdLabelPair(5, context.getString(R.string.ui_validation_url_m3u)));
                // Reachability failures return at once. A LoadException keeps its own message and
                // any other exception gets a generic technical text, both behind the "AUTH_ERROR:"
                // prefix so the UI shows them as validation errors.
                try {
                    url = playlistInfo.url;
                    M3ULoadingActivity.validateUrlReachability(loadingActivity, url);
                    Log.d("LoadM3UTask", "URL M3U validée avec succès: " + url);
                } catch (LoadException validationError) {
                    Log.e("LoadM3UTask", "Échec de validation URL M3U: " + validationError.message);
                    playlistName = "AUTH_ERROR:" + validationError.message;
                    return false; // Échec immédiat, pas d'insertion en base
                } catch (Exception nativeError) {
                    Log.e("LoadM3UTask", "Erreur inattendue lors de la validation M3U", nativeError);
                    playlistName = "AUTH_ERROR:" + context.getString(R.string.text_erreur_technique_lors_de_la_validation, nativeError.getMessage());
                    return false; // Échec immédiat, pas d'insertion en base
                }
            } else {
                // Any other type only logs here. Neither import branch below runs for it.
                Log.w("LoadM3UTask", "Type de playlist non supporté: " + type);
            }

            // USER ET PLAYLIST SONT CRÉÉS UNIQUEMENT SI L'AUTHENTIFICATION RÉUSSIT
            if (shouldCreateNewPlaylistEntry) {
                // A default profile is needed only when nobody was logged in and the session held
                // no user id. A profile that already exists is reused by name, then user id 1 is
                // tried, and if neither exists the load fails.
                if (noUserLoggedInInitially && userId == -1L) { // Le profil par défaut doit être créé ici
                    UserEntity newUser = new UserEntity(context.getString(R.string.text_profil_principal_default), "profil1");
                    long defaultUserIdLong = userDao.insertUser(newUser);
                    // An insertUser result of -1 is treated as "already present or failed", which
                    // leads to the lookups below.
                    userCreated = defaultUserIdLong != -1L;
                    if (defaultUserIdLong == -1) { // Si déjà existant ou erreur
                        UserEntity currentUser = userDao.getUserByName(context.getString(R.string.text_profil_principal_default));
                        if (currentUser != null) {
                            userId = currentUser.getUserId();
                        } else { // Sinon, se rabattre sur ID = 1
                            UserEntity u = userDao.getUserById(1L);
                            if (u != null) userId = u.getUserId();
                            else throw new IOException(context.getString(R.string.text_impossible_de_creer_trouver_un_utilisateur));
                        }
                        // Set even when an existing profile was reused. The session is then
                        // switched and the first-launch path in onPostExecute still runs.
                        userCreated = true; // Considérer comme créé/assigné au cours de cette exécution
                    } else {
                        userId = defaultUserIdLong;
                    }
                }

                PlaylistEntity newPlaylist = new PlaylistEntity();
                newPlaylist.setUserOwnerId(userId);
                // Temporary name built from the current time in milliseconds. The requested name
                // is kept in playlistName and offered later in the rename dialog.
                newPlaylist.setName(context.getString(R.string.text_playlist_en_chargement, System.currentTimeMillis()));
                newPlaylist.setType(type);
                newPlaylist.setServerUrl(type.equals("id") ? playlistInfo.serverUrl : playlistInfo.url);
                newPlaylist.setUsername(playlistInfo.username);
                newPlaylist.setPassword(playlistInfo.password);
                // Inserted as inactive. Only a run that created or assigned the profile switches
                // the session to it, on the line below.
                newPlaylist.setActive(false);
                newPlaylist.setAddedDate(new Date());

                long newId = playlistDao.insertPlaylist(newPlaylist);
                if (newId != -1) {
                    playlistId = newId;
                    playlistName = playlistInfo.name;
                    if (userCreated) sessionManager.setActiveUserAndPlaylist(userId, newId);
                } else {
                    throw new IOException(context.getString(R.string.error_echec_creation_nouvelle_playlist));
                }
            } else {
                // Reached when no row was created. Without an existing playlist id there is
                // nothing to import into.
                if (playlistId == -1L && !isLoadingForActivePlaylistDirectly) {
                    Log.e("LoadM3UTask", "Erreur critique : Aucune playlist à charger (currentPlaylistId est NO_ID et shouldCreateNewPlaylistEntry est false, et pas un chargement de playlist active).");
                    throw new IOException(context.getString(R.string.error_impossible_de_determiner_la_playlist_a_charger));
                }
            }

            if (type.equals("id")) {
                // Keyed by the API category_id and shared across the VOD, SERIE and LIVE passes.
                // Categories must be imported before the items so that items can resolve their
                // group id from this map.
                HashMap<String, GroupEntity> importedCategoryMap = new HashMap<>();
                publishProgress(new IdLabelPair(10, context.getString(R.string.text_chargement_des_categories)));
                // get() blocks this worker thread until the request finishes. A failed request
                // throws, and the generic catch returns false, leaving the rows already written in
                // place.
                importCategories((JSONArray) xtreamApi.fetchVodCategories().get(), "VOD", importedCategoryMap);
                // Cancellation is checked between phases. A cancel stops the run at the next
                // check, and rows already written stay in the database.
                if (cancelled) return false;
                importCategories((JSONArray) xtreamApi.fetchSeriesCategories().get(), "SERIE", importedCategoryMap);
                if (cancelled) return false;
                importCategories((JSONArray) xtreamApi.fetchLiveCategories().get(), "LIVE", importedCategoryMap);
                if (cancelled) return false;
                // Requested between phases, after each large JSON array has been consumed.
                System.gc();

                // Progress bands: 10 for categories, 30–50 for films, 50–70 for series, 70–90 for
                // channels and 100 for finalisation. Each import method scales its own position
                // into its band.
                publishProgress(new IdLabelPair(30, context.getString(R.string.text_traitement_des_films)));
                importXtreamVods((JSONArray) xtreamApi.fetchVodStreams().get(), importedCategoryMap);
                if (cancelled) return false;
                System.gc();

                publishProgress(new IdLabelPair(50, context.getString(R.string.text_traitement_des_series)));
                importXtreamSeries((JSONArray) xtreamApi.fetchSeries().get(), importedCategoryMap);
                if (cancelled) return false;
                System.gc();

                publishProgress(new IdLabelPair(70, context.getString(R.string.text_traitement_des_chaines)));
                importLiveStreams((JSONArray) xtreamApi.fetchLiveStreams().get(), importedCategoryMap);
                if (cancelled) return false;
                System.gc();

                // Attendre la fin de l'étape exécutée sur le thread UI
                if (!cancelled && type.equals("id")) {
                    activity.runOnUiThread(new ModalTask(this, 3));
                    try {
                        uiLatch.await();
                    } catch (InterruptedException e) {
                        cancelled = true;
                        Thread.currentThread().interrupt();
                    }
                }

            } else if (type.equals("M3U")) {
                Log.d("LoadM3UTask", "Début du traitement du contenu M3U direct.");

                // isM3uUrl may make up to two network requests on this worker thread before
                // parsing starts.
                if (!isM3uUrl(url)) {
                    Log.w("LoadM3UTask", "URL ne semble pas pointer vers un fichier M3U valide: " + url);
                    throw new IOException("L'URL ne semble pas pointer vers un fichier M3U valide. Vérifiez que l'URL se termine par .m3u ou contient du contenu M3U.");
                }

                Log.i("LoadM3UTask", "Fichier M3U détecté, utilisation du parser M3U générique.");
                // parseGenericM3u wraps every failure in a RuntimeException, which the generic
                // catch below turns into false.
                parseGenericM3u(url);
            }

            if (type.equals("id")) {
                // The server URL, username and password are written to the private "IdPrefs" file
                // only after the import has finished. apply() writes them asynchronously.
                SharedPreferences prefs = context.getSharedPreferences("IdPrefs", Context.MODE_PRIVATE);
                prefs.edit().putString("serverUrl", playlistInfo.serverUrl).putString("username", playlistInfo.username).putString("password", playlistInfo.password).apply();
            }

            publishProgress(new IdLabelPair(100, context.getString(R.string.text_finalisation)));
            return true;

        } catch (PlaybackException2 e) {
            // L'authentification a échoué. Rien n'a été inséré en base.
            Log.i("LoadM3UTask", "Échec d'authentification - aucune donnée créée en base de données.");
            playlistName = "AUTH_ERROR:" + e.getDetail();
            return false;
        } catch (Exception e) {
            // When this run created the playlist and also created or assigned the profile, the
            // session is cleared on the session manager's executor. A playlist created for a
            // targeted profile is kept as it is.
            if (playlistId != -1L && shouldCreateNewPlaylistEntry && userCreated) {
                Log.w("LoadM3UTask", "Erreur après création user/playlist (authentification était réussie), nettoyage session...");
                Log.i("SessionManager", "Effacement de la session active");
                sessionManager.executor.execute(new SwitchRunnable(sessionManager, 27));
            } else if (playlistId != -1L && shouldCreateNewPlaylistEntry && targetUserIdForThisLoad != -1L) {
                Log.w("LoadM3UTask", "Erreur après création playlist pour un nouveau profil (authentification était réussie). Le profil reste, la playlist aussi (incomplète).");
            }
            return false;
        }
    }

    // Vérifier si l'URL est une URL M3U valide
    public static boolean isM3uUrl(String url) {
        // The check runs in three stages: the URL suffix first, then the Content-Type from a HEAD
        // request, then a scan of up to 10 lines from a GET request. A network failure falls back
        // to keywords in the URL. A null or blank URL is rejected at once.
        if (url == null || url.trim().isEmpty()) return false;

        // Vérifier si l'URL se termine par .m3u ou .m3u8
        String lowerUrl = url.toLowerCase();
        if (lowerUrl.endsWith(".m3u") || lowerUrl.contains(".m3u?") || lowerUrl.contains(".m3u8")) return true;

        try {
            // Tentative de lecture du Content-Type via HttpURLConnection
            URL urlObj = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) urlObj.openConnection();
            // HEAD avoids downloading the body. getContentType() opens the connection, so the
            // timeouts below apply to it.
            conn.setRequestMethod("HEAD"); // Utilisation de HEAD pour éviter de télécharger tout le contenu
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            conn.setRequestProperty("User-Agent", "Mozilla/5.0 (Android; Mobile; rv:13.0) Gecko/13.0 Firefox/13.0");

            String contentType = conn.getContentType();
            if (contentType != null) {
                String lowerCt = contentType.toLowerCase();
                // Any of the four mpegurl media types is accepted, compared after lowercasing, and
                // parameters such as a charset suffix do not prevent the match.
                if (lowerCt.contains("video/x-mpegurl") ||
                        lowerCt.contains("application/x-mpegurl") ||
                        lowerCt.contains("audio/x-mpegurl") ||
                        lowerCt.contains("application/vnd.apple.mpegurl")) {
                    conn.disconnect();
                    return true;
                }
            }
            conn.disconnect();

            // Fallback : lire les premières lignes pour chercher une signature M3U
            conn = (HttpURLConnection) urlObj.openConnection();
            conn.setRequestMethod("GET");
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            conn.setRequestProperty("User-Agent", "Mozilla/5.0 (Android; Mobile; rv:13.0) Gecko/13.0 Firefox/13.0");
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()))) {
                String line;
                int linesChecked = 0;
                // Only the first 10 lines are read. A list whose first M3U tag comes later is
                // reported as not M3U, and the method returns false.
                while (linesChecked < 10 && (line = reader.readLine()) != null) {
                    String trimmed = line.trim();
                    if (trimmed.startsWith("#EXTM3U") || trimmed.startsWith("#EXTINF:") || trimmed.startsWith("#EXT-X-")) {
                        conn.disconnect();
                        return true;
                    }
                    linesChecked++;
                }
            }
            conn.disconnect();
        } catch (Exception e) {
            Log.w("LoadM3UTask", "Erreur lors de la vérification du type de fichier M3U: " + e.getMessage());
            // En cas d'erreur de réseau, se baser sur les mots clés de l'URL
            return lowerUrl.contains("m3u") || lowerUrl.contains("playlist");
        }
        return false;

    }

    /**
     * Streams the list line by line and pairs each #EXTINF line with the next http line. Each
     * channel's group is resolved by its group-title, in memory first, then in the database, and
     * is created when missing. Channels are inserted in batches of 4000. On cancel it returns
     * without raising anything, and any error is rethrown as a RuntimeException.
     */
    public final void parseGenericM3u(String m3uContentUrl) {
        if (cancelled) return;
        Log.d("LoadM3UTask", "Début du parsing M3U générique: " + m3uContentUrl);
        List<ChaineTVEntity> channelsList = new ArrayList<>();
        HashMap<String, GroupEntity> resolvedGroupsMap = new HashMap<>();
        int currentOrderIndex = 0;

        try {
            publishProgress(new IdLabelPair(10, "Downloading M3U..."));

            URL m3uUrl;
            String finalUrl = m3uContentUrl;
            try {
                // validateUrlWithFallback may return a different URL, as the log below shows for
                // HTTPS to HTTP. If it throws, the original URL is used.
                finalUrl = loadingActivity.validateUrlWithFallback(m3uContentUrl);
                if (!finalUrl.equals(m3uContentUrl)) {
                    Log.i("LoadM3UTask", "Fallback HTTPS→HTTP appliqué pour le téléchargement: " + m3uContentUrl + " → " + finalUrl);
                }
            } catch (Exception e) {
                Log.w("LoadM3UTask", "Erreur lors du test de fallback, utilisation de l'URL originale: " + e.getMessage());
                // En cas d'erreur de fallback, utiliser l'URL originale
            }
            m3uUrl = new URL(finalUrl);

            try (BufferedReader reader = new BufferedReader(new InputStreamReader(M3ULoadingActivity.openPlaylistStream(loadingActivity, m3uUrl)))) {
                String line;
                ChaineTVEntity currentTvChannel = null;
                int entriesAdded = 0;
                // The list is downloading: a reload replaces the playlist's former channels (all
                // stored before now) with the new list.
                channelDao.deleteOlder(System.currentTimeMillis() + 1, userId, playlistId);

                // Cancellation is checked on every line, so a cancel stops reading at once.
                while ((line = reader.readLine()) != null && !cancelled) {
                    line = line.trim();

                    if (line.startsWith("#EXTINF:")) {
                        // A second #EXTINF before any URL line replaces the pending entry, and the
                        // first entry is dropped. parseExtInf returns null for a line with no name
                        // after its last comma.
                        currentTvChannel = parseExtInf(line);
                        if (currentTvChannel != null) {
                            // epochStart takes the user id and epochEnd the playlist id.
                            // groupIndex takes the index before the increment and order the index
                            // after it: the first channel gets 0 and 1, the second 1 and 2.
                            currentTvChannel.epochStart = userId;
                            currentTvChannel.epochEnd = playlistId;
                            currentTvChannel.groupIndex = currentOrderIndex++;
                            currentTvChannel.order = currentOrderIndex;
                            // Parse time in seconds since the epoch.
                            currentTvChannel.position = (int) (System.currentTimeMillis() / 1000);
                        }
                    } else if (line.startsWith("http") && currentTvChannel != null) {
                        // The stream URL is stored in the logo field.
                        currentTvChannel.logo = line; // line ici est stream_url

                        String groupTitleFromExtInf = currentTvChannel.group; // group-title est lu dans parseExtInf
                        if (groupTitleFromExtInf == null || groupTitleFromExtInf.isEmpty()) {
                            // Channels with no group-title share one "Undefined" group.
                            groupTitleFromExtInf = "Undefined";
                        }

                        GroupEntity groupEntity = resolvedGroupsMap.get(groupTitleFromExtInf);
                        // A reload keeps the playlist's existing group of that title.
                        if (groupEntity == null && (groupEntity = groupDao.findByOriginalName(playlistId, groupTitleFromExtInf)) != null) {
                            resolvedGroupsMap.put(groupTitleFromExtInf, groupEntity);
                        }
                        if (groupEntity == null) {
                            groupEntity = new GroupEntity();
                            groupEntity.setPlaylistId(playlistId);
                            // Example: "News Local" gives the category id "iptv_org_news_local".
                            // The group's order is the number of groups already held in the map,
                            // so new groups are numbered in the order they first appear.
                            groupEntity.setCategoryId("iptv_org_" + groupTitleFromExtInf.toLowerCase().replace(" ", "_")); // ID de catégorie générique
                            groupEntity.setOriginalName(groupTitleFromExtInf);
                            groupEntity.setCustomName(groupTitleFromExtInf);
                            groupEntity.setOrder(resolvedGroupsMap.size());
                            groupEntity.setVisible(true);
                            groupEntity.setAddedOn(new Date());
                            groupEntity.setType("LIVE");
                            groupEntity.userId = userId;

                            long groupId = groupDao.insertGroup(groupEntity);
                            // The generated id is stored on the cached entity, so later channels
                            // of that title reuse it without another query.
                            groupEntity.setId(groupId);
                            resolvedGroupsMap.put(groupTitleFromExtInf, groupEntity);
                            Log.d("LoadM3UTask", "Nouveau groupe créé: " + groupTitleFromExtInf + " (ID: " + groupId + ")");
                        }

                        // sourceId holds the group id and the title field holds the group's
                        // category id.
                        currentTvChannel.sourceId = groupEntity.getId();
                        currentTvChannel.setTitle(groupEntity.getCategoryId());
                        // The id is hashed from the name, the running index and the current time,
                        // so two channels with the same name get different hash inputs.
                        currentTvChannel.id = Math.abs((currentTvChannel.name + "_" + currentOrderIndex + "_" + System.currentTimeMillis()).hashCode());
                        channelsList.add(currentTvChannel);
                        entriesAdded++;

                        // Flushes every 4000 channels. Example: at the first flush entriesAdded is
                        // 4000, so the progress is 20 + min(70, 280) = 90. Every flush shows 90,
                        // and since every flush lands on a multiple of 500, gc is requested at
                        // each one.
                        if (channelsList.size() >= 4000) {
                            channelDao.insertAll(channelsList);
                            channelCount += channelsList.size();
                            int progress = 20 + Math.min(70, (entriesAdded * 70) / 1000);
                            publishProgress(new IdLabelPair(progress, String.format(Locale.getDefault(), "Chaînes TV traitées... %d", channelCount)));
                            channelsList.clear();
                            if (entriesAdded % 500 == 0) System.gc();
                        }
                        // Cleared so that a second URL line cannot add the same channel again.
                        currentTvChannel = null;
                    }
                }

                // Writes the last partial batch. On cancel it is skipped, and up to 3999 parsed
                // channels are not stored.
                if (!channelsList.isEmpty() && !cancelled) {
                    channelDao.insertAll(channelsList);
                    channelCount += channelsList.size();
                }
                Log.d("LoadM3UTask", "Parsing M3U générique terminé. Total chaînes: " + channelCount);
                publishProgress(new IdLabelPair(100, "Chargement terminé. " + channelCount + " chaînes TV"));
            } catch (IOException e) {
                Log.e("LoadM3UTask", "Erreur lors du téléchargement/parsing du M3U", e);
                throw e;
            }
        } catch (Exception e) {
            Log.e("LoadM3UTask", "Erreur lors du traitement IPTV-org M3U", e);
            throw new RuntimeException("Erreur lors du traitement du fichier M3U: " + e.getMessage(), e);
        }
    }

    // Méthode simplifiée pour extraire les attributs EXTINF
    public static ChaineTVEntity parseExtInf(String line) {
        // The name is the trimmed text after the last comma. A line with no comma, or one that
        // ends in a comma, returns null. Example: `#EXTINF:-1 tvg-id="a.b" group-title="News",News
        // 24` gives the name "News 24", tvgId "a.b" and group "News". A name that itself contains
        // commas keeps only the part after the last one.
        try {
            ChaineTVEntity entity = new ChaineTVEntity();
            int lastCommaIndex = line.lastIndexOf(',');
            if (lastCommaIndex != -1 && lastCommaIndex < line.length() - 1) {
                entity.setName(line.substring(lastCommaIndex + 1).trim());
            } else {
                return null; // Pas de nom de chaîne, invalide
            }

            // Matches key="value" pairs where the key is one word or two words joined by a hyphen
            // and the value contains no quote. Only three keys are used, and tvg-logo is stored in
            // tvgName. The pattern is compiled on every call.
            Pattern pattern = Pattern.compile("(\\w+(?:-\\w+)?)=\"([^\"]*)\"");
            Matcher matcher = pattern.matcher(line); // line ici est la ligne EXTINF

            while (matcher.find()) {
                String key = matcher.group(1);
                String value = matcher.group(2);
                switch (key) {
                    case "tvg-id":
                        entity.setTvgId(value);
                        break;
                    case "tvg-logo":
                        entity.setTvgName(value); // Stocker l'URL du logo dans tvgName
                        break;
                    case "group-title":
                        entity.group = value;
                        break;
                }
            }
            return entity;
        } catch (Exception e) {
            Log.e("LoadM3UTask", "Erreur lors du parsing de la ligne EXTINF: " + line, e);
            return null;
        }
    }

    /**
     * Imports Xtream series in batches of 4000, each item with its content-hash row. Groups come
     * from the map first, then the database, then the per-type default group. An item that throws
     * is skipped, and the batch still pending after the last item is written; a cancel breaks out,
     * and the current unwritten batch is lost.
     */
    public final void importXtreamSeries(JSONArray seriesArray, HashMap<String, GroupEntity> importedCategoryMap) {
        if (cancelled || seriesArray == null) return;

        Log.d("LoadM3UTask", "Traitement Séries (Phase 4), Nombre: " + seriesArray.length());
        ArrayList<SerieEntity> seriesBatch = new ArrayList<>();
        ArrayList<ContentHashEntity> hashesBatch = new ArrayList<>();
        int totalItems = seriesArray.length();

        for (int i = 0; i < totalItems; i++) {
            if (cancelled) break;
            try {
                JSONObject serieJson = seriesArray.getJSONObject(i);
                // getInt throws when series_id is missing, which skips the entry through the catch
                // below.
                int seriesId = serieJson.getInt("series_id");
                // A missing category_id becomes "". That skips the map and database lookups and
                // sends the item straight to the default group.
                String categoryApiId = serieJson.optString("category_id", "");
                String title = serieJson.optString("name", context.getString(R.string.text_inconnu));

                Log.v("LoadM3UTask", "[Serie Raw Data] ID: " + seriesId + //
                        ", Nom: " + title + ", CatID: " + categoryApiId + //
                        ", JSON: " + serieJson.toString().substring(0, Math.min(serieJson.toString().length(), 150)) + //
                        "...");

                GroupEntity foundGroup = importedCategoryMap.get(categoryApiId);
                if (foundGroup == null && categoryApiId != null && !categoryApiId.isEmpty()) {
                    Log.w("LoadM3UTask", "[SERIE] Groupe non trouvé dans map pour catID: " + categoryApiId + " (Item: " + title + "). Recherche DB...");
                    // Tentative de recherche dans la BDD si non trouvé dans la map temporaire
                    foundGroup = database.getGroupDao().findByCategoryName(playlistId, categoryApiId);
                    if (foundGroup != null) {
                        importedCategoryMap.put(categoryApiId, foundGroup); // Ajouter au cache de cette session
                        Log.d("LoadM3UTask", "[SERIE] Groupe trouvé en BDD pour catID: " + categoryApiId + " -> GroupID: " + foundGroup.getId());
                    }
                }

                if (foundGroup == null) {
                    Log.w("LoadM3UTask", "[SERIE] Assignation au groupe par défaut '[Autres]' pour item: " + title + " (Cat ID API: " + categoryApiId + ")");
                    foundGroup = getOrCreateDefaultGroup(database, playlistId, "SERIE");
                }

                // The group reference is null only when getOrCreateDefaultGroup also returned
                // null, and then episodeCount falls back to 9999.
                Long playlistFk = (foundGroup != null) ? foundGroup.getId() : null;

                SerieEntity newSerie = new SerieEntity();
                // Fields are filled as written: dateAdded holds the user id, updatedTime the
                // playlist id, language the plot, groupTitle the cover and director the first
                // backdrop. imdbId holds the category id and releaseYear the rating, and the
                // fields after that follow the same pattern.
                newSerie.seriesId = seriesId;
                newSerie.dateAdded = this.userId;
                newSerie.updatedTime = this.playlistId;
                newSerie.playlistId = playlistFk;
                newSerie.title = title;
                newSerie.language = serieJson.optString("plot", "");
                newSerie.groupTitle = serieJson.optString("cover", "");
                JSONArray backdropsArray = serieJson.optJSONArray("backdrop_path");
                String backdropUrl = null;
                if (backdropsArray != null && backdropsArray.length() > 0) {
                    backdropUrl = backdropsArray.getString(0);
                    newSerie.director = backdropUrl;
                }
                Log.v("LoadM3UTask", "[Serie URLs] ID: " + seriesId + ", Logo: " + newSerie.groupTitle + ", Backdrop: " + backdropUrl);

                newSerie.imdbId = categoryApiId;
                newSerie.releaseYear = serieJson.optString("rating", "0");
                newSerie.trailerUrl = serieJson.optString("releaseDate", "");
                newSerie.playlistName = serieJson.optString("cast", "");
                newSerie.extraMeta = serieJson.optString("director", "");
                newSerie.backdropUrl = serieJson.optString("genre", "");
                newSerie.genre = serieJson.optString("youtube_trailer", "");
                String lastModified = serieJson.optString("last_modified", "");
                String addedStr = serieJson.optString("added", "");
                // last_modified is tried first. A result of 0 falls back to added, and the value
                // found is stored in rating.
                int timestamp = DateUtils.toUnixSeconds(lastModified);
                if (timestamp == 0) {
                    timestamp = DateUtils.toUnixSeconds(addedStr);
                }
                newSerie.rating = timestamp;
                newSerie.episodeCount = (foundGroup != null) ? foundGroup.getOrder() : 9999;
                newSerie.extraInfo = newSerie.title;

                seriesBatch.add(newSerie);

                // One hash row is added per entity, at the same position. Both lists are cleared
                // together, so a batch's entities and hashes stay aligned inside one transaction.
                String serieHashValue = IptvUtils.hashSeries(serieJson);
                ContentHashEntity hX = new ContentHashEntity();
                hX.contentType = "serie";
                hX.contentId = newSerie.seriesId;
                hX.userId = this.userId;
                hX.playlistId = this.playlistId;
                hX.hash = serieHashValue;
                hX.lastChecked = new Date();
                hashesBatch.add(hX);

                // Flushes at 4000 items or at the last index. Example: with 10000 series, the
                // flush at i = 3999 shows 50 + (4000/10000)×20 = 58.
                if (seriesBatch.size() >= 4000 || i == totalItems - 1) {
                    Log.d("LoadM3UTask", "Insertion Batch Séries (Taille: " + seriesBatch.size() + ")");
                    // The series list and its hashes are written in a single transaction. The last
                    // argument is 2 here, 0 for films and 1 for channels.
                    database.runInTransaction(new ListUpdateTask(this, seriesBatch, hashesBatch, 2));
                    this.serieCount += seriesBatch.size();
                    if ((i % 4000 < 4000) || i == totalItems - 1) {
                        int progress = 50 + (int) (((float) (i + 1) / totalItems) * 20);
                        publishProgress(new IdLabelPair(progress, String.format(Locale.getDefault(), context.getString(R.string.text_series_traitees_progress), this.serieCount, totalItems)));
                    }
                    seriesBatch.clear();
                    hashesBatch.clear();
                    // gc is requested only when i is a multiple of 4000.
                    if (i % 4000 == 0) System.gc();
                }
            } catch (Exception e) {
                Log.e("LoadM3UTask", "Erreur lors du traitement Séries (Phase 4)", e);
                continue;
            }
        }
        // On cancel the pending batch is not written, so serieCount matches the rows stored.
        if (!cancelled && !seriesBatch.isEmpty()) {
            database.runInTransaction(new ListUpdateTask(this, seriesBatch, hashesBatch, 2));
            this.serieCount += seriesBatch.size();
        }
    }

    /**
     * Same flow as series, applied to films: batches of 4000, one hash row per item, and group
     * lookup through the map, then the database, then the default group. Progress uses the 30–50
     * band, and an item that fails is skipped.
     */
    public final void importXtreamVods(JSONArray vodArray, HashMap<String, GroupEntity> importedCategoryMap) {
        if (cancelled || vodArray == null) return;
        // A missing stream_id makes getInt throw, and the catch at the end of the loop skips that
        // item.
        Log.d("LoadM3UTask", "Traitement VOD (Phase 4), Nombre: " + vodArray.length());
        ArrayList<FilmEntity> batch = new ArrayList<>();
        ArrayList<ContentHashEntity> hashesBatch = new ArrayList<>(); // Batch pour les hashes
        int totalItems = vodArray.length();
        for (int i = 0; i < totalItems; i++) {
            if (cancelled) break;
            try {
                JSONObject vodJson = vodArray.getJSONObject(i);
                String categoryApiId = vodJson.optString("category_id", "");
                String title = vodJson.optString("name", context.getString(R.string.text_inconnu));

                GroupEntity foundGroup = importedCategoryMap.get(categoryApiId);
                if (foundGroup == null && categoryApiId != null && !categoryApiId.isEmpty()) {
                    Log.w("LoadM3UTask", "[VOD] Groupe non trouvé dans map pour catID: " + categoryApiId + " (Item: " + title + "). Recherche DB...");
                    foundGroup = database.getGroupDao().findByCategoryName(playlistId, categoryApiId);
                    if (foundGroup != null) {
                        importedCategoryMap.put(categoryApiId, foundGroup); // Ajouter au cache de cette session
                        Log.d("LoadM3UTask", "[VOD] Groupe trouvé en BDD pour catID: " + categoryApiId + " -> GroupID: " + foundGroup.getId());
                    }
                }

                if (foundGroup == null) {
                    Log.w("LoadM3UTask", "[VOD] Assignation au groupe par défaut '[Autres]' pour item: " + title + " (Cat ID API: " + categoryApiId + ")");
                    foundGroup = getOrCreateDefaultGroup(database, playlistId, "VOD");
                }

                Long playlistFk = (foundGroup != null) ? foundGroup.getId() : null;

                FilmEntity newFilm = new FilmEntity();
                // positionMs holds the user id, lengthMs the playlist id and sizeBytes the group
                // id. posterUrl holds the playable stream URL from xtreamApi, coverUrl the icon,
                // director the rating and language the category id.
                newFilm.streamId = vodJson.getInt("stream_id");
                newFilm.positionMs = this.userId;
                newFilm.lengthMs = this.playlistId;
                newFilm.sizeBytes = playlistFk;
                newFilm.name = title;
                newFilm.description = vodJson.optString("plot", vodJson.optString("description", ""));
                newFilm.posterUrl = xtreamApi.vodStreamUrl(vodJson.getInt("stream_id"));
                newFilm.coverUrl = vodJson.optString("stream_icon", "");
                newFilm.director = vodJson.optString("rating", "0");
                newFilm.language = categoryApiId;
                String addedStr = vodJson.optString("added", "");
                // Unlike series, added is tried first and last_modified is the fallback. The
                // result is stored in year.
                int timestamp = DateUtils.toUnixSeconds(addedStr);
                if (timestamp == 0) {
                    timestamp = DateUtils.toUnixSeconds(vodJson.optString("last_modified", ""));
                }
                newFilm.year = timestamp;
                newFilm.duration = vodJson.optString("container_extension", "");
                // The group's order is copied so films sort by group, and 9999 is used when there
                // is no group.
                newFilm.rating = (foundGroup != null) ? foundGroup.getOrder() : 9999;

                batch.add(newFilm);

                String filmHashValue = IptvUtils.hashVodStream(vodJson);
                ContentHashEntity hX = new ContentHashEntity();
                hX.contentType = "film";
                hX.contentId = newFilm.streamId;
                hX.userId = this.userId;
                hX.playlistId = this.playlistId;
                hX.hash = filmHashValue;
                hX.lastChecked = new Date();
                hashesBatch.add(hX); // Ajout au batch de hash

                if (batch.size() >= 4000 || i == totalItems - 1) {
                    database.runInTransaction(new ListUpdateTask(this, batch, hashesBatch, 0));
                    this.filmCount += batch.size();
                    if ((i % 4000 < 4000) || i == totalItems - 1) {
                        // Example: with 1000 films, the final flush at i = 999 shows 30 + 20 = 50.
                        int progress = 30 + (int) (((float) (i + 1) / totalItems) * 20);
                        publishProgress(new IdLabelPair(progress, String.format(Locale.getDefault(), context.getString(R.string.text_films_traites_progress), this.filmCount, totalItems)));
                    }
                    batch.clear();
                    hashesBatch.clear(); // Vider le batch de hash
                    if (i % 4000 == 0) System.gc();
                }
            } catch (Exception e) {
                Log.e("LoadM3UTask", "Erreur lors du traitement VOD (Phase 4)", e);
                continue;
            }
        }
        if (!cancelled && !batch.isEmpty()) {
            database.runInTransaction(new ListUpdateTask(this, batch, hashesBatch, 0));
            this.filmCount += batch.size();
        }
    }

    /**
     * Builds a rename dialog that cannot be dismissed by touching outside it. It is prefilled with
     * playlistName, with the cursor placed at the end. Both buttons get listeners that receive the
     * same outcome flags, so the next step can continue the success, cancel or data path. Like any
     * view work it must run on the UI thread.
     */
    public final void showRenameDialog(PlaylistEntity playlist, boolean authSuccess, boolean cancelled, boolean hasData) {
        // Créer un dialogue personnalisé
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        // The root view is passed only so the layout parameters resolve. attachToRoot is false, so
        // the view is not added to the activity.
        View dialogView = inflater.inflate(R.layout.dialog_rename_playlist, (ViewGroup) activity.getWindow().getDecorView().getRootView(), false);

        EditText nameEditText = dialogView.findViewById(R.id.etRenamePlaylistName);
        Button cancelButton = dialogView.findViewById(R.id.btnCancelRename);
        Button renameButton = dialogView.findViewById(R.id.btnConfirmRename);

        builder.setView(dialogView);

        // Pré-remplir avec le nom actuel de playlistName (qui a été défini par le nom saisi initialement)
        nameEditText.setText(playlistName);
        nameEditText.setSelection(nameEditText.getText().length());

        AlertDialog dialog = builder.create();
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }

        cancelButton.setOnClickListener(new PlaylistClickListener(playlist, this, dialog, authSuccess, cancelled, hasData));

        renameButton.setOnClickListener(new PlaylistSaveClickListener(this, dialog, nameEditText, playlist, authSuccess, cancelled, hasData));

        dialog.setCancelable(false);
        dialog.setOnShowListener(params1 -> {
            // Focus starts on the confirm button once the dialog is shown.
            renameButton.requestFocus();
        });
        dialog.show();
    }

    /**
     * Finds or creates the catch-all group named by text_autres for a playlist and type. Example:
     * for "VOD" it creates the category id "default_vod" with order 9999, so it sorts after API
     * groups, whose order is their list index. It returns null on any failure, and callers then
     * store a null group id and order 9999.
     */
    public final GroupEntity getOrCreateDefaultGroup(AppDatabase db, long playlistId, String type) {
        String defaultGroupName = context.getString(R.string.text_autres);

        try {
            GroupEntity defaultGroup = db.getGroupDao().findGroupByNames(playlistId, defaultGroupName, type);

            // One catch-all group is looked up per playlist, name and type, and created when
            // absent. It is saved only when countByName reports no group of that type for its id.
            if (defaultGroup == null || (defaultGroup.getType() != null && !defaultGroup.getType().equals(type))) {
                if (defaultGroup == null) {
                    defaultGroup = new GroupEntity();
                    defaultGroup.setPlaylistId(playlistId);
                    defaultGroup.setOriginalName(defaultGroupName);
                    defaultGroup.setCustomName(defaultGroupName);
                    defaultGroup.setCategoryId("default_" + type.toLowerCase()); // ID de catégorie générique et unique
                    defaultGroup.setOrder(9999); // Mettre à la fin
                    defaultGroup.setVisible(true);
                    defaultGroup.setAddedOn(new Date());
                    defaultGroup.userId = this.userId;
                }
                // An existing group whose type differs is given the requested type before the
                // count check below.
                defaultGroup.setType(type);

                if (db.getGroupDao().countByName(defaultGroup.getId(), type) == 0) {
                    long groupId = db.getGroupDao().insertGroup(defaultGroup);
                    if (groupId != -1L) {
                        defaultGroup.setId(groupId);
                    } else {
                        // An ignored insert is answered by reading the group back. Null is
                        // returned only when that lookup also finds nothing.
                        defaultGroup = db.getGroupDao().findGroupByNames(playlistId, defaultGroupName, type);
                        if (defaultGroup == null) {
                            Log.e("LoadM3UTask", "Échec CRITIQUE de la création/recherche du groupe par défaut '" + defaultGroupName + "'");
                            return null;
                        }
                    }
                }
            }
            return defaultGroup;
        } catch (Exception e) {
            Log.e("LoadM3UTask", "Erreur lors de la recherche/création du groupe par défaut", e);
            return null;
        }
    }

    /**
     * The delay depends on the outcome: 1 s on success, 0.5 s when cancelled (including a
     * successful run that was cancelled) and 3 s on failure. Navigation to the active playlist is
     * requested when this run created a profile for a target id, or when the load was a reload of
     * the active playlist. The final step runs on the main looper, whichever thread calls this
     * method.
     */
    public final void dismissLoadingAfterDelay(boolean authSuccess, boolean cancelled, String detailedMessage,
                                               long targetProfileId, boolean hasContentAdded) {

        long delayMillis;
        if (authSuccess && !cancelled) {
            delayMillis = 1000L;
        } else if (cancelled) {
            delayMillis = 500L;
        } else {
            delayMillis = 3000L;
        }

        View loadingModal = activity.findViewById(R.id.loadingModal);
        boolean shouldNavigateToActive = (this.userCreated && targetProfileId != -1L) ||
                activity.getIntent().getBooleanExtra("LOAD_CONTENT_FOR_ACTIVE_PLAYLIST", false);

        new Handler(Looper.getMainLooper())
                .postDelayed(new M3uLoadFinisher(this, authSuccess, cancelled, //
                        targetProfileId, shouldNavigateToActive, loadingModal, hasContentAdded, //
                        detailedMessage),
                        delayMillis);
    }

    /**
     * Runs on the UI thread for each publishProgress call. Only the first value is used, and the
     * progress bar and status text are updated only when they are non-null.
     */
    @Override
    public final void onProgressUpdate(IdLabelPair[] values) {
        if (values.length > 0) {
            int progress = values[0].id;
            String message = values[0].label;
            DebugLog.appendAndLog(new StringBuilder("onProgressUpdate: [").append(progress).append("%] "), message, "LoadM3UTask");
            if (progressBar != null) progressBar.setProgress(progress);
            if (statusText != null) statusText.setText(message);
        }
    }

    /**
     * Runs on the UI thread after cancel(). It sets the flag the worker loops poll and resets the
     * API client when one exists. ModalTask step 2 runs 2 s later on this thread's looper.
     */
    @Override
    public final void onCancelled() {
        super.onCancelled();
        cancelled = true;
        if (xtreamApi != null) xtreamApi.reset();
        statusText.setText(context.getString(R.string.btn_chargement_annule));
        new Handler().postDelayed(new ModalTask(this, 2), 2000);
    }

    /**
     * AsyncTask calls onCancelled instead of this method after cancel(). Here, cancelled can
     * therefore come from the interrupted latch wait. The outcome is chosen from success, the
     * cancelled flag, the counters and the "AUTH_ERROR:" prefix.
     */
    @Override
    public final void onPostExecute(Boolean success) {
        View loadingModal = activity.findViewById(R.id.loadingModal);
        if (progressBar != null) progressBar.setVisibility(View.GONE);
        View yesButton = activity.findViewById(R.id.btnStopLoading);
        if (yesButton != null) yesButton.setVisibility(View.GONE);

        // True when any content row was written during this run, even if the run stopped early.
        boolean hasData = (filmCount > 0 || serieCount > 0 || channelCount > 0 || epgCount > 0);

        boolean isAuthError = playlistName != null && playlistName.startsWith("AUTH_ERROR:"); // playlistName porte le détail de l'erreur
        String statusMessage;
        if (cancelled) {
            statusMessage = String.format(Locale.getDefault(), context.getString(R.string.text_arrete_films_series_chaines_epg), //
                    filmCount, serieCount, channelCount, epgCount);
        } else if (success) {
            statusMessage = String.format(Locale.getDefault(), context.getString(R.string.text_termine_films_series_chaines_epg), //
                    filmCount, serieCount, channelCount, epgCount);
        } else {
            if (isAuthError) {
                // Removes the prefix to recover the message set by the failed check, which is
                // passed to TaskRunnable2 step 7.
                String authErrorDetail = playlistName.substring("AUTH_ERROR:".length()); // Extraire le message d'erreur
                statusMessage = context.getString(R.string.text_echec_de_lauthentification);
                activity.runOnUiThread(new TaskRunnable2(this, authErrorDetail, 7));
            } else {
                statusMessage = context.getString(R.string.text_erreur_lors_du_chargement);
                Toast.makeText(context, loadingActivity.getString(R.string.toast_vrifiez_la_connexion_et), Toast.LENGTH_LONG).show();
            }
        }
        if (statusText != null) statusText.setText(statusMessage);

        // Data is kept when the run succeeded, or when it was cancelled after storing something.
        // The three paths are: first launch (profile created) runs PlaylistLoadTask mode 0, reload
        // of the active playlist closes the modal after a delay, and a normal addition runs mode
        // 1. Both tasks run on the executor.
        if (success || (cancelled && hasData)) {
            if (playlistId != -1L && !isAuthError) {
                Intent previousIntent = activity.getIntent();
                boolean wasLoadingForActivePlaylist = previousIntent.getBooleanExtra("LOAD_CONTENT_FOR_ACTIVE_PLAYLIST", false);

                if (userCreated && userId != -1L) {
                    // CAS DU PREMIER LANCEMENT
                    Log.d("LoadM3UTask", "Premier lancement détecté (utilisateur par défaut créé), lancement du setup initial.");
                    executor.execute(new PlaylistLoadTask(this, success, hasData, 0));

                } else if (wasLoadingForActivePlaylist) {
                    // CAS DU RECHARGEMENT DE CONTENU VIA LES PARAMÈTRES
                    this.dismissLoadingAfterDelay(success, cancelled, null, playlistId, hasData);

                } else {
                    // CAS D'UN AJOUT CLASSIQUE
                    executor.execute(new PlaylistLoadTask(this, success, hasData, 1));
                }
            } else {
                if (isAuthError) {
                    // On an auth error the modal is hidden and the load button re-enabled so the
                    // user can retry. ModalTask step 1 follows after 500 ms.
                    if (loadingModal != null) loadingModal.setVisibility(View.GONE);
                    Button btnLoad = activity.findViewById(R.id.btnLoad);
                    if (btnLoad != null) btnLoad.setEnabled(true);
                    activity.uiHandler.postDelayed(new ModalTask(this, 1), 500);
                } else {
                    dismissLoadingAfterDelay(success, cancelled, null, -1L, hasData);
                }
            }
        } else {
            if (isAuthError) {
                if (loadingModal != null) loadingModal.setVisibility(View.GONE);
                Button btnLoad = activity.findViewById(R.id.btnLoad);
                if (btnLoad != null) btnLoad.setEnabled(true);
                activity.uiHandler.postDelayed(new ModalTask(this, 1), 500);
            } else {
                dismissLoadingAfterDelay(success, cancelled, null, -1L, hasData);
            }
        }
    }

    /**
     * Maps each valid API category to a group row and fills resolvedGroupsMap, keyed by
     * category_id. Existing groups are reused and, if their type differs, retyped, and new groups
     * are inserted in one batch. Any exception is swallowed, so the map may be partial, and items
     * of a missing category fall back to the default group.
     */
    public final void importCategories(JSONArray categoriesArray, String type, HashMap<String, GroupEntity> resolvedGroupsMap) {
        if (categoriesArray == null || cancelled) return;

        ArrayList<GroupEntity> groupsToInsert = new ArrayList<>();
        List<GroupEntity> groupsToUpdateType = new ArrayList<>(); // Pour mettre à jour le type des groupes existants

        try {
            for (int i = 0; i < categoriesArray.length(); i++) {
                JSONObject categoryJson = categoriesArray.getJSONObject(i);
                String categoryIdApi = categoryJson.optString("category_id");
                String originalName = categoryJson.optString("category_name");

                // Entries without an id or name, or with the id "all" in any case, are skipped.
                // Their loop index is then unused, so the order values of new groups can have
                // gaps.
                if (categoryIdApi == null || categoryIdApi.isEmpty() || categoryIdApi.equalsIgnoreCase("all") || originalName == null || originalName.isEmpty()) {
                    Log.w("LoadM3UTask", "Catégorie invalide ou 'all' ignorée: ID API=" + categoryIdApi + ", Nom=" + originalName);
                    continue;
                }

                // Lookup is by playlist and API category id. Example: VOD category "12" is created
                // first; when the LIVE list also has "12", that group is found again, mapped, and
                // updated to type LIVE.
                GroupEntity existingGroup = groupDao.findByCategoryName(playlistId, categoryIdApi);
                if (existingGroup == null) {
                    GroupEntity newGroup = new GroupEntity();
                    newGroup.setPlaylistId(playlistId);
                    newGroup.setCategoryId(categoryIdApi);
                    newGroup.setOriginalName(originalName);
                    newGroup.setCustomName(originalName); // Initialement, customName = originalName
                    // The position in the API array becomes the initial order, so groups keep the
                    // provider's sequence.
                    newGroup.setOrder(i); // Utiliser l'index de la boucle comme ordre initial
                    newGroup.setVisible(true); // Visible par défaut
                    newGroup.setAddedOn(new Date());
                    newGroup.setType(type);
                    newGroup.userId = this.userId;
                    groupsToInsert.add(newGroup);
                    Log.v("LoadM3UTask", "Préparation insertion nouveau groupe: ID API=" + categoryIdApi + ", Nom=" + originalName + ", Type=" + type);
                } else {
                    Log.v("LoadM3UTask", "Groupe existant trouvé: ID API=" + categoryIdApi + ", Nom=" + originalName + ", ID Room=" + existingGroup.getId());
                    resolvedGroupsMap.put(categoryIdApi, existingGroup);
                    // Mettre à jour le type du groupe existant si nécessaire
                    if (existingGroup.getType() == null || !existingGroup.getType().equals(type)) {
                        Log.d("LoadM3UTask", "Mise à jour du type pour groupe existant: ID Room=" + existingGroup.getId() + ", Ancien Type=" + existingGroup.getType() + ", Nouveau Type=" + type);
                        existingGroup.setType(type);
                        groupsToUpdateType.add(existingGroup);
                    }
                }
            }

            // Insertion en batch
            if (!groupsToInsert.isEmpty()) {
                List<Long> insertedIds = groupDao.convertToGroups(groupsToInsert);
                for (int idx = 0; idx < groupsToInsert.size(); idx++) {
                    // The returned ids line up with the input list. A -1 marks an ignored insert,
                    // and the existing group is then found by its original name.
                    long insertedId = insertedIds.get(idx);
                    if (insertedId != -1L) { // Si l'insertion a réussi (ID généré)
                        GroupEntity g = groupsToInsert.get(idx);
                        g.setId(insertedId);
                        resolvedGroupsMap.put(g.getCategoryId(), g); // Ajouter au map des groupes résolus
                        Log.v("LoadM3UTask", "Groupe inséré ajouté à la map: ID API=" + g.getCategoryId() + ", ID Room=" + g.getId());
                    } else { // Insertion ignorée : récupérer le groupe existant
                        GroupEntity g = groupDao.findByOriginalName(playlistId, groupsToInsert.get(idx).getOriginalName());
                        if (g != null) resolvedGroupsMap.put(groupsToInsert.get(idx).getCategoryId(), g);
                    }
                }
            }

            // Mise à jour des types pour les groupes existants si nécessaire
            if (!groupsToUpdateType.isEmpty()) {
                Log.d("LoadM3UTask", "Mise à jour du type/ordre pour " + groupsToUpdateType.size() + " groupes existants.");
                for (GroupEntity groupToUpdate : groupsToUpdateType) {
                    // Updated one row at a time, after all inserts have finished.
                    groupDao.updateGroup(groupToUpdate);
                }
            }

        } catch (Exception e) {
            // Les erreurs d'import des catégories sont ignorées
        }
    }

    /**
     * Live channels use the provider stream_id as id, and groupIndex and defaultOrder are the
     * position in the API list. Channels are written in batches of 4000 with hash rows, and
     * progress uses the 70–90 band. An item that fails is skipped.
     */
    public final void importLiveStreams(JSONArray streamsJson, HashMap<String, GroupEntity> importedCategoryMap) {
        if (streamsJson == null || cancelled) return;
        Log.d("LoadM3UTask", "Traitement Live (Phase 4), Nombre: " + streamsJson.length());
        ArrayList<ChaineTVEntity> channelBatch = new ArrayList<>();
        ArrayList<ContentHashEntity> hashesBatch = new ArrayList<>();
        int totalItems = streamsJson.length();
        for (int i = 0; i < totalItems; i++) {
            if (cancelled) break;
            try {
                JSONObject itemJson = streamsJson.getJSONObject(i);
                // The provider stream_id becomes the channel id and the content id of its hash
                // row. A missing stream_id throws and skips the item.
                int streamId = itemJson.getInt("stream_id");
                String categoryApiId = itemJson.optString("category_id", "");
                String title = itemJson.optString("name", context.getString(R.string.text_inconnu));

                Log.v("LoadM3UTask", "[Live Raw Data] ID: " + streamId + //
                        ", Nom: " + title + ", CatID: " + categoryApiId + //
                        ", JSON: " + itemJson.toString().substring(0, Math.min(itemJson.toString().length(), 150)) + //
                        "...");

                GroupEntity foundGroup = importedCategoryMap.get(categoryApiId);
                if (foundGroup == null && categoryApiId != null && !categoryApiId.isEmpty()) {
                    Log.w("LoadM3UTask", "[LIVE] Groupe non trouvé dans map pour catID: " + categoryApiId + " (Item: " + title + "). Recherche DB...");
                    foundGroup = database.getGroupDao().findByCategoryName(playlistId, categoryApiId);
                    if (foundGroup != null) {
                        importedCategoryMap.put(categoryApiId, foundGroup); // Ajouter au cache de cette session
                        Log.d("LoadM3UTask", "[LIVE] Groupe trouvé en BDD pour catID: " + categoryApiId + " -> GroupID: " + foundGroup.getId());
                    }
                }

                if (foundGroup == null) {
                    Log.w("LoadM3UTask", "[LIVE] Assignation au groupe par défaut '[Autres]' pour item: " + title + " (Cat ID API: " + categoryApiId + ")");
                    foundGroup = getOrCreateDefaultGroup(database, playlistId, "LIVE");
                }

                Long playlistFk = (foundGroup != null) ? foundGroup.getId() : null;

                ChaineTVEntity newChannel = new ChaineTVEntity();
                newChannel.id = streamId;
                // epochStart holds the user id and epochEnd the playlist id. logo holds the live
                // stream URL from xtreamApi, tvgId the EPG channel id and title the API category
                // id.
                newChannel.epochStart = this.userId;
                newChannel.epochEnd = this.playlistId;
                newChannel.sourceId = playlistFk;
                newChannel.setName(title);
                newChannel.logo = xtreamApi.liveStreamUrl(streamId);
                String iconUrl = itemJson.optString("stream_icon", "");
                newChannel.setTvgName(iconUrl); // Champ existant utilisé pour l'icône/logo de la chaîne
                newChannel.setTvgId(itemJson.optString("epg_channel_id", ""));
                newChannel.setTitle(categoryApiId);
                newChannel.type = itemJson.optInt("tv_archive", 0);
                newChannel.order = itemJson.optInt("tv_archive_duration", 0);
                newChannel.groupIndex = i;
                newChannel.order = i;
                String addedStr = itemJson.optString("added", "");
                // added is tried first and last_modified is the fallback. The result is stored in
                // position.
                int timestamp = DateUtils.toUnixSeconds(addedStr);
                if (timestamp == 0) {
                    timestamp = DateUtils.toUnixSeconds(itemJson.optString("last_modified", ""));
                }
                newChannel.position = timestamp;
                newChannel.groupOrder = (foundGroup != null) ? foundGroup.getOrder() : 9999; // Ordre du groupe ou par défaut
                newChannel.hidden = false; // Visible par défaut

                Log.v("LoadM3UTask", "[Live URLs] ID: " + streamId + ", Logo: " + iconUrl + ", Stream: " + newChannel.logo);

                channelBatch.add(newChannel);

                String channelHashValue = IptvUtils.hashLiveStream(itemJson);
                ContentHashEntity hX = new ContentHashEntity();
                hX.contentType = "channel";
                hX.contentId = newChannel.id;
                hX.userId = this.userId;
                hX.playlistId = this.playlistId;
                hX.hash = channelHashValue;
                hX.lastChecked = new Date();
                hashesBatch.add(hX);

                if (channelBatch.size() >= 4000 || i == totalItems - 1) {
                    Log.d("LoadM3UTask", "Insertion Batch Chaînes (Taille: " + channelBatch.size() + ")");
                    database.runInTransaction(new ListUpdateTask(this, channelBatch, hashesBatch, 1));
                    this.channelCount += channelBatch.size();
                    if ((i % 4000 < 4000) || i == totalItems - 1) {
                        // Example: with 200 channels, the single final flush at i = 199 shows 70 +
                        // 20 = 90.
                        int progress = 70 + (int) (((float) (i + 1) / totalItems) * 20);
                        publishProgress(new IdLabelPair(progress, String.format(Locale.getDefault(), context.getString(R.string.text_chaines_traitees_progress), this.channelCount, totalItems)));
                    }
                    channelBatch.clear();
                    hashesBatch.clear();
                    if (i % 4000 == 0) System.gc();
                }
            } catch (Exception e) {
                Log.e("LoadM3UTask", "Erreur lors du traitement Live (Phase 4)", e);
                continue;
            }
        }
        if (!cancelled && !channelBatch.isEmpty()) {
            database.runInTransaction(new ListUpdateTask(this, channelBatch, hashesBatch, 1));
            this.channelCount += channelBatch.size();
        }
    }

    /**
     * Blocks on the account request and accepts the login in two cases: a user_info status other
     * than Banned, Disabled or Expired (checked case-insensitively), or no user_info but a
     * non-null server_info. An empty status with no username counts as bad credentials. Every
     * failure is rethrown as a PlaybackException2 carrying a message for the user.
     */
    public final void checkAuthentication(IdApiClient api) throws PlaybackException2 {
        Context context = this.context;
        try {
            JSONObject authResponse = (JSONObject) api.fetchAccountInfo().get();
            // Log plus détaillé de la réponse d'authentification
            if (authResponse != null) {
                Log.d("LoadM3UTask", "Contenu de la réponse (100 premiers caractères): " + authResponse.toString().substring(0, Math.min(100, authResponse.toString().length())));
            }

            // A null response or one with no keys is treated as an unreachable server.
            if (authResponse == null || authResponse.length() == 0 || (authResponse.length() == 2 && authResponse.toString().equals("{}"))) {
                throw new PlaybackException2(context.getString(R.string.text_impossible_de_se_connecter_au_serveur_id));
            }

            if (authResponse.has("user_info")) {
                JSONObject userInfo = authResponse.getJSONObject("user_info");
                String status = userInfo.optString("status", "");

                if (status.equalsIgnoreCase("Banned")) {
                    throw new PlaybackException2(context.getString(R.string.text_votre_compte_a_ete_suspendu));
                } else if (status.equalsIgnoreCase("Disabled")) {
                    throw new PlaybackException2(context.getString(R.string.text_votre_compte_est_desactive));
                } else if (status.equalsIgnoreCase("Expired")) {
                    throw new PlaybackException2(context.getString(R.string.text_votre_abonnement_a_expire));
                } else if (status.isEmpty() && !userInfo.has("username")) {
                    throw new PlaybackException2(context.getString(R.string.text_nom_dutilisateur_ou_mot_de_passe_incorrect));
                } else {
                    Log.d("LoadM3UTask", "Authentification réussie avec statut: " + status);
                }
            } else if (authResponse.has("server_info") && !authResponse.isNull("server_info")) {
                Log.d("LoadM3UTask", "Authentification acceptée avec server_info uniquement");
            } else {
                throw new PlaybackException2(context.getString(R.string.text_reponse_du_serveur_invalide));
            }
        } catch (PlaybackException2 e) { // Relancer notre exception sans la modifier
            // Rethrown here so the generic catch below does not replace its message.
            throw e;
        } catch (Exception e) {
            // A CompletionException from the future is unwrapped to its cause. Message tokens are
            // checked first, then the type of the cause one level below the unwrapped exception,
            // then "401" or "403" in the message. Example: a cause whose message contains "401"
            // maps to the wrong-credentials text.
            Throwable actualCause = (e instanceof CompletionException && e.getCause() != null) ? e.getCause() : e;
            String errorMessage = actualCause.getMessage();

            String userFriendlyMessage;
            if (errorMessage != null && errorMessage.contains("EXPIRED_ACCOUNT")) {
                userFriendlyMessage = context.getString(R.string.text_votre_abonnement_a_expire);
            } else if (errorMessage != null && errorMessage.contains("DISABLED_ACCOUNT")) {
                userFriendlyMessage = context.getString(R.string.text_votre_compte_est_desactive);
            } else if (errorMessage != null && errorMessage.contains("INVALID_CREDENTIALS")) {
                userFriendlyMessage = context.getString(R.string.text_nom_dutilisateur_ou_mot_de_passe_incorrect);
            } else if (errorMessage != null && errorMessage.contains("AUTHENTICATION_FAILED")) {
                userFriendlyMessage = context.getString(R.string.text_nom_dutilisateur_ou_mot_de_passe_incorrect);
            }
            // Messages d'erreur réseau plus précis
            else if (actualCause.getCause() instanceof UnknownHostException) {
                userFriendlyMessage = context.getString(R.string.text_impossible_de_resoudre_ladresse_du_serveur);
            } else if (actualCause.getCause() instanceof ConnectException) {
                userFriendlyMessage = context.getString(R.string.text_impossible_de_se_connecter_au_serveur);
            } else if (actualCause.getCause() instanceof SocketTimeoutException) {
                userFriendlyMessage = context.getString(R.string.text_delai_de_connexion_depasse);
            } else if (errorMessage != null && errorMessage.contains("401")) {
                userFriendlyMessage = context.getString(R.string.text_nom_dutilisateur_ou_mot_de_passe_incorrect);
            } else if (errorMessage != null && errorMessage.contains("403")) {
                userFriendlyMessage = context.getString(R.string.text_acces_refuse_par_le_serveur);
            }
            // Erreur de connexion générique
            else {
                userFriendlyMessage = context.getString(R.string.text_erreur_de_connexion_au_serveur_id);
            }

            throw new PlaybackException2(userFriendlyMessage);
        }
    }

}
