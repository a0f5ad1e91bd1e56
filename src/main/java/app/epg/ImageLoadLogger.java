package app.epg;

import android.util.Log;

/**
 * Mode 0 logs poster loads together with the value passed in; any other mode logs backdrop loads
 * without it.
 */
public final class ImageLoadLogger implements m5.f_2 {
    public final int mode;

    public ImageLoadLogger(int i) {
        this.mode = i;
    }

    @Override
    public final boolean b(x4.s_2 error, Object obj, n5.g_2 target) {
        // Every branch only logs and returns false.
        switch (mode) {
            case 0:
                Log.e("SerieDetailsActivity", "Glide: ÉCHEC du chargement du POSTER URL (SerieDetailsActivity via backdrop): " + obj, error);
                return false;
            default:
                Log.e("SerieDetailsActivity", "Échec chargement backdrop (sans démarrage transition)", error);
                return false;
        }
    }

    @Override
    public final void h(Object obj, Object obj2, n5.g_2 target, v4.a_2 source) {
        switch (mode) {
            case 0:
                Log.d("SerieDetailsActivity", "Glide: SUCCÈS du chargement du POSTER URL (SerieDetailsActivity via backdrop): " + obj2);
                return;
            default:
                Log.d("SerieDetailsActivity", "Backdrop chargé (sans démarrage transition)");
                return;
        }
    }
}
