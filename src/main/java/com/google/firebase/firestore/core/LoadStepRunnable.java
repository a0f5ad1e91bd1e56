package com.google.firebase.firestore.core;

import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.FilmEntity;
import com.albevo.wave_iptv.SerieEntity;
import com.albevo.wave_iptv.VideoPlayerActivity;

import app.adapters.FilmHistoryAdapter;
import app.adapters.FilmViewHolder;
import app.epg.EpisodeAdapter;
import app.epg.EpisodeImageListener;
import app.session.SessionManager2;

import java.util.Locale;

/**
 * A step of an image or detail load, chosen by kind: an episode image retried with its next URL
 * (1), a series' rating shown in the player (2), the favourite badge of a history row refreshed
 * from the database for a series (3) or a film (4).
 */
public final class LoadStepRunnable implements Runnable {
    public final Object owner;
    public final Object b;
    public final Object c;
    public final Object d;
    public final Object e;
    public final int kind;

    public LoadStepRunnable(Object owner, Object b, Object c, Object d, Object e, int kind) {
        this.owner = owner;
        this.b = b;
        this.c = c;
        this.d = d;
        this.e = e;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 1: {
                EpisodeImageListener listener = (EpisodeImageListener) owner;
                ImageView imageView = (ImageView) b;
                if (EpisodeAdapter.isActivityAlive(imageView)) {
                    listener.owner.loadImage(imageView, (String) c, (String) d, (String) e, null);
                }
                return;
            }
            case 2: {
                // Read in the background; the rating (out of 10) shows as stars out of 5.
                VideoPlayerActivity activity = (VideoPlayerActivity) owner;
                RatingBar ratingBar = (RatingBar) c;
                TextView ratingValue = (TextView) d;
                View ratingContainer = (View) e;
                SerieEntity serie = null;
                try {
                    serie = AppDatabase.getInstance(activity.getApplicationContext()).getSerieDao().findById(Integer.parseInt((String) b));
                } catch (NumberFormatException ignored) {
                    // A series id that is not a number has no row.
                }
                // The series' rating is its "note" text (getNote); rating holds its added date.
                float rating = 0;
                try {
                    rating = serie != null && serie.getNote() != null ? Float.parseFloat(serie.getNote()) : 0;
                } catch (NumberFormatException ignored) {
                    // A rating that is not a number hides the row, as a film's does.
                }
                float shown = rating;
                ratingContainer.post(() -> {
                    if (shown <= 0) {
                        ratingContainer.setVisibility(View.GONE);
                        return;
                    }
                    ratingBar.setRating(shown / 2f);
                    ratingValue.setText(String.format(Locale.getDefault(), "%.1f/10", shown));
                    ratingContainer.setVisibility(View.VISIBLE);
                });
                return;
            }
            default: {
                FilmHistoryAdapter adapter = (FilmHistoryAdapter) owner;
                AppDatabase database = (AppDatabase) b;
                FilmViewHolder holder = (FilmViewHolder) d;
                SessionManager2 session = SessionManager2.getInstance(adapter.context.getApplicationContext());
                long userId = session.getActiveUserId();
                long playlistId = session.getActivePlaylistId();
                boolean favorite = kind == 3
                        ? database.getSerieFavoriteDao().isFavorite(((SerieEntity) c).seriesId, userId, playlistId)
                        : database.getMovieFavoriteDao().isFavorite(((FilmEntity) c).streamId, userId, playlistId);
                if (holder != null && holder.favoriteIcon != null) {
                    holder.favoriteIcon.post(() -> holder.favoriteIcon.setVisibility(favorite ? View.VISIBLE : View.GONE));
                }
                return;
            }
        }
    }
}
