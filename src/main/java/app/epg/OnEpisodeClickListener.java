package app.epg;

import com.albevo.wave_iptv.EpisodeEntity;

/**
 * Receives the episode a row of the season list was clicked for. SerieDetailsActivity implements
 * it and hands itself to SeasonAdapter, which passes it on to each EpisodeAdapter.
 */
public interface OnEpisodeClickListener {
    void onEpisodeClick(EpisodeEntity episode);
}
