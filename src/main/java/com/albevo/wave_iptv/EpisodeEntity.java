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
     * The row of the episodes table: id, owner, serie, numbers, stream details and playback
     * state, as the DAO reads and writes them.
     */
    public String id;
    public Long userId;
    public Long playlistId;
    public String serieId;
    public int episodeNum;
    public int season;
    public int durationSecs;
    /** The duration text of the episodes table (duration column); the int duration is separate. */
    public String durationText;
    public String videoCodec;
    public int videoWidth;
    public int videoHeight;
    public String videoFrameRate;
    public String audioCodec;
    public int audioChannels;
    public String audioLanguage;
    public int audioBitrate;
    public int bitrate;
    public String added;
    public long episodeProgress;
    public long episodeDuration;
    public boolean isWatched;
    public String thumbnailUrl;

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

    public final void setSerieId(String serieId)
    {
        this.serieId = serieId;
    }

    public final void setDuration(String duration)
    {
        this.durationText = duration;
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

    public final void setAdded(String added)
    {
        this.added = added;
    }

    public final void setThumbnailUrl(String thumbnailUrl)
    {
        this.thumbnailUrl = thumbnailUrl;
    }

    public final void setAirDate(String airDate)
    {
        this.airDate = airDate == null ? "" : airDate;
    }


}
