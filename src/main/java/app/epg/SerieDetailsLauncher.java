/*
 * Starts SerieDetailsActivity for a serie from FilmsActivity. Kinds 0 and 1 run the same code:
 * they start the activity directly with request code 1 and pass the id both as text and as a
 * number. The other kind looks up the playlist in the database, passes the whole serie object, and
 * hands the start to ActivityLauncher on the UI thread.
 */
package app.epg;

import android.content.Intent;

import com.albevo.wave_iptv.FilmsActivity;
import com.albevo.wave_iptv.SerieDetailsActivity;
import com.albevo.wave_iptv.SerieEntity;
import com.albevo.wave_iptv.entity.PlaylistEntity;

/**
 * Opens the details screen of a serie. Kinds 0 and 1 pass the first id as user and the second as
 * playlist; the other kind passes them the other way round and adds the playlist's credentials.
 */
public final class SerieDetailsLauncher implements Runnable {
    public final int kind;
    public final FilmsActivity activity;
    /**
     * Its meaning depends on kind: it is the user id for kinds 0 and 1, and the playlist id for
     * the other kind.
     */
    public final long primaryId;
    public final SerieEntity serie;
    public final long secondaryId;

    public SerieDetailsLauncher(FilmsActivity filmsActivity, long primaryId, SerieEntity serieEntity, long secondaryId) {
        // This constructor always yields kind 2, with primaryId as the playlist id.
        this.kind = 2;
        this.activity = filmsActivity;
        this.primaryId = primaryId;
        this.serie = serieEntity;
        this.secondaryId = secondaryId;
    }

    public SerieDetailsLauncher(FilmsActivity filmsActivity, SerieEntity serieEntity, long primaryId, long secondaryId, int i) {
        this.kind = i;
        this.activity = filmsActivity;
        this.serie = serieEntity;
        this.primaryId = primaryId;
        this.secondaryId = secondaryId;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0:
                FilmsActivity filmsActivity = this.activity;
                SerieEntity serieEntity = this.serie;
                filmsActivity.getClass();
                Intent intent = new Intent(filmsActivity, SerieDetailsActivity.class);
                // The id goes in twice: as a string under serieId and in its own type under
                // serieIdInt.
                intent.putExtra("serieId", String.valueOf(serieEntity.seriesId));
                intent.putExtra("serieIdInt", serieEntity.seriesId);
                intent.putExtra("userId", this.primaryId);
                intent.putExtra("playlistId", this.secondaryId);
                // Request code 1 makes the result come back to FilmsActivity's onActivityResult
                // with that code.
                filmsActivity.startActivityForResult(intent, 1);
                return;
            case 1:
                FilmsActivity filmsActivity2 = this.activity;
                SerieEntity serieEntity2 = this.serie;
                filmsActivity2.getClass();
                Intent intent2 = new Intent(filmsActivity2, SerieDetailsActivity.class);
                intent2.putExtra("serieId", String.valueOf(serieEntity2.seriesId));
                intent2.putExtra("serieIdInt", serieEntity2.seriesId);
                intent2.putExtra("userId", this.primaryId);
                intent2.putExtra("playlistId", this.secondaryId);
                filmsActivity2.startActivityForResult(intent2, 1);
                return;
            default:
                FilmsActivity filmsActivity3 = this.activity;
                final SerieEntity serieEntity3 = this.serie;
                final long j = this.primaryId;
                // This database lookup runs on whichever thread calls run(); only the start of the
                // activity is moved to the UI thread.
                final PlaylistEntity playlist = filmsActivity3.database.getPlaylistDao().getPlaylist(j);
                final Intent intent3 = new Intent(filmsActivity3, SerieDetailsActivity.class);
                intent3.putExtra("selected_serie", serieEntity3);
                intent3.putExtra("serieIdInt", serieEntity3.seriesId);
                intent3.putExtra("userId", this.secondaryId);
                intent3.putExtra("playlistId", j);
                // Server extras are added only for a playlist that exists and whose type equals id
                // exactly. Otherwise the intent carries just the serie and the two ids.
                if (playlist != null && "id".equals(playlist.getType())) {
                    intent3.putExtra("serverUrl", playlist.getServerUrl());
                    intent3.putExtra("username", playlist.getUsername());
                    intent3.putExtra("password", playlist.getPassword());
                }
                filmsActivity3.runOnUiThread(new ActivityLauncher(filmsActivity3, intent3, 0));
                return;
        }
    }
}
