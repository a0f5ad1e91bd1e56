/*
 * Error mapper for a film details lookup: it casts its input to Throwable, logs it with the film
 * id given at construction, and returns null as the substitute result.
 */
package app.epg;

import android.util.Log;

import java.util.function.Function;

public final class FilmDetailsErrorHandler implements Function {
    public final int filmId;

    public FilmDetailsErrorHandler(int i) {
        this.filmId = i;
    }

    @Override
    public final Object apply(Object obj) {
        Throwable th = (Throwable) obj;
        StringBuilder sb = new StringBuilder("Erreur lors de la récupération des détails du film (filmId: ");
        sb.append(filmId);
        sb.append(")");

        Log.e("VideoPlayerActivity", sb.toString(), th);
        return null;
    }
}
