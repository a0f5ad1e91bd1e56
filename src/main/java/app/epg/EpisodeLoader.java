/*
 * Loads an episode for the player on a background thread, resolves its stream URL, starts playback
 * and fills the related-episodes panel. If it starts on the main thread it resubmits itself with
 * CompletableFuture.runAsync and returns, so the repository and database calls only run off the
 * main thread. The episode is looked up in the repository's season map and then, if absent, in the
 * database using the session's active user and playlist ids. Playback is started through
 * VideoStartRunnable on the UI thread. The season's episodes then go to FourSlotRunnable. Failures
 * post VideoPlayerTask2 with code 2 and 3 (episode not found), 4 (no URL) or 5 (any exception).
 */
package app.epg;

import android.os.Looper;
import android.util.Log;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.EpisodeEntity;
import com.albevo.wave_iptv.SerieEntity;
import com.albevo.wave_iptv.VideoPlayerActivity;

import androidx.media3.datasource.cache.MultiComparator;
import androidx.media3.exoplayer.audio.FourSlotRunnable;
import app.session.SessionManager2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

/**
 * Holds every input needed for one load, so the instance can be handed unchanged to runAsync when
 * it is resubmitted.
 */
public final class EpisodeLoader implements Runnable {
    public final VideoPlayerActivity activity;
    public final int seriesId;
    public final int episodeSourceId;
    public final String episodeId;
    public final long startPosition;
    public final boolean playWhenReady;

    public EpisodeLoader(final VideoPlayerActivity videoPlayerActivity, final int seriesId, final int episodeSourceId, final String episodeId, final long startPosition, final boolean playWhenReady) {
        this.activity = videoPlayerActivity;
        this.seriesId = seriesId;
        this.episodeSourceId = episodeSourceId;
        this.episodeId = episodeId;
        this.startPosition = startPosition;
        this.playWhenReady = playWhenReady;
    }

    @Override
    public final void run() {
        final int seriesId = this.seriesId;
        final String episodeId = this.episodeId;
        final long startPosition = this.startPosition;
        final boolean playWhenReady = this.playWhenReady;
        final String[] log_TAGS = VideoPlayerActivity.LOG_TAGS;
        final VideoPlayerActivity videoPlayerActivity = this.activity;
        try {
            Log.d("VideoPlayerActivity", "[RelatedContent] Début chargement épisodes pour série ID: " + seriesId);
            // These fields are set before the main-thread check, so they are written once on the
            // main thread and again when the resubmitted run executes.
            videoPlayerActivity.isSeries = true;
            videoPlayerActivity.currentEpisodeId = episodeId;
            final EpgRepository instance = EpgRepository.getInstance(videoPlayerActivity);
            Map<Integer, List<EpisodeEntity>> episodesMap;
            if (Looper.myLooper() == Looper.getMainLooper()) {
                // Never block the main thread on the repository directly: the whole load is
                // run again on a background thread, where the repository is queried below.
                CompletableFuture.runAsync(this);
                return;
            }
            else {
                // The map is keyed by the field used below as episodeNumber and is fetched with
                // episodeSourceId. seriesId is only used for logging and for the SerieDao lookup.
                episodesMap = instance.getEpisodesMap(this.episodeSourceId);
            }
            videoPlayerActivity.episodesBySeason = episodesMap;
            EpisodeEntity episodeEntity = null;
        Label_0480:
            for (final List<EpisodeEntity> list : episodesMap.values()) {
                for (final EpisodeEntity episodeEntity2 : list) {
                    if (episodeEntity2.seriesTitle.equals(episodeId)) {
                        episodeEntity = episodeEntity2;
                        break Label_0480;
                    }
                }
            }
            if (episodeEntity != null) {
                Log.d("VideoPlayerActivity", "EpisodeEntity chargé pour panneau latéral : ID=" + episodeEntity.seriesTitle + ", Saison=" + episodeEntity.episodeNumber + ", Num=" + episodeEntity.seasonNumber + ", Titre=" + episodeEntity.getThumbnail());
            }
            EpisodeEntity episodeEntity3 = null;
        Label_0633:
            for (final List<EpisodeEntity> list3 : episodesMap.values()) {
                for (final EpisodeEntity episodeEntity4 : list3) {
                    if (episodeEntity4.seriesTitle.equals(episodeId)) {
                        episodeEntity3 = episodeEntity4;
                        break Label_0633;
                    }
                }
            }
            if (episodeEntity3 == null) {
                Log.w("VideoPlayerActivity", "Épisode non trouvé dans le cache, tentative de récupération directe depuis la BDD");
                try {
                    if (videoPlayerActivity.database == null) {
                        // The database reference is created lazily and kept on the activity for
                        // later calls.
                        videoPlayerActivity.database = AppDatabase.getInstance(videoPlayerActivity.getApplicationContext());
                    }
                    final SessionManager2 session = SessionManager2.getInstance(videoPlayerActivity.getApplicationContext());
                    final long userId = session.getActiveUserId();
                    final long playlistId = session.getActivePlaylistId();
                    Log.d("VideoPlayerActivity", "Recherche épisode en BDD: userId=" + userId + ", playlistId=" + playlistId + ", episodeId=" + episodeId);
                    // The query is scoped to the active user and playlist, so an episode stored
                    // under another session is not found.
                    episodeEntity3 = videoPlayerActivity.database.getEpisodeDao().getEpisodeById(userId, playlistId, episodeId);
                    if (episodeEntity3 != null) {
                        Log.d("VideoPlayerActivity", "SUCCESS: Épisode récupéré depuis la BDD: " + episodeEntity3.getThumbnail());
                        Log.d("VideoPlayerActivity", "Épisode DirectSource: " + episodeEntity3.getImageUrl());
                        // The cache is replaced with a one-entry map, keyed by episodeNumber, that
                        // holds only this episode. The related list further down still reads the
                        // original repository map.
                        videoPlayerActivity.episodesBySeason = new HashMap<>();
                        final ArrayList<EpisodeEntity> list2 = new ArrayList<>();
                        list2.add(episodeEntity3);
                        videoPlayerActivity.episodesBySeason.put(episodeEntity3.episodeNumber, list2);
                    }
                    else {
                        Log.e("VideoPlayerActivity", "FAILURE: Épisode non trouvé en BDD avec userId=" + userId + ", playlistId=" + playlistId + ", episodeId=" + episodeId);
                    }
                }
                catch (final Exception ex) {
                    Log.e("VideoPlayerActivity", "Erreur lors de la récupération de l'épisode depuis la BDD", ex);
                }
                if (episodeEntity3 == null) {
                    // Both tasks are posted in order before returning, so nothing below runs
                    // without an episode.
                    videoPlayerActivity.runOnUiThread(new VideoPlayerTask2(videoPlayerActivity, 2));
                    videoPlayerActivity.runOnUiThread(new VideoPlayerTask2(videoPlayerActivity, 3));
                    return;
                }
            }
            // The episode is assigned before URL resolution, so it stays set even when no URL is
            // found.
            videoPlayerActivity.episode = episodeEntity3;
            // URL priority is: the intent's videoUrl extra, then the entity's getImageUrl value,
            // then a URL built from the serverUrl, username and password extras.
            String s = videoPlayerActivity.getIntent().getStringExtra("videoUrl");
            if (s != null && !s.trim().isEmpty()) {
                Log.i("VideoPlayerActivity", "[URL-TRACK] Source: INTENT directVideoUrl");
                // Only the first 50 characters are logged. A 120-character URL logs characters 0
                // to 49 followed by "...", while a 30-character URL is logged whole.
                Log.i("VideoPlayerActivity", "[URL-TRACK] URL complète validée: " + s.substring(0, Math.min(50, s.length())) + "...");
                String s2;
                if (s.startsWith("https")) {
                    s2 = "HTTPS";
                }
                else {
                    s2 = "HTTP";
                }
                Log.i("VideoPlayerActivity", "[URL-TRACK] Protocole: " + s2);
                Log.i("VideoPlayerActivity", "[URL-TRACK] Domaine: " + VideoPlayerActivity.extractHost(s));
                Log.d("VideoPlayerActivity", "Utilisation URL directe M3U pour épisode: " + s.substring(0, Math.min(50, s.length())) + "...");
            }
            else if (!episodeEntity3.getImageUrl().trim().isEmpty()) {
                s = episodeEntity3.getImageUrl();
                if (s.startsWith("https://archive.org/")) {
                    s = s.replace("https://", "http://");
                    Log.d("VideoPlayerActivity", "Fallback SSL préventif épisode: HTTPS -> HTTP pour archive.org");
                }
                Log.i("VideoPlayerActivity", "[URL-TRACK] Source: EpisodeEntity.getDirectSource()");
                Log.i("VideoPlayerActivity", "[URL-TRACK] URL complète validée: " + s.substring(0, Math.min(50, s.length())) + "...");
                String s4;
                if (s.startsWith("https")) {
                    s4 = "HTTPS";
                }
                else {
                    s4 = "HTTP";
                }
                Log.i("VideoPlayerActivity", "[URL-TRACK] Protocole: " + s4);
                Log.i("VideoPlayerActivity", "[URL-TRACK] Domaine: " + VideoPlayerActivity.extractHost(s));
                Log.d("VideoPlayerActivity", "Utilisation URL directSource M3U pour épisode: " + s.substring(0, Math.min(50, s.length())) + "...");
            }
            else {
                final String s5 = videoPlayerActivity.getIntent().getStringExtra("serverUrl");
                final String s6 = videoPlayerActivity.getIntent().getStringExtra("username");
                final String s7 = videoPlayerActivity.getIntent().getStringExtra("password");
                // The extension comes from getPlot and falls back to mp4 when that is empty.
                // Example: seriesTitle "123" with an empty plot gives server + "/series/" + user +
                // "/" + pass + "/123.mp4".
                String s8 = episodeEntity3.getPlot();
                if (s8.isEmpty()) {
                    s8 = "mp4";
                }
                // All three extras must be present. If any one is null, the code falls through to
                // the branch that reports no URL.
                if (s5 != null && s6 != null && s7 != null) {
                    s = s5 + "/series/" + s6 + "/" + s7 + "/" + episodeEntity3.seriesTitle + "." + s8;
                    // The built URL carries the account credentials, so only a masked form is logged
                    final String maskedUrl = s5 + "/series/***/***/" + episodeEntity3.seriesTitle + "." + s8;
                    Log.i("VideoPlayerActivity", "[URL-TRACK] Source: Construction Xtream Codes");
                    Log.i("VideoPlayerActivity", "[URL-TRACK] Serveur: " + VideoPlayerActivity.extractHost(s5));
                    Log.i("VideoPlayerActivity", "[URL-TRACK] Type: Série/Épisode");
                    Log.i("VideoPlayerActivity", "[URL-TRACK] EpisodeID: " + episodeEntity3.seriesTitle);
                    Log.i("VideoPlayerActivity", "[URL-TRACK] Extension: " + s8);
                    Log.i("VideoPlayerActivity", "[URL-TRACK] URL complète construite: " + maskedUrl.substring(0, Math.min(50, maskedUrl.length())) + "...");
                    Log.d("VideoPlayerActivity", "Utilisation URL Xtream construite pour épisode: " + maskedUrl.substring(0, Math.min(50, maskedUrl.length())) + "...");
                }
                else {
                    s = episodeEntity3.getImageUrl();
                    if (s.trim().isEmpty()) {
                        Log.e("VideoPlayerActivity", "Aucune URL disponible pour l'épisode: " + episodeEntity3.seriesTitle);
                        // Posts error code 4 and stops before playback or the related list.
                        videoPlayerActivity.runOnUiThread(new VideoPlayerTask2(videoPlayerActivity, 4));
                        return;
                    }
                    Log.w("VideoPlayerActivity", "[URL-TRACK] Source: FALLBACK - EpisodeEntity.getDirectSource()");
                    Log.w("VideoPlayerActivity", "[URL-TRACK] ATTENTION: Utilisation d'URL de fallback");
                    Log.w("VideoPlayerActivity", "[URL-TRACK] URL fallback: " + s.substring(0, Math.min(50, s.length())) + "...");
                    Log.d("VideoPlayerActivity", "Utilisation URL de fallback pour épisode: " + s.substring(0, Math.min(50, s.length())) + "...");
                }
            }
            // Playback is posted before the series lookup below, so it does not wait for the
            // SerieDao query.
            videoPlayerActivity.runOnUiThread(new VideoStartRunnable(videoPlayerActivity, episodeEntity3, startPosition, playWhenReady, s));
            final ArrayList<EpisodeEntity> list4 = new ArrayList<EpisodeEntity>();
            final int episodeNumber = episodeEntity3.episodeNumber;
            String s17 = null;
            try {
                // A lookup failure is only logged: s17 stays null and the related list is still
                // shown.
                final SerieEntity serie = AppDatabase.getInstance(videoPlayerActivity.getApplicationContext()).getSerieDao().findById(seriesId);
                if (serie != null) {
                    s17 = serie.groupTitle;
                    Log.d("VideoPlayerActivity", "[RelatedContent] URL Poster Série récupérée: " + s17);
                }
            }
            catch (Exception ex2) {
                Log.e("VideoPlayerActivity", "[RelatedContent] Erreur récupération poster série", ex2);
            }
            if (episodesMap.containsKey(episodeNumber)) {
                // The season's list is copied into list4 before sorting, so the list held in the
                // map keeps its order. A season missing from the map leaves list4 empty.
                list4.addAll(episodesMap.get(Integer.valueOf(episodeNumber)));
                Collections.sort(list4, new MultiComparator(19));
            }
            Log.d("VideoPlayerActivity", "[RelatedContent] " + list4.size() + " épisodes trouvés pour la saison " + episodeNumber);
            videoPlayerActivity.runOnUiThread(new FourSlotRunnable(17, videoPlayerActivity, list4, episodeEntity3, s17));
            return;
        }
        catch (final Exception ex) {
            ex.printStackTrace();
            // Any unexpected failure in the load is reported to the UI as code 5 instead of being
            // thrown from the background thread.
            videoPlayerActivity.runOnUiThread(new VideoPlayerTask2(videoPlayerActivity, 5));
        }
    }
}
