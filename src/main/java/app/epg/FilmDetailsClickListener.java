/*
 * Click handler for the film details screen, whose mode selects one of three actions. Mode 0 runs
 * a ValueSupplier on the activity's executor and passes its result to a FilmDetailsCallback on the
 * main executor. Mode 1 opens the trailer from extraInfo: it extracts a YouTube video id, launches
 * the YouTube app or the web page, and searches by title when no id is found. Any other mode runs
 * a FilmDetailsRunnable2 for the film's stream id on the executor, provided a film and valid user
 * and playlist ids exist.
 */
package app.epg;

import android.app.SearchManager;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.haxapps.waveiptv.R;
import com.albevo.wave_iptv.FilmDetailsActivity;
import com.albevo.wave_iptv.FilmEntity;

import java.util.concurrent.CompletableFuture;

import androidx.core.content.ContextCompat;

public final class FilmDetailsClickListener implements View.OnClickListener {
    public final FilmDetailsActivity activity;
    public final int mode;

    public FilmDetailsClickListener(FilmDetailsActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        FilmDetailsActivity a = this.activity;

        switch (this.mode) {

            case 0: {
                int i = FilmDetailsActivity.DEFAULT_INDEX;
                // supplyAsync runs on a.executor, and thenAcceptAsync uses
                // ContextCompat.getMainExecutor, so the callback runs on the main thread.
                CompletableFuture.supplyAsync(new ValueSupplier(a, 0), a.executor)
                        .thenAcceptAsync(new FilmDetailsCallback(a, 1),
                                ContextCompat.getMainExecutor(a));
                return;
            }
            case 1: { // Open the trailer on YouTube, or search for it
                String videoUrl = a.extraInfo;
                Log.d("FilmDetailsActivity", "Tentative de lecture de la bande-annonce. URL: " + videoUrl);

                long extractStartTime = System.currentTimeMillis();
                // videoId starts as the whole URL, so a non-empty value containing neither "v="
                // nor "youtu.be/" is used as the id unchanged. Example: "...watch?v=abc&t=5"
                // splits to "abc&t=5" and is cut at '&' to "abc".
                String videoId = videoUrl;
                if (videoUrl != null && !videoUrl.isEmpty()) {
                    try {
                        if (videoUrl.contains("v=")) {
                            videoId = videoUrl.split("v=")[1];
                            int ampersandPosition = videoId.indexOf('&');
                            if (ampersandPosition != -1) {
                                videoId = videoId.substring(0, ampersandPosition);
                            }
                        } else if (videoUrl.contains("youtu.be/")) {
                            videoId = videoUrl.split("youtu.be/")[1];
                        }
                        Log.d("FilmDetailsActivity", "[TIMER] extractYouTubeId SUCCESS: " + (System.currentTimeMillis() - extractStartTime) + "ms");
                    } catch (Exception e) {
                        Log.d("FilmDetailsActivity", "[TIMER] extractYouTubeId FAILED: " + (System.currentTimeMillis() - extractStartTime) + "ms");
                        videoId = null;
                    }
                }

                try {
                    if (videoId != null && !videoId.isEmpty()) {
                        // The vnd.youtube URI with setPackage targets only the YouTube app;
                        // resolveActivity checks that it is installed, and otherwise the same id
                        // opens on the web.
                        Intent appIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:" + videoId));
                        appIntent.setPackage("com.google.android.youtube");
                        // NEW_TASK with CLEAR_TASK starts the target in a fresh task, and
                        // NO_HISTORY keeps it out of the back stack once the user leaves it.
                        appIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

                        if (appIntent.resolveActivity(a.getPackageManager()) != null) {
                            a.startActivity(appIntent);
                        } else {
                            Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.youtube.com/watch?v=" + videoId));
                            webIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            a.startActivity(webIntent);
                        }
                    } else {
                        // Without an id, the title plus the localized search_trailer string is
                        // searched in the YouTube app, or else on the YouTube results page with
                        // the query encoded by Uri.encode.
                        Log.d("FilmDetailsActivity", "Aucun ID de trailer, recherche de '" + a.title + " trailer' sur YouTube.");
                        Intent searchIntent = new Intent(Intent.ACTION_SEARCH);
                        searchIntent.setPackage("com.google.android.youtube");
                        String trailerSuffix = a.getString(R.string.search_trailer);
                        searchIntent.putExtra(SearchManager.QUERY, a.title + " " + trailerSuffix);
                        searchIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

                        if (searchIntent.resolveActivity(a.getPackageManager()) != null) {
                            a.startActivity(searchIntent);
                        } else {
                            String query = Uri.encode(a.title + " " + trailerSuffix);
                            Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/results?search_query=" + query));
                            webIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            a.startActivity(webIntent);
                        }
                    }
                } catch (ActivityNotFoundException e) {
                    Log.e("FilmDetailsActivity", "Impossible de lancer YouTube.", e);
                    Toast.makeText(a, a.getString(R.string.toast_youtube_not_found), Toast.LENGTH_SHORT).show();
                }
                return;
            }
            default: {
                FilmEntity film = a.film;
                if (film != null) {
                    long userId = a.userId;
                    long playlistId = a.playlistId;

                    // A user or playlist id of -1 skips the action.
                    if (userId != -1 && playlistId != -1) {
                        int streamId = film.streamId;

                        CompletableFuture.runAsync(new FilmDetailsRunnable2(a, streamId, 1), a.executor);
                    }
                }
                return;
            }
        }
    }
}
