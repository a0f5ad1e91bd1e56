package com.albevo.wave_iptv;

/**
 * String fields start as "", except seriesTitle, which has no default and no setter. The getters
 * and setters map null to "". Fields written directly can still hold null, which is why the
 * getters check. seriesId and episodeId are boxed and can be null.
 */
public class EpisodeEntity {

    public Long seriesId;
    public int seasonNumber;
    public int episodeNumber;
    public Long episodeId;
    public String title;
    public String name;
    public String plot;
    public String thumbnail;
    public String url;
    public String seriesTitle;
    public boolean isFavorite;
    public int watched;
    public int lastWatched;
    public int watchedPosition;
    /**
     * duration and durationSeconds are separate fields; nothing here keeps them in step.
     */
    public int duration;
    public String containerExtension;
    public String streamUrl;
    public String directSource;
    public long addedTime;
    public long updatedTime;
    public int rating;
    public String genre;
    public String imageUrl;
    public String airDate;
    public int durationSeconds;
    /**
     * The stream details of the episodes table that none of the fields above holds. The other
     * columns are held in the fields above, as the series screen fills them (parseEpisodes), and
     * reached under the DAO's column names through the accessors at the end.
     */
    public String videoCodec;
    public int videoWidth;
    public int videoHeight;
    public String videoFrameRate;
    public String audioCodec;
    public int audioChannels;
    public String audioLanguage;
    public int audioBitrate;
    public int bitrate;

    public EpisodeEntity() {
        this.title = "";
        this.name = "";
        this.plot = "";
        this.thumbnail = "";
        this.containerExtension = "";
        this.url = "";
        this.streamUrl = "";
        this.directSource = "";
        this.genre = "";
        this.imageUrl = "";
        this.airDate = "";
    }

    public final String getTitle()
    {
        return title == null ? "" : title;
    }

    public final String getPlot()
    {
        return plot == null ? "" : plot;
    }

    public final String  getImageUrl()
    {
        return imageUrl == null ? "" : imageUrl;
    }

    public final String  getName()
    {
        return name == null ? "" : name;
    }
    public final String  getThumbnail()
    {
        return thumbnail == null ? "" : thumbnail;
    }

    public final void setTitle(String title)
    {
        this.title = title == null ? "" : title;
    }

    public final void setStreamUrl(String streamUrl)
    {
        this.streamUrl = streamUrl == null ? "" : streamUrl;
    }

    public final void setDirectSource(String directSource)
    {
        this.directSource = directSource == null ? "" : directSource;
    }

    public final void setPlot(String plot)
    {
        this.plot = plot == null ? "" : plot;
    }

    public final void setImageUrl(String imageUrl)
    {
        this.imageUrl = imageUrl == null ? "" : imageUrl;
    }

    public final void setContainerExtension(String containerExtension)
    {
        this.containerExtension = containerExtension == null ? "" : containerExtension;
    }

    public final void setName(String name)
    {
        this.name = name == null ? "" : name;
    }

    public final void setGenre(String genre)
    {
        this.genre = genre == null ? "" : genre;
    }

    public final void setThumbnail(String thumbnail)
    {
        this.thumbnail = thumbnail == null ? "" : thumbnail;
    }

    public final void setUrl(String url)
    {
        this.url = url == null ? "" : url;
    }


    public final void setVideoCodec(String videoCodec)
    {
        this.videoCodec = videoCodec;
    }

    public final void setVideoFrameRate(String videoFrameRate)
    {
        this.videoFrameRate = videoFrameRate;
    }

    public final void setAudioCodec(String audioCodec)
    {
        this.audioCodec = audioCodec;
    }

    public final void setAudioLanguage(String audioLanguage)
    {
        this.audioLanguage = audioLanguage;
    }


    public final void setAirDate(String airDate)
    {
        this.airDate = airDate == null ? "" : airDate;
    }

    /*
     * The episodes table's columns under the DAO's names: id is the episode id (seriesTitle),
     * userId and playlistId the owner (seriesId, episodeId), serie_id the series (name),
     * episodeNum and season the numbers (seasonNumber, episodeNumber), durationSecs and duration
     * the length in seconds and as text (duration, containerExtension), added the date added
     * (title), thumbnailUrl the image (genre), isWatched the watched mark (isFavorite),
     * episodeProgress and episodeDuration the playback state (addedTime, updatedTime). The
     * episode's title column is thumbnail and its containerExtension column is plot.
     */

    public final String getId()
    {
        return seriesTitle;
    }

    public final void setId(String id)
    {
        this.seriesTitle = id;
    }

    public final Long getUserId()
    {
        return seriesId;
    }

    public final void setUserId(Long userId)
    {
        this.seriesId = userId;
    }

    public final Long getPlaylistId()
    {
        return episodeId;
    }

    public final void setPlaylistId(Long playlistId)
    {
        this.episodeId = playlistId;
    }

    public final String getSerieId()
    {
        return name;
    }

    public final void setSerieId(String serieId)
    {
        this.name = serieId == null ? "" : serieId;
    }

    public final int getEpisodeNum()
    {
        return seasonNumber;
    }

    public final void setEpisodeNum(int episodeNum)
    {
        this.seasonNumber = episodeNum;
    }

    public final int getSeason()
    {
        return episodeNumber;
    }

    public final void setSeason(int season)
    {
        this.episodeNumber = season;
    }

    public final int getDurationSecs()
    {
        return duration;
    }

    public final void setDurationSecs(int durationSecs)
    {
        this.duration = durationSecs;
    }

    /** The duration text (duration column). */
    public final void setDuration(String duration)
    {
        setContainerExtension(duration);
    }

    public final String getAdded()
    {
        return title;
    }

    public final void setAdded(String added)
    {
        setTitle(added);
    }

    public final String getThumbnailUrl()
    {
        return genre;
    }

    public final void setThumbnailUrl(String thumbnailUrl)
    {
        setGenre(thumbnailUrl);
    }

    public final boolean isWatched()
    {
        return isFavorite;
    }

    public final void setWatched(boolean watched)
    {
        this.isFavorite = watched;
    }

    public final long getEpisodeProgress()
    {
        return addedTime;
    }

    public final void setEpisodeProgress(long episodeProgress)
    {
        this.addedTime = episodeProgress;
    }

    public final long getEpisodeDuration()
    {
        return updatedTime;
    }

    public final void setEpisodeDuration(long episodeDuration)
    {
        this.updatedTime = episodeDuration;
    }
}
