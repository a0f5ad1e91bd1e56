/*
 * Runs one of several unrelated tasks as a Callable, with the task chosen by the integer mode
 * given at construction. The target is the object acted on and the argument is its input. call()
 * casts both to the types its mode expects, so a mismatched mode, target or argument fails with a
 * ClassCastException when call() runs, not at construction. Modes 0 and 1 wait on bitmap-loader
 * futures, mode 2 loads an animation composition synchronously, modes 3 to 6 go to Firestore and
 * Remote Config clients, mode 7 searches the films or series tables, and higher modes look up a
 * group through a DAO, all on whichever thread runs call().
 */
package androidx.media3.datasource;

import android.net.Uri;

import androidx.annotation.Nullable;


import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieCompositionFactory;
import com.google.firebase.firestore.core.FirestoreClient;
import com.google.firebase.firestore.core.Query;
import com.google.firebase.firestore.model.DocumentKey;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.google.firebase.remoteconfig.internal.ConfigCacheClient;
import com.google.firebase.remoteconfig.internal.ConfigContainer;
import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.ChaineTVEntity;
import com.albevo.wave_iptv.FilmEntity;
import com.albevo.wave_iptv.FilmsActivity;
import com.albevo.wave_iptv.SerieEntity;

import app.epg.EpgAdapter;
import app.epg.EpgLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public final class DispatchingCallable implements Callable {
    /**
     * Picks the branch in call(); any value above 9 or below 0 falls to the default branch.
     */
    public final int mode;
    public final Object target;
    /**
     * Annotated nullable, but modes 8 and up read a field from it, so a null there throws
     * NullPointerException.
     */
    public final Object argument;

    public DispatchingCallable(Object target, @Nullable Object argument, int mode) {
        this.mode = mode;
        this.target = target;
        this.argument = argument;
    }

    @Override // java.util.concurrent.Callable
    public final Object call() throws Exception {
        Object argument = this.argument;
        Object target = this.target;
        switch (this.mode) {
            case 0:
                // Both bitmap modes block on the loader's future with get(), so call() returns
                // only once the bitmap is ready, and a load failure comes out of call() as the
                // future's exception.
                return ((DataSourceBitmapLoader) target).decodeBitmap((byte[]) argument).get();
            case 1:
                return ((DataSourceBitmapLoader) target).loadBitmap((Uri) argument).get();
            case 2:
                LottieAnimationView lottieAnimationView = (LottieAnimationView) target;
                String assetName = (String) argument;
                // The composition is cached under the key "asset_" plus the asset name, so "intro"
                // gives "asset_intro".
                return LottieCompositionFactory.fromAssetSync(lottieAnimationView.getContext(), assetName, "asset_" + assetName);
            case 3:
                return ((FirestoreClient) target).getDocumentsFromLocalCache((Query) argument);
            case 4:
                return ((FirestoreClient) target).getDocumentFromLocalCache((DocumentKey) argument);
            case 5:
                // Unlike modes 0 and 1, the task from the settings call is returned without
                // waiting on it.
                return ((FirebaseRemoteConfig) target).setConfigSettingsAsync((FirebaseRemoteConfigSettings) argument);
            case 6:
                return ((ConfigCacheClient) target).put((ConfigContainer) argument);
            case 7:
                FilmsActivity filmsActivity = (FilmsActivity) target;
                AppDatabase appDatabase = AppDatabase.getInstance(filmsActivity.getApplicationContext());
                List arrayList = new ArrayList();
                String key = (String) argument;
                // Determine the content type on first use from whichever table knows the key
                if (filmsActivity.contentType == null) {
                    // contentType is stored on the activity, so once one table has matched, later
                    // calls skip both existence checks and query only that table; if neither table
                    // knows the key, it stays null, an empty list is returned, and the next call
                    // checks again.
                    if (appDatabase.getFilmDao().existsByUrl(key)) {
                        filmsActivity.contentType = "films";
                    } else if (appDatabase.getSerieDao().existsByUrl(key)) {
                        filmsActivity.contentType = "series";
                    }
                }
                // The same key that was checked against the URL columns is passed here as a title;
                // for example, with contentType already "series", a call goes straight to
                // findByTitle and never touches the films table.
                if ("films".equals(filmsActivity.contentType)) {
                    arrayList.addAll(appDatabase.getFilmDao().getFilmsByTitle(key));
                } else if ("series".equals(filmsActivity.contentType)) {
                    arrayList.addAll(appDatabase.getSerieDao().findByTitle(key));
                }
                // A new list on every call, which is empty while no content type is known.
                return arrayList;
            case 8:
                // Mode 8 resolves a series' group from its playlistId, and mode 9 a film's group
                // from its sizeBytes field, both through the loader's group DAO.
                return ((EpgLoader) target).database.getGroupDao().getGroupById(((SerieEntity) argument).playlistId);
            case 9:
                return ((EpgLoader) target).database.getGroupDao().getGroupById(((FilmEntity) argument).sizeBytes);
            default:
                // The loader is taken from the adapter's getSelectedId() result, and the channel's
                // group is looked up by sourceId.
                return ((EpgLoader) ((EpgAdapter) target).getSelectedId()).database.getGroupDao().getGroupById(((ChaineTVEntity) argument).sourceId);
        }
    }
}
