/*
 * Ends the postponed enter transition of a details screen once its poster request finishes,
 * whether the poster loaded or failed. Mode 0 serves a FilmDetailsActivity, logging the result and
 * keeping the loaded drawable, and any other mode serves a SerieDetailsActivity. The activity is
 * cast according to the mode, so passing the wrong activity type throws ClassCastException on the
 * first callback.
 */
package app.epg;

import android.graphics.drawable.Drawable;
import android.util.Log;

import com.albevo.wave_iptv.BaseActivity;
import com.albevo.wave_iptv.FilmDetailsActivity;
import com.albevo.wave_iptv.SerieDetailsActivity;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

public final class GlideImageListener implements RequestListener<Drawable> {

    public final int mode;

    public final BaseActivity activity;

    public GlideImageListener(BaseActivity baseActivity, int mode) {
        this.mode = mode;
        this.activity = baseActivity;
    }

    @Override
    public final boolean onLoadFailed(GlideException exception, Object model, Target<Drawable> target, boolean isFirstResource) {
        switch (this.mode) {
            case 0:
                Log.e("FilmDetailsActivity", "Glide: ÉCHEC du chargement du POSTER URL (FilmDetailsActivity): " + model, exception);
                ((FilmDetailsActivity) this.activity).finishPostponedTransition();
                break;
            default:
                ((SerieDetailsActivity) this.activity).startEnterTransitionOnce();
                break;
        }
        // Returning false lets Glide go on to apply its error drawable to the target as usual.
        return false;
    }

    @Override
    public final boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
        switch (this.mode) {
            case 0:
                Drawable drawable = (Drawable) resource;
                Log.d("FilmDetailsActivity", "Glide: SUCCÈS du chargement du POSTER URL (FilmDetailsActivity): " + model);
                FilmDetailsActivity filmDetailsActivity = (FilmDetailsActivity) this.activity;
                // The drawable is stored before the transition is finished.
                filmDetailsActivity.currentDrawable = drawable;
                filmDetailsActivity.finishPostponedTransition();
                break;
            default:
                ((SerieDetailsActivity) this.activity).startEnterTransitionOnce();
                break;
        }
        // Returning false lets Glide set the drawable on the target itself.
        return false;
    }
}
