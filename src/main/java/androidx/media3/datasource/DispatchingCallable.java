package androidx.media3.datasource;

import android.net.Uri;

import c4.n_2;

import com.airbnb.lottie.LottieAnimationView;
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
import iptv.EpgLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Runs one of several fixed operations chosen by mode. The target and argument must match the
 * types that mode casts to, or call() throws ClassCastException.
 */
public final class DispatchingCallable implements Callable {
    public final int mode;
    public final Object target;
    public final Object argument;

    public DispatchingCallable(Object target, Object argument, int mode) {
        this.mode = mode;
        this.target = target;
        this.argument = argument;
    }

    @Override // java.util.concurrent.Callable
    public final Object call() {
        Object argument = this.argument;
        Object target = this.target;
        switch (this.mode) {
            case 0:
                // Modes 0 to 9 pair a specific target type with a specific argument type, so a
                // mismatch only fails when call() runs, not at construction.
                return DataSourceBitmapLoader.a((DataSourceBitmapLoader) target, (byte[]) argument);
            case 1:
                return DataSourceBitmapLoader.c((DataSourceBitmapLoader) target, (Uri) argument);
            case 2:
                LottieAnimationView lottieAnimationView = (LottieAnimationView) target;
                boolean cacheComposition = lottieAnimationView.p;
                String assetName = (String) argument;
                // When p is set, the composition is requested with the key "asset_" plus the asset
                // name, so "intro" gives "asset_intro". Otherwise null is passed as the key.
                return cacheComposition ? n_2.b(lottieAnimationView.getContext(), assetName, "asset_" + assetName) : n_2.b(lottieAnimationView.getContext(), assetName, null);
            case 3:
                return FirestoreClient.g((FirestoreClient) target, (Query) argument);
            case 4:
                return FirestoreClient.w((FirestoreClient) target, (DocumentKey) argument);
            case 5:
                return FirebaseRemoteConfig.a((FirebaseRemoteConfig) target, (FirebaseRemoteConfigSettings) argument);
            case 6:
                return ConfigCacheClient.b((ConfigCacheClient) target, (ConfigContainer) argument);
            case 7:
                FilmsActivity filmsActivity = (FilmsActivity) target;
                AppDatabase appDatabase = AppDatabase.getInstance(filmsActivity.getApplicationContext());
                // A new list is built on every call, so callers may keep or change it.
                List arrayList = new ArrayList();
                String key = (String) argument;
                // Determine the content type on first use from whichever table knows the key
                if (filmsActivity.contentType == null) {
                    if (appDatabase.filmDao().exists(key)) {
                        filmsActivity.contentType = "films";
                    } else if (appDatabase.serieDao().exists(key)) {
                        filmsActivity.contentType = "series";
                    }
                }
                if (filmsActivity.contentType.equals("films")) {
                    arrayList.addAll(appDatabase.filmDao().findAll(key));
                } else if (filmsActivity.contentType.equals("series")) {
                    arrayList.addAll(appDatabase.serieDao().findAll(key));
                }
                return arrayList;
            case 8:
                return ((EpgLoader) target).database.infoDao().getInfo(((SerieEntity) argument).playlistId);
            case 9:
                return ((EpgLoader) target).database.infoDao().getInfo(((FilmEntity) argument).sizeBytes);
            // Every mode other than 0 to 9, including negative values, lands here.
            default:
                return ((EpgLoader) ((EpgAdapter) target).selectedId).database.infoDao().getInfo(((ChaineTVEntity) argument).sourceId);
        }
    }
}
