package com.albevo.wave_iptv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.albevo.wave_iptv.entity.FilmProgressEntity;
import com.haxapps.waveiptv.R;

import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** The film player as the details screen starts it (no media decoding here: the stream is not played). */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayerActivityTest {
    private TestSession session;
    private ActivityController<VideoPlayerActivity> player;

    @Before
    public void setUp() throws Exception {
        session = new TestSession("m3u", "http://localhost/list.m3u");
        FilmEntity film = new FilmEntity();
        film.streamId = 42;
        film.name = "Le Film";
        film.posterUrl = "http://localhost/movie/u/p/42.mp4";
        film.positionMs = session.userId; // the film's owner, as an import stores it
        film.lengthMs = session.playlistId;
        TestSession.onBackground(() -> {
            session.db().getFilmDao().insertFilm(film);
            return null;
        });
        // the intent the details screen's play button sends, resuming at 1 min 30
        Intent intent = new Intent(session.context, VideoPlayerActivity.class)
                .putExtra("filmId", 42).putExtra("filmName", "Le Film").putExtra("videoUrl", film.posterUrl)
                .putExtra("userId", session.userId).putExtra("playlistId", session.playlistId)
                .putExtra("start_position", 90_000L).putExtra("should_resume", true);
        player = Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup();
        TestSession.idle(1500);
    }

    @Test
    public void leavingThePlayerSavesProgressAndHistory() throws Exception {
        player.pause();
        TestSession.idle(1500);
        FilmProgressEntity progress = TestSession.onBackground(() ->
                session.db().getFilmProgressDao().getFilmProgress(42, session.userId, session.playlistId));
        assertEquals(90_000, progress.getProgress());
        assertFalse(progress.isWatched());
        assertTrue(TestSession.onBackground(() ->
                session.db().getWatchHistoryDao().isInHistory("MOVIE", "42", session.userId, session.playlistId)));
    }

    /** Once the controls hide, RIGHT on the remote opens the related panel (premium, through the app's free trial) with the films of the film's category. */
    @Test
    public void relatedPanelShowsTheCategorysFilms() throws Exception {
        try (LocalHost portal = new LocalHost().xtream()) {
            TestSession.onBackground(() -> {
                String[] names = {"Bravo", "Alpha", "Charlie"};
                for (int i = 0; i < names.length; i++) {
                    FilmEntity film = new FilmEntity(); // as the Xtream import writes it
                    film.streamId = 51 + i;
                    film.name = names[i];
                    film.positionMs = session.userId;
                    film.lengthMs = session.playlistId;
                    film.language = i < 2 ? "1" : "2"; // category_id
                    film.duration = i == 0 ? "mkv" : null; // container_extension
                    session.db().getFilmDao().insertFilm(film);
                }
                return null;
            });
            app.session.SubscriptionManager.instance = null; // the trial of a new install, not an earlier test's
            app.session.SubscriptionManager.getInstance(session.context).grantFreeAccess();
            VideoPlayerActivity activity = Robolectric.buildActivity(VideoPlayerActivity.class,
                    new Intent(session.context, VideoPlayerActivity.class).putExtra("filmId", 51).putExtra("filmName", "Bravo")
                            .putExtra("userId", session.userId).putExtra("playlistId", session.playlistId)
                            .putExtra("serverUrl", portal.url("")).putExtra("username", "u").putExtra("password", "p")).setup().get();
            LocalHost.await(() -> !activity.controlsVisible);
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
            LocalHost.await(() -> activity.relatedContentPanel.isShown() && activity.relatedAdapter.getItemCount() == 2);
            assertEquals("Alpha", ((FilmEntity) activity.relatedAdapter.items.get(0)).name);
            // the mkv film is requested with its container, a film without one as mp4
            assertEquals(portal.url("/movie/u/p/51.mkv"), activity.currentVideoUrl);
            VideoPlayerActivity alpha = Robolectric.buildActivity(VideoPlayerActivity.class,
                    new Intent(activity.getIntent()).putExtra("filmId", 52).putExtra("filmName", "Alpha")).setup().get();
            LocalHost.await(() -> alpha.currentVideoUrl != null);
            assertEquals(portal.url("/movie/u/p/52.mp4"), alpha.currentVideoUrl);
        }
    }

    /** LEFT on a series episode opens its information panel (premium, through the app's free trial), which shows the series' rating as a film's panel shows its own. */
    @Test
    @Config(qualifiers = "w960dp-h540dp-land")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void episodeInformationShowsTheSeriesRating() throws Exception {
        TestSession.onBackground(() -> {
            // the series as an import writes it: its rating in "note", its added date in "dateAjout"
            session.db().getOpenHelper().getWritableDatabase().execSQL("INSERT INTO series (id, userId, playlistId, nom, note, dateAjout) VALUES (7, ?, ?, 'La Série', '8.0', 1700000000)",
                    new Object[] {session.userId, session.playlistId});
            EpisodeEntity episode = new EpisodeEntity(); // id 101 of series 7, season 1 episode 1
            episode.seriesTitle = "101";
            episode.setName("7");
            episode.seriesId = session.userId;
            episode.episodeId = session.playlistId;
            episode.seasonNumber = episode.episodeNumber = 1;
            episode.setThumbnail("Pilote");
            episode.setPlot("mkv");
            session.db().getEpisodeDao().insertEpisode(episode);
            return null;
        });
        app.session.SubscriptionManager.instance = null; // the trial of a new install, not an earlier test's
        app.session.SubscriptionManager.getInstance(session.context).grantFreeAccess();
        VideoPlayerActivity activity = Robolectric.buildActivity(VideoPlayerActivity.class, new Intent(session.context, VideoPlayerActivity.class)
                .putExtra("episodeId", "101").putExtra("serieId", 7).putExtra("container_extension", "mkv").putExtra("filmName", "La Série - S1E1")
                .putExtra("userId", session.userId).putExtra("playlistId", session.playlistId)
                .putExtra("serverUrl", "http://localhost").putExtra("username", "u").putExtra("password", "p")).setup().get();
        LocalHost.await(() -> activity.episode != null && !activity.controlsVisible);
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
        View rating = activity.filmInfoPanel.findViewById(R.id.ratingContainer);
        LocalHost.await(() -> activity.filmInfoPanel.isShown() && rating.isShown()
                && ((RatingBar) activity.filmInfoPanel.findViewById(R.id.filmRatingBar)).getRating() > 0);
        assertEquals(4f, ((RatingBar) activity.filmInfoPanel.findViewById(R.id.filmRatingBar)).getRating(), 0.01f);
        assertEquals("8.0/10", ((TextView) activity.filmInfoPanel.findViewById(R.id.filmRatingValue)).getText().toString());
        // neither the episode nor the series has a date, so no date line (not the rating as a date)
        assertEquals(View.GONE, activity.filmInfoPanel.findViewById(R.id.filmReleaseDate).getVisibility());
        activity.filmInfoPanel.clearAnimation();
        TestSession.idle(300);
        View window = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream("target/player-episode-information.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** With the remote alone: DOWN shows the controls with the focus on a button, DOWN again reaches "Format d'affichage", OK there opens the formats. */
    @Test
    @Config(qualifiers = "w960dp-h540dp-land")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void displayFormatChoiceIsKeptForTheFilm() throws Exception {
        VideoPlayerActivity activity = player.get();
        Remote.leaveTouchMode(activity); // a TV is never in touch mode
        LocalHost.await(() -> !activity.controlsVisible);
        Remote.key(activity, KeyEvent.KEYCODE_DPAD_DOWN);
        TestSession.idle(500);
        View focused = activity.getWindow().getDecorView().findFocus();
        assertTrue("focus on a control: " + focused, focused != null && focused.getId() != R.id.controls_container);
        View rewind = activity.findViewById(R.id.exo_rew); // the focused button is drawn apart from the others
        assertTrue("focused " + edge(focused) + ", unfocused " + edge(rewind), Math.abs(edge(focused) - edge(rewind)) > 100);
        assertEquals("[]", VideoPlayerActivityTVTest.unwired(activity.playerView).toString()); // each control shown does something
        Remote.key(activity, KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals(R.id.btnAspectRatio, activity.getWindow().getDecorView().findFocus().getId());
        Remote.key(activity, KeyEvent.KEYCODE_DPAD_CENTER);
        ListView formats = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        formats.performItemClick(formats, 3, 3); // 16:9
        assertEquals(16f / 9f, session.context.getSharedPreferences("PlayerPreferences", Context.MODE_PRIVATE)
                .getFloat("aspect_ratio_42", 0f), 0.001f);
        activity.findViewById(R.id.btnAspectRatio).performClick(); // 4:3 keeps the picture and its controls centred, whole
        formats = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        formats.performItemClick(formats, 4, 4);
        TestSession.idle(300);
        View screen = activity.findViewById(android.R.id.content), autoplay = activity.findViewById(R.id.autoplay_button_container);
        int[] at = new int[2];
        autoplay.getLocationInWindow(at);
        assertTrue(activity.playerView.getWidth() < screen.getWidth() && activity.playerView.getLeft() == (screen.getWidth() - activity.playerView.getWidth()) / 2);
        assertTrue(at[0] + autoplay.getWidth() <= activity.playerView.getRight());
    }

    /** The red of the pixel that [button] draws at its left edge, half-way down (its border, no text). */
    private static int edge(View button) {
        Bitmap bitmap = Bitmap.createBitmap(button.getWidth(), button.getHeight(), Bitmap.Config.ARGB_8888);
        button.draw(new Canvas(bitmap));
        return Color.red(bitmap.getPixel(1, button.getHeight() / 2));
    }

    /** Back in the player after another app came to the front, the film plays again. */
    @Test
    public void theFilmPlaysAgainWhenTheUserComesBack() throws Exception {
        player.pause().stop();
        TestSession.idle(500);
        player.restart().resume();
        TestSession.idle(500);
        VideoPlayerActivity activity = player.get();
        assertEquals("http://localhost/movie/u/p/42.mp4", activity.player.getCurrentMediaItem().localConfiguration.uri.toString());
        assertTrue(activity.player.getPlayWhenReady());
    }

    /** The audio offset set back to 0 during playback lets the sound through, none of it dropped. */
    @Test
    public void audioOffsetBackToZeroLetsTheSoundThrough() throws Exception {
        VideoPlayerActivity activity = player.get();
        activity.audioOffsetMs = 150;
        app.epg.AudioOffsetProcessor processor = new app.epg.AudioOffsetProcessor(activity);
        processor.configure(new androidx.media3.common.audio.AudioProcessor.AudioFormat(48000, 2, androidx.media3.common.C.ENCODING_PCM_16BIT));
        processor.setAudioOffset(0);
        java.nio.ByteBuffer sound = java.nio.ByteBuffer.allocateDirect(400);
        while (sound.hasRemaining()) sound.put((byte) 7);
        sound.flip();
        processor.queueInput(sound);
        java.nio.ByteBuffer out = processor.getOutput();
        assertEquals(400, out.remaining());
        assertEquals(7, out.get(out.position() + 399));
    }

    /** An episode's date in the short form day-month-year (29-08-25) shows with its year, 2025. */
    @Test
    public void aShortDateShowsItsFullYear() {
        TextView date = new TextView(session.context);
        VideoPlayerActivity.setFormattedDate(date, "29-08-25");
        assertEquals(new java.text.SimpleDateFormat("dd MMMM yyyy", java.util.Locale.getDefault())
                .format(new java.util.GregorianCalendar(2025, 7, 29).getTime()), date.getText().toString());
    }
}
