package com.albevo.wave_iptv;

import java.util.ArrayList;

/**
 * findEpisode takes the same three leading keys as findEpisodeByKey, plus two int values.
 */
public interface EpisodeDao {

        EpisodeEntity findEpisode(long episodePath, long episodeName, String episodeUrl, int airDate, int plot);

        EpisodeEntity findEpisodeByKey(long episodePath, long episodeName, String episodeUrl);

        ArrayList<EpisodeEntity> getEpisodesBySeries(String seriesTitle);

        ArrayList<EpisodeEntity> getEpisodesBySeason(int seasonNumber, String seriesTitle);

        void updateAll(ArrayList<EpisodeEntity> episodes);

        void deleteEpisodes(long url, long streamId, String episodeId);


        ArrayList<EpisodeEntity> getEpisodes(long streamId, long episodeNumber, String episodeId);

        ArrayList<EpisodeEntity> getEpisodesByUrl(String episodeUrl);


        /**
         * Inserts the whole list; updateAll and updateEpisode change existing rows.
         */
        void insertAll(ArrayList<EpisodeEntity> episodeEntity);

        void updateEpisode(EpisodeEntity episode);

        void deleteByUrl(String episodeUrl);

        void deleteBySeries(String title);

        EpisodeEntity findEpisodeByUrl(String episodeUrl);

}
