package androidx.fragment.app;

import android.widget.Button;
import android.widget.Toast;

import com.albevo.wave_iptv.EpisodeEntity;
import com.albevo.wave_iptv.FilmsActivity;
import com.albevo.wave_iptv.SerieDetailsActivity;
import com.haxapps.waveiptv.R;

/**
 * A UI step after background work, chosen by kind. Kind 2: the series screen's start/resume
 * button shows the episode it will play. The four-argument form: a film or series removed from the
 * watch history disappears from the history list, or the user is told it failed.
 */
public final class UiStepRunnable implements Runnable {
    public final int kind;
    public final Object owner;
    public final Object b;
    public final Object c;
    public final Object d;

    public UiStepRunnable(int kind, Object owner, Object b, Object c, Object d) {
        this.kind = kind;
        this.owner = owner;
        this.b = b;
        this.c = c;
        this.d = d;
    }

    /** Removal of a history entry: the screen, whether it was removed, and the item. */
    public UiStepRunnable(FilmsActivity activity, boolean removed, Object item, Object sameItem) {
        this(1, activity, removed, item, sameItem);
    }

    @Override
    public void run() {
        if (kind == 2) {
            SerieDetailsActivity activity = (SerieDetailsActivity) owner;
            EpisodeEntity episode = (EpisodeEntity) b;
            Button button = (Button) c;
            boolean resuming = Boolean.TRUE.equals(d);
            if (episode == null) {
                button.setText(activity.getString(R.string.watch));
                button.setEnabled(false);
                button.setOnClickListener(null);
                return;
            }
            String label = activity.getString(resuming ? R.string.resume : R.string.watch)
                    + " S" + episode.seasonNumber + "E" + episode.episodeNumber;
            button.setText(label);
            button.setEnabled(true);
            button.setOnClickListener(v -> activity.onEpisodeClick(episode));
            return;
        }
        FilmsActivity activity = (FilmsActivity) owner;
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        if (!Boolean.TRUE.equals(b)) {
            Toast.makeText(activity, R.string.error_history_action, Toast.LENGTH_SHORT).show();
            return;
        }
        if (activity.historyAdapter != null) {
            int index = activity.historyAdapter.items.indexOf(c);
            if (index >= 0) {
                activity.historyAdapter.items.remove(index);
                activity.historyAdapter.notifyDataSetChanged();
            }
        }
        Toast.makeText(activity, R.string.history_entry_removed, Toast.LENGTH_SHORT).show();
    }
}
