/*
 * Loads the next page of up to 20 films or series for one group and returns them in a fresh list.
 * The offset is the number of items already in the PagingState, so callers must add each returned
 * page to pagingState.items before loading the next one. Ordinary groups page through DAO queries,
 * while custom groups load the whole group and slice it in memory.
 */
package app.epg;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.FilmsActivity;
import com.albevo.wave_iptv.entity.GroupEntity;

import java.util.ArrayList;
import java.util.concurrent.Callable;

public final class FilmPageLoader implements Callable {

    public final FilmsActivity activity;

    public final PagingState pagingState;

    public final String contentType;

    public final long userId;

    public final long playlistId;

    public FilmPageLoader(FilmsActivity filmsActivity, PagingState pagingState, String contentType, long userId, long playlistId) {
        this.activity = filmsActivity;
        this.pagingState = pagingState;
        this.contentType = contentType;
        this.userId = userId;
        this.playlistId = playlistId;
    }

    @Override
    public final Object call() {
        AppDatabase appDatabase = AppDatabase.getInstance(this.activity.getApplicationContext());
        ArrayList arrayList = new ArrayList();
        PagingState pagingState = this.pagingState;
        long groupId = pagingState.id;
        // A group id with no matching row is treated like a non-custom group.
        GroupEntity groupEntity = appDatabase.getGroupDao().getGroupById(groupId);
        long playlistId = this.playlistId;
        long userId = this.userId;
        // The match ignores case, so a null contentType or any value other than films falls
        // through to series.
        if ("films".equalsIgnoreCase(this.contentType)) {
            if (groupEntity == null || !groupEntity.isCustom()) {
                // Offset example: with 40 items already held, this asks for rows 40 to 59.
                arrayList.addAll(appDatabase.getFilmDao().getFilmsPaged(userId, playlistId, groupId, 20, pagingState.items.size()));
            } else {
                arrayList.addAll(FilmsActivity.pageSlice(FilmsActivity.loadCustomGroupFilms(appDatabase, groupId, userId, playlistId), 20, pagingState.items.size()));
            }
        } else if (groupEntity == null || !groupEntity.isCustom()) {
            arrayList.addAll(appDatabase.getSerieDao().findPage(userId, playlistId, groupId, 20, pagingState.items.size()));
        } else {
            arrayList.addAll(FilmsActivity.pageSlice(FilmsActivity.loadCustomGroupSeries(appDatabase, groupId, userId, playlistId), 20, pagingState.items.size()));
        }
        return arrayList;
    }
}
