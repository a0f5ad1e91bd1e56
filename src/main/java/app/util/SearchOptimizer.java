/*
 * Searches the local database for channels, films, series and EPG programs that match a text
 * query, and pages the matches into SearchResult items. Each per-type search builds query variants
 * with buildVariants and fetches up to computeFetchLimit rows per variant through a DAO query
 * chosen by mode. It merges those rows in first-seen order without duplicates, re-checks each row
 * in memory against the accent-free query, and then cuts the requested page from the filtered
 * list. searchProgressive chains the four searches into one list. search builds a cache key,
 * answers from resultCache on a hit, and otherwise hands a SearchTask to a four-thread pool and
 * returns its future.
 */
package app.util;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import app.epg.SearchResult;
import io.reactivex.rxjava3.disposables.CompositeDisposable;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.ChaineTVEntity;
import com.albevo.wave_iptv.EPGEntity;
import com.albevo.wave_iptv.FilmEntity;
import com.albevo.wave_iptv.SerieEntity;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

public final class SearchOptimizer {
    /**
     * Matches any Unicode mark, such as the combining accents that NFD splits off letters.
     */
    public static final Pattern DIACRITICS_PATTERN = Pattern.compile("\\p{M}");
    public final AppDatabase database;
    public final ExecutorService executor;
    public final Handler mainHandler;
    public final CompositeDisposable lock = new CompositeDisposable();
    private final Set<String> recentQueries = new HashSet<>();
    /**
     * Maps the string key built in search to a List of results; search reads it on every call
     * before starting a task.
     */
    public final HashMap resultCache = new HashMap();
    private final Map<String, Integer> metrics = new HashMap<>();
    /**
     * Optional; while it is null, cache hits post nothing to the main thread.
     */
    public Listener listener;

    public SearchOptimizer(AppDatabase database) {
        this.mainHandler = new Handler(Looper.getMainLooper());
        this.executor = Executors.newFixedThreadPool(4);
        this.database = database;
    }

    // Returns the trimmed query, its accent-free form and a variant where ambiguous letters become '_'.
    public static ArrayList<String> buildVariants(String query) {
        ArrayList<String> variants = new ArrayList<>();
        if (query == null) {
            return variants;
        }
        String trimmed = query.trim();
        if (trimmed.isEmpty()) {
            return variants;
        }
        variants.add(trimmed);
        // The accent-free form is added only when it differs. "cafe" stays a single entry here,
        // while "Café" adds "cafe".
        String normalized = normalizeSearchText(trimmed);
        if (!normalized.equals(trimmed)) {
            variants.add(normalized);
        }
        String stripped = "";
        if (!normalized.isEmpty()) {
            StringBuilder builder = new StringBuilder(normalized.length());
            boolean changed = false;
            for (char ch : normalized.toCharArray()) {
                // Example: "Café" normalizes to "cafe" and then gives "__f_", because c, a and e
                // are in the set and f is not. A query with none of these letters gets no third
                // variant.
                if ("aeiounyc".indexOf(ch) >= 0) {
                    builder.append('_');
                    changed = true;
                } else {
                    builder.append(ch);
                }
            }
            if (changed) {
                stripped = builder.toString();
            }
        }
        if (!stripped.isEmpty() && !variants.contains(stripped)) {
            variants.add(stripped);
        }
        return variants;
    }

    // Number of rows fetched per query so the requested page can still be filled after filtering, capped at 800.
    public static int computeFetchLimit(int page, int pageSize) {
        // Example: page 2 with pageSize 20 gives nextWindow 60 and limit max(80, 80) = 80; both
        // arguments always equal (page + 2) * pageSize. The limit is then raised to at least
        // pageSize + 10, so pageSize 0 gives 10, and page 50 of 20 gives 1040, which is lowered to
        // the cap.
        int nextWindow = (page + 1) * pageSize;
        int limit = Math.max(((page + 2) * pageSize), nextWindow + pageSize);
        return Math.min(Math.max(limit, pageSize + 10), 800);
    }

    /**
     * Only value goes through normalizeSearchText, so query must already be normalized. An empty
     * query never matches, so callers handle that case first.
     */
    public static boolean matchesNormalized(String value, String query) {
        return value != null && !query.isEmpty() && normalizeSearchText(value).contains(query);
    }

    /**
     * Unlike matchesNormalized, an empty query returns true. "title" checks extraInfo and title,
     * "description" checks language, playlistName and extraMeta, and any other mode checks all
     * five fields.
     */
    public static boolean matchesSerie(SerieEntity entity, String query, String mode) {
        if (query.isEmpty()) {
            return true;
        }
        return switch (mode) {
            case "title" -> matchesNormalized(entity.extraInfo, query) || matchesNormalized(entity.title, query);
            case "description" -> matchesNormalized(entity.language, query)
                    || matchesNormalized(entity.playlistName, query)
                    || matchesNormalized(entity.extraMeta, query);
            default -> matchesNormalized(entity.extraInfo, query)
                    || matchesNormalized(entity.title, query)
                    || matchesNormalized(entity.language, query)
                    || matchesNormalized(entity.playlistName, query)
                    || matchesNormalized(entity.extraMeta, query);
        };
    }

    /**
     * Trims, lowercases with the root locale, splits accents from letters with NFD and strips the
     * marks, so " Élan " becomes "elan". Null or blank input gives an empty string. If
     * normalization throws, the lowercased text is returned with its accents kept.
     */
    public static String normalizeSearchText(String input) {
        if (input == null) {
            return "";
        }
        String lower = input.trim().toLowerCase(Locale.ROOT);
        if (lower.isEmpty()) {
            return "";
        }
        try {
            String decomposed = Normalizer.normalize(lower, Normalizer.Form.NFD);
            return DIACRITICS_PATTERN.matcher(decomposed).replaceAll("");
        } catch (Exception ignored) {
            return lower;
        }
    }

    /**
     * Offset and fetch limit come from page and pageSize. Returns an empty list for an empty
     * query, for no variants, for a page past the last match, or on any exception, which is
     * logged.
     */
    public final ArrayList<SearchResult> searchChannels(long userId, long playlistId, String query, int page, int pageSize, String mode) {
        ArrayList<SearchResult> result = new ArrayList<>();
        if (query.isEmpty()) {
            return result;
        }
        try {
            Log.d("SearchOptimizer", "Début de la recherche de chaînes avec mode=" + mode + " pour userId=" + userId + ", playlistId=" + playlistId);
            ArrayList<String> variants = buildVariants(query);
            if (variants.isEmpty()) {
                return result;
            }

            int offset = page * pageSize;
            int fetchLimit = computeFetchLimit(page, pageSize);
            String normalizedQuery = normalizeSearchText(query);
            LinkedHashMap<String, ChaineTVEntity> candidates = new LinkedHashMap<>();

            for (String variant : variants) {
                // Each variant is wrapped in '%' on both sides. The mode picks one of three DAO
                // queries, and anything other than "title" or "description" goes to searchRanked.
                String pattern = "%" + variant + "%";
                AppDatabase db = this.database;
                List<ChaineTVEntity> found = switch (mode) {
                    case "title" -> db.getChaineTvDao().searchByName(pattern, userId, fetchLimit, playlistId);
                    case "description" -> db.getChaineTvDao().searchPage(pattern, userId, fetchLimit, playlistId);
                    default -> db.getChaineTvDao().searchRanked(pattern, userId, fetchLimit, playlistId);
                };
                for (ChaineTVEntity entity : found) {
                    // putIfAbsent keeps the first row seen for each epochEnd_id key, and
                    // LinkedHashMap keeps insertion order. Rows from earlier variants, starting
                    // with the trimmed query, therefore rank first, and repeats from later
                    // variants are dropped.
                    candidates.putIfAbsent(entity.epochEnd + "_" + entity.id, entity);
                }
            }

            ArrayList<ChaineTVEntity> matches = new ArrayList<>();
            for (ChaineTVEntity entity : candidates.values()) {
                // The variants widen the database fetch, so each candidate is checked again here
                // on name, custom group and group. A query made only of combining marks normalizes
                // to empty, and then every candidate passes.
                if (normalizedQuery.isEmpty()
                        || matchesNormalized(entity.name, normalizedQuery)
                        || matchesNormalized(entity.getCustomGroup(), normalizedQuery)
                        || matchesNormalized(entity.group, normalizedQuery)) {
                    matches.add(entity);
                }
            }

            // Paging happens after filtering. Page 1 with pageSize 20 takes matches 20 to 39, and
            // it comes back empty when 20 or fewer rows matched.
            if (offset >= matches.size()) {
                return result;
            }

            int end = Math.min(matches.size(), offset + pageSize);
            for (int index = offset; index < end; ++index) {
                ChaineTVEntity entity = matches.get(index);
                SearchResult item = new SearchResult();
                item.id = String.valueOf(entity.id);
                String displayName = entity.getDisplayName();
                // Falls back to the raw name when getDisplayName gives null.
                item.title = displayName != null ? displayName : entity.name;
                item.description = entity.tvgName;
                item.imageUrl = entity.tvgName;
                item.type = "channel";
                item.data = entity;
                result.add(item);
            }
            return result;
        } catch (Exception e) {
            Log.e("SearchOptimizer", "Erreur lors de la recherche de chaînes", e);
            return result;
        }
    }

    /**
     * Runs the same pipeline as searchChannels, but with a fixed page size of 20, so page 1 starts
     * at match 20 and the fetch limit is computeFetchLimit(page, 20).
     */
    public final ArrayList<SearchResult> searchFilms(String query, int page, long userId, long playlistId, String mode) {
        ArrayList<SearchResult> result = new ArrayList<>();
        if (query.isEmpty()) {
            return result;
        }
        try {
            Log.d("SearchOptimizer", "Début de la recherche de films avec mode=" + mode + " pour userId=" + userId + ", playlistId=" + playlistId);
            ArrayList<String> variants = buildVariants(query);
            if (variants.isEmpty()) {
                return result;
            }

            int offset = page * 20;
            int fetchLimit = computeFetchLimit(page, 20);
            String normalizedQuery = normalizeSearchText(query);
            LinkedHashMap<String, FilmEntity> candidates = new LinkedHashMap<>();

            for (String variant : variants) {
                String pattern = "%" + variant + "%";
                AppDatabase db = this.database;
                List<FilmEntity> found = switch (mode) {
                    case "title" -> db.getFilmDao().searchFilmsByName(pattern, userId, fetchLimit, playlistId);
                    case "description" -> db.getFilmDao().searchFilms(pattern, userId, fetchLimit, playlistId);
                    default -> db.getFilmDao().searchFilmsByGenre(pattern, userId, fetchLimit, playlistId);
                };
                for (FilmEntity entity : found) {
                    // Rows are deduplicated on lengthMs_streamId, and the first variant that
                    // returns a row wins.
                    candidates.putIfAbsent(entity.lengthMs + "_" + entity.streamId, entity);
                }
            }

            ArrayList<FilmEntity> matches = new ArrayList<>();
            for (FilmEntity entity : candidates.values()) {
                boolean matched;
                if (normalizedQuery.isEmpty()) {
                    matched = true;
                } else {
                    // "title" checks only name, "description" checks description and trailerUrl,
                    // and any other mode checks all three fields.
                    matched = switch (mode) {
                        case "title" -> matchesNormalized(entity.name, normalizedQuery);
                        case "description" ->
                                matchesNormalized(entity.description, normalizedQuery) || matchesNormalized(entity.trailerUrl, normalizedQuery);
                        default ->
                                matchesNormalized(entity.name, normalizedQuery) || matchesNormalized(entity.description, normalizedQuery) || matchesNormalized(entity.trailerUrl, normalizedQuery);
                    };
                }
                if (matched) {
                    matches.add(entity);
                }
            }

            if (offset >= matches.size()) {
                return result;
            }

            int end = Math.min(matches.size(), offset + 20);
            for (int index = offset; index < end; ++index) {
                FilmEntity entity = matches.get(index);
                SearchResult item = new SearchResult();
                item.id = String.valueOf(entity.streamId);
                item.title = entity.name;
                item.subtitle = entity.description;
                item.description = entity.coverUrl;
                item.imageUrl = entity.coverUrl;
                item.type = "film";
                item.data = entity;
                result.add(item);
            }
            return result;
        } catch (Exception e) {
            Log.e("SearchOptimizer", "Erreur lors de la recherche de films", e);
            return result;
        }
    }

    /**
     * Filters by playlist only, with no userId, and uses a fixed page size of 20. Each item gets
     * an empty description and no image URL.
     */
    public final ArrayList<SearchResult> searchPrograms(int page, String query, String mode, long playlistId) {
        ArrayList<SearchResult> result = new ArrayList<>();
        if (query.isEmpty()) {
            return result;
        }
        try {
            Log.d("SearchOptimizer", "Début de la recherche de programmes avec mode=" + mode + " pour playlistId=" + playlistId);
            ArrayList<String> variants = buildVariants(query);
            if (variants.isEmpty()) {
                return result;
            }

            int offset = page * 20;
            int fetchLimit = computeFetchLimit(page, 20);
            String normalizedQuery = normalizeSearchText(query);
            LinkedHashMap<String, EPGEntity> candidates = new LinkedHashMap<>();

            for (String variant : variants) {
                String pattern = "%" + variant + "%";
                AppDatabase db = this.database;
                List<EPGEntity> found = switch (mode) {
                    case "title" -> db.getEpgDao().searchByTitle(fetchLimit, pattern, playlistId);
                    case "description" -> db.getEpgDao().searchByDescription(fetchLimit, pattern, playlistId);
                    default -> db.getEpgDao().searchAll(fetchLimit, pattern, playlistId);
                };
                for (EPGEntity entity : found) {
                    Long channelId = entity.channelId;
                    // A null channelId is keyed as 0, so programs without a channel are still
                    // deduplicated by id; id 42 gets the key "0_42".
                    candidates.putIfAbsent((channelId != null ? channelId.longValue() : 0L) + "_" + entity.id, entity);
                }
            }

            ArrayList<EPGEntity> matches = new ArrayList<>();
            for (EPGEntity entity : candidates.values()) {
                boolean matched;
                if (normalizedQuery.isEmpty()) {
                    matched = true;
                } else {
                    // "title" checks title, "description" checks description and channelName, and
                    // any other mode checks all three fields.
                    matched = switch (mode) {
                        case "title" -> matchesNormalized(entity.title, normalizedQuery);
                        case "description" ->
                                matchesNormalized(entity.description, normalizedQuery) || matchesNormalized(entity.channelName, normalizedQuery);
                        default ->
                                matchesNormalized(entity.title, normalizedQuery) || matchesNormalized(entity.description, normalizedQuery) || matchesNormalized(entity.channelName, normalizedQuery);
                    };
                }
                if (matched) {
                    matches.add(entity);
                }
            }

            if (offset >= matches.size()) {
                return result;
            }

            int end = Math.min(matches.size(), offset + 20);
            for (int index = offset; index < end; ++index) {
                EPGEntity entity = matches.get(index);
                SearchResult item = new SearchResult();
                item.id = String.valueOf(entity.id);
                item.title = entity.title;
                item.subtitle = entity.description;
                item.description = "";
                item.type = "program";
                item.data = entity;
                result.add(item);
            }
            return result;
        } catch (Exception e) {
            Log.e("SearchOptimizer", "Erreur lors de la recherche de programmes", e);
            return result;
        }
    }

    // Fills up to 20 results: films first, then series, channels and programs.
    public final ArrayList<SearchResult> searchProgressive(String query, int page, long userId, long playlistId, String mode) {
        Log.d("SearchOptimizer", "Début de la recherche progressive avec mode=" + mode + " pour userId=" + userId + ", playlistId=" + playlistId);
        ArrayList<SearchResult> results = new ArrayList<>();
        // Films always ask for a page of 20. A full film page leaves no room, and then the series,
        // channel and program searches are all skipped.
        ArrayList<SearchResult> filmResults = this.searchFilms(query, page, userId, playlistId, mode);
        if (!filmResults.isEmpty()) {
            results.addAll(filmResults);
        }

        if (results.size() < 20) {
            // Series and channels use the caller's page and only fill the room films left.
            // Channels get half the remaining room, rounded down: 12 results leave 8 and ask for
            // 4, while 19 results give a channel page size of 0, so none are added.
            ArrayList<SearchResult> serieResults = this.searchSeries(userId, playlistId, query, page, 20 - results.size(), mode);
            if (!serieResults.isEmpty()) {
                results.addAll(serieResults);
            }
        }

        if (results.size() < 20) {
            ArrayList<SearchResult> channelResults = this.searchChannels(userId, playlistId, query, page, (20 - results.size()) / 2, mode);
            if (!channelResults.isEmpty()) {
                results.addAll(channelResults);
            }
        }

        if (results.size() < 20) {
            results.size();
            // Programs are not limited to the room left and return up to 20 items of their own.
            // The combined list can therefore hold up to 39 results: 19 from the earlier searches
            // plus 20.
            ArrayList<SearchResult> programResults = this.searchPrograms(page, query, mode, playlistId);
            if (!programResults.isEmpty()) {
                results.addAll(programResults);
            }
        }

        return results;
    }

    /**
     * Runs the same pipeline as searchChannels with the caller's pageSize. Rows are deduplicated
     * on updatedTime_seriesId and filtered through matchesSerie with the normalized query and the
     * mode.
     */
    public final ArrayList<SearchResult> searchSeries(long userId, long playlistId, String query, int page, int pageSize, String mode) {
        ArrayList<SearchResult> result = new ArrayList<>();
        if (query.isEmpty()) {
            return result;
        }
        try {
            Log.d("SearchOptimizer", "Début de la recherche de séries avec mode=" + mode + " pour userId=" + userId + ", playlistId=" + playlistId);
            ArrayList<String> variants = buildVariants(query);
            if (variants.isEmpty()) {
                return result;
            }

            int offset = page * pageSize;
            int fetchLimit = computeFetchLimit(page, pageSize);
            String normalizedQuery = normalizeSearchText(query);
            LinkedHashMap<String, SerieEntity> candidates = new LinkedHashMap<>();

            for (String variant : variants) {
                String pattern = "%" + variant + "%";
                AppDatabase db = this.database;
                List<SerieEntity> found = switch (mode) {
                    case "title" -> db.getSerieDao().searchSeries(pattern, userId, fetchLimit, playlistId);
                    case "description" -> db.getSerieDao().searchSeriesFiltered(pattern, userId, fetchLimit, playlistId);
                    default -> db.getSerieDao().searchSeriesSorted(pattern, userId, fetchLimit, playlistId);
                };
                for (SerieEntity entity : found) {
                    candidates.putIfAbsent(entity.updatedTime + "_" + entity.seriesId, entity);
                }
            }

            ArrayList<SerieEntity> matches = new ArrayList<>();
            for (SerieEntity entity : candidates.values()) {
                if (matchesSerie(entity, normalizedQuery, mode)) {
                    matches.add(entity);
                }
            }

            if (offset >= matches.size()) {
                return result;
            }

            int end = Math.min(matches.size(), offset + pageSize);
            for (int index = offset; index < end; ++index) {
                SerieEntity entity = matches.get(index);
                SearchResult item = new SearchResult();
                item.id = String.valueOf(entity.seriesId);
                item.title = entity.extraInfo;
                item.subtitle = entity.language;
                item.description = entity.groupTitle;
                item.imageUrl = entity.groupTitle;
                item.type = "serie";
                item.data = entity;
                result.add(item);
            }
            return result;
        } catch (Exception e) {
            Log.e("SearchOptimizer", "Erreur lors de la recherche de séries", e);
            return result;
        }
    }

    /**
     * Returns a future of the result list. A null or blank query completes at once with an empty
     * list and no listener call.
     */
    public final CompletableFuture search(long userId, long playlistId, String query, String contentType, int page, long refresh, String mode) {
        String normalizedQuery = query != null ? query.trim() : "";
        if (normalizedQuery.isEmpty()) {
            Log.w("SearchOptimizer", "Query vide ou pageSize invalide, retour d'une liste vide");
            return CompletableFuture.completedFuture(Collections.emptyList());
        }

        // The cache key uses the accent-free query, the lowercased type, the lowercased mode
        // ("all" when mode is null) and a fixed page size of 20. Playlist 7, " Café ", "Films",
        // page 0 and no mode give "7_cafe_films_0_20_all". userId and refresh are not part of the
        // key.
        String normalizedKey = normalizeSearchText(normalizedQuery);
        String typeKey = contentType != null ? contentType.toLowerCase(Locale.ROOT) : "";
        String modeKey = mode != null ? mode.toLowerCase(Locale.ROOT) : "all";
        Log.d("SearchOptimizer", "Entrée dans la méthode search avec userId=" + userId + ", playlistId=" + playlistId + ", query=" + normalizedQuery + ", filter=" + typeKey + ", page=" + page + ", pageSize=20, mode=" + modeKey);

        String cacheKey = playlistId + "_" + normalizedKey + "_" + typeKey + "_" + page + "_20_" + modeKey;
        if (this.resultCache.containsKey(cacheKey)) {
            // An entry stored as null still counts as a hit and completes with an empty list.
            List cachedResults = (List) this.resultCache.get(cacheKey);
            if (this.listener != null && cachedResults != null) {
                Handler cacheHandler = new Handler(Looper.getMainLooper());
                // On a hit with a listener, a runnable built from this optimizer, the cached list,
                // the page and 4 is posted to a new main-looper Handler. The returned future
                // completes immediately on the caller's thread.
                cacheHandler.post(new androidx.activity.IntArgTaskRunnable(this, cachedResults, page, 4));
            }

            return CompletableFuture.completedFuture(cachedResults == null ? Collections.emptyList() : cachedResults);
        }

        // On a miss, the future is passed open, together with the cache key and every search
        // input, to a SearchTask on the executor. This method never completes it itself.
        CompletableFuture future = new CompletableFuture<>();
        SearchTask searchTask = new SearchTask(this, typeKey, userId, playlistId, normalizedQuery, page, refresh, modeKey, cacheKey, future);
        this.executor.execute(searchTask);
        return future;
    }

    /** Receives search results and failures on the main thread. */
    public interface Listener {
        /** A page of results: fullPage when it holds a whole page, firstPage for page 0. */
        void onResults(ArrayList results, boolean fullPage, boolean firstPage);

        /** The results of one search with the number of rows asked for. */
        void onResults(ArrayList results, int totalCount);

        void onError(Exception error);
    }
}
