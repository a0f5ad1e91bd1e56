/*
 * Loads the film and series list for the films screen from the database and hands the result to
 * the UI thread with runOnUiThread. The source depends on category and filter: favourites, watch
 * history, all content when groupId is -1000, or one group, where custom groups use the activity's
 * custom loaders. A result is posted only while isRequestCurrent accepts the captured minValue,
 * maxValue and searchText, so stale lists are dropped. Mode 0 and the other mode share this flow
 * but differ in null-filter handling, history sorting, missing-group logging and follow-up task
 * modes.
 */
package app.epg;

import android.util.Log;

import app.session.SessionManager2;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.FilmsActivity;
import com.albevo.wave_iptv.entity.GroupEntity;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;

public final class LoadContentTask implements Runnable {
    public final int mode;
    public final FilmsActivity activity;
    public final long profileId;
    public final ExecutorService executor;
    public final String category;
    public final String filter;
    public final long groupId;
    public final long minValue;
    public final long maxValue;
    public final String searchText;

    public LoadContentTask(FilmsActivity activity, long profileId, ExecutorService executor, String category, String filter, long groupId, long minValue, long maxValue, String searchText, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.profileId = profileId;
        this.executor = executor;
        this.category = category;
        this.filter = filter;
        this.groupId = groupId;
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.searchText = searchText;
    }

    public void run() {
        ExecutorService executorService = this.executor;
        String filter = this.filter;
        switch (this.mode) {
            case 0: {
                String category = this.category;
                long minValue = this.minValue;
                long maxValue = this.maxValue;
                String searchText = this.searchText;
                FilmsActivity filmsActivity = this.activity;
                ArrayList contentList = new ArrayList();
                // When there is no active user or no profile (-1), the load ends with a UI-thread
                // task and the given executor is shut down, so it accepts no further tasks.
                long activeUserId = SessionManager2.getInstance(filmsActivity).getActiveUserId();
                AppDatabase database = AppDatabase.getInstance(filmsActivity.getApplicationContext());
                if (activeUserId == -1 || this.profileId == -1) {
                    filmsActivity.runOnUiThread(new FilmsActivityTask(filmsActivity, 5));
                    executorService.shutdown();
                } else {
                    try {
                        if ("Favoris".equals(category)) {
                            contentList.clear();
                            // Only an exact lowercase "films" or "series" is kept. A null filter
                            // or anything else, such as "Films" or "all", is replaced by the
                            // activity's contentFilter.
                            if (filter == null || (!filter.equals("films") && !filter.equals("series"))) {
                                filter = filmsActivity.contentFilter;
                            }
                            // With "all", both favourite lists are appended, movies first.
                            if ("films".equalsIgnoreCase(filter) || "all".equalsIgnoreCase(filter)) {
                                contentList.addAll(database.getMovieFavoriteDao().getFavoriteMovies(activeUserId, this.profileId));
                            }
                            if ("series".equalsIgnoreCase(filter) || "all".equalsIgnoreCase(filter)) {
                                contentList.addAll(database.getSerieFavoriteDao().getFavoriteSeries(activeUserId, this.profileId));
                            }
                            // The activity flag is written here, before the UI update is posted.
                            filmsActivity.isFavoritesGroup = true;
                        } else if ("Historique de lecture".equals(category)) {
                            contentList.clear();
                            // History falls back to "all" instead, so an unrecognised filter shows
                            // both films and series.
                            if (filter == null || (!filter.equals("films") && !filter.equals("series"))) {
                                filter = "all";
                            }
                            if ("films".equalsIgnoreCase(filter) || "all".equalsIgnoreCase(filter)) {
                                contentList.addAll(database.getFilmDao().getRecentFilms(activeUserId, this.profileId));
                            }
                            if ("series".equalsIgnoreCase(filter) || "all".equalsIgnoreCase(filter)) {
                                contentList.addAll(database.getSerieDao().findAllInPlaylist(activeUserId, this.profileId));
                            }
                            // Only this mode sorts the history; films and series are ordered
                            // together by MultiComparator mode 15 after both lists are appended.
                            contentList.sort(new androidx.media3.datasource.cache.MultiComparator(15));
                            filmsActivity.isFavoritesGroup = false;
                        } else {
                            long groupId = this.groupId;
                            // For groupId -1000 the queries take no group id, so the list isn't
                            // limited to one group; a filter other than films or series leaves the
                            // list empty.
                            if (groupId == -1000) {
                                filmsActivity.isFavoritesGroup = false;
                                if ("films".equalsIgnoreCase(filter)) {
                                    contentList.addAll(database.getFilmDao().getFilmsByCategory(activeUserId, this.profileId));
                                } else if ("series".equalsIgnoreCase(filter)) {
                                    contentList.addAll(database.getSerieDao().findAllActive(activeUserId, this.profileId));
                                }
                            } else {
                                filmsActivity.isFavoritesGroup = false;
                                // An unknown group id, or a filter such as "chaines", adds
                                // nothing, and the empty list is still posted.
                                if (database.getGroupDao().getGroupById(groupId) != null) {
                                    if ("films".equalsIgnoreCase(filter)) {
                                        GroupEntity groupEntity = database.getGroupDao().getGroupById(groupId);
                                        // A custom group loads through the activity's custom-group
                                        // loader; an ordinary group is queried by its id.
                                        contentList.addAll((groupEntity == null || !groupEntity.isCustom()) ? database.getFilmDao().getFilmsByPage(activeUserId, this.profileId, groupId) : FilmsActivity.loadCustomGroupFilms(database, groupId, activeUserId, this.profileId));
                                    } else if ("series".equalsIgnoreCase(filter)) {
                                        GroupEntity groupEntity = database.getGroupDao().getGroupById(groupId);
                                        contentList.addAll((groupEntity == null || !groupEntity.isCustom()) ? database.getSerieDao().findByRange(activeUserId, this.profileId, groupId) : FilmsActivity.loadCustomGroupSeries(database, groupId, activeUserId, this.profileId));
                                    } else if ("chaines".equalsIgnoreCase(filter)) {
                                    }
                                }
                            }
                        }
                        // The result is dropped if a newer request has changed the range or the
                        // search text in the meantime.
                        if (filmsActivity.isRequestCurrent(minValue, maxValue, searchText)) {
                            filmsActivity.runOnUiThread(new FilmsListUpdater(filmsActivity, minValue, maxValue, searchText, contentList, category, 0));
                        }
                    } catch (Exception e) {
                        // Any exception from the queries posts FilmsLoadTask4 mode 0 with the same
                        // request values instead of a list.
                        filmsActivity.runOnUiThread(new FilmsLoadTask4(filmsActivity, minValue, maxValue, searchText, 0));
                    }
                }
                break;
            }
            default: {
                String category = this.category;
                long minValue = this.minValue;
                long maxValue = this.maxValue;
                String searchText = this.searchText;
                FilmsActivity filmsActivity = this.activity;
                ArrayList contentList = new ArrayList();
                long activeUserId = SessionManager2.getInstance(filmsActivity).getActiveUserId();
                AppDatabase database = AppDatabase.getInstance(filmsActivity.getApplicationContext());
                if (activeUserId == -1 || this.profileId == -1) {
                    // A session failure in this mode posts FilmsLoadErrorTask mode 13 rather than
                    // mode 0's task.
                    filmsActivity.runOnUiThread(new FilmsLoadErrorTask(filmsActivity, 13));
                    executorService.shutdown();
                } else {
                    try {
                        if ("Favoris".equals(category)) {
                            // filter is dereferenced here without a null check. A null filter
                            // throws inside the try and ends in the catch block's task.
                            if (!filter.equals("films") && !filter.equals("series")) {
                                filter = filmsActivity.contentFilter;
                            }
                            if ("films".equalsIgnoreCase(filter) || "all".equalsIgnoreCase(filter)) {
                                contentList.addAll(database.getMovieFavoriteDao().getFavoriteMovies(activeUserId, this.profileId));
                            }
                            if ("series".equalsIgnoreCase(filter) || "all".equalsIgnoreCase(filter)) {
                                contentList.addAll(database.getSerieFavoriteDao().getFavoriteSeries(activeUserId, this.profileId));
                            }
                            filmsActivity.isFavoritesGroup = true;
                        } else if ("Historique de lecture".equals(category)) {
                            if (!filter.equals("films") && !filter.equals("series")) {
                                filter = "all";
                            }
                            if ("films".equalsIgnoreCase(filter) || "all".equalsIgnoreCase(filter)) {
                                contentList.addAll(database.getFilmDao().getRecentFilms(activeUserId, this.profileId));
                            }
                            if ("series".equalsIgnoreCase(filter) || "all".equalsIgnoreCase(filter)) {
                                contentList.addAll(database.getSerieDao().findAllInPlaylist(activeUserId, this.profileId));
                            }
                            // This mode does not sort history, so films stay ahead of series.
                            filmsActivity.isFavoritesGroup = false;
                        } else {
                            long groupId = this.groupId;
                            if (groupId == -1000) {
                                filmsActivity.isFavoritesGroup = false;
                                if ("films".equalsIgnoreCase(filter)) {
                                    contentList.addAll(database.getFilmDao().getFilmsByCategory(activeUserId, this.profileId));
                                } else if ("series".equalsIgnoreCase(filter)) {
                                    contentList.addAll(database.getSerieDao().findAllActive(activeUserId, this.profileId));
                                }
                            } else {
                                filmsActivity.isFavoritesGroup = false;
                                if (database.getGroupDao().getGroupById(groupId) != null) {
                                    if ("films".equalsIgnoreCase(filter)) {
                                        GroupEntity groupEntity = database.getGroupDao().getGroupById(groupId);
                                        contentList.addAll((groupEntity == null || !groupEntity.isCustom()) ? database.getFilmDao().getFilmsByPage(activeUserId, this.profileId, groupId) : FilmsActivity.loadCustomGroupFilms(database, groupId, activeUserId, this.profileId));
                                    } else if ("series".equalsIgnoreCase(filter)) {
                                        GroupEntity groupEntity = database.getGroupDao().getGroupById(groupId);
                                        contentList.addAll((groupEntity == null || !groupEntity.isCustom()) ? database.getSerieDao().findByRange(activeUserId, this.profileId, groupId) : FilmsActivity.loadCustomGroupSeries(database, groupId, activeUserId, this.profileId));
                                    }
                                } else {
                                    // Only this mode logs a missing group; the empty list is still
                                    // posted.
                                    Log.w("FadeMove", "onGroupSelected: groupe " + groupId + " introuvable.");
                                }
                            }
                        }
                        if (filmsActivity.isRequestCurrent(minValue, maxValue, searchText)) {
                            // Posted with updater mode 1; mode 0 posts with 0.
                            filmsActivity.runOnUiThread(new FilmsListUpdater(filmsActivity, minValue, maxValue, searchText, contentList, category, 1));
                        }
                    } catch (Exception e) {
                        // Errors post FilmsLoadTask4 mode 2.
                        filmsActivity.runOnUiThread(new FilmsLoadTask4(filmsActivity, minValue, maxValue, searchText, 2));
                    }
                }
                break;
            }
        }
    }
}
