package com.google.crypto.tink.internal;

import androidx.recyclerview.widget.M3uParseResult;

import com.albevo.wave_iptv.ChaineTVEntity;
import com.albevo.wave_iptv.EpisodeEntity;
import com.albevo.wave_iptv.FilmEntity;
import com.albevo.wave_iptv.SerieEntity;

import app.playlist.update.M3uPlaylistUpdater;
import app.playlist.update.ProgressListener;
import app.playlist.update.SyncSelection;
import app.util.ItemBucket;
import app.util.M3uParser;

import java.util.ArrayList;

/**
 * Receives the entries of an M3U playlist while it is parsed, keeping only the kinds the update
 * asked for; importReceived() then imports them through the updater. channels, films and series are
 * the lists, null for a kind that is not updated.
 */
public final class M3uEntryReceiver implements M3uParser.ItemSink {
    public final M3uPlaylistUpdater updater;
    public final ArrayList<ChaineTVEntity> channels;
    public final ArrayList<FilmEntity> films;
    public final ArrayList<SerieEntity> series;
    private final ArrayList<EpisodeEntity> episodes;
    private final SyncSelection options;
    private final ProgressListener listener;

    public M3uEntryReceiver(M3uPlaylistUpdater updater, SyncSelection options, ProgressListener listener) {
        this.updater = updater;
        this.options = options;
        this.listener = listener;
        this.channels = options.channels ? new ArrayList<>() : null;
        this.films = options.films ? new ArrayList<>() : null;
        this.series = options.series ? new ArrayList<>() : null;
        this.episodes = options.series ? new ArrayList<>() : null;
    }

    @Override
    public void accept(Object item) {
        if (item instanceof ChaineTVEntity) {
            if (channels != null) channels.add((ChaineTVEntity) item);
        } else if (item instanceof FilmEntity) {
            if (films != null) films.add((FilmEntity) item);
        } else if (item instanceof SerieEntity) {
            if (series != null) series.add((SerieEntity) item);
        } else if (item instanceof EpisodeEntity) {
            if (episodes != null) episodes.add((EpisodeEntity) item);
        }
    }

    /** Imports what was received; false when the update was cancelled or an insert failed. */
    public boolean importReceived() {
        M3uParseResult received = new M3uParseResult(bucket(channels), bucket(films), bucket(series), bucket(episodes), new ArrayList<>(), 0);
        return updater.importLegacy(received, options, listener);
    }

    private static ItemBucket bucket(ArrayList<?> items) {
        return new ItemBucket(items != null ? items : new ArrayList<>(), new ArrayList<>());
    }
}
