/*
 * Writes one batch of parsed rows to the database: mode 0 inserts channels, any other mode inserts
 * series, and the matching content hashes follow in the same run.
 */
package app.intro;

import java.util.ArrayList;

/**
 * Flush des listes (avec hash batch)
 */
public final class ListAppendRunnable implements Runnable {
    public final int mode;
    public final LoadM3UTask controller;
    public final ArrayList items;
    public final ArrayList pending;

    public ListAppendRunnable(LoadM3UTask controller, ArrayList items, ArrayList pending, int mode) {
        this.mode = mode;
        this.controller = controller;
        this.items = items;
        this.pending = pending;
    }

    @Override
    public final void run() {
        LoadM3UTask task;
        ArrayList pending;
        switch (mode) {
            case 0:
                task = this.controller;
                // If the row insert throws, the hash insert below is not reached.
                task.channelDao.insertAll(this.items);
                pending = this.pending;
                // The hash insert is skipped when nothing is pending, so an empty list never
                // reaches the hash DAO.
                if (!pending.isEmpty()) {
                    task.contentHashDao.insertHashes(this.pending);
                }
                return;
            default:
                task = this.controller;
                task.serieDao.insertAll(this.items);
                pending = this.pending;
                if (!pending.isEmpty()) {
                    task.contentHashDao.insertHashes(this.pending);
                }
        }
    }
}
