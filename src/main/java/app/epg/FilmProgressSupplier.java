/*
 * Supplies background data for one id, chosen by kind. Kind 0 reads a film's favorite flag and
 * saved progress for the activity's user and playlist, logging the time of each DAO call, and
 * returns both as a Pair. Any other kind returns the episodes map for the id from an
 * EpgRepository.
 */
package app.epg;

import android.util.Log;
import android.util.Pair;

import com.albevo.wave_iptv.FilmDetailsActivity;
import com.albevo.wave_iptv.entity.FilmProgressEntity;

import java.util.function.Supplier;

public final class FilmProgressSupplier implements Supplier {
    public final int kind;
    public final int id;
    public final Object target;

    /**
     * The target is cast by kind in get, so kind 0 needs a FilmDetailsActivity and any other kind
     * needs an EpgRepository.
     */
    public FilmProgressSupplier(Object obj, int i, int i2) {
        this.kind = i2;
        this.target = obj;
        this.id = i;
    }

    @Override
    public final Object get() {
        switch (this.kind) {
            case 0:
                Object obj = this.target;
                int i = this.id;
                int i2 = FilmDetailsActivity.DEFAULT_INDEX;
                FilmDetailsActivity filmDetailsActivity = (FilmDetailsActivity) obj;
                long jCurrentTimeMillis = System.currentTimeMillis();
                FilmProgressEntity filmProgressEntityGetProgress = null;
                boolean zIsFavorite = false;
                // Both queries share one try block. If isFavorite throws, progress is never read
                // and the pair holds null and false. If getFilmProgress throws, the favorite flag
                // already read is kept.
                try {
                    long jCurrentTimeMillis2 = System.currentTimeMillis();
                    zIsFavorite = filmDetailsActivity.database.getMovieFavoriteDao().isFavorite(i, filmDetailsActivity.userId, filmDetailsActivity.playlistId);
                    Log.d("FilmDetailsActivity", "[PERF BG] DAO isFavorite: " + (System.currentTimeMillis() - jCurrentTimeMillis2) + " ms");
                    long jCurrentTimeMillis3 = System.currentTimeMillis();
                    filmProgressEntityGetProgress = filmDetailsActivity.database.getFilmProgressDao().getFilmProgress(i, filmDetailsActivity.userId, filmDetailsActivity.playlistId);
                    Log.d("FilmDetailsActivity", "[PERF BG] DAO getProgress: " + (System.currentTimeMillis() - jCurrentTimeMillis3) + " ms");
                } catch (Exception e) {
                    Log.e("FilmDetailsActivity", "Erreur chargement données Progression/Favoris film en arrière-plan", e);
                }
                Log.d("FilmDetailsActivity", "[PERF BG] Tâche background (Progression/Favoris) terminée: " + (System.currentTimeMillis() - jCurrentTimeMillis) + " ms");
                // The first element may be null if the read failed or the DAO returned null, so
                // callers must check it before use.
                return Pair.create(filmProgressEntityGetProgress, Boolean.valueOf(zIsFavorite));
            default:
                return ((EpgRepository) this.target).getEpisodesMap(this.id);
        }
    }
}
