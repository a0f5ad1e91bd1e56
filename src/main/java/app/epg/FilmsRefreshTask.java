package app.epg;

import app.session.SessionManager2;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.FilmsActivity;
import com.albevo.wave_iptv.entity.WatchHistoryEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Runs one step of the films screen chosen by opcode. 0 loads films and 1 fades the titles. 2 and
 * 3 empty the films and history adapters. Any other value rebuilds the watch history list.
 */
public final class FilmsRefreshTask implements Runnable {
    public final int opcode;
    public final FilmsActivity activity;
    public FilmsRefreshTask(FilmsActivity oArg, int varArg) { this.opcode = varArg; this.activity = oArg; }
    @Override public final void run() { FilmsActivity activity = this.activity;
        switch (this.opcode) { case 0: activity.loadFilms(); return; case 1: activity.fadeOutTitles("films"); return; case 2: activity.filmsAdapter.replaceItems(new ArrayList<>()); return; case 3: activity.historyAdapter.updateItems(new ArrayList<>()); return;
                 // -1 from the session means no active user or playlist. In that case the database
                 // is not queried and empty state 20 is shown.
                 default: { long userId = SessionManager2.getInstance(activity).getActiveUserId(); 
                    long playlistId = SessionManager2.getInstance(activity).getActivePlaylistId(); 
                   if (userId != -1 && playlistId != -1) { 
                      try 
                 { AppDatabase db = AppDatabase.getInstance(activity.getApplicationContext()); 
                  // 1. Récupère l'historique
    List<WatchHistoryEntity> rawHistory = db.getWatchHistoryDao().getRecentHistory(userId, playlistId);
    
    List<Object> finalResultList = new ArrayList<>();
    List<String> movieIds = new ArrayList<>();
    List<String> serieIds = new ArrayList<>();

    // Tri des IDs selon le filtre actuel (Films ou Séries)
    for (WatchHistoryEntity item : rawHistory) {
        // Entries with no content type match neither branch and are skipped.
        if (item.getContentType() == null) continue;
        
        if ("MOVIE".equalsIgnoreCase(item.getContentType())) {
            // A movie ID is kept only when the filter is "all" or "films", compared ignoring case.
            // A null filter keeps nothing.
            if ("all".equalsIgnoreCase(activity.historyFilter) || "films".equalsIgnoreCase(activity.historyFilter)) {
                movieIds.add(item.getContentId());
            }
        } else if ("SERIE".equalsIgnoreCase(item.getContentType())) {
            if ("all".equalsIgnoreCase(activity.historyFilter) || "series".equalsIgnoreCase(activity.historyFilter)) {
                serieIds.add(item.getContentId());
            }
        }
    }

    List<Object> foundMovies = new ArrayList<>();
    List<Object> foundSeries = new ArrayList<>();

    // Récupération des films
    if (!movieIds.isEmpty()) {
        List<Integer> intIds = new ArrayList<>();
    for (String s : movieIds) {
        // IDs that are not plain integers are dropped without notice, so "12" is queried but "12a"
        // is not.
        try { intIds.add(Integer.parseInt(s)); } catch (NumberFormatException ignored) {}
    }

    // The query runs only when at least one ID parsed, so the DAO never gets an empty ID list.
    if (!intIds.isEmpty()) {
        List<?> results = db.getFilmDao().getFilmsByIds(userId, playlistId, new ArrayList<>(intIds));
        // Movies go in before series, but the sort below sets the final order.
        finalResultList.addAll(results);
    }
        
    }

    // Récupération des séries
    if (!serieIds.isEmpty()) {
        List<Integer> seriesIntIds = new ArrayList<>();
    for (String sId : serieIds) {
        try { seriesIntIds.add(Integer.parseInt(sId)); } catch (NumberFormatException ignored) {}
    }

    if (!seriesIntIds.isEmpty()) {
        List<?> found = db.getSerieDao().findByIds(userId, playlistId, new ArrayList<>(seriesIntIds));
        finalResultList.addAll(found);
    }
    }

                     // 2. Création d'une Map pour associer l'ID du contenu à sa date de visionnage (watchedAt) 
                   HashMap<String, Long> idToWatchedAtMap = new HashMap<>();
                    // If a content ID appears more than once, the watchedAt of the last entry
                    // wins.
                    for (WatchHistoryEntity item : rawHistory) 
                    { idToWatchedAtMap.put(item.getContentId(), item.getWatchedAt() != null ? item.getWatchedAt().getTime() : null); } 
                    
                   // 3. Tri de la liste finale selon les dates de visionnage
finalResultList.sort(new com.google.firebase.firestore.core.ListOrderComparator(idToWatchedAtMap, 3)); 
      // Hands the UI thread its own list rather than the one that was sorted here.
      ArrayList<Object> orderedList = new ArrayList<>(finalResultList); 
       // The views are updated only through runOnUiThread.
       activity.runOnUiThread(new GroupLoadTask(activity, orderedList, 2)); } catch (Exception e) 
        { 
         // Any exception from the database or from sorting shows empty state 21 instead of
         // propagating.
         activity.runOnUiThread(new FilmsActivityTask(activity, 21)); } } else 
        { activity.runOnUiThread(new FilmsActivityTask(activity, 20)); } return; }  }
  } }
