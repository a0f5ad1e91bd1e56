package app.epg;

import android.content.Context;

import com.albevo.wave_iptv.MyApplication;

/**
 * Utilitaire fournissant le Context d’application.
 *
 * Utilise MyApplication.instanceRef pour récupérer l’instance de
 * l’application ; lève une exception si elle n’est pas encore initialisée.
 */
public final class AppContextHolder {
    /**
     * Returns the application context, never the stored instance itself. Throws if called before
     * MyApplication.instanceRef is set.
     */
    public static Context getAppContext() {
        Context ref = MyApplication.instanceRef;
        Context app = (ref != null) ? ref.getApplicationContext() : null;
        if (app == null) {
            throw new IllegalStateException("MyApplication instance not initialised");
        }
        return app;
    }
}
