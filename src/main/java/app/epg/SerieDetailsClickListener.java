/*
 * Handles the two buttons on the series details screen. Kind 0 toggles the series as a favorite by
 * asking FavoritesManager for its current state and passing the answer to a ResultConsumer. Any
 * other kind plays a trailer: it takes a YouTube video id from the series' genre field, opens it
 * in the YouTube app or else on the web, and falls back to a YouTube search on the series title or
 * extraInfo. A series with neither yields only a warning log.
 */
package app.epg;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.bumptech.glide.request.RequestOptions;

import com.haxapps.waveiptv.R;
import com.albevo.wave_iptv.SerieDetailsActivity;
import com.albevo.wave_iptv.SerieEntity;

public final class SerieDetailsClickListener implements View.OnClickListener {
    public final int kind;
    public final SerieDetailsActivity activity;

    public SerieDetailsClickListener(SerieDetailsActivity serieDetailsActivity, int kind) {
        this.kind = kind;
        this.activity = serieDetailsActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        SerieDetailsActivity detailsActivity = activity;
        switch (kind) {
            case 0:
                // The favorite check is asynchronous; ResultConsumer receives the activity, the
                // series id and the manager, and presumably acts on the result once the query
                // answers.
                RequestOptions appLogger = SerieDetailsActivity.DEFAULT_REQUEST_OPTIONS;
                Log.d("SerieDetailsActivity", "[FAVORI] Clic sur le bouton Favori d\u00e9tect\u00e9");
                Log.d("SerieDetailsActivity", "[FAVORI] toggleFavorite() appel\u00e9");
                if (detailsActivity.serie != null) {
                    int seriesId = detailsActivity.serie.seriesId;
                    FavoritesManager favoritesManager = FavoritesManager.getInstance3(detailsActivity);
                    FavoritesManager manager = FavoritesManager.getInstance3(detailsActivity);
                    int finalFilmIdToUse = seriesId;
                    manager.queryFavoriteChannel(seriesId, new ResultConsumer(detailsActivity, finalFilmIdToUse, favoritesManager));
                    return;
                }
                Log.e("SerieDetailsActivity", "[FAVORI] toggleFavorite: serieInfo null");
                // 0 is Toast.LENGTH_SHORT; this toast is the only feedback when the series has not
                // been loaded.
                Toast.makeText(detailsActivity, detailsActivity.getString(R.string.toast_impossible_de_modifier_les_favoris_info_manquante), 0).show();
                return;
            default:
                RequestOptions appLogger2 = SerieDetailsActivity.DEFAULT_REQUEST_OPTIONS;
                detailsActivity.getClass();
                Log.d("SerieDetailsActivity", "Clic sur le bouton bande-annonce d\u00e9tect\u00e9");
                // The trailer value is read from the genre field; a null series or empty value
                // skips id extraction.
                String trailer = detailsActivity.serie != null ? detailsActivity.serie.genre : null;
                Log.d("SerieDetailsActivity", "Tentative de lecture de la bande-annonce pour la s\u00e9rie. URL: " + trailer);
                long startTime = System.currentTimeMillis();
                String videoId = null;
                if (trailer != null && !trailer.isEmpty()) {
                    // A value without a known YouTube URL pattern is used as the video id itself
                    videoId = trailer;
                    try {
                        if (trailer.contains("v=")) {
                            videoId = trailer.split("v=")[1];
                            int ampersandPosition = videoId.indexOf('&');
                            if (ampersandPosition != -1) {
                                videoId = videoId.substring(0, ampersandPosition);
                            }
                        } else if (trailer.contains("youtu.be/")) {
                            videoId = trailer.split("youtu.be/")[1];
                        }
                        long time = System.currentTimeMillis() - startTime;
                        Log.d("SerieDetailsActivity", "[TIMER] extractYouTubeId SUCCESS: " + time + "ms");
                    } catch (Exception e) {
                        long time2 = System.currentTimeMillis() - startTime;
                        Log.d("SerieDetailsActivity", "[TIMER] extractYouTubeId FAILED: " + time2 + "ms");
                        videoId = null;
                    }
                }
                try {
                    if (videoId != null && !videoId.isEmpty()) {
                        // The vnd.youtube URI is limited to the YouTube app package, and
                        // resolveActivity is checked first so a device without that app goes to
                        // the web URL instead.
                        Intent youtubeIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:" + videoId));
                        youtubeIntent.setPackage("com.google.android.youtube");
                        youtubeIntent.addFlags(1342210048);
                        if (youtubeIntent.resolveActivity(detailsActivity.getPackageManager()) != null) {
                            detailsActivity.startActivity(youtubeIntent);
                            return;
                        }
                        Intent webUrlIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.youtube.com/watch?v=" + videoId));
                        webUrlIntent.addFlags(1342210048);
                        detailsActivity.startActivity(webUrlIntent);
                        return;
                    }
                    // The search term is the title, else extraInfo; an empty string means neither
                    // is set.
                    String searchQuery = "";
                    if (detailsActivity.serie != null) {
                        if (detailsActivity.serie.title != null && !detailsActivity.serie.title.isEmpty()) {
                            searchQuery = detailsActivity.serie.title;
                        } else if (detailsActivity.serie.extraInfo != null && !detailsActivity.serie.extraInfo.isEmpty()) {
                            searchQuery = detailsActivity.serie.extraInfo;
                        }
                    }
                    if (!searchQuery.isEmpty()) {
                        Log.d("SerieDetailsActivity", "Aucun ID de trailer, recherche de '" + searchQuery + " trailer' sur YouTube.");
                        // The query extra holds the series name followed by the localized
                        // search_trailer text.
                        Intent searchIntent = new Intent("android.intent.action.SEARCH");
                        searchIntent.setPackage("com.google.android.youtube");
                        String youtube = detailsActivity.getString(R.string.search_trailer);
                        searchIntent.putExtra("query", searchQuery + " " + youtube);
                        searchIntent.addFlags(1342210048);
                        if (searchIntent.resolveActivity(detailsActivity.getPackageManager()) != null) {
                            detailsActivity.startActivity(searchIntent);
                            return;
                        }
                        // The web fallback encodes the query so spaces and symbols stay valid in
                        // the URL.
                        String trailerQuery = Uri.encode(searchQuery + " " + youtube);
                        Intent webSearchIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/results?search_query=" + trailerQuery));
                        webSearchIntent.addFlags(1342210048);
                        detailsActivity.startActivity(webSearchIntent);
                        return;
                    }
                    Log.w("SerieDetailsActivity", "Impossible de lancer la recherche de bande-annonce car le nom de la s\u00e9rie est manquant.");
                    return;
                } catch (ActivityNotFoundException e) {
                    Log.e("SerieDetailsActivity", "Impossible de lancer YouTube.", e);
                    Toast.makeText(detailsActivity, detailsActivity.getString(R.string.toast_youtube_not_found), 0).show();
                    return;
                }
        }
    }
}
