package app.util;

import android.util.Log;

import com.albevo.wave_iptv.ChaineTVEntity;
import com.albevo.wave_iptv.EpisodeEntity;
import com.albevo.wave_iptv.FilmEntity;
import com.albevo.wave_iptv.SerieEntity;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads an M3U playlist into channels, films, series and episodes. Each #EXTINF line opens an
 * entry and the next URL line closes it. The URL decides the kind: "/movie/" is a film,
 * "/series/" (or an SxxEyy title) an episode of the series named before the marker, anything else
 * a live channel. One series is made per series name, from its first episode.
 */
public final class M3uParser {
    private static final String TAG = "M3uParser";

    /** Attributes such as tvg-id="x" or group-title="News"; a repeated key keeps its last value. */
    private static final Pattern ATTRIBUTE = Pattern.compile("([\\w-]+)=\"([^\"]*)\"");
    /** "Show S01E02", "Show S1 E2" or "Show 1x02". */
    private static final Pattern EPISODE = Pattern.compile(
            "^(.*?)[\\s._-]*(?:[Ss](\\d{1,3})\\s*[Ee](\\d{1,4})|(\\d{1,2})x(\\d{1,3}))\\b.*$");
    /** Entries between two progress reports. */
    private static final int REPORT_EVERY = 500;

    /** Parse progress: entries read so far out of all entries, and the counts of each kind. */
    public interface OnProgress {
        void onProgress(int current, int total, int channelsFound, int moviesFound, int seriesFound);
    }

    /** Takes each entry as it is parsed, instead of keeping it in the result. */
    public interface ItemSink {
        void accept(Object item);
    }

    private M3uParser() {
    }

    /**
     * Parses the whole playlist. The result holds the channel, film, series and episode buckets,
     * the lines that could not be used, and the number of entries. With a sink, entries go to it
     * and the buckets only count them.
     */
    public static androidx.recyclerview.widget.M3uParseResult parse(BufferedReader reader, long userId, long playlistId,
                                                         OnProgress progress, ItemSink sink) throws IOException {
        List<String> lines = new ArrayList<>();
        int total = 0;
        String line;
        while ((line = reader.readLine()) != null) {
            line = line.trim();
            if (line.isEmpty()) continue;
            if (line.startsWith("#EXTINF")) total++;
            lines.add(line);
        }

        ItemBucket channels = new ItemBucket(new ArrayList<>(), new ArrayList<>());
        ItemBucket films = new ItemBucket(new ArrayList<>(), new ArrayList<>());
        ItemBucket series = new ItemBucket(new ArrayList<>(), new ArrayList<>());
        ItemBucket episodes = new ItemBucket(new ArrayList<>(), new ArrayList<>());
        List<String> skipped = new ArrayList<>();
        Map<String, SerieEntity> seriesByName = new HashMap<>();

        String extInf = null;
        int current = 0;
        for (String l : lines) {
            if (l.startsWith("#EXTINF")) {
                // A second #EXTINF before any URL replaces the first one, which is kept as skipped.
                if (extInf != null) skipped.add(extInf);
                extInf = l;
                continue;
            }
            if (l.startsWith("#")) continue;
            if (extInf == null) {
                skipped.add(l);
                continue;
            }
            try {
                addEntry(extInf, l, userId, playlistId, channels, films, series, episodes, seriesByName, sink);
            } catch (RuntimeException e) {
                Log.w(TAG, "Entrée M3U ignorée: " + extInf, e);
                skipped.add(extInf);
            }
            extInf = null;
            current++;
            if (progress != null && current % REPORT_EVERY == 0) {
                progress.onProgress(current, total, channels.count, films.count, series.count);
            }
        }
        if (extInf != null) skipped.add(extInf);
        if (progress != null) {
            progress.onProgress(current, total, channels.count, films.count, series.count);
        }
        return new androidx.recyclerview.widget.M3uParseResult(channels, films, series, episodes, skipped, current);
    }

    private static void addEntry(String extInf, String url, long userId, long playlistId,
                                 ItemBucket channels, ItemBucket films, ItemBucket series,
                                 ItemBucket episodes, Map<String, SerieEntity> seriesByName,
                                 ItemSink sink) {
        Map<String, String> attrs = new HashMap<>();
        Matcher m = ATTRIBUTE.matcher(extInf);
        while (m.find()) {
            attrs.put(m.group(1).toLowerCase(Locale.US), m.group(2));
        }
        // The title is the text after the last comma; tvg-name stands in when there is none.
        int comma = extInf.lastIndexOf(',');
        String title = comma >= 0 ? extInf.substring(comma + 1).trim() : "";
        if (title.isEmpty()) title = attrs.containsKey("tvg-name") ? attrs.get("tvg-name") : url;
        String group = attrs.get("group-title");
        if (group != null && group.trim().isEmpty()) group = null;
        String logo = attrs.get("tvg-logo");
        String lowerUrl = url.toLowerCase(Locale.US);
        Matcher episode = EPISODE.matcher(title);
        boolean isEpisode = lowerUrl.contains("/series/") || (!lowerUrl.contains("/movie/") && episode.matches()
                && !lowerUrl.contains("/live/"));

        if (isEpisode) {
            String seriesName = title;
            int season = 1;
            int number = 0;
            if (episode.matches()) {
                seriesName = episode.group(1).trim();
                if (episode.group(2) != null) {
                    season = Integer.parseInt(episode.group(2));
                    number = Integer.parseInt(episode.group(3));
                } else {
                    season = Integer.parseInt(episode.group(4));
                    number = Integer.parseInt(episode.group(5));
                }
                if (seriesName.isEmpty()) seriesName = title;
            }
            SerieEntity serie = seriesByName.get(seriesName);
            if (serie == null) {
                serie = new SerieEntity();
                serie.seriesId = seriesName.hashCode() & 0x7fffffff;
                serie.title = seriesName;
                serie.extraInfo = seriesName;
                // The series rows keep the logo in groupTitle and the group title in categoryName.
                serie.groupTitle = logo;
                serie.categoryName = group;
                serie.dateAdded = userId;
                serie.updatedTime = playlistId;
                seriesByName.put(seriesName, serie);
                series.add(serie, group, sink == null);
                if (sink != null) sink.accept(serie);
            }
            serie.totalEpisodes++;
            EpisodeEntity e = new EpisodeEntity();
            // Stored episodes are matched on their id, the stream id at the end of the URL, within
            // their series (the serie id column holds the series name).
            e.setId(streamKey(url));
            e.setSerieId(seriesName);
            e.setThumbnail(title);
            e.setSeason(season);
            e.setEpisodeNum(number);
            e.directSource = url;
            e.setPlot(extension(url));
            e.setThumbnailUrl(logo);
            e.setUserId(userId);
            e.setPlaylistId(playlistId);
            episodes.add(e, group, sink == null);
            if (sink != null) sink.accept(e);
        } else if (lowerUrl.contains("/movie/")) {
            FilmEntity film = new FilmEntity();
            // Film rows keep the stream URL in posterUrl, the poster in coverUrl and the container
            // extension in duration (the columns urlStream, logoUrl and extension).
            film.streamId = numericId(url);
            film.name = title;
            film.posterUrl = url;
            film.coverUrl = logo;
            film.setGenre(group);
            film.duration = extension(url);
            film.positionMs = userId;
            film.lengthMs = playlistId;
            films.add(film, group, sink == null);
            if (sink != null) sink.accept(film);
        } else {
            ChaineTVEntity channel = new ChaineTVEntity();
            // Channel rows are keyed on (id, user, playlist): the stream id as for films.
            channel.id = numericId(url);
            channel.name = title;
            channel.logo = url;
            channel.tvgName = logo;
            channel.setTvgId(attrs.get("tvg-id"));
            if (group != null) channel.group = group;
            channel.epochStart = userId;
            channel.epochEnd = playlistId;
            channels.add(channel, group, sink == null);
            if (sink != null) sink.accept(channel);
        }
    }

    /** Last path segment without its extension: ".../series/u/p/1234.mkv" gives "1234". */
    static String streamKey(String url) {
        String path = url;
        int q = path.indexOf('?');
        if (q >= 0) path = path.substring(0, q);
        int slash = path.lastIndexOf('/');
        String last = slash >= 0 ? path.substring(slash + 1) : path;
        int dot = last.lastIndexOf('.');
        return dot > 0 ? last.substring(0, dot) : last;
    }

    /** Numeric stream id from the URL, or the URL's hash when the last segment is not a number. */
    static int numericId(String url) {
        String key = streamKey(url);
        try {
            return Integer.parseInt(key);
        } catch (NumberFormatException e) {
            return url.hashCode() & 0x7fffffff;
        }
    }

    /** Container extension of the URL ("mkv", "mp4"), or null without one. */
    static String extension(String url) {
        String path = url;
        int q = path.indexOf('?');
        if (q >= 0) path = path.substring(0, q);
        int slash = path.lastIndexOf('/');
        int dot = path.lastIndexOf('.');
        return dot > slash ? path.substring(dot + 1) : null;
    }
}
