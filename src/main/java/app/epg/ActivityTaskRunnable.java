package app.epg;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.albevo.wave_iptv.EpisodeEntity;
import com.albevo.wave_iptv.SerieDetailsActivity;
import com.haxapps.waveiptv.R;

import java.util.List;

/**
 * Kind 17 (the only kind): back from the player, SerieDetailsActivity has expanded the season of
 * the episode just played; this brings that episode's row (matched on its id, which the episode
 * keeps in seriesTitle) into view in the episode list and gives it the focus.
 */
public final class ActivityTaskRunnable implements Runnable {
    public final SerieDetailsActivity activity;
    public final String episodeId;
    public final int kind;

    public ActivityTaskRunnable(SerieDetailsActivity activity, String episodeId, int kind) {
        this.activity = activity;
        this.episodeId = episodeId;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (episodeId == null || activity.isFinishing() || activity.isDestroyed()) return;
        RecyclerView episodesView = activity.findViewById(R.id.rvEpisodes);
        if (episodesView == null || !(episodesView.getAdapter() instanceof EpisodeAdapter)) return;
        List<EpisodeEntity> episodes = ((EpisodeAdapter) episodesView.getAdapter()).episodes;
        if (episodes == null) return;
        for (int i = 0; i < episodes.size(); i++) {
            if (episodeId.equals(episodes.get(i).seriesTitle)) {
                final int position = i;
                episodesView.scrollToPosition(position);
                // The row may be laid out only after the scroll, so the focus is posted.
                episodesView.post(() -> {
                    RecyclerView.ViewHolder holder = episodesView.findViewHolderForAdapterPosition(position);
                    View row = holder != null ? holder.itemView : null;
                    if (row != null) row.requestFocus();
                });
                return;
            }
        }
    }
}
