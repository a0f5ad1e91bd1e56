/*
 * Supplier that does one of two background loads for a series screen, chosen by mode. Mode 0
 * returns whether the series is a favorite for the activity's user and playlist, with false when
 * the lookup throws. Other modes group the series' episodes from the database into lists and copy
 * each saved progress row into the activity's episodeProgressMap. They then return that map, or
 * the result of loadEpisodesSync when the database gave no episodes.
 */
package app.epg;

import com.bumptech.glide.request.RequestOptions;
import android.util.Log;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.EpisodeEntity;
import com.albevo.wave_iptv.SerieDetailsActivity;
import com.albevo.wave_iptv.entity.EpisodeProgressEntity;

import app.util.MappingFunction;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.function.Supplier;

public final class SerieDetailsLoader implements Supplier {
    public final int mode; // 0 - favorite lookup, otherwise episode loading
    public final SerieDetailsActivity activity;

    public SerieDetailsLoader(SerieDetailsActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final Object get() {
        SerieDetailsActivity activity = this.activity;
        switch (mode) {
            case 0: {
                final RequestOptions activityTag = SerieDetailsActivity.DEFAULT_REQUEST_OPTIONS;
                activity.getClass();

                Boolean isFav;
                try {
                    // Returns the DAO result as it is; false is used only when an exception is
                    // thrown.
                    isFav = activity.database.getSerieFavoriteDao().isFavorite(activity.serieId, activity.userId, activity.playlistId);
                } catch(Exception er) {
                    isFav = Boolean.FALSE;
                }

                return isFav;
            }
            default: { // loadEpisodesAndProgressAsync
                final RequestOptions activityTag = SerieDetailsActivity.DEFAULT_REQUEST_OPTIONS;
                activity.getClass();

                HashMap episodesBySeason = new HashMap();

                try {
                    long getEpisodesForSerieStartTime = System.currentTimeMillis();
                    Log.d("SerieDetailsActivity", "loadEpisodesAndProgressAsync (BG) - Début chargement épisodes/prog. User="+activity.userId+" Playlist="+activity.playlistId+" Serie="+activity.serieId);
                    AppDatabase database = activity.database;
                    ArrayList dbEpisodes = database.getEpisodeDao().getEpisodesForSerie(activity.userId, activity.playlistId, java.lang.String.valueOf(activity.serieId));
                    Log.d("SerieDetailsActivity", "[PERF BG] DAO getEpisodesForSerie: "+(System.currentTimeMillis()-getEpisodesForSerieStartTime)+" ms. Count: "+dbEpisodes.size());
                    if(!dbEpisodes.isEmpty()) {
                        Iterator i = dbEpisodes.iterator();
                        while(i.hasNext()) {
                            EpisodeEntity episode = (EpisodeEntity) i.next();
                            // The grouping key is each episode's episodeNumber value; the list for
                            // a new key is created through computeIfAbsent with MappingFunction.
                            Object seasonNumber = episode.episodeNumber;
                            MappingFunction mapFunction = new MappingFunction(8);
                            List episodesInSeason = (List) episodesBySeason.computeIfAbsent(seasonNumber, mapFunction);
                            episodesInSeason.add(episode);
                        }

                        long getAllProgressStartTime = System.currentTimeMillis();
                        // Progress is loaded only when the database returned episodes, and each
                        // row is stored in the activity's shared map under its episode id,
                        // replacing any entry already there.
                        ArrayList progressItems = database.getEpisodeProgressDao().getProgressList(activity.userId, activity.playlistId, java.lang.String.valueOf(activity.serieId));
                        Log.d("SerieDetailsActivity", "[PERF BG] DAO getAllProgressForSerie (pour épisodes DB): "+(System.currentTimeMillis()-getAllProgressStartTime)+" ms. Count: "+progressItems.size());
                        Iterator p = progressItems.iterator();
                        while(p.hasNext()) {
                            EpisodeProgressEntity progress = (EpisodeProgressEntity) p.next();
                            String episodeId = progress.getEpisodeId();
                            activity.episodeProgressMap.put(episodeId, progress);
                        }
                        Log.d("SerieDetailsActivity", "loadEpisodesAndProgressAsync (BG) - "+activity.episodeProgressMap.size()+" progressions chargées depuis DB dans episodeProgressMap.");
                    }
                    // loadEpisodesSync is called in every case, but its result is used only when
                    // no database episodes were grouped.
                    HashMap fetchedServerEpisodes = activity.loadEpisodesSync(activity.serieId);
                    if(episodesBySeason.isEmpty()) episodesBySeason.putAll(fetchedServerEpisodes);
                } catch(Exception er) {
                    // Any exception ends the load early, and the map built so far is returned,
                    // possibly partly filled or empty.
                    Log.e("SerieDetailsActivity", "Erreur chargement épisodes (Async)", er);
                }

                return episodesBySeason;
            }
        }
    }
}
