package com.albevo.wave_iptv;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.albevo.wave_iptv.entity.PlaylistEntity;
import com.albevo.wave_iptv.entity.UserEntity;

import app.session.SessionManager2;

import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

import org.robolectric.RuntimeEnvironment;

/** Shared by the screen tests: a new process, a saved profile with its active playlist (after another profile's two, so its user id differs from its playlist's id), and time for background work. */
final class TestSession {
    final Context context = RuntimeEnvironment.getApplication();
    long userId;
    long playlistId;

    /** A new process (no database or session left open by an earlier test), with a profile and its active playlist. */
    TestSession(String type, String serverUrl) throws Exception {
        if (AppDatabase.instance != null) AppDatabase.instance.close();
        AppDatabase.instance = null;
        SessionManager2.instance = null;
        app.epg.EpgPreloader.INSTANCE.getProgramCache().evictAll(); // a new install: no guide programmes cached by an earlier test's guide
        app.epg.EpgPreloader.INSTANCE.getProgramCacheTime().clear();
        java.lang.reflect.Field repository = app.epg.EpgRepository.class.getDeclaredField("instance");
        repository.setAccessible(true);
        repository.set(null, null); // the series repository, which holds the database
        onBackground(() -> {
            otherProfile(db());
            userId = db().getUserDao().insertUser(new UserEntity("Salon", null));
            db().getUserDao().updateLastActive(userId);
            PlaylistEntity playlist = new PlaylistEntity();
            playlist.setName("Ma playlist");
            playlist.setType(type);
            playlist.setServerUrl(serverUrl);
            playlist.setUsername("u");
            playlist.setPassword("p");
            playlist.setUserOwnerId(userId);
            playlist.setActive(true);
            playlistId = db().getPlaylistDao().insertPlaylist(playlist);
            // the session the splash's check leaves
            SessionManager2.getInstance(context).setActiveUserIdInternal(userId);
            SessionManager2.getInstance(context).setActivePlaylistIdInternal(playlistId);
            return null;
        });
        idle(100); // the session's LiveData values posted above
    }

    /** Another profile of the household, saved first with two playlists, so that the test's user id differs from its playlist's id. */
    static void otherProfile(AppDatabase db) {
        long other = db.getUserDao().insertUser(new UserEntity("Famille", null));
        for (String name : new String[] {"Famille 1", "Famille 2"}) {
            PlaylistEntity playlist = new PlaylistEntity();
            playlist.setName(name);
            playlist.setType("M3U");
            playlist.setUserOwnerId(other);
            db.getPlaylistDao().insertPlaylist(playlist);
        }
    }

    AppDatabase db() {
        return AppDatabase.getInstance(context);
    }

    /** Room refuses the main thread. */
    static <T> T onBackground(Callable<T> work) throws Exception {
        return Executors.newSingleThreadExecutor().submit(work).get();
    }

    /** Runs the main looper while the screen's background threads post their results to it. */
    static void idle(long millis) throws InterruptedException {
        for (long t = 0; t < millis; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }
}
