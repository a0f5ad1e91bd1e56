/*
 * Rebuilds FilmEntity or SerieEntity objects from a Parcel, with the kind fixed at construction
 * choosing the type for both createFromParcel and newArray. Fields are read strictly one after
 * another, so the sequence must match, field for field and type for type, the order in which the
 * writing side put them into the Parcel. A read that is skipped, added or moved shifts every value
 * after it into the wrong field.
 */
package app.epg;

import android.os.Parcel;
import android.os.Parcelable;

import com.albevo.wave_iptv.FilmEntity;
import com.albevo.wave_iptv.SerieEntity;

/**
 * EntityCreator - Parcelable.Creator de FilmEntity et SerieEntity.
 * Le paramètre numérique distingue les deux types :
 *   0 = FilmEntity (field order: streamId, name, posterUrl, ...)
 *   autre = SerieEntity (field order: seriesId, title, posterUrl, ...)
 */
public final class EntityCreator implements Parcelable.Creator {

    /**
     * Only 0 is treated specially: 0 yields films, and 1, -1 or any other value yields series.
     */
    public final int kind;

    public EntityCreator(int kind) {
        this.kind = kind;
    }

    @Override
    public Object createFromParcel(Parcel in) {
        switch (kind) {
            case 0: { // FilmEntity
                FilmEntity e = new FilmEntity(0);
                e.streamId = in.readInt();
                e.name = in.readString();
                e.posterUrl = in.readString();
                e.coverUrl = in.readString();
                e.genre = in.readString();
                e.description = in.readString();
                e.director = in.readString();
                e.categoryId = in.readInt();
                e.addedAt = in.readLong();
                e.updatedAt = in.readLong();
                e.streamUrl = in.readString();
                e.containerExtension = in.readString();
                // The boolean travels as one byte: zero reads as false and any nonzero byte reads
                // as true.
                e.favorite = in.readByte() != 0;
                e.imdbId = in.readString();
                e.epgChannelId = in.readString();
                e.year = in.readInt();
                e.duration = in.readString();
                e.language = in.readString();
                e.rating = in.readInt();
                e.positionMs = in.readLong();
                e.lengthMs = in.readLong();
                // readValue reads a type tag before the value, so this nullable Long comes back as
                // null when null was written with writeValue, not as 0. The cast requires that a
                // Long or null was written.
                e.sizeBytes = (Long) in.readValue(Long.class.getClassLoader());
                e.cast = in.readString();
                e.trailerUrl = in.readString();
                e.backdropUrl = in.readString();
                e.country2 = in.readString();
                e.subtitle = in.readString();
                // The same tagged read for a nullable Integer, so a missing id stays null.
                e.tmdbId = (Integer) in.readValue(Integer.class.getClassLoader());
                e.releaseDate = in.readString();
                e.country = in.readString();
                return e;
            }
            default: { // SerieEntity
                SerieEntity e = new SerieEntity(0);
                e.seriesId = in.readInt();
                e.title = in.readString();
                e.posterUrl = in.readString();
                e.groupTitle = in.readString();
                e.categoryName = in.readString();
                e.language = in.readString();
                e.releaseYear = in.readString();
                e.season = in.readInt();
                e.startTime = in.readLong();
                e.endTime = in.readLong();
                e.plot = in.readString();
                e.castList = in.readString();
                e.favorite = in.readByte() != 0;
                e.extraInfo = in.readString();
                e.watchedCount = in.readInt();
                e.totalEpisodes = in.readInt();
                e.sourceUrl = in.readString();
                e.backdropUrl = in.readString();
                e.trailerUrl = in.readString();
                e.ratingVotes = in.readInt();
                e.director = in.readString();
                e.genre = in.readString();
                e.rating = in.readInt();
                e.airDate = in.readString();
                e.imdbId = in.readString();
                e.episodeCount = in.readInt();
                e.dateAdded = in.readLong();
                e.updatedTime = in.readLong();
                // The playlist id is another nullable Long read through a type tag; the plain
                // readString calls before and after it carry no tag.
                e.playlistId = (Long) in.readValue(Long.class.getClassLoader());
                e.playlistName = in.readString();
                e.extraMeta = in.readString();
                return e;
            }
        }
    }

    /**
     * Returns an array of the same element type that createFromParcel produces for this kind, with
     * every slot null and the requested length.
     */
    @Override
    public Object[] newArray(int size) {
        switch (kind) {
            case 0: return new FilmEntity[size];
            default: return new SerieEntity[size];
        }
    }
}
