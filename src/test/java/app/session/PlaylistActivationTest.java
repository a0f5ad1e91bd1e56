/*
 * Runs SessionManager2 against its real Room database under Robolectric. setUp clears both
 * singletons and creates one user with two playlists, the first active. It then makes that user
 * and playlist the session's active ones through the internal setters. Each test calls
 * setActivePlaylistId and reads the rows back. The user's own playlist becomes the only active
 * one, in the database and in the session. A playlist owned by another user changes neither.
 */
package app.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.content.Context;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.entity.PlaylistEntity;
import com.albevo.wave_iptv.entity.UserEntity;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Activating a playlist: the session and the stored playlists the app reads afterwards. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PlaylistActivationTest {

    private AppDatabase database;
    private SessionManager2 session;
    private long userId;
    private long firstPlaylist;
    private long secondPlaylist;

    @Before
    public void setUp() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Without this, getInstance could return a database and session from an earlier test,
        // still holding that test's rows.
        AppDatabase.instance = null;
        SessionManager2.instance = null;
        session = SessionManager2.getInstance(context);
        // The test writes to and reads from the same database object the session uses.
        database = session.database;
        // insertUser returns the new row id. The same id is used as the owner of both playlists.
        userId = onSessionThread(() -> database.getUserDao().insertUser(new UserEntity("Anna", "avatar_1")));
        firstPlaylist = onSessionThread(() -> insertPlaylist(userId, true));
        secondPlaylist = onSessionThread(() -> insertPlaylist(userId, false));
        // These setters set the starting state directly, so only the tested call goes through
        // setActivePlaylistId.
        session.setActiveUserIdInternal(userId);
        session.setActivePlaylistIdInternal(firstPlaylist);
    }

    @After
    public void tearDown() {
        // Closes the database before dropping the singletons, so the next setUp opens a new one
        // rather than reusing this connection.
        database.close();
        AppDatabase.instance = null;
        SessionManager2.instance = null;
    }

    private long insertPlaylist(long owner, boolean active) {
        PlaylistEntity playlist = new PlaylistEntity();
        playlist.setName("List " + active);
        playlist.setUserOwnerId(owner);
        playlist.setType("m3u");
        playlist.setActive(active);
        return database.getPlaylistDao().insertPlaylist(playlist);
    }

    /** The database is read off the main thread, on the session's own executor (after its queued steps). */
    private <T> T onSessionThread(Callable<T> step) throws Exception {
        // get blocks the test thread until the step has run. A failure inside the step is rethrown
        // wrapped in ExecutionException.
        return session.executor.submit(step).get();
    }

    @Test
    public void activatedPlaylistBecomesTheSessionsAndTheUsersOnlyActiveOne() throws Exception {
        session.setActivePlaylistId(secondPlaylist);

        // The cast unboxes the Long, so the assertEquals(long, long) overload is chosen.
        assertEquals(secondPlaylist, (long) onSessionThread(() -> database.getPlaylistDao().getActivePlaylistForUser(userId).getPlaylistId()));
        assertEquals(secondPlaylist, session.getActivePlaylistId());
        // Activating the second playlist also switched the first one off in storage.
        assertFalse(onSessionThread(() -> database.getPlaylistDao().getPlaylist(firstPlaylist).isActive()));
    }

    @Test
    public void anotherUsersPlaylistIsNotActivated() throws Exception {
        long otherUser = onSessionThread(() -> database.getUserDao().insertUser(new UserEntity("Ben", "avatar_2")));
        // The foreign playlist starts inactive, so any later active flag could only come from the
        // call under test.
        long foreign = onSessionThread(() -> insertPlaylist(otherUser, false));

        session.setActivePlaylistId(foreign);

        assertFalse(onSessionThread(() -> database.getPlaylistDao().getPlaylist(foreign).isActive()));
        // The session keeps the first playlist, which setUp made active.
        assertEquals(firstPlaylist, session.getActivePlaylistId());
    }
}
