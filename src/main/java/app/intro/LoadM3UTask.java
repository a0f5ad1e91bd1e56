/*
 * Imports one playlist into the local database as an AsyncTask, either from an account reached
 * through IdApiClient (type "id") or from an M3U URL (type "M3U"). doInBackground picks or creates
 * the user, validates the source, inserts a PlaylistEntity and stores its id in the session, then
 * fills groups, films, series, channels and, for M3U, episodes in batches sized by
 * adjustBatchSize. The userId and playlistId fields are set before any content method runs, and
 * every entity and hash row copies them. The volatile cancelled flag, set by onCancelled, is
 * polled by every loop, and the insert counters decide hasContent. onPostExecute and onCancelled
 * both end in showResult, which stops the import foreground service and either shows an error
 * dialog or hands off to the activity's executor.
 */
package app.intro;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabaseLockedException;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.util.DateUtils;
import app.util.HttpFetcher;
import app.util.IptvUtils;
import app.util.ItemBucket;
import app.util.M3uParser;
import app.util.UrlValidationUtils;

import api.IdApiClient;

import app.epg.ActionRunnable;
import app.epg.FocusOnShowListener;
import app.epg.ProgressRunnable;

import androidx.appcompat.app.AlertDialog;

import com.haxapps.waveiptv.R;
import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.ChaineTVDao;
import com.albevo.wave_iptv.ChaineTVEntity;
import com.albevo.wave_iptv.EPGDao;
import com.albevo.wave_iptv.EpisodeEntity;
import com.albevo.wave_iptv.FilmDao;
import com.albevo.wave_iptv.FilmEntity;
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
import com.albevo.wave_iptv.onboarding.AppIntroActivity;
import com.albevo.wave_iptv.services.PlaylistImportForegroundService;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Imports an M3U or Xtream playlist into the local database.
 */
public final class LoadM3UTask extends AsyncTask<PlaylistInfo, ProgressUpdate, Boolean> {
    /**
     * Written on the UI thread by onCancelled and read by the background thread and the parallel
     * content tasks. Volatile makes the write visible to those threads without a lock. Every loop
     * checks it at the top of each item.
     */
    public volatile boolean cancelled = false;
    /**
     * Set only when doInBackground fails. An "AUTH_ERROR:" prefix marks authentication failures,
     * so showResult can pick the retry dialog over the generic error dialog; null on failure means
     * an interruption or a missing message.
     */
    public String errorMessage = null;
    /**
     * Running totals of rows actually stored. Batch paths add the batch size only after the insert
     * returns, and one-by-one fallbacks add one per success, so failed rows are never counted.
     * doInBackground reads all three to set hasContent.
     */
    public int filmCount = 0;
    public int serieCount = 0;
    public int channelCount = 0;
    public String playlistName;
    /**
     * Both stay -1 until doInBackground resolves the user and inserts the playlist. Every group,
     * film, series, channel and hash row built later copies them, so the content methods must not
     * run before that point.
     */
    public long userId = -1L;
    public long playlistId = -1L;
    /**
     * Created only for type "id". processVodFilms and processLiveChannels call it to build stream
     * URLs and streamSeries streams through it, so for M3U imports it stays null and those methods
     * are not reached. onCancelled resets it when present.
     */
    public IdApiClient apiClient;
    /**
     * processM3u sets it from parse counts, and doInBackground then overwrites it from the insert
     * counters before returning true.
     */
    public boolean hasContent;

    // Static logging helpers
    public static void logSerieSkip(String reason, Exception e, int index) {
        // A negative index drops the position from the text; for example, index 4 with reason
        // "invalid series_id" logs "Serie item 4 skipped: invalid series_id".
        String message = index >= 0 ? "Serie item " + index + " skipped: " + reason : "Serie item skipped: " + reason;
        // The throwable is passed only when present, so skips without a cause log a single line
        // with no stack trace.
        if (e != null) {
            Log.w("LoadM3UTask", message, e);
        } else {
            Log.w("LoadM3UTask", message);
        }
    }

    public static void logSerieWarning(String warning, Exception e, int index) {
        // Unlike logSerieSkip, the exception is always handed to Log.w, even when it is null.
        String message = "Warning: " + warning + (index >= 0 ? " for serie " + index : " for serie");
        Log.w("LoadM3UTask", message, e);
    }

    // Store references
    public final AppIntroActivity activity;
    public final UserDao userDao;
    public final PlaylistDao playlistDao;
    public final GroupDao groupDao;
    public final FilmDao filmDao;
    public final SerieDao serieDao;
    public final ChaineTVDao channelDao;
    public final EPGDao epgDao;
    public final ContentHashDao contentHashDao;

    /**
     * Reads all DAOs from activity.appDatabase once, so the activity's database must already be
     * initialised when the task is constructed. Every later insert goes through these cached
     * references, except episode upserts, which fetch AppDatabase.getInstance themselves.
     */
    public LoadM3UTask(AppIntroActivity activity) {
        this.activity = activity;
        this.userDao = activity.appDatabase.getUserDao();
        this.playlistDao = activity.appDatabase.getPlaylistDao();
        this.groupDao = activity.appDatabase.getGroupDao();
        this.filmDao = activity.appDatabase.getFilmDao();
        this.serieDao = activity.appDatabase.getSerieDao();
        this.channelDao = activity.appDatabase.getChaineTvDao();
        this.epgDao = activity.appDatabase.getEpgDao();
        this.contentHashDao = activity.appDatabase.getContentHashDao();
        this.hasContent = false;
    }

    // Check the account against the server
    public final void checkAuthentication(IdApiClient apiClient) throws ErrorMessageException {
        try {
            // Blocks the calling background thread for at most 30 seconds on the account request.
            // The first catch rethrows ErrorMessageException unchanged, so the final catch-all
            // wraps only other failures and cannot replace a specific message.
            JSONObject response = (JSONObject) apiClient.fetchAccountInfo().get(30L, TimeUnit.SECONDS);

            // A null or key-less JSON body counts as a connection failure; the exception message
            // becomes the text of the authentication dialog.
            if (response == null || response.length() == 0) {
                String title = activity.getString(R.string.auth_server_connection_error);
                activity.getString(R.string.auth_empty_response);
                throw new ErrorMessageException(title);
            }

            // The response is accepted if either key is present, so a body carrying only
            // server_info passes with no status check at all.
            if (!response.has("user_info") && !response.has("server_info")) {
                String title = activity.getString(R.string.auth_invalid_server_response);
                activity.getString(R.string.auth_no_user_server_info);
                throw new ErrorMessageException(title);
            }

            if (response.has("user_info")) {
                JSONObject userInfo = response.getJSONObject("user_info");
                // A missing status defaults to "", and comparisons ignore case, so "banned" and
                // "BANNED" both stop the import. Any status other than these three, such as
                // "Active", falls through to success.
                String status = userInfo.optString("status", "");

                if (status.equalsIgnoreCase("Banned")) {
                    activity.getString(R.string.status_prefix);
                    throw new ErrorMessageException("Votre compte a \u00e9t\u00e9 suspendu");
                }
                if (status.equalsIgnoreCase("Disabled")) {
                    activity.getString(R.string.status_prefix);
                    throw new ErrorMessageException("Votre compte est d\u00e9sactiv\u00e9");
                }
                if (status.equalsIgnoreCase("Expired")) {
                    activity.getString(R.string.status_prefix);
                    throw new ErrorMessageException("Votre abonnement a expir\u00e9");
                }
            }

            Log.d("LoadM3UTask", "Authentication successful");

        } catch (ErrorMessageException dialogException) {
            // Re-lancer les ErrorMessageException
            throw dialogException;
        } catch (TimeoutException e) {
            // Raised when the 30-second wait above runs out; the request may still be running, but
            // its result is ignored.
            String title = activity.getString(R.string.text_delai_depasse);
            e.getMessage();
            throw new ErrorMessageException(title);
        } catch (CancellationException e) {
            throw new ErrorMessageException(activity.getString(R.string.auth_server_connection_error));
        } catch (InterruptedException interruptedException) {
            // Restores the interrupt flag that the blocking get cleared, so code further up the
            // stack can still see the interruption.
            Thread.currentThread().interrupt();
            throw new ErrorMessageException(activity.getString(R.string.auth_server_connection_error));
        } catch (Exception e) {
            // Catches everything else, for example a JSONException when user_info exists but is
            // not a JSON object, or a failure wrapped by the future.
            String title = activity.getString(R.string.auth_server_connection_error_details);
            e.getMessage();
            throw new ErrorMessageException(title);
        }
    }

    // Helper methods
    public final void adjustBatchSize() {
        // Pick the batch size from the memory currently available
        Runtime runtime = Runtime.getRuntime();
        // Headroom is the maximum heap minus the heap in use. For example, with maxMemory 256 MB,
        // totalMemory 120 MB and freeMemory 20 MB, used is 100 MB and available is 156 MB, which
        // selects 3000 below.
        long availableMemory = runtime.maxMemory() - (runtime.totalMemory() - runtime.freeMemory());

        // Thresholds step the batch size 800, 1500, 3000 or 5000. The value is stored on the
        // activity, so every batch loop in this class reads the same size, including loops running
        // in parallel.
        if (availableMemory < 50 * 1024 * 1024) { // < 50MB
            activity.batchSize = 800;
        } else if (availableMemory < 100 * 1024 * 1024) { // < 100MB
            activity.batchSize = 1500;
        } else if (availableMemory < 200 * 1024 * 1024) { // < 200MB
            activity.batchSize = 3000;
        } else {
            activity.batchSize = 5000;
        }

        Log.d("LoadM3UTask", String.format(Locale.getDefault(),
                "OPTIMIZED Memory: Available=%dMB, Adaptive batch size=%d",
                availableMemory / 1024 / 1024, activity.batchSize));
    }

    public final androidx.recyclerview.widget.M3uParseResult openPlaylistReader(String urlString) throws IOException {
        // A cancelled import returns four empty buckets and a zero total, so processM3u sees every
        // list empty and inserts nothing.
        if (cancelled) {
            return new androidx.recyclerview.widget.M3uParseResult(
                    new ItemBucket(new ArrayList<>(), new ArrayList<>()),
                    new ItemBucket(new ArrayList<>(), new ArrayList<>()),
                    new ItemBucket(new ArrayList<>(), new ArrayList<>()),
                    new ItemBucket(new ArrayList<>(), new ArrayList<>()),
                    new ArrayList<>(),
                    0);
        }

        URL url = new URL(urlString);
        // Connects with 5000 and 5000 as the two timeout arguments; a failure here propagates as
        // IOException, which processM3u wraps in a RuntimeException.
        URLConnection connection = HttpFetcher.openWithRedirects(url, 5000, 5000);
        InputStream inputStream = HttpFetcher.unwrapGzip(connection, connection.getInputStream());
        // No charset is given, so bytes are decoded with the platform default charset.
        InputStreamReader streamReader = new InputStreamReader(inputStream);
        // The try-with-resources closes the reader and the stream beneath it even when parsing
        // throws, and the whole file is parsed before anything is inserted.
        try (BufferedReader reader = new BufferedReader(streamReader)) {
            return M3uParser.parse(
                    reader,
                    userId,
                    playlistId,
                    (current, total, channelsFound, moviesFound, seriesFound) -> {
                        // Skipped when the parser cannot report a total, which also avoids a
                        // division by zero below.
                        if (total <= 0) {
                            return;
                        }
                        // Capped at 95 so the bar only reaches 100 at the finalisation step. For
                        // example, 450 of 500 gives 90, while 500 of 500 would give 100 and is
                        // held at 95.
                        int inProgressProgress = Math.min(95, (current * 100) / total);
                        publishProgress(new ProgressUpdate(
                                inProgressProgress,
                                activity.getString(R.string.text_analyse_m3u, current)));
                    },
                    null);
        }
    }

    /**
     * The lookup uses playlist, name and groupType, so each type gets a default group of its own.
     * Any database error returns null, and callers then store a null group id and order 9999.
     */
    public final synchronized GroupEntity getOrCreateDefaultGroup(long playlistId, String groupType) {
        // Synchronized on this task because the parallel content tasks can call it at the same
        // moment; without the lock two threads could both find no group and insert two default
        // groups for one type.
        GroupDao groupDao = this.groupDao;
        // The lookup name is the localised default label, so the match depends on the device
        // language at import time.
        String defaultName = activity.getString(R.string.default_other_group);

        try {
            // First check if it already exists
            GroupEntity existingGroup = groupDao.findGroupByNames(playlistId, defaultName, groupType);

            if (existingGroup == null) {
                // Create new default group
                GroupEntity defaultGroup = new GroupEntity();
                defaultGroup.setPlaylistId(playlistId);
                defaultGroup.setOriginalName(defaultName);
                defaultGroup.setCustomName(defaultName);
                // The category id is derived from the type; for example, "VOD" yields
                // "default_vod".
                defaultGroup.setCategoryId("default_" + groupType.toLowerCase());
                // Order 9999 puts the default group after every real group, whose orders come from
                // array indexes or map sizes.
                defaultGroup.setOrder(9999);
                defaultGroup.setVisible(true);
                defaultGroup.setAddedOn(new Date());
                defaultGroup.setType(groupType);
                defaultGroup.userId = userId;

                // Save single group with an empty accent color
                defaultGroup.setAccentColor("");
                // The id returned by the insert is written back, because callers copy getId() into
                // each content row's group reference.
                long groupId = groupDao.insertGroup(defaultGroup);
                defaultGroup.setId(groupId);
                return defaultGroup;
            }

            // Older default groups with a null accent colour get "" written back. A failed update
            // is only logged, and the group is still returned with the in-memory value.
            if (existingGroup.accentColor == null) {
                existingGroup.setAccentColor("");
                try {
                    groupDao.updateGroup(existingGroup);
                } catch (Exception e) {
                    Log.w("LoadM3UTask", "Unable to persist default group accent color fallback", e);
                }
            }

            return existingGroup;
        } catch (Exception e) {
            Log.e("LoadM3UTask", "Error finding/creating default group", e);
            return null;
        }
    }

    public final GroupEntity getOrCreateGroup(String groupName, String groupType, HashMap<String, GroupEntity> allGroups) {
        // The map is keyed by group name only, not by type. In processM3u one map serves channels,
        // films and series, so a name first seen on a LIVE channel returns that LIVE group for
        // later films with the same name.
        GroupEntity group = allGroups.get(groupName);
        if (group == null) {
            // Create group if missing
            try {
                group = new GroupEntity();
                group.setPlaylistId(playlistId);
                // Spaces become underscores after lower-casing in the default locale; for example,
                // "Sport HD" becomes "m3u_sport_hd".
                group.setCategoryId("m3u_" + groupName.toLowerCase().replace(" ", "_"));
                group.setOriginalName(groupName);
                group.setCustomName(groupName);
                // Order is the map size before insertion, so groups get 0, 1, 2 in first-seen
                // order. Because processM3u shares the map across types, the first film group
                // follows the channel groups; after three channel groups it gets order 3.
                group.setOrder(allGroups.size());
                group.setVisible(true);
                group.setAddedOn(new Date());
                group.setType(groupType);
                group.userId = userId;

                // Save group
                long groupId = groupDao.insertGroup(group);
                group.setId(groupId);
                // Only successful inserts are cached. After a failure the next item with the same
                // name tries the insert again.
                allGroups.put(groupName, group);
            } catch (Exception e) {
                Log.w("LoadM3UTask", "Error creating group: " + groupName, e);
                // Fallback to default group
                return getOrCreateDefaultGroup(playlistId, groupType);
            }
        }
        return group;
    }

    public final void insertSeriesBatch(ArrayList<SerieEntity> seriesBatch) {
        // Up to three attempts on a locked database, sleeping 100 ms after the first lock and 200
        // ms after the second; the third lock falls back to one-by-one inserts. Any other
        // exception goes straight to the fallback. The list is cleared on every exit, so callers
        // can keep filling the same instance.
        int retryCount = 0;
        while (retryCount < 3 && !cancelled) {
            try {
                serieDao.insertAll(seriesBatch);
                // The whole batch size is added only after insertAll returns; for example, 1500
                // rows add 1500 to serieCount.
                serieCount += seriesBatch.size();
                seriesBatch.clear();
                return;
            } catch (SQLiteDatabaseLockedException e) {
                retryCount++;
                androidx.recyclerview.widget.j.r(retryCount, "Database locked during series insert, retry ", "/3",
                        "LoadM3UTask");
                if (retryCount < 3) {
                    try {
                        Thread.sleep(100 * retryCount);
                        continue;
                    } catch (InterruptedException ie) {
                        Thread.currentThread().interrupt();
                        // An interrupt during the back-off leaves the loop, and the batch is then
                        // dropped by the clear after the loop with no fallback.
                        break;
                    }
                }
                Log.e("LoadM3UTask", "Failed to insert series batch after retries, trying individual inserts", e);
                insertSeriesIndividually(seriesBatch);
                seriesBatch.clear();
                return;
            } catch (Exception e) {
                Log.e("LoadM3UTask", "Error inserting series batch", e);
                // Try to insert individually
                insertSeriesIndividually(seriesBatch);
                seriesBatch.clear();
                return;
            }
        }
        // Cancelled or interrupted: drop the pending batch
        seriesBatch.clear();
    }

    public final void insertSeriesIndividually(ArrayList<SerieEntity> seriesBatch) {
        // Each row gets its own insert, so one bad row no longer sinks the rest; only successes
        // increment serieCount, and failures are logged by title.
        for (SerieEntity series : seriesBatch) {
            try {
                serieDao.insertSerie(series);
                serieCount++;
            } catch (Exception e) {
                Log.w("LoadM3UTask", "Individual serie insert failed: " + series.title, e);
            }
        }
    }

    public final void insertFilmsIndividually(ArrayList<FilmEntity> filmsBatch) {
        // Each row gets its own insert; only successes increment filmCount, and failed rows are
        // logged by name and then discarded.
        for (FilmEntity film : filmsBatch) {
            try {
                filmDao.insertFilm(film);
                filmCount++;
            } catch (Exception e) {
                Log.w("LoadM3UTask", "Individual film insert failed: " + film.name, e);
            }
        }
    }

    public final void insertFilmBatch(ArrayList<FilmEntity> filmsBatch) {
        // Same retry scheme as insertSeriesBatch: three tries with 100 ms and 200 ms back-offs on
        // lock errors, then one-by-one inserts, and a cleared list on every exit.
        int retryCount = 0;
        while (retryCount < 3 && !cancelled) {
            try {
                filmDao.insertFilms(filmsBatch);
                filmCount += filmsBatch.size();
                filmsBatch.clear();
                return;
            } catch (SQLiteDatabaseLockedException e) {
                retryCount++;
                androidx.recyclerview.widget.j.r(retryCount, "Database locked during films insert, retry ", "/3",
                        "LoadM3UTask");
                if (retryCount < 3) {
                    try {
                        Thread.sleep(100 * retryCount);
                        continue;
                    } catch (InterruptedException ie) {
                        Thread.currentThread().interrupt();
                        break;
                    }
                }
                Log.e("LoadM3UTask", "Failed to insert films batch after retries, trying individual inserts", e);
                insertFilmsIndividually(filmsBatch);
                filmsBatch.clear();
                return;
            } catch (Exception e) {
                Log.e("LoadM3UTask", "Error inserting films batch", e);
                // Try to insert individually
                insertFilmsIndividually(filmsBatch);
                filmsBatch.clear();
                return;
            }
        }
        // Cancelled or interrupted: drop the pending batch
        filmsBatch.clear();
    }

    public final void processSeries(JSONArray seriesArray, HashMap<String, GroupEntity> groups) {
        // Walks the raw series JSON array. Each valid item is turned into a SerieEntity plus a
        // hash row by parseSeriesItem, and both lists are flushed together through flushSeries
        // whenever the batch reaches the activity's batch size.
        if (cancelled) return;

        ArrayList<SerieEntity> seriesBatch = new ArrayList<>();
        ArrayList<ContentHashEntity> hashesBatch = new ArrayList<>();
        int totalSeries = seriesArray.length();
        int skippedCount = 0;
        int processedCount = 0;

        for (int i = 0; i < totalSeries && !cancelled; i++) {
            // Counted for every index, including skipped ones, so it reaches totalSeries unless
            // cancellation stops the loop early.
            processedCount++;
            // optJSONObject returns null for non-object entries such as strings or numbers, which
            // are counted as skipped instead of throwing.
            JSONObject series = seriesArray.optJSONObject(i);

            if (series == null) {
                skippedCount++;
                androidx.recyclerview.widget.j.r(i, "Serie item ", " skipped: invalid JSON object", "LoadM3UTask");
                continue;
            }

            boolean processed = parseSeriesItem(series, groups, i, seriesBatch, hashesBatch);
            if (!processed) {
                skippedCount++;
            }

            // Insert batch when it's large enough
            if (seriesBatch.size() >= activity.batchSize) {
                flushSeries(seriesBatch, hashesBatch);
            }

            // Update progress every 1000 items and on the last one
            if (i % 1000 == 0 || i == totalSeries - 1) {
                activity.runOnUiThread(new ProgressUpdateRunnable(this, i + 1, totalSeries, i, 1));
            }
        }

        // Insert remaining batch
        if (!seriesBatch.isEmpty()) {
            flushSeries(seriesBatch, hashesBatch);
        }

        if (skippedCount > 0) {
            Log.i("LoadM3UTask", "Series processing completed with " +
                    skippedCount + " errors out of " + Math.max(processedCount, totalSeries) + " items");
        }
    }

    public final boolean parseSeriesItem(JSONObject series, HashMap<String, GroupEntity> groups, int position, ArrayList<SerieEntity> seriesBatch, ArrayList<ContentHashEntity> hashesBatch) {
        // Returns true once the item is in the batch, even if only the hash failed. It returns
        // false, with a log entry, for missing keys, a non-integer series_id or any unexpected
        // exception.
        try {
            if (!series.has("series_id") || !series.has("name")) {
                logSerieSkip("missing required fields", null, position);
                return false;
            }

            int seriesId;
            try {
                // org.json's getInt accepts numbers and numeric strings such as "12", but throws
                // for "abc" or a missing value.
                seriesId = series.getInt("series_id");
            } catch (Exception e) {
                logSerieSkip("invalid series_id", e, position);
                return false;
            }

            String categoryId = series.optString("category_id", "");
            // Unknown or absent category ids use the per-playlist default SERIE group. If that
            // lookup also fails, the row gets a null group id and order 9999.
            GroupEntity group = groups.get(categoryId);
            if (group == null) {
                group = getOrCreateDefaultGroup(playlistId, "SERIE");
            }

            SerieEntity serie = new SerieEntity();
            // Each JSON key lands in the entity field assigned here rather than in a field of the
            // same name. For example, plot goes to language and cover to groupTitle, and userId
            // and playlistId go to dateAdded and updatedTime. Any change must keep this pairing
            // aligned with the code that reads SerieEntity.
            serie.seriesId = seriesId;
            serie.dateAdded = userId;
            serie.updatedTime = playlistId;
            serie.playlistId = group != null ? Long.valueOf(group.getId()) : null;
            serie.title = series.optString("name", activity.getString(R.string.default_unknown_content));
            serie.language = series.optString("plot", "");
            serie.groupTitle = series.optString("cover", "");
            serie.imdbId = categoryId;
            serie.releaseYear = series.optString("rating", "0");
            serie.trailerUrl = series.optString("releaseDate", "");
            serie.playlistName = series.optString("cast", "");
            serie.extraMeta = series.optString("director", "");
            serie.backdropUrl = series.optString("genre", "");
            serie.genre = series.optString("youtube_trailer", "");

            // A result of 0 is treated as missing, so last_modified wins and added is used only
            // when last_modified yields 0.
            int lastModifiedAt = DateUtils.toUnixSeconds(series.optString("last_modified", ""));
            if (lastModifiedAt == 0)
                lastModifiedAt = DateUtils.toUnixSeconds(series.optString("added", ""));
            serie.rating = lastModifiedAt;
            serie.episodeCount = group != null ? group.getOrder() : 9999;
            serie.extraInfo = serie.title;

            try {
                if (series.has("backdrop_path")) {
                    // backdrop_path can be a JSON array, from which the first entry is kept, or a
                    // plain string. Other types leave the field unset.
                    Object backdropObj = series.get("backdrop_path");
                    if (backdropObj instanceof JSONArray) {
                        JSONArray arr = (JSONArray) backdropObj;
                        if (arr.length() > 0) serie.director = arr.optString(0);
                    } else if (backdropObj instanceof String) {
                        serie.director = (String) backdropObj;
                    }
                }
            } catch (Exception e) {
                logSerieWarning("could not parse backdrop_path", e, position);
            }

            try {
                String episodeRuntime = series.optString("episode_run_time", "");
                if (!episodeRuntime.isEmpty()) {
                    // Only pure integers parse; "45" gives 45, while "45 min" throws, is logged as
                    // a warning and leaves the field at its default.
                    serie.ratingVotes = Integer.parseInt(episodeRuntime);
                }
            } catch (NumberFormatException e) {
                logSerieWarning("invalid episode_run_time", e, position);
            }

            seriesBatch.add(serie);

            try {
                // The hash is computed from the raw JSON item and keyed by contentType "serie" and
                // seriesId. A hash failure keeps the series but leaves it without a hash row.
                String seriesHash = IptvUtils.hashSeries(series);
                ContentHashEntity hashEntity = new ContentHashEntity();
                hashEntity.contentType = "serie";
                hashEntity.contentId = serie.seriesId;
                hashEntity.userId = userId;
                hashEntity.playlistId = playlistId;
                hashEntity.hash = seriesHash;
                hashEntity.lastChecked = new Date();
                hashesBatch.add(hashEntity);
            } catch (Exception e) {
                logSerieWarning("could not calculate hash", e, position);
            }
            return true;
        } catch (Exception e) {
            logSerieSkip("unexpected error", e, position);
            return false;
        }
    }

    @Override
    public final Boolean doInBackground(PlaylistInfo... params) {
        // Runs on the AsyncTask worker thread. The order of steps matters: user, then source
        // check, then playlist insert, then content. Content rows copy userId and playlistId, so
        // both must exist before any import method runs.
        Log.d("LoadM3UTask", "========== LOAD M3U TASK doInBackground STARTED ==========");

        // Only the first PlaylistInfo is used; an empty call fails without setting errorMessage,
        // so showResult shows the unknown-error text.
        if (params.length == 0) {
            Log.e("LoadM3UTask", "No parameters provided to LoadM3UTask");
            return false;
        }

        PlaylistInfo info = params[0];
        Log.d("LoadM3UTask", "PlaylistInfo received - Name: " + info.name +
                ", Type: " + info.type + ", URL: "
                + (info.url != null ? UrlValidationUtils.maskCredentials(info.url) : null));
        playlistName = info.name;

        // Adjust batch size based on available memory
        adjustBatchSize();

        try {
            String actualUrl = null;

            // Get or create default user
            if (activity.providedUserId != -1L) {
                userId = activity.providedUserId;
                Log.d("LoadM3UTask", "Using provided user ID: " + userId + " (isAdditionalPlaylist: " + activity.isAdditionalPlaylist + ")");

                if (!activity.isAdditionalPlaylist) {
                    Log.d("LoadM3UTask", "New profile detected - will update SessionManager after playlist creation. User ID: " + userId);
                }
            } else {
                // Reuse the user already stored in the session
                userId = activity.playlistSession.getActiveUserId();
                if (userId == -1L) {
                    // Only create user if none exists
                    UserEntity defaultUser = new UserEntity();
                    defaultUser.setName(activity.getString(R.string.default_user_name));
                    defaultUser.setAvatar("profil1");
                    userId = userDao.insertUser(defaultUser);

                    // The playlist id is stored as -1 here because no playlist exists yet; it is
                    // replaced in the session once the playlist row is inserted.
                    activity.playlistSession.setActiveUserAndPlaylist(userId, -1L);
                    AppIntroActivity.setQrErrorActive(activity);
                    Log.d("LoadM3UTask", "Created default user for first onboarding: " + userId);
                }
            }

            publishProgress(new ProgressUpdate(5, activity.getString(R.string.ui_validation_url_m3u)));

            // Process according to type
            if (info.type.equals("id")) {
                // Created before the playlist row, and authentication runs next, so a rejected
                // account throws before anything is written for the playlist.
                apiClient = new IdApiClient(info.serverUrl, info.username, info.password);

                // Check authentication
                checkAuthentication(apiClient);

                Log.d("LoadM3UTask", "IdAPI configur\u00e9 avec streaming JSON + compression gzip");

            } else if (info.type.equals("M3U")) {
                // Check and validate M3U URL format
                actualUrl = info.url;
                AppIntroActivity.checkUrl(activity, actualUrl);

                // Log which URL was used
                if (!actualUrl.equals(info.url)) {
                    Log.i("LoadM3UTask", "URL M3U valid\u00e9e avec fallback: " + actualUrl);
                }
            }

            PlaylistEntity playlist = new PlaylistEntity();
            playlist.setUserOwnerId(userId);
            playlist.setName(playlistName);
            playlist.setType(info.type);

            // "id" playlists store the server base URL, and M3U playlists store the playlist URL.
            String serverUrl = info.type.equals("id") ? info.serverUrl : (actualUrl != null ? actualUrl : info.url);
            playlist.setServerUrl(serverUrl);

            playlist.setUsername(info.username);
            playlist.setPassword(info.password);
            playlist.setActive(true);
            playlist.setAddedDate(new Date());

            // EPG URL: the one from PlaylistInfo first, then the custom field
            if (info.epgUrl != null && !info.epgUrl.trim().isEmpty()) {
                playlist.setEpgUrl(info.epgUrl.trim());
            } else if (activity.customEpgUrl != null && !activity.customEpgUrl.trim().isEmpty()) {
                playlist.setEpgUrl(activity.customEpgUrl.trim());
            }

            // The generated id is kept in the field because every group, content and hash row
            // inserted afterwards refers to it.
            playlistId = playlistDao.insertPlaylist(playlist);

            // A new profile stores both ids in the session; additional playlists and reused users
            // only switch the active playlist.
            if (!activity.isAdditionalPlaylist && activity.providedUserId != -1L) {
                // New profile: store both user and playlist in the session
                activity.playlistSession.setActiveUserAndPlaylist(userId, playlistId);
                Log.d("LoadM3UTask", "New profile: Updated SessionManager with User ID: " + userId + " and Playlist ID: " + playlistId);
            } else {
                activity.playlistSession.setActivePlaylistId(playlistId);
            }

            if (info.type.equals("id")) {
                publishProgress(new ProgressUpdate(10, activity.getString(R.string.text_chargement_des_categories)));

                // 1. Load categories sequentially
                HashMap<String, GroupEntity> groupMap = new HashMap<>();
                // Categories are loaded one type at a time into a single map keyed by category_id.
                // An id present in more than one list maps to the last type loaded, so LIVE
                // replaces SERIE, which replaces VOD. Each get() blocks with no timeout.
                if (cancelled) return false;
                loadCategories((JSONArray) apiClient.fetchVodCategories().get(), "VOD", groupMap);
                if (cancelled) return false;
                loadCategories((JSONArray) apiClient.fetchSeriesCategories().get(), "SERIE", groupMap);
                if (cancelled) return false;
                loadCategories((JSONArray) apiClient.fetchLiveCategories().get(), "LIVE", groupMap);
                if (cancelled) return false;

                // 2. Launch the 3 API calls simultaneously
                Log.d("LoadM3UTask", "PARALLEL: D\u00e9marrage des 3 appels API en parall\u00e8le pour \u00e9liminer les d\u00e9lais");
                long startTime = System.currentTimeMillis();

                // The three content requests run at once, and allOf waits for all of them. A
                // failure in any one surfaces as an exception from get() and ends the import in
                // the generic error path.
                CompletableFuture<JSONArray> vodFuture = apiClient.fetchVodStreams();
                CompletableFuture<JSONArray> seriesFuture = apiClient.fetchSeries();
                CompletableFuture<JSONArray> liveFuture = apiClient.fetchLiveStreams();

                Log.d("LoadM3UTask", "PARALLEL: 3 appels lanc\u00e9s, attente simultan\u00e9e...");

                // 3. Wait for all API responses
                CompletableFuture.allOf(vodFuture, seriesFuture, liveFuture).get();

                long apiTime = System.currentTimeMillis() - startTime;
                Log.d("LoadM3UTask", "PARALLEL: Tous les appels termin\u00e9s en " + apiTime + "ms");

                // 4. Extract results
                JSONArray moviesArray = (JSONArray) vodFuture.get();
                JSONArray seriesArray = (JSONArray) seriesFuture.get();
                JSONArray liveArray = (JSONArray) liveFuture.get();

                // 5. Update UI for all content types
                final int vodTotal = moviesArray.length();
                final int seriesTotal = seriesArray.length();
                final int liveTotal = liveArray.length();

                final boolean hasMoviesData = vodTotal > 0;
                final boolean hasSeriesData = seriesTotal > 0;
                final boolean hasLiveData = liveTotal > 0;

                activity.runOnUiThread(new LoadingFinishRunnable(this,
                        hasMoviesData, hasSeriesData, hasLiveData, groupMap,
                        vodTotal, seriesTotal, liveTotal));

                // 6. Process all content types simultaneously
                Log.d("LoadM3UTask", "PARALLEL: Lancement du traitement parall\u00e8le des 3 types de contenu");
                startTime = System.currentTimeMillis();

                ArrayList<CompletableFuture<Void>> processingTasks = new ArrayList<>();

                if (hasMoviesData) {
                    // runAsync without an executor runs each task on the default async executor,
                    // so the three types are processed at once. That is why shared helpers such as
                    // getOrCreateDefaultGroup are synchronized.
                    processingTasks.add(CompletableFuture.runAsync(
                            new ParallelContentTask(this, moviesArray, groupMap, vodTotal, 0)
                    ));
                }

                if (hasSeriesData) {
                    processingTasks.add(CompletableFuture.runAsync(
                            new ParallelContentTask(this, groupMap, seriesTotal, seriesArray)
                    ));
                }

                if (hasLiveData) {
                    processingTasks.add(CompletableFuture.runAsync(
                            new ParallelContentTask(this, liveArray, groupMap, liveTotal, 2)
                    ));
                }

                publishProgress(new ProgressUpdate(50,
                    activity.getString(R.string.parallel_processing_summary)));

                // Wait for all parallel processing to complete
                if (!processingTasks.isEmpty()) {
                    // Blocks until every started task finishes; an exception thrown inside a task
                    // comes out of this get() and reaches the generic catch.
                    CompletableFuture.allOf(processingTasks.toArray(new CompletableFuture[0])).get();
                }

                long processingTime = System.currentTimeMillis() - startTime;
                Log.d("LoadM3UTask", "PARALLEL: Traitement parall\u00e8le termin\u00e9 en " + processingTime + "ms");

                // A cancellation during processing still returns false, even though the rows
                // inserted so far stay in the database.
                if (cancelled) return false;

                Log.d("LoadM3UTask", "PARALLEL: Message EPG sera affich\u00e9 quand un contenu termine");

                Log.d("LoadM3UTask", "PARALLEL: EPG sera trait\u00e9 apr\u00e8s redirection pour \u00e9viter le blocage");

            } else if (info.type.equals("M3U")) {
                // Process M3U
                publishProgress(new ProgressUpdate(10, activity.getString(R.string.text_traitement_du_fichier_m3u)));
                // The validated URL is preferred, falling back to info.url when no validated URL
                // was set.
                processM3u(actualUrl != null ? actualUrl : info.url);
            }

            // hasContent will be true if any content was loaded
            hasContent = (filmCount > 0 || serieCount > 0 || channelCount > 0);

            publishProgress(new ProgressUpdate(100, activity.getString(R.string.text_finalisation)));

            return true;

        } catch (ErrorMessageException dialogException) {
            // Authentication error handling
            errorMessage = "AUTH_ERROR:" + dialogException.message;
            activity.analyticsTracker.logConnectionFailure(info.type, "auth_error", dialogException.message);
            return false;
        } catch (Exception e) {
            Log.e("LoadM3UTask", "Error during loading", e);
            // No error message for an interruption
            if (!(e instanceof InterruptedException)) {
                errorMessage = activity.getString(R.string.error_prefix) + e.getMessage();
                activity.analyticsTracker.logConnectionFailure(info.type, "loading_error", e.getMessage());
            }
            if (e instanceof InterruptedException) {
                Thread.currentThread().interrupt();
            }
            return false;
        }
    }

    @Override
    public final void onCancelled() {
        super.onCancelled();
        cancelled = true;

        // Cancel API requests if they exist
        if (apiClient != null) {
            apiClient.reset();
        }

        // Stop the foreground service when task is cancelled
        Intent stopIntent = new Intent(activity, PlaylistImportForegroundService.class);
        stopIntent.setAction("com.albevo.wave_iptv.action.STOP_IMPORT_FOREGROUND");
        activity.startService(stopIntent);

        // Because cancelled is already true, showResult skips both dialogs and hands off to the
        // executor with success false.
        showResult(false);
    }

    @Override
    public final void onProgressUpdate(ProgressUpdate... progressUpdates) {
        // Only the first update of each call is used. The bar changes only while the loading modal
        // is visible, but the message is always forwarded to the activity.
        if (progressUpdates.length > 0) {
            ProgressUpdate data = progressUpdates[0];
            int progress = data.progress;
            View loadingModal = (FrameLayout) activity.findViewById(R.id.loadingModal);
            if (loadingModal != null && loadingModal.getVisibility() == View.VISIBLE) {
                ProgressBar progressBar = (ProgressBar) loadingModal.findViewById(R.id.progressBar);
                if (progressBar != null) {
                    // This method already runs on the UI thread, where runOnUiThread executes the
                    // runnable at once rather than queueing it.
                    activity.runOnUiThread(new ProgressRunnable(progressBar, progress));
                }
            }
            activity.setLoadingMessage(data.message);
        }
    }

    @Override
    public final void onPostExecute(Boolean success) {
        showResult(success);
    }

    public final void showResult(Boolean success) {
        // Hide loading modal
        View loadingModal = (FrameLayout) activity.findViewById(R.id.loadingModal);
        if (loadingModal != null) {
            // The modal is hidden on every outcome, before any dialog opens.
            loadingModal.setVisibility(View.GONE);
        }

        // Stop the foreground service when task completes
        Intent stopIntent = new Intent(activity, PlaylistImportForegroundService.class);
        stopIntent.setAction("com.albevo.wave_iptv.action.STOP_IMPORT_FOREGROUND");
        activity.startService(stopIntent);

        // Check if it is an authentication error
        boolean isAuthError = errorMessage != null &&
                errorMessage.startsWith("AUTH_ERROR:");

        // Dialogs appear only for a real failure. Success, and any cancellation, both go to the
        // ActionRunnable on the activity's executor.
        if (!success && !cancelled) {
            if (isAuthError) {
                // The prefix is stripped, so only the text from ErrorMessageException is shown in
                // the dialog.
                String errorMsg = errorMessage.substring("AUTH_ERROR:".length());
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                View dialogView = activity.getLayoutInflater().inflate(R.layout.dialog_authentication_error, null);
                builder.setView(dialogView);
                TextView messageView = (TextView) dialogView.findViewById(R.id.tvAuthErrorMessage);
                Button retryButton = (Button) dialogView.findViewById(R.id.btnRetryAuth);
                View cancelButton = (Button) dialogView.findViewById(R.id.btnCancelAuth);
                messageView.setText(errorMsg);
                AlertDialog dialog = builder.create();
                if (dialog.getWindow() != null) {
                    // The window background is made transparent so only the inflated dialog layout
                    // is visible.
                    dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                }
                retryButton.setOnClickListener(new AppIntroClickListener(activity, dialog, 0));
                cancelButton.setOnClickListener(new AppIntroClickListener(activity, dialog, 1));
                dialog.setOnDismissListener(new AppIntroDismissListener(activity, 0));
                dialog.setOnShowListener(new FocusOnShowListener(retryButton, 7));
                dialog.show();
            } else {
                String title = activity.getString(R.string.text_erreur_lors_du_chargement);
                String error = errorMessage == null ?
                        activity.getString(R.string.error_unknown_occurred) : errorMessage;
                activity.showErrorDialog(title, error);
            }
        } else {
            activity.getExecutor().execute(new ActionRunnable(this, success, 13));
        }
    }

    public final void loadCategories(JSONArray categories, String type, HashMap<String, GroupEntity> allGroups) {
        // Builds one group per category row and inserts them all in one DAO call. It then caches
        // only the rows that received a real id, under their category_id, in the shared map.
        if (categories == null || cancelled) return;

        try {
            ArrayList<GroupEntity> groupsToAdd = new ArrayList<>();

            // A malformed entry makes getJSONObject throw. The catch at the end then abandons the
            // whole list for this type, and those categories' items fall back to the default
            // group.
            for (int i = 0; i < categories.length(); i++) {
                JSONObject category = categories.getJSONObject(i);
                String categoryId = category.optString("category_id");
                String categoryName = category.optString("category_name");

                // Skip empty ids and the "all" category
                if (categoryId == null || categoryId.isEmpty() ||
                        categoryId.equalsIgnoreCase("all")) {
                    continue;
                }

                if (categoryName == null || categoryName.trim().isEmpty()) {
                    categoryName = activity.getString(R.string.default_group_name);
                }

                GroupEntity group = new GroupEntity();
                group.setPlaylistId(playlistId);
                group.setCategoryId(categoryId);
                group.setOriginalName(categoryName);
                group.setCustomName(categoryName);
                // Order is the row's index in the server array, counting skipped rows; for
                // example, if index 0 is the "all" category, the first stored group has order 1.
                group.setOrder(i);
                group.setVisible(true);
                group.setAddedOn(new Date());
                group.setType(type);

                group.setAccentColor("");
                group.userId = userId;

                groupsToAdd.add(group);
            }

            if (!groupsToAdd.isEmpty()) {
                // Save all groups at once and retrieve IDs
                List<Long> groupIds = groupDao.convertToGroups(groupsToAdd);

                // Assign IDs to groups and add them to the map
                for (int i = 0; i < groupsToAdd.size(); i++) {
                    long groupId = groupIds.get(i);
                    // Groups whose id comes back as -1 are not cached, so items in those
                    // categories use the default group instead.
                    if (groupId != -1) {
                        GroupEntity group = groupsToAdd.get(i);
                        group.setId(groupId);
                        allGroups.put(group.getCategoryId(), group);
                    }
                }
            }
        } catch (Exception e) {
            Log.e("LoadM3UTask", "Error processing categories", e);
        }
    }

    public final void processVodFilms(JSONArray movies, HashMap<String, GroupEntity> groups) {
        // Turns each VOD JSON item into a FilmEntity and a hash row. Both lists are inserted
        // together through AppIntroActivity.insertFilmsAndHashes when the batch fills or the last
        // index is reached, and a failed batch falls back to one-by-one film inserts.
        if (cancelled) return;

        ArrayList<FilmEntity> filmsBatch = new ArrayList<>();
        ArrayList<ContentHashEntity> hashesBatch = new ArrayList<>();
        int totalMovies = movies.length();
        int skippedCount = 0;

        for (int i = 0; i < totalMovies && !cancelled; i++) {
            try {
                JSONObject movie = movies.getJSONObject(i);

                // A `continue` here or after an invalid stream_id also skips the flush and
                // progress checks at the bottom of the loop. A skipped final item therefore leaves
                // the batch to the block after the loop.
                if (!movie.has("stream_id") || !movie.has("name")) {
                    skippedCount++;
                    Log.w("LoadM3UTask", "Film VOD item " + i + " skipped: missing required fields");
                    continue;
                }

                String categoryId = movie.optString("category_id", "");
                GroupEntity group = groups.get(categoryId);

                if (group == null) {
                    // Handle categories not found in map
                    group = getOrCreateDefaultGroup(playlistId, "VOD");
                }

                FilmEntity film = new FilmEntity();
                try {
                    film.streamId = movie.getInt("stream_id");
                } catch (Exception e) {
                    skippedCount++;
                    Log.w("LoadM3UTask", "Film VOD item " + i + " skipped: invalid stream_id", e);
                    continue;
                }
                // userId, playlistId and the group id are stored in positionMs, lengthMs and
                // sizeBytes, following the same fixed field pairing used for series; readers of
                // FilmEntity see them there.
                film.positionMs = userId;
                film.lengthMs = playlistId;
                film.sizeBytes = group != null ? Long.valueOf(group.getId()) : null;
                film.name = movie.optString("name", activity.getString(R.string.default_unknown_content));
                film.description = movie.optString("plot", "");
                try {
                    // The playable stream URL is built from the stream id and stored in posterUrl;
                    // if it cannot be built, the film is kept with "".
                    film.posterUrl = apiClient.vodStreamUrl(movie.getInt("stream_id"));
                } catch (Exception e) {
                    Log.w("LoadM3UTask", "Warning: could not build VOD stream URL for item " + i, e);
                    film.posterUrl = "";
                }
                film.coverUrl = movie.optString("stream_icon", "");
                film.director = movie.optString("rating", "0");
                film.language = categoryId;

                // Date conversion, falling back to last_modified
                int addedAt = DateUtils.toUnixSeconds(movie.optString("added", ""));
                if (addedAt == 0) {
                    addedAt = DateUtils.toUnixSeconds(movie.optString("last_modified", ""));
                }
                film.year = addedAt;
                film.duration = movie.optString("container_extension", "");
                // The group's display order is copied onto the film, or 9999 when no group could
                // be found.
                film.rating = group != null ? group.getOrder() : 9999;

                // Parse movie_data if it exists
                try {
                    if (movie.has("movie_data")) {
                        JSONObject movieData = movie.getJSONObject("movie_data");
                        film.trailerUrl = movieData.optString("cast", "");
                        film.cast = movieData.optString("director", "");
                        film.backdropUrl = movieData.optString("genre", "");
                        film.subtitle = movieData.optString("releasedate", "");
                        film.country2 = movieData.optString("duration", "");
                        film.epgChannelId = movieData.optString("youtube_trailer", "");
                        film.imdbId = movieData.optString("backdrop_path", "");

                        // Parse year as integer
                        try {
                            String yearStr = movieData.optString("year", "");
                            if (!yearStr.isEmpty()) {
                                // The year must be a plain integer string; anything else leaves
                                // tmdbId at its default without a log entry.
                                film.tmdbId = Integer.parseInt(yearStr);
                            }
                        } catch (NumberFormatException ignored) {
                            // Ignore invalid year
                        }
                    }
                } catch (Exception e) {
                    Log.w("LoadM3UTask", "Warning: could not parse movie_data for film " + i, e);
                }

                filmsBatch.add(film);

                // Calculate hash for intelligent updates
                try {
                    String canonicalHash = IptvUtils.hashVodStream(movie);
                    ContentHashEntity hashEntity = new ContentHashEntity();
                    hashEntity.contentType = "film";
                    hashEntity.contentId = film.streamId;
                    hashEntity.userId = userId;
                    hashEntity.playlistId = playlistId;
                    hashEntity.hash = canonicalHash;
                    hashEntity.lastChecked = new Date();
                    hashesBatch.add(hashEntity);
                } catch (Exception e) {
                    Log.w("LoadM3UTask", "Warning: could not calculate hash for film " + i, e);
                    // Ignore hash generation errors to not block film insertion
                }
            } catch (Exception e) {
                skippedCount++;
                Log.w("LoadM3UTask", "Film VOD item " + i + " skipped due to error", e);
            }

            // Insert batch when it's large enough or on the last item
            if (filmsBatch.size() >= activity.batchSize || i == totalMovies - 1) {
                try {
                    AppIntroActivity.insertFilmsAndHashes(activity, filmsBatch, hashesBatch);
                    filmCount += filmsBatch.size();
                } catch (Exception e) {
                    Log.e("LoadM3UTask", "Error inserting films batch", e);
                    // Try to insert individually
                    for (FilmEntity film : filmsBatch) {
                        try {
                            filmDao.insertFilm(film);
                            filmCount++;
                        } catch (Exception ex) {
                            skippedCount++;
                            Log.w("LoadM3UTask", "Individual film insert failed: " + film.name, ex);
                        }
                    }
                }

                filmsBatch.clear();
                hashesBatch.clear();

                // Occasional memory cleanup
                if (i % (activity.batchSize * 5) == 0) {
                    Runtime runtime = Runtime.getRuntime();
                    long memUsed = runtime.totalMemory() - runtime.freeMemory();
                    if (memUsed > runtime.maxMemory() * 0.7) {
                        System.gc();
                        Log.d("LoadM3UTask", "Memory cleanup: " + memUsed / 1024 / 1024 + "MB used");
                    }
                }
            }

            // Update progress every 1000 items and on the last one
            if (i % 1000 == 0 || i == totalMovies - 1) {
                activity.runOnUiThread(new ProgressUpdateRunnable(this, i + 1, totalMovies, i, 2));
            }
        }

        // Reached with items only when a `continue` on the last index bypassed the in-loop flush.
        // After a cancellation the remaining items are dropped.
        if (!filmsBatch.isEmpty() && !cancelled) {
            try {
                AppIntroActivity.insertFilmsAndHashes(activity, filmsBatch, hashesBatch);
                filmCount += filmsBatch.size();
            } catch (Exception e) {
                Log.e("LoadM3UTask", "Error inserting films batch", e);
                insertFilmsIndividually(filmsBatch);
            }
            filmsBatch.clear();
            hashesBatch.clear();
        }

        if (skippedCount > 0) {
            Log.i("LoadM3UTask", "VOD processing completed with " +
                    skippedCount + " errors out of " + totalMovies + " items");
        }
    }

    public final void processLiveChannels(JSONArray channels, HashMap<String, GroupEntity> groups) {
        // Same batching scheme as processVodFilms, but each batch of channels and hashes is
        // written in one database transaction through ListAppendRunnable. A failed transaction
        // retries only the channels one by one.
        if (cancelled) return;

        ArrayList<ChaineTVEntity> channelsBatch = new ArrayList<>();
        ArrayList<ContentHashEntity> hashesBatch = new ArrayList<>();
        int totalChannels = channels.length();
        int skippedCount = 0;

        for (int i = 0; i < totalChannels && !cancelled; i++) {
            try {
                JSONObject channel = channels.getJSONObject(i);

                if (!channel.has("stream_id") || !channel.has("name")) {
                    skippedCount++;
                    Log.w("LoadM3UTask", "Live channel item " + i + " skipped: missing required fields");
                    continue;
                }

                int streamId;
                try {
                    streamId = channel.getInt("stream_id");
                } catch (Exception e) {
                    skippedCount++;
                    Log.w("LoadM3UTask", "Live channel item " + i + " skipped: invalid stream_id", e);
                    continue;
                }

                String categoryId = channel.optString("category_id", "");
                GroupEntity group = groups.get(categoryId);

                if (group == null) {
                    // Handle categories not found in map
                    group = getOrCreateDefaultGroup(playlistId, "LIVE");
                }

                // The group's custom name is copied into the channel. A null group or blank name
                // uses the localised default label.
                String groupTitle = group != null ? group.getCustomName() : null;
                if (groupTitle == null || groupTitle.trim().isEmpty()) {
                    groupTitle = activity.getString(R.string.default_other_group);
                }

                ChaineTVEntity channelEntity = new ChaineTVEntity();
                // The stream id becomes the channel id, and userId and playlistId are stored in
                // epochStart and epochEnd, mirroring the field pairing used for films and series.
                channelEntity.id = streamId;
                channelEntity.epochStart = userId;
                channelEntity.epochEnd = playlistId;
                channelEntity.sourceId = group != null ? Long.valueOf(group.getId()) : null;
                // Handle potential null or blank name
                String channelName = channel.optString("name", activity.getString(R.string.default_unknown_content));
                if (channelName == null || channelName.trim().isEmpty()) {
                    channelName = activity.getString(R.string.default_unknown_content);
                }
                channelEntity.setName(channelName);

                try {
                    // The playable live URL goes into the logo field and the icon URL into
                    // tvgName; a failed URL build keeps the channel with "".
                    channelEntity.logo = apiClient.liveStreamUrl(streamId);
                } catch (Exception e) {
                    Log.w("LoadM3UTask", "Warning: could not build live stream URL for channel " + i, e);
                    channelEntity.logo = ""; // Fallback empty URL
                }

                // Handle potential null stream icon
                String logo = channel.optString("stream_icon", "");
                if (logo == null) {
                    logo = "";
                }
                channelEntity.tvgName = logo;
                // Handle potential null epg_channel_id
                String tvgId = channel.optString("epg_channel_id", "");
                if (tvgId == null) {
                    tvgId = "";
                }
                channelEntity.setTvgId(tvgId);
                if (categoryId == null) {
                    categoryId = "";
                }
                channelEntity.setTitle(categoryId);

                channelEntity.group = groupTitle;
                try {
                    // The archive flag and archive duration go into type and order; optInt falls
                    // back to 0 for missing or non-numeric values.
                    channelEntity.type = channel.optInt("tv_archive", 0);
                    channelEntity.order = channel.optInt("tv_archive_duration", 0);
                } catch (Exception e) {
                    Log.w("LoadM3UTask", "Warning: could not parse TV archive data for channel " + i, e);
                    channelEntity.type = 0;
                    channelEntity.order = 0;
                }
                // Both orders use the index in the source array, so skipped items leave gaps; if
                // item 3 is skipped, the next channel still gets 4.
                channelEntity.displayOrder = i;
                channelEntity.groupIndex = i;
                channelEntity.setDateAjout(0);
                channelEntity.groupOrder = group != null ? group.getOrder() : 9999;
                channelEntity.hidden = false;

                channelsBatch.add(channelEntity);

                // Calculate hash for intelligent updates
                try {
                    String channelHash = IptvUtils.hashLiveStream(channel);
                    ContentHashEntity hashEntity = new ContentHashEntity();
                    hashEntity.contentType = "channel";
                    hashEntity.contentId = channelEntity.id;
                    hashEntity.userId = userId;
                    hashEntity.playlistId = playlistId;
                    hashEntity.hash = channelHash;
                    hashEntity.lastChecked = new Date();
                    hashesBatch.add(hashEntity);
                } catch (Exception e) {
                    Log.w("LoadM3UTask", "Warning: could not calculate hash for channel " + i, e);
                    // Ignore hash generation errors to not block channel insertion
                }
            } catch (Exception e) {
                skippedCount++;
                Log.w("LoadM3UTask", "Live channel item " + i + " skipped due to error", e);
            }

            // Insert batch when it's large enough or on the last item
            if (channelsBatch.size() >= activity.batchSize || i == totalChannels - 1) {
                try {
                    activity.appDatabase.runInTransaction(new ListAppendRunnable(this, channelsBatch, hashesBatch, 0));
                    channelCount += channelsBatch.size();
                } catch (Exception e) {
                    Log.e("LoadM3UTask", "Error inserting channels batch", e);
                    // Try to insert individually
                    for (ChaineTVEntity ch : channelsBatch) {
                        try {
                            channelDao.insert(ch);
                            channelCount++;
                        } catch (Exception ex) {
                            skippedCount++;
                            Log.w("LoadM3UTask", "Individual channel insert failed: " + ch.name, ex);
                        }
                    }
                }
                channelsBatch.clear();
                hashesBatch.clear();

                // Garbage collection on every 2000th item
                if (i % 2000 == 0) {
                    System.gc();
                }
            }

            // Update progress every 1000 items and on the last one
            if (i % 1000 == 0 || i == totalChannels - 1) {
                activity.runOnUiThread(new ProgressUpdateRunnable(this, i + 1, totalChannels, i, 0));
            }
        }

        // A non-empty batch is flushed here when a `continue` on the last index bypassed the
        // in-loop flush. After a cancellation the remaining channels are dropped.
        if (!channelsBatch.isEmpty() && !cancelled) {
            try {
                activity.appDatabase.runInTransaction(new ListAppendRunnable(this, channelsBatch, hashesBatch, 0));
                channelCount += channelsBatch.size();
            } catch (Exception e) {
                Log.e("LoadM3UTask", "Error inserting channels batch", e);
                insertChannelsIndividually(channelsBatch);
            }
            channelsBatch.clear();
            hashesBatch.clear();
        }

        if (skippedCount > 0) {
            Log.i("LoadM3UTask", "Live channels processing completed with " +
                    skippedCount + " errors out of " + totalChannels + " items");
        }
    }

    public final void streamSeries(HashMap<String, GroupEntity> groups, int totalSeries) throws IOException {
        ArrayList<SerieEntity> seriesBatch = new ArrayList<>();
        ArrayList<ContentHashEntity> hashesBatch = new ArrayList<>();
        // Atomic counters let ChunkLoadCallback update the tallies from whatever thread delivers
        // the streamed chunks, while this method reads them afterwards.
        AtomicInteger skippedCount = new AtomicInteger(0);
        AtomicInteger processedCount = new AtomicInteger(0);
        try {
            apiClient.streamSeries(new ChunkLoadCallback(this, groups, seriesBatch, hashesBatch, skippedCount, processedCount, totalSeries));
        } finally {
            // The finally block flushes whatever the callback left pending, even if streaming
            // throws. The exception then still propagates to the caller.
            if (!seriesBatch.isEmpty()) {
                flushSeries(seriesBatch, hashesBatch);
            }
        }

        if (skippedCount.get() > 0) {
            Log.i("LoadM3UTask", "Series streaming completed with " +
                    skippedCount.get() + " errors out of " + Math.max(processedCount.get(), skippedCount.get() + serieCount) + " items");
        }
    }

    public final void flushSeries(ArrayList<SerieEntity> batch, ArrayList<ContentHashEntity> hashes) {
        // An empty batch has no series to attach hashes to, so any pending hashes are discarded.
        if (batch.isEmpty()) {
            hashes.clear();
            return;
        }
        int inserted;
        // The lists are copied and the caller's lists cleared before the insert, so the caller's
        // lists are always empty when this returns, whatever the outcome.
        ArrayList<SerieEntity> batchCopy = new ArrayList<>(batch);
        ArrayList<ContentHashEntity> hashCopy = new ArrayList<>(hashes);
        batch.clear();
        hashes.clear();
        try {
            // Insert series and hashes in one transaction
            activity.appDatabase.runInTransaction(new ListAppendRunnable(this, batchCopy, hashCopy, 1)); // 1 for series

            inserted = batchCopy.size();
        } catch (Exception e) {
            Log.e("LoadM3UTask", "Error inserting series batch", e);
            // After a failed transaction, inserted counts only the one-by-one successes. For
            // example, a batch of 3000 where 2990 individual inserts succeed adds 2990 to
            // serieCount. Hash rows are then retried separately, and their failures do not affect
            // the count.
            inserted = 0;
            for (SerieEntity serie : batchCopy) {
                try {
                    serieDao.insertSerie(serie);
                    inserted++;
                } catch (Exception ex) {
                    Log.w("LoadM3UTask", "Individual serie insert failed: " + serie.title, ex);
                }
            }
            for (ContentHashEntity hash : hashCopy) {
                try {
                    contentHashDao.insertHash(hash);
                } catch (Exception ex) {
                    Log.w("LoadM3UTask", "Serie hash insert failed for id=" + hash.contentId, ex);
                }
            }
        }
        serieCount += inserted;
    }

    public final void processM3u(String url) {
        if (cancelled) return;

        try {
            androidx.recyclerview.widget.M3uParseResult parseResult;
            try {
                // Downloads and parses the whole file first. The parsed buckets are then stored in
                // a fixed order, channels, films, series, episodes, with all three grouped types
                // sharing one name-keyed groupMap.
                parseResult = openPlaylistReader(url);
            } catch (IOException e) {
                Log.e("LoadM3UTask", "M3U download failed", e);
                throw new RuntimeException(activity.getString(R.string.error_m3u_processing) + e.getMessage(), e);
            }

            // A cancellation during the download stops here, before any group or content row is
            // written.
            if (cancelled) return;

            HashMap<String, GroupEntity> groupMap = new HashMap<>();
            if (!((List) ((ItemBucket) parseResult.channels).items).isEmpty()) {
                processM3uChannels(groupMap, (List) ((ItemBucket) parseResult.channels).items);
            }
            if (!((List) ((ItemBucket) parseResult.films).items).isEmpty()) {
                processM3uFilms(groupMap, (List) ((ItemBucket) parseResult.films).items);
            }
            if (!((List) ((ItemBucket) parseResult.series).items).isEmpty()) {
                processM3uSeries(groupMap, (List) ((ItemBucket) parseResult.series).items);
            }
            if (!((List) ((ItemBucket) parseResult.episodes).items).isEmpty()) {
                processM3uEpisodes((List) ((ItemBucket) parseResult.episodes).items);
            }

            int parsedChannels = ((ItemBucket) parseResult.channels).count;
            int parsedFilms = ((ItemBucket) parseResult.films).count;
            int parsedSeries = ((ItemBucket) parseResult.series).count;
            int parsedEpisodes = ((ItemBucket) parseResult.episodes).count;
            // The parser's counts decide hasContent here, but doInBackground replaces it from the
            // insert counters afterwards.
            hasContent = (parsedFilms + parsedChannels + parsedSeries + parsedEpisodes) > 0;

            // The success rate is parsed items over the parser's total; for example, 900 parsed
            // out of 1000 lines logs 90.0 %, and a zero total logs 0.0.
            Log.i("LoadM3UTask", String.format("M3U processing completed: %d channels, %d films, %d series, %d episodes, %.1f%% success rate",
                    parsedChannels, parsedFilms, parsedSeries, parsedEpisodes,
                    (parseResult.total > 0 ? (double) (parsedChannels + parsedFilms + parsedSeries + parsedEpisodes) / parseResult.total : 0.0) * 100.0));

            if (!((List) parseResult.skipped).isEmpty()) {
                Log.w("LoadM3UTask", "M3U parsing had " + ((List) parseResult.skipped).size() + " errors");
            }

        } catch (Exception e) {
            Log.e("LoadM3UTask", "Error processing M3U", e);
            throw new RuntimeException(activity.getString(R.string.error_m3u_processing) + e.getMessage(), e);
        }
    }

    public final void processM3uEpisodes(List<EpisodeEntity> episodes) {
        // Episodes go in as parsed, with no group assignment, and are upserted in batches of the
        // activity's batch size.
        try {
            ArrayList<EpisodeEntity> episodesBatch = new ArrayList<>();
            int processedCount = 0;

            for (EpisodeEntity episode : episodes) {
                if (cancelled) break;

                try {
                    episodesBatch.add(episode);
                    processedCount++;

                    if (episodesBatch.size() >= activity.batchSize) {
                        insertEpisodeBatch(episodesBatch);
                        // Progress is min(10, processed × 10 / 100) + 85. Since a batch holds at
                        // least 800 items, processed × 10 / 100 is already at least 80 at the
                        // first publish, so this always reports 95.
                        publishProgress(new ProgressUpdate(Math.min(10, processedCount * 10 / 100) + 85,
                                String.format(Locale.getDefault(), activity.getString(R.string.text_episodes_traites), processedCount)));
                    }
                } catch (Exception e) {
                    Log.w("LoadM3UTask", "Error processing M3U episode: " + episode.getThumbnail(), e);
                }
            }

            if (!episodesBatch.isEmpty() && !cancelled) {
                insertEpisodeBatch(episodesBatch);
            }

            Log.i("LoadM3UTask", "M3U episodes processing completed: " + processedCount + " episodes processed");

        } catch (Exception e) {
            Log.e("LoadM3UTask", "Error processing M3U episodes batch", e);
        }
    }

    public final void processM3uFilms(HashMap<String, GroupEntity> groupMap, List<FilmEntity> films) {
        // Each film is attached to a VOD group named after its genre, or "Films" when the genre is
        // null, and then inserted through insertFilmBatch.
        try {
            ArrayList<FilmEntity> filmsBatch = new ArrayList<>();

            for (FilmEntity film : films) {
                if (cancelled) break;

                try {
                    GroupEntity group = getOrCreateGroup(film.genre != null ? film.getGenre() : "Films", "VOD", groupMap);
                    if (group != null) {
                        // When a group is found, its id, category id and order replace the
                        // parser's values. Otherwise the film keeps whatever the parser set.
                        film.sizeBytes = group.getId();
                        film.language = group.getCategoryId();
                        film.rating = group.getOrder();
                    }
                    filmsBatch.add(film);

                    if (filmsBatch.size() >= activity.batchSize) {
                        insertFilmBatch(filmsBatch);
                        // Progress is min(15, filmCount × 15 / 500) + 60. For example, 200 films
                        // give 66, but after any full batch of at least 800 the value is held at
                        // 75.
                        publishProgress(new ProgressUpdate(Math.min(15, filmCount * 15 / 500) + 60,
                                String.format(Locale.getDefault(), activity.getString(R.string.text_films_traites), filmCount)));
                    }
                } catch (Exception e) {
                    Log.w("LoadM3UTask", "Error processing M3U film: " + film.name, e);
                }
            }

            if (!filmsBatch.isEmpty() && !cancelled) {
                insertFilmBatch(filmsBatch);
            }

        } catch (Exception e) {
            Log.e("LoadM3UTask", "Error processing M3U films batch", e);
        }
    }

    public final void processM3uSeries(HashMap<String, GroupEntity> groupMap, List<SerieEntity> series) {
        // Each series is attached to a SERIE group named after its category, or the literal
        // default name when the category is null, and then inserted through insertSeriesBatch.
        try {
            ArrayList<SerieEntity> seriesBatch = new ArrayList<>();

            for (SerieEntity serie : series) {
                if (cancelled) break;

                try {
                    GroupEntity group = getOrCreateGroup(serie.getCategoryName() != null ? serie.getCategoryName() : "S\u00e9ries", "SERIE", groupMap);
                    if (group != null) {
                        serie.playlistId = (long) group.getId();
                        serie.imdbId = group.getCategoryId();
                        serie.episodeCount = group.getOrder();
                    }
                    seriesBatch.add(serie);

                    if (seriesBatch.size() >= activity.batchSize) {
                        insertSeriesBatch(seriesBatch);
                        // Progress is min(15, serieCount × 15 / 500) + 75, which reaches 90 once
                        // 500 series are stored, so it shows 90 after the first full batch.
                        publishProgress(new ProgressUpdate(Math.min(15, serieCount * 15 / 500) + 75,
                                String.format(Locale.getDefault(), activity.getString(R.string.text_series_traitees), serieCount)));
                    }
                } catch (Exception e) {
                    Log.w("LoadM3UTask", "Error processing M3U serie: " + serie.title, e);
                }
            }

            if (!seriesBatch.isEmpty() && !cancelled) {
                insertSeriesBatch(seriesBatch);
            }

        } catch (Exception e) {
            Log.e("LoadM3UTask", "Error processing M3U series batch", e);
        }
    }

    public final void processM3uChannels(HashMap<String, GroupEntity> groupMap, List<ChaineTVEntity> channels) {
        // Each channel gets a LIVE group named after its group title, or the localised default
        // name when it is null, and is inserted through insertChannelBatch with retry on lock
        // errors.
        try {
            ArrayList<ChaineTVEntity> channelsBatch = new ArrayList<>();
            int processedCount = 0;

            for (ChaineTVEntity channel : channels) {
                if (cancelled) break;

                try {
                    String groupName = channel.group != null ? channel.group : activity.getString(R.string.default_group_name);
                    GroupEntity group = getOrCreateGroup(groupName, "LIVE", groupMap);
                    if (group != null) {
                        channel.sourceId = group.getId();
                        channel.setTitle(group.getCategoryId());
                        channel.groupOrder = group.getOrder();
                    }
                    // processedCount grows only for channels that reach the batch, so both orders
                    // run 0, 1, 2 … over added channels without gaps.
                    channel.groupIndex = processedCount;
                    channel.displayOrder = processedCount;
                    // Every channel gets the current time in epoch seconds, so channels in one
                    // import carry nearly the same value.
                    channel.position = (int) (System.currentTimeMillis() / 1000);
                    channel.hidden = false;

                    channelsBatch.add(channel);
                    processedCount++;

                    if (channelsBatch.size() >= activity.batchSize) {
                        insertChannelBatch(channelsBatch);
                        // Progress is min(40, channelCount × 40 / 1000) + 20. For example, after
                        // the first 800-channel batch it shows 52, and from 1000 channels on it
                        // shows 60.
                        publishProgress(new ProgressUpdate(Math.min(40, channelCount * 40 / 1000) + 20,
                                String.format(Locale.getDefault(), activity.getString(R.string.text_chaines_tv_traitees), channelCount)));

                        // Garbage collection every 1000 channels
                        if (processedCount % 1000 == 0) {
                            System.gc();
                        }
                    }
                } catch (Exception e) {
                    Log.w("LoadM3UTask", "Error processing M3U channel: " + channel.name, e);
                }
            }

            if (!channelsBatch.isEmpty() && !cancelled) {
                insertChannelBatch(channelsBatch);
            }

        } catch (Exception e) {
            Log.e("LoadM3UTask", "Error processing M3U channels batch", e);
        }
    }

    public final void insertEpisodeBatch(ArrayList<EpisodeEntity> episodesBatch) {
        if (episodesBatch.isEmpty()) return;

        try {
            // The database is fetched through AppDatabase.getInstance with the application context
            // rather than through the activity's appDatabase.
            AppDatabase database = AppDatabase.getInstance(activity.getApplicationContext());
            database.getEpisodeDao().upsertEpisodes(episodesBatch);
            episodesBatch.clear();
        } catch (Exception e) {
            Log.e("LoadM3UTask", "Error inserting episodes batch", e);
            // The batch is cleared even on failure, so a failed upsert drops those episodes
            // without a retry.
            episodesBatch.clear();
        }
    }

    public final void insertChannelBatch(ArrayList<ChaineTVEntity> channelsBatch) {
        // Retry logic for SQLiteDatabaseLockedException
        int maxRetries = 3;
        int retryCount = 0;

        while (retryCount < maxRetries && !cancelled) {
            try {
                channelDao.insertAll(channelsBatch);
                channelCount += channelsBatch.size();
                channelsBatch.clear();
                return; // Success, exit method
            } catch (SQLiteDatabaseLockedException e) {
                retryCount++;
                androidx.recyclerview.widget.j.r(retryCount, "Database locked during channels insert, retry ", "/3",
                        "LoadM3UTask");
                if (retryCount < maxRetries) {
                    try {
                        Thread.sleep(100 * retryCount);
                        continue;
                    } catch (InterruptedException ie) {
                        Thread.currentThread().interrupt();
                        break;
                    }
                }
                // Retries exhausted
                Log.e("LoadM3UTask", "Failed to insert channels batch after retries, trying individual inserts", e);
                insertChannelsIndividually(channelsBatch);
                channelsBatch.clear();
                return;
            } catch (Exception e) {
                Log.e("LoadM3UTask", "Error inserting channels batch", e);
                // Try to insert individually
                insertChannelsIndividually(channelsBatch);
                channelsBatch.clear();
                return;
            }
        }

        // Cancelled or interrupted: drop the pending batch
        channelsBatch.clear();
    }

    public final void insertChannelsIndividually(ArrayList<ChaineTVEntity> channelsBatch) {
        // Each row gets its own insert, so one bad row no longer sinks the rest; only successes
        // increment channelCount, and failures are logged by channel name.
        for (ChaineTVEntity channel : channelsBatch) {
            try {
                channelDao.insert(channel);
                channelCount++;
            } catch (Exception e) {
                Log.w("LoadM3UTask", "Individual channel insert failed: " + channel.name, e);
            }
        }
    }
}
