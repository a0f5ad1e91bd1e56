package com.albevo.wave_iptv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.albevo.wave_iptv.entity.PlaylistEntity;
import com.albevo.wave_iptv.entity.UserEntity;
import com.albevo.wave_iptv.onboarding.AppIntroActivity;

import app.session.SessionManager2;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.concurrent.Executors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * The start, as a device runs it: MyApplication, then the MAIN/LAUNCHER activity of the manifest, then each
 * activity the one in front starts, with the main looper running, until none follows. A dialog in front is
 * answered with its positive button, as a user would. Prints the activity in front and the texts it shows and
 * saves its window as target/start-&lt;activity&gt;.png (README, "Start").
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

    static Activity start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent next = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity front = null;
        // an exception that reaches the main thread's handler (RxJava hands undelivered errors there) ends
        // the app on a device
        Throwable[] crash = new Throwable[1];
        Thread.currentThread().setUncaughtExceptionHandler((thread, error) -> crash[0] = error);
        while (next != null && crash[0] == null) {
            front = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                    .setup().get();
            next = null;
            for (int i = 0; i < 100 && next == null && crash[0] == null; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(20);
                next = shadowOf(app).getNextStartedActivity();
                Dialog dialog = ShadowDialog.getLatestDialog();
                if (next == null && dialog instanceof AlertDialog && dialog.isShowing()) {
                    System.out.println("Dialog: " + ((TextView) dialog.findViewById(android.R.id.message)).getText());
                    ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                }
            }
        }
        if (crash[0] != null) throw new AssertionError("the app crashed in " + front.getClass().getName(), crash[0]);
        System.out.println("In front: " + front.getClass().getName() + "\nTexts:" + texts(front.getWindow().getDecorView()));
        View root = front.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/start-" + front.getClass().getSimpleName() + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Window: " + png.getAbsolutePath());
        return front;
    }

    /** The texts that the window shows: those of the views that draw() draws, each VISIBLE down from the root. */
    static String texts(View root) {
        StringBuilder texts = new StringBuilder();
        collectTexts(root, texts);
        return texts.toString();
    }

    private static void collectTexts(View view, StringBuilder texts) {
        // by visibility, as the saved window is drawn: isShown() also needs the root attached to a window
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append("\n  ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collectTexts(((ViewGroup) view).getChildAt(i), texts);
        }
    }

    /** Each test starts as a new process: no database or session left open by an earlier test. */
    @Before
    public void newProcess() {
        if (AppDatabase.instance != null) AppDatabase.instance.close();
        AppDatabase.instance = null;
        SessionManager2.instance = null;
    }

    @Test
    public void freshInstallReachesOnboarding() throws Exception {
        Activity front = start();
        assertEquals(AppIntroActivity.class, front.getClass());
        assertTrue(texts(front.getWindow().getDecorView()).contains(front.getString(com.haxapps.waveiptv.R.string.onboarding_welcome_title)));
    }

    /** A user (the profile) with his active playlist in the database, as an earlier import leaves them. */
    @Test
    public void savedSessionReachesFilms() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Room refuses the main thread
        Executors.newSingleThreadExecutor().submit(() -> {
            AppDatabase database = AppDatabase.getInstance(app);
            TestSession.otherProfile(database); // the user id differs from the playlist's id
            long userId = database.getUserDao().insertUser(new UserEntity("Salon", null));
            database.getUserDao().updateLastActive(userId);
            PlaylistEntity playlist = new PlaylistEntity();
            playlist.setName("Ma playlist");
            playlist.setType("m3u");
            playlist.setServerUrl("http://localhost/playlist.m3u");
            playlist.setUserOwnerId(userId);
            playlist.setActive(true);
            database.getPlaylistDao().insertPlaylist(playlist);
            return null;
        }).get();
        assertEquals(FilmsActivity.class, start().getClass());
        // the saved session is found by the session check itself, not by the recovery after an error
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("SplashActivity")) {
            assertNotEquals(item.msg, Log.ERROR, item.type);
        }
    }

    /** MainActivity, which nothing starts: its three tiles show, take focus and clicks (TV and series toast, films opens FilmsActivity). */
    @Test
    public void mainActivityTilesShowAndOpenTheirSection() throws Exception {
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        View root = main.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/MainActivity.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        int[] tiles = {com.haxapps.waveiptv.R.id.layout_tv, com.haxapps.waveiptv.R.id.layout_series, com.haxapps.waveiptv.R.id.layout_movies};
        for (int id : tiles) {
            View tile = main.findViewById(id);
            assertTrue(tile.getHeight() > 0 && tile.getWidth() > 0 && tile.isFocusable() && tile.isClickable());
        }
        main.findViewById(tiles[0]).performClick();
        assertEquals("Chaînes sélectionnées", ShadowToast.getTextOfLatestToast());
        main.findViewById(tiles[1]).performClick();
        assertEquals("Séries sélectionnées", ShadowToast.getTextOfLatestToast());
        main.findViewById(tiles[2]).performClick();
        assertEquals(FilmsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /** A short break, back to the screen in front, then an hour of use: the next screen opens, no restart at the splash. */
    @Test
    public void aScreenOpenedAnHourAfterAShortBreakOpens() {
        ActivityController<LoginActivity> screen = Robolectric.buildActivity(LoginActivity.class).setup();
        screen.pause().stop();
        // the break began 61 minutes ago; the user came back to the screen in front
        RuntimeEnvironment.getApplication().getSharedPreferences("wave_iptv_prefs", Context.MODE_PRIVATE).edit()
                .putLong("app_background_time", System.currentTimeMillis() - 61 * 60_000L).apply();
        screen.restart().resume();
        assertFalse(Robolectric.buildActivity(LoginActivity.class).setup().get().isFinishing());
    }
}
