/*
 * A Runnable that passes one FilmProgressEntity to FilmDetailsActivity.updateWatchProgress when
 * run; the thread it runs on depends on where the caller posts it.
 */
package app.epg;

import com.albevo.wave_iptv.FilmDetailsActivity;
import com.albevo.wave_iptv.entity.FilmProgressEntity;

public final class SaveProgressTask implements Runnable {
    public final int taskType;
    public final FilmDetailsActivity activity;
    public final FilmProgressEntity progress;

    public SaveProgressTask(FilmDetailsActivity filmDetailsActivity, FilmProgressEntity filmProgressEntity, int i) {
        this.taskType = i;
        this.activity = filmDetailsActivity;
        this.progress = filmProgressEntity;
    }

    @Override
    public final void run() {
        FilmProgressEntity filmProgressEntity = this.progress;
        FilmDetailsActivity filmDetailsActivity = this.activity;
        // Both branches make the same call, so taskType does not change the outcome: 0, 1 or any
        // other value updates the watch progress once.
        switch (this.taskType) {
            case 0:
                int i = FilmDetailsActivity.DEFAULT_INDEX;
                filmDetailsActivity.updateWatchProgress(filmProgressEntity);
                return;
            default:
                int i2 = FilmDetailsActivity.DEFAULT_INDEX;
                filmDetailsActivity.updateWatchProgress(filmProgressEntity);
                return;
        }
    }
}
