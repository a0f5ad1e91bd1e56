/*
 * Keeps the import state for one content type during a playlist update: mode 0 handles channels
 * and mode 1 handles films. The constructor loads this playlist's stored rows into existingByKey
 * and puts every stored key into seenKeys. flushBatch writes pendingRows through
 * M3uPlaylistUpdater.insertInBatches. complete writes any rows still pending, then deletes the
 * stored rows whose keys are still in seenKeys. This class never adds to pendingRows, removes keys
 * from seenKeys or increments processedCount; those public fields are left to whoever holds the
 * batch.
 */
package app.playlist.update;

import com.haxapps.waveiptv.R;

import app.db.DaoBatchTarget;
import app.epg.ChannelRecord;
import app.epg.PositionState;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

public final class ImportBatch {
    /**
     * Rows waiting to be written. The list starts with capacity updater.batchSize and is cleared
     * only after a write succeeds.
     */
    public final ArrayList pendingRows;

    /**
     * Starts as a copy of every stored key. Any key still here when complete() runs is deleted
     * from the database, so a key left here by mistake removes a row.
     */
    public final HashSet seenKeys;

    /**
     * Stored row for each key: a ChannelRecord keyed by position in mode 0, or a PositionState
     * keyed by index in mode 1. The map is raw-typed so one field serves both modes.
     */
    public final HashMap existingByKey;
    public final ProgressListener listener;

    public final M3uPlaylistUpdater updater;

    /**
     * 0 selects channels and 1 selects films, in the constructor, in flushBatch and in complete.
     */
    public final int mode;
    /**
     * Starts at 0 and is read only to build progress numbers and messages.
     */
    public int processedCount;

    public ImportBatch(M3uPlaylistUpdater updater, ProgressListener listener, int mode){
        this.mode = mode;
        switch (mode){
            case 1:
                this.updater = updater;
                this.pendingRows = new ArrayList<>(updater.batchSize);
                processedCount = 0;

                this.listener = listener;

                // Stored film states are read before any insert so their keys can be matched
                // against incoming rows. Progress then moves to 40.
                List<PositionState> existingFilms = updater.filmDao.getFilmsWithPosters(updater.userId, updater.playlistId);

                existingByKey = new HashMap<>(existingFilms.size());
                seenKeys = new HashSet<>();

                for (PositionState s : existingFilms){
                    existingByKey.put(s.index, s);
                    seenKeys.add(s.index);
                }
                listener.reportProgress(40, updater.context.getString(R.string.update_films_preparation));
                break;

            default:
                this.updater = updater;
                this.pendingRows = new ArrayList<>(updater.batchSize);
                processedCount = 0;

                this.listener = listener;

                // Stored channel records are read before any insert so their keys can be matched
                // against incoming rows. Progress then moves to 20.
                List<ChannelRecord> existing = updater.channelDao.listByTime(updater.userId, updater.playlistId);

                existingByKey = new HashMap<>(existing.size());
                seenKeys = new HashSet<>();

                for (ChannelRecord s: existing){
                    existingByKey.put(s.position, s);
                    seenKeys.add(s.position);
                }
                listener.reportProgress(20, updater.context.getString(R.string.update_channels_preparation));
                break;
        }
    }

    public void flushBatch(){
        switch (mode){
            case 0:
                M3uPlaylistUpdater updater = this.updater;
                ArrayList list = this.pendingRows;
                try {
                    updater.insertInBatches(list, new DaoBatchTarget(updater.channelDao, 9), "[Streaming][Channels]");
                    // Runs only after the write succeeds. If the write fails, the rows stay in the
                    // list and the exception is rethrown unchecked.
                    list.clear();

                    // Channel progress rises one point per 500 processed rows, from 20 up to at
                    // most 40. For example, 5000 rows give 20 + 10 = 30, and 12000 rows give 20 +
                    // min(20, 24) = 40.
                    int progress = 20 + Math.min(20, this.processedCount / 500);
                    listener.reportProgress(progress, String.format(Locale.getDefault(),
                            updater.context.getString(R.string.text_chaines_tv_traitees), processedCount));
                } catch (Exception e) {
                    throw new RuntimeException("Failed to insert channel batch", e);
                }
                break;

            default:
                M3uPlaylistUpdater updater2 = this.updater;
                ArrayList list2 = this.pendingRows;
                try {
                    updater2.insertInBatches(list2, new DaoBatchTarget(updater2.filmDao, 12), "[Streaming][Films]");
                    list2.clear();

                    // Film progress rises one point per 400 processed rows, from 40 up to at most
                    // 55. For example, 2000 rows give 40 + 5 = 45.
                    int progress2 = 40 + Math.min(15, this.processedCount / 400);
                    listener.reportProgress(progress2, String.format(Locale.getDefault(),
                            updater2.context.getString(R.string.text_films_traites), processedCount));
                } catch (Exception e) {
                    throw new RuntimeException("Failed to insert film batch", e);
                }
                break;
        }
    }

    public void complete(){
        switch (mode){
            case 0:
                // The last partial batch is written first, so pending rows reach the database
                // before any stored keys are deleted.
                if (!pendingRows.isEmpty()) {
                    flushBatch();
                }
                // The delete is skipped when every stored key was removed from the set. Otherwise
                // the set is copied into a list for the DAO.
                if (!seenKeys.isEmpty()) {
                    M3uPlaylistUpdater updater = this.updater;
                    ArrayList keysList = new ArrayList<String>(seenKeys);
                    updater.channelDao.deleteInChunks(updater.userId, updater.playlistId, keysList);
                }
                // Reports 40, the same value where channel flush progress stops.
                listener.reportProgress(40, updater.context.getString(R.string.update_channels_completed));
                break;

            default:
                if (!pendingRows.isEmpty()) {
                    flushBatch();
                }
                if (!seenKeys.isEmpty()) {
                    M3uPlaylistUpdater updater = this.updater;
                    ArrayList keysList = new ArrayList<String>(seenKeys);
                    updater.filmDao.deleteFilmsInBatches(updater.userId, updater.playlistId, keysList);
                }
                // Reports 60 once films are finished.
                listener.reportProgress(60, updater.context.getString(R.string.update_films_completed));
                break;
        }
    }
}
