/*
 * Runnable for EpgLoader metadata loading; the kind depends on the constructor, with entity before
 * key giving kind 0 and key before entity giving kind 1. Kind 0 starts the VOD info request for
 * the film's streamId and attaches WatchedStatusCallback and FilmApiErrorHandler. Kind 1 writes a
 * loaded film into the list, moves its key from loadingKeys to loadedKeys, and calls
 * scheduleRetry. Kind 0 calls scheduleRetry itself only when starting the request throws.
 */
package app.epg;

import android.util.Log;

import com.albevo.wave_iptv.FilmEntity;

public final class MetadataLoadRunnable implements Runnable {
    public final int kind;
    public final EpgLoader owner;

    public final FilmEntity entity;
    public final String key;


    public MetadataLoadRunnable(EpgLoader globalSearchAdapter, FilmEntity filmEntity, String str) {
        this.kind = 0;
        this.owner = globalSearchAdapter;
        this.entity = filmEntity;
        this.key = str;
    }

    public MetadataLoadRunnable(EpgLoader globalSearchAdapter, String str, FilmEntity filmEntity) {
        this.kind = 1;
        this.owner = globalSearchAdapter;
        this.key = str;
        this.entity = filmEntity;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:

                EpgLoader globalSearchAdapter = this.owner;
                FilmEntity filmEntity = this.entity;
                final String str = this.key;

                try {
                    globalSearchAdapter.api.fetchVodInfo(filmEntity.streamId).thenAccept(new WatchedStatusCallback(globalSearchAdapter, filmEntity, str, 6)).exceptionally(new FilmApiErrorHandler(globalSearchAdapter, filmEntity, str));
                } catch (Exception e) {
                    Log.e("GlobalSearchAdapter", "Erreur lors de l'appel API", e);
                    globalSearchAdapter.loadingKeys.remove(str);
                    globalSearchAdapter.scheduleRetry();
                }
                return;

            default:

                EpgLoader globalSearchAdapter2 = this.owner;
                String str2 = this.key;
                int index = globalSearchAdapter2.getPositionById(str2);
                if (index != -1) {
                    globalSearchAdapter2.items.set(index, this.entity);
                    // Notifies with the metadata_update payload. When the id is no longer listed
                    // (-1) no row changes, but the key is still marked loaded.
                    globalSearchAdapter2.notifyItemChanged(index, "metadata_update");
                }
                globalSearchAdapter2.loadedKeys.add(str2);
                globalSearchAdapter2.loadingKeys.remove(str2);
                globalSearchAdapter2.scheduleRetry();
                return;

        }
    }


}
