/*
 * Logs the outcome of a session load. Restored sessions log at info. When local or cached data
 * existed but gave no valid session, one warning is logged; when there was no data at all, a
 * different warning is logged.
 */
package app.epg;

import android.util.Log;

import app.session.LoadResult;

import java.util.function.Consumer;

public final class SessionRestoreLogger implements Consumer {
    @Override
    public final void accept(Object object) {
        LoadResult loadResult = (LoadResult) object;
        // The restored flag takes precedence over both data flags.
        if (loadResult.restored) {
            Log.i("PlaylistSettings", "Session restaur\u00e9e automatiquement apr\u00e8s crash/process death.");
        } else if (loadResult.hasLocalData || loadResult.hasCachedData) {
            Log.w("PlaylistSettings", "Tentative de r\u00e9cup\u00e9ration de session effectu\u00e9e mais aucune session valide trouv\u00e9e.");
        } else {
            Log.w("PlaylistSettings", "Impossible de restaurer une session: aucune donn\u00e9e locale disponible.");
        }
    }
}
