/*
 * Holds one series row as public fields and carries it between components as a Parcelable.
 * writeToParcel writes each field in declaration order, and CREATOR, an EntityCreator, rebuilds
 * the object. The getters return the fields that hold each displayed value, and getCategoryName
 * supplies a fallback label when none is stored.
 */
package com.albevo.wave_iptv;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.epg.EntityCreator;

public class SerieEntity implements Parcelable {

    public int seriesId;
    @Nullable public String title;
    @Nullable public String posterUrl;
    @Nullable public String groupTitle;
    @Nullable public String categoryName;
    @Nullable public String language;
    @Nullable public String releaseYear;
    public int season;
    public long startTime;
    public long endTime;
    @Nullable public String plot;
    @Nullable public String castList;
    public boolean favorite;
    @Nullable public String extraInfo;
    public int watchedCount;
    public int totalEpisodes;
    @Nullable public String sourceUrl;
    @Nullable public String backdropUrl;
    @Nullable public String trailerUrl;
    public int ratingVotes;
    @Nullable public String director;
    @Nullable public String genre;
    public int rating;
    @Nullable public String airDate;
    @Nullable public String imdbId;
    public int episodeCount;
    public long dateAdded;
    public long updatedTime;
    public Long playlistId;
    @Nullable public String playlistName;
    @Nullable public String extraMeta;

    public SerieEntity() {
    }

    /**
     * The argument is not read; every field keeps its Java default (0, false or null).
     */
    public SerieEntity(int i) {
    }

    @NonNull
    public final String getCategoryName() {
        // Only null gets the fallback label; an empty string is returned as stored.
        return categoryName != null ? categoryName : "Autres";
    }

    @Override public int describeContents() { return 0; }
    @Override public void writeToParcel(@NonNull Parcel dest, int flags) {
        // This write order is the parcel format, so CREATOR must read the fields in exactly this
        // order, and a new field has to go into the same position on both sides.
        dest.writeInt(seriesId);
        dest.writeString(title);
        dest.writeString(posterUrl);
        dest.writeString(groupTitle);
        dest.writeString(categoryName);
        dest.writeString(language);
        dest.writeString(releaseYear);
        dest.writeInt(season);
        dest.writeLong(startTime);
        dest.writeLong(endTime);
        dest.writeString(plot);
        dest.writeString(castList);
        // Parcel has no direct boolean write here, so favorite goes out as byte 1 or 0.
        dest.writeByte((byte) (favorite ? 1 : 0));
        dest.writeString(extraInfo);
        dest.writeInt(watchedCount);
        dest.writeInt(totalEpisodes);
        dest.writeString(sourceUrl);
        dest.writeString(backdropUrl);
        dest.writeString(trailerUrl);
        dest.writeInt(ratingVotes);
        dest.writeString(director);
        dest.writeString(genre);
        dest.writeInt(rating);
        dest.writeString(airDate);
        dest.writeString(imdbId);
        dest.writeInt(episodeCount);
        dest.writeLong(dateAdded);
        dest.writeLong(updatedTime);
        // writeValue is used because playlistId is a boxed Long that may be null; writeLong would
        // unbox it and throw on null.
        dest.writeValue(playlistId);
        dest.writeString(playlistName);
        dest.writeString(extraMeta);
    }

    /**
     * Android looks up this field by the name CREATOR to unparcel the class.
     */
    public static final Parcelable.Creator<SerieEntity> CREATOR = new EntityCreator(1);

    /*
     * The series row as the first commit's series writers fill these fields (LoadM3UTask,
     * PlaylistLoadTask2.importXtreamSeries) and the series screens read them: title = name, groupTitle =
     * cover (the poster), language = plot, releaseYear = rating (text), rating = added date (dateAjout,
     * seconds), backdropUrl = genre, genre = youtube_trailer, trailerUrl = releaseDate, director =
     * backdrop, extraMeta = director, playlistName = cast, ratingVotes = episode run time, dateAdded =
     * userId, updatedTime = playlistId, playlistId = groupId. The accessors below give the values the
     * home screen shows and sorts on.
     */

    @Nullable
    public final String getLogoUrl() {
        return groupTitle;
    }

    @Nullable
    public final String getDescription() {
        return language;
    }

    @Nullable
    public final String getNote() {
        return releaseYear;
    }

    public final long getDateAjout() {
        // The int is widened to long without any conversion, so the value keeps the units it was
        // stored in.
        return rating;
    }

    @Nullable
    public final String getGenres() {
        return backdropUrl;
    }

    @Nullable
    public final String getDateSortie() {
        return trailerUrl;
    }

    @Nullable
    public final String getRealisateur() {
        return extraMeta;
    }

    @Nullable
    public final String getActeurs() {
        return playlistName;
    }
}
