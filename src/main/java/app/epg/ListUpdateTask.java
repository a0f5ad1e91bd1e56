/*
 * Writes a batch of parsed playlist content and its content hashes through the DAOs of a
 * PlaylistLoadTask2. Kind 0 inserts films, kind 1 channels and any other kind series; in each,
 * primaryItems go to the content DAO first and secondaryItems to the hash DAO second. The DAO
 * calls run on whatever thread runs this task.
 */
package app.epg;

import java.util.ArrayList;

public final class ListUpdateTask implements Runnable {
    public final int kind;
    public final PlaylistLoadTask2 owner;
    public final ArrayList primaryItems;
    public final ArrayList secondaryItems;

    public ListUpdateTask(PlaylistLoadTask2 playlistLoadTask2, ArrayList arrayList, ArrayList arrayList2, int i) {
        this.kind = i;
        this.owner = playlistLoadTask2;
        this.primaryItems = arrayList;
        this.secondaryItems = arrayList2;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0:
                PlaylistLoadTask2 playlistLoadTask2 = this.owner;
                // The content rows are written before their hashes, as two separate calls.
                playlistLoadTask2.filmDao.insertFilms(this.primaryItems);
                playlistLoadTask2.contentHashDao.insertHashes(this.secondaryItems);
                break;
            case 1:
                PlaylistLoadTask2 playlistLoadTask22 = this.owner;
                playlistLoadTask22.channelDao.insertAll(this.primaryItems);
                playlistLoadTask22.contentHashDao.insertHashes(this.secondaryItems);
                break;
            default:
                PlaylistLoadTask2 playlistLoadTask23 = this.owner;
                playlistLoadTask23.serieDao.insertAll(this.primaryItems);
                playlistLoadTask23.contentHashDao.insertHashes(this.secondaryItems);
                break;
        }
    }
}
