/*
 * Applies a film rating to a FilmDetailsActivity when run, using the values captured at
 * construction.
 */
package app.epg;

import android.view.View;
import android.widget.TextView;

import com.haxapps.waveiptv.R;
import com.albevo.wave_iptv.FilmDetailsActivity;

import java.util.Locale;

public final class FilmRatingRunnable implements Runnable {
        public final FilmDetailsActivity activity;
        public final float rating;
        public final float displayRating;
        public final View ratingView;

        public FilmRatingRunnable(FilmDetailsActivity filmDetailsActivity, float rating, float displayRating, View view) {
            this.activity = filmDetailsActivity;
            this.rating = rating;
            this.displayRating = displayRating;
            this.ratingView = view;
        }

        @Override
        public final void run() {
            applyRating(this.activity, this.rating, this.displayRating, this.ratingView);
        }

        /**
         * rating feeds the rating bar, while displayRating is shown as text with one decimal in
         * the default locale. For example, 6.84 gives "6.8/10", or "6,8/10" in a locale using
         * decimal commas. A missing tvFilmNoteValue view only skips the text, and the passed view
         * is made visible last.
         */
        private static void applyRating(FilmDetailsActivity filmDetailsActivity, float rating, float displayRating, View view) {
            filmDetailsActivity.ratingBar.setRating(rating);
            TextView tvFilmNoteValue = (TextView) filmDetailsActivity.findViewById(R.id.tvFilmNoteValue);
            if (tvFilmNoteValue != null) {
                tvFilmNoteValue.setText(String.format(Locale.getDefault(), "%.1f/10", Float.valueOf(displayRating)));
            }
            view.setVisibility(View.VISIBLE);
        }
    }
