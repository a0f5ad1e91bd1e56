/*
 * Abstract source that returns a ListenableFuture for a given Uri or for a default.
 */
package app.loader;

import android.net.Uri;

import com.google.common.util.concurrent.ListenableFuture;

public abstract class UriLoader {
    public abstract ListenableFuture fetch(Uri uri);
    public abstract ListenableFuture fetchDefault();
}
