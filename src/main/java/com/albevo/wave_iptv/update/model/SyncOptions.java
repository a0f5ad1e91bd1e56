package com.albevo.wave_iptv.update.model;

/**
 * What an update run brings in (films, series, channels, EPG) and whether favourites are kept.
 */
public final class SyncOptions {
    public final boolean films;
    public final boolean series;
    public final boolean channels;
    public final boolean epgEnabled;
    public final boolean keepFavorites;

    public SyncOptions(boolean films, boolean series, boolean channels, boolean epgEnabled, boolean keepFavorites) {
        this.films = films;
        this.series = series;
        this.channels = channels;
        this.epgEnabled = epgEnabled;
        this.keepFavorites = keepFavorites;
    }
}
