/*
 * Runnable that clears a FilmHistoryAdapter by handing it a new empty list; index 0, 1 and every
 * other value all do the same.
 */
package app.epg;

import app.adapters.FilmHistoryAdapter;

import java.util.ArrayList;

public final class FilmsResetTask implements Runnable {
    public final FilmHistoryAdapter films;
    /**
     * Only picks the switch branch and does not change the outcome.
     */
    public final int index;

    public FilmsResetTask(FilmHistoryAdapter filmHistoryAdapter, int n) {
        this.index = n;
        this.films = filmHistoryAdapter;
    }

    @Override
    public final void run() {
        switch (this.index) {
            case 0:
                this.films.updateItems(new ArrayList());
                return;
            case 1:
                this.films.updateItems(new ArrayList());
                return;
            default:
                this.films.updateItems(new ArrayList());
                return;
        }
    }
}
