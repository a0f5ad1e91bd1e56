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
 * asked for; b() then imports them through the updater. c, d and e are the channel, film and series
 * lists, null for a kind that is not updated.
 */
public final class s_2 implements M3uParser.ItemSink {
    public final M3uPlaylistUpdater a;
    public final ArrayList<ChaineTVEntity> c;
    public final ArrayList<FilmEntity> d;
    public final ArrayList<SerieEntity> e;
    private final ArrayList<EpisodeEntity> episodes;
    private final SyncSelection options;
    private final ProgressListener listener;

    public s_2(M3uPlaylistUpdater updater, SyncSelection options, ProgressListener listener) {
        this.a = updater;
        this.options = options;
        this.listener = listener;
        this.c = options.channels ? new ArrayList<>() : null;
        this.d = options.films ? new ArrayList<>() : null;
        this.e = options.series ? new ArrayList<>() : null;
        this.episodes = options.series ? new ArrayList<>() : null;
    }

    @Override
    public void accept(Object item) {
        if (item instanceof ChaineTVEntity) {
            if (c != null) c.add((ChaineTVEntity) item);
        } else if (item instanceof FilmEntity) {
            if (d != null) d.add((FilmEntity) item);
        } else if (item instanceof SerieEntity) {
            if (e != null) e.add((SerieEntity) item);
        } else if (item instanceof EpisodeEntity) {
            if (episodes != null) episodes.add((EpisodeEntity) item);
        }
    }

    /** Imports what was received; false when the update was cancelled or an insert failed. */
    public boolean b() {
        M3uParseResult received = new M3uParseResult(bucket(c), bucket(d), bucket(e), bucket(episodes), new ArrayList<>(), 0);
        return a.importLegacy(received, options, listener);
    }

    private static ItemBucket bucket(ArrayList<?> items) {
        return new ItemBucket(items != null ? items : new ArrayList<>(), new ArrayList<>());
    }
}
