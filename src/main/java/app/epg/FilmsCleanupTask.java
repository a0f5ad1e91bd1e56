/*
 * Runs one of three database jobs for the current session of a FilmsActivity and reports the
 * outcome on the UI thread through small task objects, whose mode numbers select the message.
 * Action 0 clears favorites for the current content filter, action 1 clears watch history and
 * progress for the user, and any other action loads the favorites list for display. Each job reads
 * the active user and playlist from SessionManager2, where -1 means none is set. The task shuts
 * down the executor it was given on every path once its single job ends, so that executor takes no
 * further work.
 */
package app.epg;

import androidx.lifecycle.MutableLiveData;
import app.session.SessionManager2;
import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.FilmEntity;
import com.albevo.wave_iptv.FilmsActivity;
import com.albevo.wave_iptv.SerieEntity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;

public final class FilmsCleanupTask implements Runnable {

    public final int action;

    public final FilmsActivity activity;

    public final ExecutorService executorService;

    public FilmsCleanupTask(FilmsActivity filmsActivity, ExecutorService executorService, int action) {
        this.action = action;
        this.activity = filmsActivity;
        this.executorService = executorService;
    }

    @Override
    public final void run() {
        ExecutorService executorService = this.executorService;
        switch (this.action) {
            case 0:
                FilmsActivity filmsActivity = this.activity;
                SessionManager2 sessionManager = SessionManager2.getInstance(filmsActivity);
                long activeUserId = SessionManager2.getInstance(filmsActivity).getActiveUserId();
                long activePlaylistId = sessionManager.getActivePlaylistId();
                // Both ids are required; without them the activity gets FilmsActivityTask mode 22
                // and no database work is done.
                if (activeUserId != -1 && activePlaylistId != -1) {
                    try {
                        try {
                            AppDatabase appDatabase = AppDatabase.getInstance(filmsActivity.getApplicationContext());
                            // Ids are collected before the rows are deleted, because once the rows
                            // are cleared the favorite queries would return nothing to update.
                            ArrayList arrayList = new ArrayList();
                            ArrayList arrayList2 = new ArrayList();
                            // contentFilter drives both branches: all clears both kinds, films or
                            // series clears one, and any other value clears neither but still
                            // clears the cache and reports mode 23. A null filter throws inside
                            // the try and reports mode 24.
                            String str = filmsActivity.contentFilter;
                            if (str.equals("all") || str.equals("films")) {
                                Iterator it = appDatabase.getMovieFavoriteDao().getFavoriteMovies(activeUserId, activePlaylistId).iterator();
                                while (it.hasNext()) {
                                    arrayList.add(Integer.valueOf(((FilmEntity) it.next()).streamId));
                                }
                                appDatabase.getMovieFavoriteDao().clearFavorites(activeUserId, activePlaylistId);
                            }
                            if (str.equals("all") || str.equals("series")) {
                                Iterator it2 = appDatabase.getSerieFavoriteDao().getFavoriteSeries(activeUserId, activePlaylistId).iterator();
                                while (it2.hasNext()) {
                                    arrayList2.add(Integer.valueOf(((SerieEntity) it2.next()).seriesId));
                                }
                                appDatabase.getSerieFavoriteDao().clearFavorites(activeUserId, activePlaylistId);
                            }
                            // The cache is cleared only after the database rows are gone, and
                            // before each removed id is scheduled for an update with the flag
                            // false.
                            FavoritesManager.getInstance3(filmsActivity).clearCache();
                            Iterator it3 = arrayList.iterator();
                            while (it3.hasNext()) {
                                FavoritesManager.peekInstance().scheduleFilmUpdate(((Integer) it3.next()).intValue(), false);
                            }
                            Iterator it4 = arrayList2.iterator();
                            while (it4.hasNext()) {
                                FavoritesManager.peekInstance().scheduleSerieUpdate(((Integer) it4.next()).intValue(), false);
                            }
                            filmsActivity.runOnUiThread(new FilmsActivityTask(filmsActivity, 23));
                        } catch (Exception unused) {
                            filmsActivity.runOnUiThread(new FilmsActivityTask(filmsActivity, 24));
                        }
                    } finally {
                        // shutdown lets this running job finish but stops the executor from taking
                        // new tasks, and it runs whether the job succeeded or threw.
                        executorService.shutdown();
                    }
                } else {
                    filmsActivity.runOnUiThread(new FilmsActivityTask(filmsActivity, 22));
                    executorService.shutdown();
                }
                break;
            case 1:
                FilmsActivity filmsActivity2 = this.activity;
                // Only the user id is checked, because each clear below takes the user id alone.
                long activeUserId2 = SessionManager2.getInstance(filmsActivity2).getActiveUserId();
                SessionManager2.getInstance(filmsActivity2).getActivePlaylistId();
                if (activeUserId2 == -1) {
                    filmsActivity2.runOnUiThread(new FilmsActivityTask(filmsActivity2, 29));
                    executorService.shutdown();
                } else {
                    try {
                        try {
                            AppDatabase appDatabase2 = AppDatabase.getInstance(filmsActivity2.getApplicationContext());
                            // No transaction wraps these five calls here, so a failure partway
                            // through reports mode 1 after the earlier clears have already run.
                            appDatabase2.getWatchHistoryDao().clearHistory(activeUserId2);
                            appDatabase2.getFilmProgressDao().clearForUser(activeUserId2);
                            appDatabase2.getSerieProgressDao().clearForUser(activeUserId2);
                            appDatabase2.getEpisodeProgressDao().clearForUser(activeUserId2);
                            appDatabase2.getSearchQueryDao().clearForUser(activeUserId2);
                            // postValue may be called from any thread, unlike setValue; it sets
                            // TRUE on both progress LiveData fields so their observers learn of
                            // the clear.
                            EpisodeProgressInserter channelCacheManager = EpisodeProgressInserter.getInstance();
                            ((MutableLiveData) channelCacheManager.primaryProgress).postValue(Boolean.TRUE);
                            ((MutableLiveData) channelCacheManager.secondaryProgress).postValue(Boolean.TRUE);
                            filmsActivity2.runOnUiThread(new FilmsLoadErrorTask(filmsActivity2, 0));
                        } catch (Exception unused2) {
                            filmsActivity2.runOnUiThread(new FilmsLoadErrorTask(filmsActivity2, 1));
                        }
                    } finally {
                        executorService.shutdown();
                    }
                }
                break;
            default:
                FilmsActivity filmsActivity3 = this.activity;
                SessionManager2 sessionManager2 = SessionManager2.getInstance(filmsActivity3);
                long activeUserId3 = SessionManager2.getInstance(filmsActivity3).getActiveUserId();
                long activePlaylistId2 = sessionManager2.getActivePlaylistId();
                // A missing user or playlist reports mode 16, and an error thrown while loading
                // reports mode 17.
                if (activeUserId3 != -1 && activePlaylistId2 != -1) {
                    try {
                        try {
                            AppDatabase appDatabase3 = AppDatabase.getInstance(filmsActivity3.getApplicationContext());
                            // Films and series go into one untyped list, with films first when the
                            // filter is all, and GroupLoadTask mode 1 receives that list on the UI
                            // thread.
                            ArrayList arrayList3 = new ArrayList();
                            String str2 = filmsActivity3.contentFilter;
                            if (str2.equals("all") || str2.equals("films")) {
                                arrayList3.addAll(appDatabase3.getMovieFavoriteDao().getFavoriteMovies(activeUserId3, activePlaylistId2));
                            }
                            if (str2.equals("all") || str2.equals("series")) {
                                arrayList3.addAll(appDatabase3.getSerieFavoriteDao().getFavoriteSeries(activeUserId3, activePlaylistId2));
                            }
                            filmsActivity3.runOnUiThread(new GroupLoadTask(filmsActivity3, arrayList3, 1));
                        } catch (Exception unused3) {
                            filmsActivity3.runOnUiThread(new FilmsActivityTask(filmsActivity3, 17));
                        }
                    } finally {
                        executorService.shutdown();
                    }
                } else {
                    filmsActivity3.runOnUiThread(new FilmsActivityTask(filmsActivity3, 16));
                    executorService.shutdown();
                }
                break;
        }
    }
}
