/*
 * Supplies many orderings through one Comparator, with the integer mode choosing which element
 * type and rule compare() applies. Each branch casts both arguments to its own type, so an
 * instance may only sort elements of the type its mode expects. Some branches delegate to library
 * comparators; the rest order cache spans, channels, films, episodes, streams, EPG entries and
 * byte arrays by fields they read directly. Modes 11 to 14 share one rule, modes 17, 18, 19 and 21
 * share another, and mode 15 treats every pair as equal.
 */
package androidx.media3.datasource.cache;

import androidx.media3.exoplayer.hls.playlist.HlsMediaPlaylist;
import androidx.media3.extractor.metadata.mp4.SlowMotionData;

import com.google.firebase.firestore.core.FieldFilter;
import com.google.firebase.firestore.model.Document;
import com.google.firebase.firestore.model.DocumentKey;
import com.google.firebase.firestore.model.FieldIndex;
import com.google.firebase.firestore.model.MutableDocument;
import com.google.firebase.firestore.util.AsyncQueue;
import com.google.firebase.firestore.util.Util;
import com.albevo.wave_iptv.EPGEntity;
import com.albevo.wave_iptv.EpisodeEntity;
import com.albevo.wave_iptv.FilmEntity;
import com.albevo.wave_iptv.SerieEntity;

import app.epg.ChannelItem;
import app.epg.StreamInfo;

import java.util.Comparator;

import kotlin.uuid.Uuid;

public final class MultiComparator implements Comparator {
    /**
     * Fixed at construction; values above 25 or below 0 fall to the byte-array default.
     */
    public final int mode;

    public MultiComparator(int mode) {
        this.mode = mode;
    }

    @Override // java.util.Comparator
    public final int compare(Object first, Object second) {
        // Read only by mode 16, where it stays 0 when the second element is neither a film nor a
        // series.
        int otherValue = 0;
        switch (this.mode) {
            case 0:
                {
                // Least recently touched first; equal times fall back to the spans' own order.
                CacheSpan span = (CacheSpan) first;
                CacheSpan otherSpan = (CacheSpan) second;
                // Example: timestamps 100 and 200 give -1, so the span touched at 100 sorts first.
                return span.lastTouchTimestamp == otherSpan.lastTouchTimestamp ? span.compareTo(otherSpan)
                        : span.lastTouchTimestamp < otherSpan.lastTouchTimestamp ? -1 : 1;
            }
            case 1:
                return ((HlsMediaPlaylist.ClientDefinedAttribute) first).name.compareTo(((HlsMediaPlaylist.ClientDefinedAttribute) second).name);
            case 2:
                return SlowMotionData.Segment.BY_START_THEN_END_THEN_DIVISOR.compare((SlowMotionData.Segment) first, (SlowMotionData.Segment) second);
            case 3:
                return Document.KEY_COMPARATOR.compare((Document) first, (Document) second);
            case 4:
                return ((DocumentKey) first).compareTo((DocumentKey) second);
            case 5:
                return FieldIndex.SEMANTIC_COMPARATOR.compare((FieldIndex) first, (FieldIndex) second);
            case 6:
                return FieldIndex.IndexOffset.DOCUMENT_COMPARATOR.compare((MutableDocument) first, (MutableDocument) second);
            case 7:
                return ((FieldFilter) first).getField().compareTo(((FieldFilter) second).getField());
            case 8:
                // Earlier target time comes first; Long.compare avoids the overflow that
                // subtracting two long times could hit.
                return Long.compare(((AsyncQueue.DelayedTask) first).getTargetTimeMs(), ((AsyncQueue.DelayedTask) second).getTargetTimeMs());
            case 9:
                // Delegates to the comparator returned by Util.comparator(), cast to a raw
                // Comparator.
                return ((Comparator) Util.comparator()).compare(first, second);
            case 10:
                // Natural ordering; an element that is not Comparable throws ClassCastException.
                return ((Comparable) first).compareTo((Comparable) second);
            case 11: {
                // Integer.MAX_VALUE marks an unset order and sorts last
                ChannelItem item = (ChannelItem) first;
                ChannelItem otherItem = (ChannelItem) second;
                // Example: originalPosition 3 against MAX_VALUE gives -1; two items with the same
                // originalPosition, even both MAX_VALUE, fall back to position, so position 2
                // comes before position 7.
                return item.originalPosition == otherItem.originalPosition ? Integer.compare(item.position, otherItem.position) : item.originalPosition == Integer.MAX_VALUE ? 1 : otherItem.originalPosition == Integer.MAX_VALUE ? -1 : Integer.compare(item.originalPosition, otherItem.originalPosition);
            }
            // Modes 12 to 14 repeat mode 11's rule exactly.
            case 12: {
                ChannelItem item = (ChannelItem) first;
                ChannelItem otherItem = (ChannelItem) second;
                return item.originalPosition == otherItem.originalPosition ? Integer.compare(item.position, otherItem.position) : item.originalPosition == Integer.MAX_VALUE ? 1 : otherItem.originalPosition == Integer.MAX_VALUE ? -1 : Integer.compare(item.originalPosition, otherItem.originalPosition);
            }
            case 13: {
                ChannelItem item = (ChannelItem) first;
                ChannelItem otherItem = (ChannelItem) second;
                return item.originalPosition == otherItem.originalPosition ? Integer.compare(item.position, otherItem.position) : item.originalPosition == Integer.MAX_VALUE ? 1 : otherItem.originalPosition == Integer.MAX_VALUE ? -1 : Integer.compare(item.originalPosition, otherItem.originalPosition);
            }
            case 14: {
                ChannelItem item = (ChannelItem) first;
                ChannelItem otherItem = (ChannelItem) second;
                return item.originalPosition == otherItem.originalPosition ? Integer.compare(item.position, otherItem.position) : item.originalPosition == Integer.MAX_VALUE ? 1 : otherItem.originalPosition == Integer.MAX_VALUE ? -1 : Integer.compare(item.originalPosition, otherItem.originalPosition);
            }
            case 15:
                // Every pair compares as equal, so a stable sort such as List.sort leaves the
                // input order unchanged.
                return 0;
            case 16: {
                // Films rank by year and series by rating on one scale, and any other type counts
                // as 0; for example, a film with year 10 against a series rated 8 gives -1, so the
                // film comes first.
                int value = first instanceof FilmEntity ? ((FilmEntity) first).year : first instanceof SerieEntity ? ((SerieEntity) first).rating : 0;
                if (second instanceof FilmEntity) {
                    otherValue = ((FilmEntity) second).year;
                } else if (second instanceof SerieEntity) {
                    otherValue = ((SerieEntity) second).rating;
                }
                // Descending order
                return Integer.compare(otherValue, value);
            }
            case 17: {
                EpisodeEntity episode = (EpisodeEntity) first;
                EpisodeEntity otherEpisode = (EpisodeEntity) second;
                // Ascending episode number; modes 18, 19 and 21 repeat this rule.
                return Integer.compare(episode.episodeNumber, otherEpisode.episodeNumber);
            }
            case 18: {
                EpisodeEntity episode = (EpisodeEntity) first;
                EpisodeEntity otherEpisode = (EpisodeEntity) second;
                return Integer.compare(episode.episodeNumber, otherEpisode.episodeNumber);
            }
            case 19: {
                EpisodeEntity episode = (EpisodeEntity) first;
                EpisodeEntity otherEpisode = (EpisodeEntity) second;
                return Integer.compare(episode.episodeNumber, otherEpisode.episodeNumber);
            }
            case 20: {
                FilmEntity filmEntity = (FilmEntity) first;
                FilmEntity otherFilmEntity = (FilmEntity) second;
                String name = filmEntity.name;
                // A null name is compared as empty, so it sorts before every non-empty name
                // instead of throwing.
                if (name == null) {
                    name = "";
                }
                String otherName = otherFilmEntity.name;
                if (otherName == null) {
                    otherName = "";
                }
                // Ignores case, so "alpha" and "Alpha" compare as equal and keep their relative
                // order under a stable sort.
                return name.compareToIgnoreCase(otherName);
            }
            case 21: {
                EpisodeEntity episode = (EpisodeEntity) first;
                EpisodeEntity otherEpisode = (EpisodeEntity) second;
                return Integer.compare(episode.episodeNumber, otherEpisode.episodeNumber);
            }
            case 22: {
                EpisodeEntity episode = (EpisodeEntity) first;
                EpisodeEntity otherEpisode = (EpisodeEntity) second;
                // The operands are swapped to give descending episode numbers, so episode 9 sorts
                // before episode 2.
                return Integer.compare(otherEpisode.episodeNumber, episode.episodeNumber);
            }
            case 23: {
                StreamInfo streamInfo = (StreamInfo) first;
                StreamInfo otherStreamInfo = (StreamInfo) second;
                // The operands are swapped, so the newest timestamp comes first.
                return Long.compare(otherStreamInfo.timestamp, streamInfo.timestamp);
            }
            case 24: {
                EPGEntity epgEntity = (EPGEntity) first;
                EPGEntity otherEpgEntity = (EPGEntity) second;
                // Uses startTime's own compareTo, so a null startTime on the first entry throws
                // NullPointerException.
                return epgEntity.startTime.compareTo(otherEpgEntity.startTime);
            }
            case 25:
                return ((Uuid) first).compareTo((Uuid) second);
            default: {
                byte[] bytes = (byte[]) first;
                byte[] otherBytes = (byte[]) second;
                int length = bytes.length;
                int otherLength = otherBytes.length;
                // Length decides first: a 3-byte array sorts before a 5-byte one (3 - 5 = -2),
                // whatever the bytes are.
                if (length == otherLength) {
                    int i = 0;
                    while (i < bytes.length) {
                        byte b = bytes[i];
                        byte otherByte = otherBytes[i];
                        if (b == otherByte) {
                            i++;
                        } else {
                            // Bytes compare as signed values, so -128 sorts before 1; for {1, 2}
                            // against {1, 5} the result is 2 - 5 = -3.
                            return b - otherByte;
                        }
                    }
                    return 0;
                }
                // Both lengths are non-negative, so this difference cannot overflow.
                return length - otherLength;
            }
        }
    }
}
