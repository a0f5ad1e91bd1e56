/*
 * Refreshes one user's playlist in the local database from an M3U URL. runUpdate downloads and
 * parses the file through downloadAndParse. It then imports the result either through an
 * M3uEntryReceiver or through importLegacy, which handles channels, then films, then series with
 * their episodes. Each section reads the stored rows and copies user-side values such as
 * favourites onto incoming rows with the same key. It then writes rows in batches through
 * insertInBatches and deletes stored rows the new file no longer contains. findOrCreateGroup
 * resolves each row's group through a cache that lasts one run.
 */
package app.playlist.update;

import android.content.Context;
import android.database.sqlite.SQLiteDatabaseLockedException;
import android.text.TextUtils;
import android.util.Log;

import app.db.DaoBatchTarget;
import app.epg.ChannelRecord;
import app.epg.PositionState;
import app.epg.StateHolder;
import app.intro.ProgressCallback;
import app.util.HttpFetcher;
import app.util.ItemBucket;
import app.util.M3uParser;

import com.google.crypto.tink.internal.M3uEntryReceiver;
import com.haxapps.waveiptv.R;
import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.ChaineTVDao;
import com.albevo.wave_iptv.ChaineTVEntity;
import com.albevo.wave_iptv.EpisodeDao;
import com.albevo.wave_iptv.EpisodeEntity;
import com.albevo.wave_iptv.FilmDao;
import com.albevo.wave_iptv.FilmEntity;
import com.albevo.wave_iptv.SerieDao;
import com.albevo.wave_iptv.SerieEntity;
import com.albevo.wave_iptv.dao.GroupDao;
import com.albevo.wave_iptv.entity.GroupEntity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import lombok.SneakyThrows;

public final class M3uPlaylistUpdater {
    private static final String TAG = "M3UPlaylistUpdater";

    public final ChaineTVDao channelDao;
    public final FilmDao filmDao;
    public final SerieDao serieDao;
    public final EpisodeDao episodeDao;
    public final GroupDao groupDao;

    public final long userId;
    public final long playlistId;
    public final Context context;

    /**
     * Number of rows collected before a write. It is also the starting capacity of every pending
     * list, including ImportBatch's.
     */
    public final int batchSize = 1000;

    public M3uPlaylistUpdater(Context context, AppDatabase database, long userId, long playlistId) {
        this.context = context;
        groupDao = database.getGroupDao();
        filmDao = database.getFilmDao();
        serieDao = database.getSerieDao();
        episodeDao = database.getEpisodeDao();
        channelDao = database.getChaineTvDao();
        this.userId = userId;
        this.playlistId = playlistId;
    }

    /**
     * Returns true only after an import finishes without cancellation. A null or empty URL fails
     * before any network work.
     */
    public boolean runUpdate(String m3uUrl, SyncSelection options, ProgressListener listener) {
        if (TextUtils.isEmpty(m3uUrl)) {
            listener.finish(context.getString(R.string.update_error_invalid_playlist), false);
            return false;
        }

        try {
            listener.reportProgress(5, context
                    .getString(R.string.text_traitement_du_fichier_m3u));

            M3uEntryReceiver stream = new M3uEntryReceiver(this, options, listener);

            // The streaming path is chosen when any of channels, films or series on stream is non-null. Otherwise
            // the parsed bucket goes to importLegacy.
            boolean useStream = false;
            if (stream.channels != null) {
                useStream = true;
            } else if (stream.films != null) {
                useStream = true;
            } else {
                if (stream.series != null) {
                    useStream = true;
                }
            }

            // A null bucket counts as a processing error. Download failures arrive instead as an
            // IOException, which the outer catch handles.
            androidx.recyclerview.widget.M3uParseResult bucket = downloadAndParse(m3uUrl, listener, useStream ? stream : null);
            if (bucket == null) {
                listener.finish(context.getString(R.string.error_m3u_processing), false);
                return false;
            }

            // Throughout this class, isCancelled returning false is treated as a cancellation.
            if (!listener.isCancelled()) {
                listener.finish(context.getString(R.string.update_cancelled), false);
                return false;
            }

            listener.reportProgress(12, context.getString(R.string.update_films_preparation));

            if (useStream) {
                // When the receiver's import fails, this method returns without calling finish
                // itself.
                if (!stream.importReceived()) {
                    return false;
                }
            } else if (!importLegacy(bucket, options, listener)) {
                return false;
            }

            // If this group call fails after the import, the failure is only logged and the update
            // still counts as a success.
            try {
                groupDao.countGroups(userId, playlistId);
            } catch (Exception cleanupEx) {
                Log.w(TAG, "deleteUnusedGroupsForPlaylist failed", cleanupEx);
            }

            listener.finish(context.getString(R.string.update_completed_success), true);
            return true;

        } catch (Exception e) {
            Log.e(TAG, "M3U update failed", e);
            // Uses the exception's own message when it has one, and a generic critical-error
            // string when the message is null.
            String message = e.getMessage() != null ? e.getMessage() :
                    context.getString(R.string.update_error_critical);
            listener.finish(message, false);
            return false;
        }
    }

    /**
     * SneakyThrows lets the checked IOException thrown at the end leave the method without a
     * throws clause. The Exception catch in runUpdate receives it.
     */
    @SneakyThrows
    public androidx.recyclerview.widget.M3uParseResult downloadAndParse(String urlStr, ProgressListener listener, M3uEntryReceiver stream) {
        IOException lastError = null;
        String current = urlStr;

        // Makes two attempts at the same URL. A success on either attempt returns the parse result
        // at once.
        for (int attempt = 0; attempt <= 1; attempt++) {
            try {
                URL url = new URL(current);
                URLConnection conn = HttpFetcher.openWithRedirects(url, 5000, 5000);
                InputStream raw = conn.getInputStream();
                InputStream in = HttpFetcher.unwrapGzip(conn, raw);

                // try-with-resources closes the reader, and the stream beneath it, whether parsing
                // returns or throws.
                try (BufferedReader reader = new BufferedReader(
                        new InputStreamReader(in, StandardCharsets.UTF_8))) {
                    return M3uParser.parse(reader, userId, playlistId,
                            new ProgressCallback(listener, 1), stream);
                }
            } catch (final IOException e) {
                lastError = e;
                Log.w(TAG, "M3U download failed (attempt=" + attempt + ")", e);

                continue;
            }
        }

        // When both attempts failed, the error from the second attempt is rethrown.
        if (lastError != null) {
            throw lastError;
        }
        return null;
    }

    /**
     * Returns false on cancellation or on a failed insert. A cancellation found inside a loop
     * returns without calling finish, while the checks between sections call finish with the
     * cancelled message.
     */
    public boolean importLegacy(androidx.recyclerview.widget.M3uParseResult bucket, SyncSelection options, ProgressListener listener) {
        // One cache serves channels, films and series. It is keyed by the trimmed group name
        // alone, so each name is resolved only once per run.
        HashMap<String, GroupEntity> groupCache = new HashMap<>();

        // Skipped when channels are not selected or the parsed list is empty, so an empty channel
        // list never deletes stored channels.
        if (options.channels && !((List<?>) ((ItemBucket) bucket.channels).items).isEmpty()) {
            List<ChaineTVEntity> channels = (List<ChaineTVEntity>) ((ItemBucket) bucket.channels).items;
            // existing channel records of this playlist
            listener.reportProgress(20, context.getString(R.string.update_channels_preparation));
            final List<ChannelRecord> existing = channelDao.listByTime(userId, playlistId);

            // Every stored position starts in seenKeys and leaves it when an incoming channel with
            // the same id arrives. Whatever remains at the end is deleted.
            final Map<Integer, ChannelRecord> existingByKey = new HashMap<>(existing.size());
            final Set<Integer> seenKeys = new HashSet<>();

            for (ChannelRecord s : existing) {
                existingByKey.put(s.position, s);
                seenKeys.add(s.position);
            }

            ArrayList<ChaineTVEntity> pending = new ArrayList<>(batchSize);

            int processed = 0;
            for (ChaineTVEntity channel : channels) {
                if (!listener.isCancelled()) return false;

                // The group's id, category and order are written first. For a channel that already
                // existed, groupOrder is then overwritten with the stored total.
                GroupEntity group = findOrCreateGroup(channel.group, "LIVE", groupCache);
                channel.sourceId = group.getId();
                channel.setCategoryId(group.getCategoryId());
                channel.groupOrder = group.getOrder();

                // Stamps userId and playlistId onto every row, matched or not.
                channel.epochStart = userId;
                channel.epochEnd = playlistId;

                // Copies values from the stored record onto the new row, so they survive the
                // reinsert.
                final ChannelRecord s = existingByKey.get(channel.id);
                if (s != null) {
                    channel.customGroup = s.label;
                    channel.favorite = s.flag;
                    channel.displayOrder = s.count;
                    channel.groupOrder = s.total;

                    seenKeys.remove(channel.id);
                }

                pending.add(channel);
                processed++;

                // Each full batch of 1000 rows is written and then cleared. A failed write stops
                // the whole import, and the batches already written stay in the database.
                if (pending.size() >= batchSize) {
                    try {
                        insertInBatches(pending, new DaoBatchTarget(channelDao, 9), "[Legacy][Channels]");
                        pending.clear();
                    } catch (Exception e) {
                        Log.e(TAG, "Error inserting channels batch", e);
                        listener.finish(context.getString(R.string.update_error_critical), false);
                        return false;
                    }

                    // Progress goes from 20 to 40 by the share of channels done. For example, 1000
                    // of 4000 gives 20 + min(20, 20000 / 4000) = 25. max(1, ...) keeps the divisor
                    // from being zero.
                    int progress = 20 + Math.min(20, (processed * 20) / Math.max(1, channels.size()));
                    listener.reportProgress(progress, context.getString(R.string.update_channels_preparation));
                }
            }

            // Writes the final partial batch, which can hold from 1 to 999 rows.
            if (!pending.isEmpty()) {
                try {
                    insertInBatches(pending, new DaoBatchTarget(channelDao, 9), "[Legacy][Channels]");
                    pending.clear();
                } catch (Exception e) {
                    Log.e(TAG, "Error inserting channels batch", e);
                    listener.finish(context.getString(R.string.update_error_critical), false);
                    return false;
                }
            }

            // Cleanup channels missing from the latest import
            if (!seenKeys.isEmpty()) {
                ArrayList<Integer> toDelete = new ArrayList<>(seenKeys);
                channelDao.deleteInChunks(playlistId, userId, toDelete);
            }

            listener.reportProgress(40, context.getString(R.string.update_channels_completed));
        }

        if (!listener.isCancelled()) {
            listener.finish(context.getString(R.string.update_cancelled), false);
            return false;
        }

        // IMPORT FILMS
        if (options.films && !((List<?>) ((ItemBucket) bucket.films).items).isEmpty()) {
            List<FilmEntity> films = (List<FilmEntity>) ((ItemBucket) bucket.films).items;
            // existing film records of this playlist
            listener.reportProgress(40, context.getString(R.string.update_films_preparation));
            // Stored film states are keyed by index and matched against each incoming film's
            // streamId.
            List<PositionState> existingStates = filmDao.getFilmsWithPosters(userId, playlistId);

            Map<Integer, PositionState> filmStates = new HashMap<>(existingStates.size());
            Set<Integer> seenFilmStreamIds = new HashSet<>();

            for (PositionState s : existingStates) {
                filmStates.put(s.index, s);
                seenFilmStreamIds.add(s.index);
            }

            ArrayList<FilmEntity> filmPending = new ArrayList<>(batchSize);

            int processed = 0;
            for (FilmEntity film : films) {
                if (!listener.isCancelled()) return false;

                // The genre string selects or creates the film's VOD group.
                GroupEntity group = findOrCreateGroup(film.getGenre(), "VOD", groupCache);
                film.sizeBytes = group.getId();
                film.language = group.getCategoryId();
                film.rating = group.getOrder();

                film.positionMs = userId;
                film.lengthMs = playlistId;

                // A matching stored state copies position, duration and finished onto addedAt,
                // updatedAt and favorite.
                PositionState state = filmStates.get(film.streamId);
                if (state != null) {
                    film.addedAt = state.position;
                    film.updatedAt = state.duration;
                    film.favorite = state.finished;

                    seenFilmStreamIds.remove(film.streamId);
                }

                filmPending.add(film);
                processed++;

                if (filmPending.size() >= batchSize) {
                    try {
                        insertInBatches(filmPending, new DaoBatchTarget(filmDao, 12), "[Legacy][Films]");
                        filmPending.clear();
                    } catch (Exception e) {
                        Log.e(TAG, "Error inserting films batch", e);
                        listener.finish(context.getString(R.string.update_error_critical), false);
                        return false;
                    }

                    // Progress goes from 40 to 55. For example, 3000 of 6000 gives 40 + 45000 /
                    // 6000 = 47 after integer division.
                    int progress = 40 + Math.min(15, (processed * 15) / Math.max(1, films.size()));
                    listener.reportProgress(progress, context.getString(R.string.update_films_preparation));
                }
            }

            if (!filmPending.isEmpty()) {
                try {
                    insertInBatches(filmPending, new DaoBatchTarget(filmDao, 12), "[Legacy][Films]");
                    filmPending.clear();
                } catch (Exception e) {
                    Log.e(TAG, "Error inserting films batch", e);
                    listener.finish(context.getString(R.string.update_error_critical), false);
                    return false;
                }
            }

            // Deletes the stored films whose index matched no incoming streamId.
            if (!seenFilmStreamIds.isEmpty()) {
                ArrayList<Integer> toDelete = new ArrayList<>(seenFilmStreamIds);
                filmDao.deleteFilmsInBatches(userId, playlistId, toDelete);
            }

            listener.reportProgress(60, context.getString(R.string.update_films_completed));
        }

        if (!listener.isCancelled()) {
            listener.finish(context.getString(R.string.update_cancelled), false);
            return false;
        }

        // IMPORT SERIES AND EPISODES
        if (options.series && (!((List<?>) ((ItemBucket) bucket.series).items).isEmpty()
                || !((List<?>) ((ItemBucket) bucket.episodes).items).isEmpty())) {
            // Runs when series are selected and either list has entries, so episodes alone still
            // call importSeries with an empty series list.
            if (!importSeries((List<SerieEntity>) ((ItemBucket) bucket.series).items,
                    (List<EpisodeEntity>) ((ItemBucket) bucket.episodes).items, groupCache, listener)) {
                return false;
            }
        }

        // Final cancellation check before reporting success to runUpdate.
        if (!listener.isCancelled()) {
            listener.finish(context.getString(R.string.update_cancelled), false);
            return false;
        }

        return true;
    }

    /**
     * Never returns null. It returns the named group from getOrCreateGroup; failing that, a stored
     * fallback group; failing that, a fallback group created and inserted here.
     */
    public GroupEntity findOrCreateGroup(String groupName, String type, HashMap<String, GroupEntity> groupCache) {
        // Null or blank names use the localized "other" group name, so unnamed entries share one
        // group per run.
        String key = (groupName != null && !groupName.trim().isEmpty())
                ? groupName.trim() : context.getString(R.string.default_other_group);

        GroupEntity cached = groupCache.get(key);
        if (cached != null) return cached;

        // Locale.US keeps lower-casing independent of the device locale. For example, " Sports HD
        // " becomes the key "Sports HD" and the category "m3u_sports_hd".
        String categoryId = "m3u_" + key.toLowerCase(Locale.US).replace(' ', '_');
        GroupEntity group = groupDao.getOrCreateGroup(playlistId, categoryId,
                key, type, userId);

        if (group == null) {
            String fallback = context.getString(R.string.default_other_group);
            group = groupDao.findGroupByNames(playlistId, fallback, type);
            if (group == null) {
                group = new GroupEntity();
                group.setPlaylistId(playlistId);
                group.setOriginalName(fallback);
                group.setCustomName(fallback);
                // The category is "default_" plus the lower-cased type, for example "default_vod".
                group.setCategoryId("default_" + type.toLowerCase(Locale.US));
                group.setOrder(9999);
                group.setVisible(true);
                group.setAddedOn(new Date());
                group.setType(type);
                group.userId = userId;
                long id = groupDao.insertGroup(group);
                // The id is set only when the insert returns a positive value. Otherwise the
                // entity keeps the id it was created with.
                if (id > 0) group.setId(id);
            }
        }

        // The resolved group, including a fallback, is cached under the requested key, so later
        // rows with the same name skip the DAO.
        groupCache.put(key, group);
        return group;
    }

    /**
     * Applies the same merge-and-delete pass to series, then replaces episodes one series name at
     * a time. Progress runs from 60 to 75.
     */
    public boolean importSeries(List<SerieEntity> seriesList, List<EpisodeEntity> episodesList,
                                HashMap<String, GroupEntity> groupCache, ProgressListener listener) {
        listener.reportProgress(60, context.getString(R.string.update_series_analysis));
        // existing series records of this playlist
        final List<StateHolder> existing = serieDao.findAllByGroup(userId, playlistId);

        final Map<Integer, StateHolder> existingByKey = new HashMap<>(existing.size());
        final Set<Integer> seenKeys = new HashSet<>();

        for (StateHolder s : existing) {
            existingByKey.put(s.index, s);
            seenKeys.add(s.index);
        }

        // Groups episodes by getName so each group can be replaced with one delete and one insert.
        Map<String, List<EpisodeEntity>> episodesBySeriesName = new HashMap<>();
        for (EpisodeEntity episode : episodesList) {
            episodesBySeriesName.computeIfAbsent(episode.getName(), k -> new ArrayList<>()).add(episode);
        }

        ArrayList<SerieEntity> pending = new ArrayList<>(batchSize);
        int processed = 0;

        for (SerieEntity serie : seriesList) {
            if (!listener.isCancelled()) return false;

            GroupEntity group = findOrCreateGroup(serie.getCategoryName(), "SERIE", groupCache);
            serie.playlistId = group.getId();
            serie.imdbId = group.getCategoryId();
            serie.episodeCount = group.getOrder();
            serie.dateAdded = userId;
            serie.updatedTime = playlistId;

            // Matches on seriesId. The stored startTime, endTime and wasFocused carry over to the
            // new row.
            final StateHolder s = existingByKey.get(serie.seriesId);
            if (s != null) {
                serie.startTime = s.startTime;
                serie.endTime = s.endTime;
                serie.favorite = s.wasFocused;

                seenKeys.remove(serie.seriesId);
            }

            pending.add(serie);
            processed++;

            if (pending.size() >= batchSize) {
                try {
                    insertInBatches(pending, new DaoBatchTarget(serieDao, 10), "[Legacy][Series]");
                    pending.clear();
                } catch (Exception e) {
                    Log.e(TAG, "Error inserting series batch", e);
                    listener.finish(context.getString(R.string.update_error_critical), false);
                    return false;
                }

                // 60 + min(15, processed * 15 / total). For example, 500 of 2000 gives 60 + 3 =
                // 63.
                int progress = 60 + Math.min(15, (processed * 15) / Math.max(1, seriesList.size()));
                listener.reportProgress(progress, context.getString(R.string.update_series_analysis));
            }
        }

        if (!pending.isEmpty()) {
            try {
                insertInBatches(pending, new DaoBatchTarget(serieDao, 10), "[Legacy][Series]");
                pending.clear();
            } catch (Exception e) {
                Log.e(TAG, "Error inserting series batch", e);
                listener.finish(context.getString(R.string.update_error_critical), false);
                return false;
            }
        }

        if (!seenKeys.isEmpty()) {
            ArrayList<Integer> toDelete = new ArrayList<>(seenKeys);
            serieDao.deleteSeriesInBatches(userId, playlistId, toDelete);
        }

        if (!episodesBySeriesName.isEmpty()) {
            // Also processes names with no series row in this file, since the loop is driven by
            // the episode groups only.
            for (Map.Entry<String, List<EpisodeEntity>> entry : episodesBySeriesName.entrySet()) {
                if (!listener.isCancelled()) return false;

                String seriesName = entry.getKey();
                List<EpisodeEntity> newEpisodes = entry.getValue();

                // Stored episodes are keyed by seriesTitle. An incoming episode with the same
                // seriesTitle inherits addedTime, updatedTime and isFavorite.
                final Map<String, EpisodeEntity> existingEpisodesByEpisodeId = new HashMap<>();

                // Fetch the current episodes for this series
                final List<EpisodeEntity> currentEpisodes = episodeDao.getEpisodesForSerie(userId, playlistId, seriesName);
                for (EpisodeEntity e : currentEpisodes) {
                    existingEpisodesByEpisodeId.put(e.seriesTitle, e);
                }

                ArrayList<EpisodeEntity> merged = new ArrayList<>(newEpisodes.size());
                for (EpisodeEntity e : newEpisodes) {
                    // Stamps userId and playlistId onto every incoming episode.
                    e.seriesId = userId;
                    e.episodeId = playlistId;

                    EpisodeEntity old = existingEpisodesByEpisodeId.get(e.seriesTitle);
                    if (old != null) {
                        e.addedTime = old.addedTime;

                        e.updatedTime = old.updatedTime;

                        e.isFavorite = old.isFavorite;
                    }
                    merged.add(e);
                }

                // Every stored episode for this name is removed before the merged list is written,
                // so episodes missing from the new file disappear.
                episodeDao.deleteEpisodes(userId, playlistId, seriesName);

                if (!merged.isEmpty()) {
                    try {
                        insertInBatches(merged, new DaoBatchTarget(episodeDao, 11), "[Legacy][Episodes]");
                    } catch (Exception e) {
                        Log.e(TAG, "Error inserting episodes for serie ".concat(seriesName), e);
                        // On failure, the delete is repeated and the earlier snapshot in
                        // currentEpisodes is written back. If that restore also throws, its
                        // exception leaves this method.
                        episodeDao.deleteEpisodes(userId, playlistId, seriesName);
                        insertInBatches(new ArrayList<>(currentEpisodes), new DaoBatchTarget(episodeDao, 11), "[Legacy][Episodes]");
                        listener.finish(context.getString(R.string.update_error_critical), false);
                        return false;
                    }
                }
            }
        }

        listener.reportProgress(75, context.getString(R.string.update_series_completed));
        return true;
    }

    /**
     * Writes every row through the DAO chosen by target.kind and shrinks the chunk size whenever
     * the database is locked. Rows written before any other exception stay written, and that
     * exception propagates.
     */
    public static void insertInBatches(ArrayList inputList, DaoBatchTarget target, String logCtx) {
        if (inputList == null || inputList.isEmpty()) return;

        // Works on a copy, so removing written rows does not change the caller's list.
        ArrayList<Object> remaining = new ArrayList<>(inputList);
        // The first attempt writes the whole list as one chunk.
        int chunkSize = Math.max(1, remaining.size());

        while (!remaining.isEmpty()) {
            int end = Math.min(chunkSize, remaining.size());
            ArrayList current = new ArrayList<>(remaining.subList(0, end));

            try {
                // Kinds 9, 10 and 11 mean channels, series and episodes. Any other kind, 12 at the
                // call sites, goes to films.
                switch (target.kind) {
                    case 9:
                        ((ChaineTVDao) target.dao).insertAll(current);
                        break;

                    case 10:
                        ((SerieDao) target.dao).insertAll(current);
                        break;

                    case 11:
                        ((EpisodeDao) target.dao).upsertEpisodes(current);
                        break;

                    default:
                        ((FilmDao) target.dao).insertFilms(current);
                        break;
                }

                // Written rows are removed from the front only after success, so a locked chunk is
                // retried starting from the same first row.
                remaining.subList(0, end).clear();

            } catch (SQLiteDatabaseLockedException e) {
                // Database locked: halve the chunk size and retry after a short pause
                Log.w(TAG, logCtx + " batch locked (size=" + current.size() + "), reducing chunk size", e);

                // The size never drops below one row, has no retry limit and is never raised
                // again. For example, 1000 rows locked once become chunks of 500, written as two
                // chunks.
                chunkSize = Math.max(1, chunkSize / 2);

                try {
                    Thread.sleep(75);
                } catch (InterruptedException ie) {
                    // Restores the interrupt flag before failing, so code further up can still see
                    // it.
                    Thread.currentThread().interrupt();
                    throw new RuntimeException("Interrupted during DB backoff", ie);
                }
            }
        }
    }
}
