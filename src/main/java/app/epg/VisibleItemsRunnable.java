/*
 * Finds the channels currently visible in a ChannelHistoryAdapter's RecyclerView and submits them
 * for background loading. Mode 0 only posts a mode-1 instance to the RecyclerView's queue, and
 * only while both recyclerView and playerActivity are set. Mode 1 does the scan. The adapter's
 * running flag lets just one batch be submitted until something else resets it.
 */
package app.epg;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.albevo.wave_iptv.ChaineTVEntity;

import java.util.ArrayList;
import java.util.List;

public final class VisibleItemsRunnable implements Runnable {
	public final int mode;
	public final ChannelHistoryAdapter owner;

	public VisibleItemsRunnable(ChannelHistoryAdapter owner, int mode) {
		this.mode = mode;
		this.owner = owner;
	}

	@Override
	public final void run() {
		switch (this.mode) {
			case 0 -> {
				ChannelHistoryAdapter owner = this.owner;
				View view = owner.recyclerView;
				if (view != null && owner.playerActivity != null) {
					view.post(new VisibleItemsRunnable(owner, 1));
				}
			}
			default -> {
				ChannelHistoryAdapter owner = this.owner;
				RecyclerView recyclerView = owner.recyclerView;
				if (recyclerView != null) {
					LinearLayoutManager lm = (LinearLayoutManager) recyclerView.getLayoutManager();
					if (lm != null) {
						int firstVisible = lm.findFirstVisibleItemPosition();
						int lastVisible = lm.findLastVisibleItemPosition();
						// Both positions are -1 when nothing is laid out, which ends the scan with
						// nothing submitted.
						if (firstVisible != -1 && lastVisible != -1 && firstVisible <= lastVisible) {
							List<ChaineTVEntity> visibleChannels = new ArrayList<>();
							List<Integer> visiblePositions = new ArrayList<>();
							for (int i = firstVisible; i <= lastVisible; i++) {
								if (i >= 0) {
									List<Object> ad = owner.getCurrentList();
									if (i < ad.size()) {
										RowItem item = (RowItem) ad.get(i);
										// Only ChannelRow items whose channel and tvgId are
										// non-null are kept, with each adapter position stored at
										// the same index in visiblePositions; for example, visible
										// rows 3 to 6 yield at most four pairs.
										if (item instanceof ChannelRow) {
											ChannelRow channelRow = (ChannelRow) item;
											ChannelHistoryItem chanItem = channelRow.channel;
											if (chanItem != null) {
												ChaineTVEntity chaine = chanItem.channel;
												if (chaine != null && chaine.tvgId != null) {
													visibleChannels.add(chaine);
													visiblePositions.add(i);
												}
											}
										}
									}
								}
							}
							if (!visibleChannels.isEmpty()) {
								// compareAndSet drops this batch when another one is already in
								// flight.
								if (owner.running.compareAndSet(false, true)) {
									owner.singleExecutor.execute(new androidx.emoji2.text.TripleTaskRunnable(owner, visibleChannels, visiblePositions, 19));
								}
							}
						}
					}
				}
			}
		}
	}
}
