package com.albevo.wave_iptv;

import android.os.Parcel;
import android.os.Parcelable;

import app.epg.EntityCreator;

import java.io.Serializable;

public class FilmEntity implements Serializable, Parcelable {
    public int streamId;
    public String name;
    public String posterUrl;
    public String coverUrl;
    public String description;
    public String director;
    public String genre;
    public int categoryId;
    public long addedAt;
    public long updatedAt;
    public String streamUrl;
    public String containerExtension;
    public boolean favorite;
    public String imdbId;
    public String epgChannelId;
    public int year;
    public String duration;
    public String language;
    public int rating;
    public long positionMs;
    public long lengthMs;
    public Long sizeBytes;
    public String cast;
    public String trailerUrl;
    public String backdropUrl;
    public String country2;
    public String subtitle;
    public Integer tmdbId;
    public String releaseDate;

    public String country;

    public FilmEntity() {}

    public FilmEntity(int i) {}

    /**
     * Null reads back as "Autres", and setGenre stores "Autres" for null.
     */
    public final String getGenre() {
        return this.genre != null ? this.genre : "Autres";
    }

    public final void setGenre(String genre) {
        this.genre = genre != null ? genre : "Autres";
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    /**
     * Parcel reads back by position, so the creator must read these fields in this exact order and
     * with the same types. Adding, removing or reordering a write shifts every later field.
     */
    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.streamId);
        dest.writeString(this.name);
        dest.writeString(this.posterUrl);
        dest.writeString(this.coverUrl);
        // The raw field is written, not getGenre(), so a null genre stays null after unparcelling.
        dest.writeString(this.genre);
        dest.writeString(this.description);
        dest.writeString(this.director);
        dest.writeInt(this.categoryId);
        dest.writeLong(this.addedAt);
        dest.writeLong(this.updatedAt);
        dest.writeString(this.streamUrl);
        dest.writeString(this.containerExtension);
        // The flag is written as one byte: 1 for true, 0 for false.
        dest.writeByte((byte) (this.favorite ? 1 : 0));
        dest.writeString(this.imdbId);
        dest.writeString(this.epgChannelId);
        dest.writeInt(this.year);
        dest.writeString(this.duration);
        dest.writeString(this.language);
        dest.writeInt(this.rating);
        dest.writeLong(this.positionMs);
        dest.writeLong(this.lengthMs);
        // writeValue tags the value with its type, so a null Long or Integer survives the round
        // trip.
        dest.writeValue(this.sizeBytes);
        dest.writeString(this.cast);
        dest.writeString(this.trailerUrl);
        dest.writeString(this.backdropUrl);
        dest.writeString(this.country2);
        dest.writeString(this.subtitle);
        dest.writeValue(this.tmdbId);
        dest.writeString(this.releaseDate);
        dest.writeString(this.country);
    }

    public static final Parcelable.Creator<FilmEntity> CREATOR = new EntityCreator(0);

    /*
     * The row of the films table is held in the fields above as the first commit's film writers fill
     * them (LoadM3UTask, PlaylistLoadTask2.importXtreamVods, M3uParser, the details callbacks) and as
     * FilmDaoImpl reads and binds them: urlStream = posterUrl (the stream URL), logoUrl = coverUrl (the
     * icon), note = director (the rating, text), groupe = genre (the group name), genres = backdropUrl,
     * realisateur = cast, acteurs = trailerUrl, duree = country2, dateSortie = subtitle, annee = tmdbId,
     * backdropUrl = imdbId, trailerUrl = epgChannelId, dateAjout = year (seconds), extension = duration,
     * category_id = language, group_order = rating, film_progress = addedAt, film_duration = updatedAt,
     * userId = positionMs, playlistId = lengthMs, groupId = sizeBytes. The accessors below give the
     * values the screens show and sort on under the column names.
     */

    public final String getUrlStream() {
        return posterUrl;
    }

    public final String getLogoUrl() {
        return coverUrl;
    }

    public final String getNote() {
        return director;
    }

    public final String getGenres() {
        return backdropUrl;
    }

    public final String getRealisateur() {
        return cast;
    }

    public final String getActeurs() {
        return trailerUrl;
    }

    public final String getDuree() {
        return country2;
    }

    public final String getDateSortie() {
        return subtitle;
    }

    public final long getDateAjout() {
        return year;
    }
}
