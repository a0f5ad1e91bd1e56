/*
 * Handles a click on a season tab in the shared SeasonAdapter. It collapses and refreshes the
 * season that was selected before, then marks the clicked season as selected and highlights it.
 * When the season has episodes, it loads them into the episodes RecyclerView with a slide-in
 * animation and then requests focus.
 */
package app.epg;

import android.view.View;
import android.view.animation.AnimationUtils;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.util.FocusRunnable;

import com.haxapps.waveiptv.R;

import java.util.List;

public final class EpisodeTabClickListener implements View.OnClickListener {
    public final SeasonAdapter adapter;
    /**
     * Two indexes are kept: position is the season key stored in selectedIndex and
     * expandedSeasons, and itemPosition is the adapter row that gets redrawn.
     */
    public final int position;
    public final ItemViewHolder5 holder;
    public final int itemPosition;
    public final List episodes;

    public EpisodeTabClickListener(
            final SeasonAdapter adapter,
            final int position,
            final ItemViewHolder5 holder,
            final int itemPosition,
            final List episodes) {
        this.adapter = adapter;
        this.position = position;
        this.holder = holder;
        this.itemPosition = itemPosition;
        this.episodes = episodes;
    }

    @Override
    public final void onClick(final View view) {
        SeasonAdapter adapter = this.adapter;
        int i = adapter.selectedIndex;
        int i2 = this.position;
        // A value of -1 means no season has been selected yet. Clicking the season that is already
        // selected skips the collapse step.
        if (i != -1 && i != i2) {
            adapter.expandedSeasons.put(i, Boolean.FALSE);
            SeasonAdapter seasonAdapter = adapter;
            // selectedIndex holds a season key, so findSeasonPosition maps it to a row. This must
            // run before selectedIndex is overwritten below.
            seasonAdapter.notifyItemChanged(seasonAdapter.findSeasonPosition(seasonAdapter.selectedIndex));
        }
        adapter.selectedIndex = i2;
        ItemViewHolder5 itemViewHolder5 = this.holder;
        itemViewHolder5.titleView.setSelected(true);
        AppCompatActivity appCompatActivity = adapter.activity;
        itemViewHolder5.titleView.setTextColor(appCompatActivity.getResources().getColor(android.R.color.holo_blue_light));
        adapter.notifyItemChanged(this.itemPosition);
        List list = this.episodes;
        if (list != null) {
            if (!list.isEmpty()) {
                RecyclerView recyclerView = (RecyclerView) appCompatActivity.findViewById(R.id.rvEpisodes);
                if (recyclerView != null) {
                    // The animation is set before updateEpisodes and scheduled after it, so the
                    // rows that are swapped in are the ones that animate.
                    recyclerView.setLayoutAnimation(
                            AnimationUtils.loadLayoutAnimation(appCompatActivity, R.anim.layout_animation_slide_right));
                    adapter.updateEpisodes(list);
                    recyclerView.scheduleLayoutAnimation();
                    // Posting the focus request delays it until the RecyclerView has processed the
                    // pending layout.
                    recyclerView.post(new FocusRunnable(recyclerView, 9));
                }
            }
        }
    }
}
