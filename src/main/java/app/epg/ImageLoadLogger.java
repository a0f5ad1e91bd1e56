/*
 * Glide request listener that only logs how an image load on the series details screen ended, with
 * mode 0 choosing the poster messages and any other value the backdrop ones.
 */
package app.epg;

import android.util.Log;
import android.graphics.drawable.Drawable;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

public final class ImageLoadLogger implements RequestListener<Drawable> {
    public final int mode;

    public ImageLoadLogger(int i) {
        this.mode = i;
    }

    @Override
    public final boolean onLoadFailed(GlideException error, Object obj, Target<Drawable> target, boolean isFirstResource) {
        switch (mode) {
            case 0:
                Log.e("SerieDetailsActivity", "Glide: ÉCHEC du chargement du POSTER URL (SerieDetailsActivity via backdrop): " + obj, error);
                // Returning false leaves Glide to handle the failure as usual, so an error
                // placeholder set on the request still applies.
                return false;
            default:
                Log.e("SerieDetailsActivity", "Échec chargement backdrop (sans démarrage transition)", error);
                return false;
        }
    }

    @Override
    public final boolean onResourceReady(Drawable obj, Object obj2, Target<Drawable> target, DataSource source, boolean isFirstResource) {
        switch (mode) {
            case 0:
                Log.d("SerieDetailsActivity", "Glide: SUCCÈS du chargement du POSTER URL (SerieDetailsActivity via backdrop): " + obj2);
                // Returning false lets Glide set the loaded drawable on its target as usual; this
                // listener only observes the result.
                return false;
            default:
                Log.d("SerieDetailsActivity", "Backdrop chargé (sans démarrage transition)");
                return false;
        }
    }
}
