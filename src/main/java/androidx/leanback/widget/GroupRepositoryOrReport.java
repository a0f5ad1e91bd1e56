package androidx.leanback.widget;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.dao.GroupDao;
import com.albevo.wave_iptv.entity.GroupEntity;

import app.cloudsync.AddCustomGroupEntryLambda;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;

import java.util.ArrayList;

/**
 * Either the sections of a playback diagnostics report (a summary, b video, c audio, d stream,
 * e device, f player, j_2 network), or the custom-group repository over the database (a the
 * database, b groups, c custom group entries, d films, e series, f channels, j_2 playlists).
 */
public final class GroupRepositoryOrReport {
    public Object a;
    public Object b;
    public Object c;
    public Object d;
    public Object e;
    public Object f;
    public Object j_2;

    /** An empty diagnostics report (kind 0). */
    public GroupRepositoryOrReport(int kind) {
    }

    public GroupRepositoryOrReport(AppDatabase database) {
        this.a = database;
        this.b = database.getGroupDao();
        this.c = database.getCustomGroupEntryDao();
        this.d = database.getFilmDao();
        this.e = database.getSerieDao();
        this.f = database.getChaineTvDao();
        this.j_2 = database.getPlaylistDao();
    }

    /** Appends one titled section of the report, followed by a blank line. */
    public static void c(StringBuilder sb, String title, String value) {
        sb.append(title).append('\n').append(value).append("\n\n");
    }

    /**
     * Renames and reorders a custom group of the user's playlist, in one transaction. False when
     * the group is unknown or belongs to another playlist.
     */
    public Boolean renameGroup(long userId, long playlistId, long groupId, String newName, long newOrder) {
        return ((AppDatabase) a).runInTransaction(() -> {
            GroupDao groups = (GroupDao) b;
            GroupEntity group = groups.getGroupById(groupId);
            if (group == null || group.playlistId != playlistId
                    || (group.userId != null && group.userId != userId)) {
                return false;
            }
            group.customName = newName;
            group.order = (int) newOrder;
            groups.updateGroup(group);
            return true;
        });
    }

    /** Adds one content item at the end of a custom group, as the custom groups screen does. False when the group already holds it. */
    public Boolean a(long groupId, long userId, long playlistId, String contentType, long contentId) throws InterruptedException {
        return BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, continuation) ->
                new AddCustomGroupEntryLambda(this, groupId, userId, playlistId, contentType, contentId).invoke(continuation));
    }

    /** The user's custom groups of a type ("LIVE", ...) in the playlist, for the guide's custom-group lists. */
    public ArrayList<GroupEntity> g(long playlistId, long userId, String type) {
        return ((GroupDao) b).getCustomGroupsForUserTypeAndPlaylist(userId, playlistId, type);
    }
}
