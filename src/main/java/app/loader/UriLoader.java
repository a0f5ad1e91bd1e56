package app.loader;

import android.net.Uri;

import com.google.common.util.concurrent.j0_2;

public abstract class UriLoader {
    /**
     * Implementations return a pending result for loading the given URI; fetchDefault loads
     * without one.
     */
    public abstract j0_2 fetch(Uri uri);
    public abstract j0_2 fetchDefault();
}
