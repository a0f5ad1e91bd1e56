/*
 * Handles a failed film API call: it logs the throwable with the film's name and key, removes that
 * key from the loader's loadingKeys, then calls the loader's scheduleRetry, and returns null as
 * the function's result.
 */
package app.epg;

import android.util.Log;

import com.albevo.wave_iptv.FilmEntity;

import java.util.function.Function;

public final class FilmApiErrorHandler implements Function {
    public final EpgLoader adapter;
    public final FilmEntity film;
    public final String key;

    public FilmApiErrorHandler(EpgLoader epgLoader, FilmEntity filmEntity, String key) {
        this.adapter = epgLoader;
        this.film = filmEntity;
        this.key = key;
    }

    @Override // java.util.function.Function
    public final Object apply(Object obj) {
        Throwable error = (Throwable) obj;
        EpgLoader epgLoader = this.adapter;
        Log.e("GlobalSearchAdapter", "Échec de l'appel API pour le film " + this.film.name + " (" + this.key + ")", error);
        epgLoader.loadingKeys.remove(this.key);
        epgLoader.scheduleRetry();
        return null;
    }
}
