/*
 * Handles three kinds of asynchronous results chosen by mode. Mode 0 takes a page of film items
 * for a PagingState group, and mode 1 takes an error for that group. Mode 2, set by the EpgLoader
 * constructor, takes a channel's EPG list and fills a ContentViewHolder2. Both constructors store
 * their arguments in the same shared fields (target, source, payload, position, nowMillis), so
 * accept casts them back according to mode. Mode 0 applies a page only when
 * FilmsActivity.isRequestCurrent accepts the stored time, token and category.
 */
package app.epg;

import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

import com.haxapps.waveiptv.R;
import com.albevo.wave_iptv.ChaineTVEntity;
import com.albevo.wave_iptv.EPGEntity;
import com.albevo.wave_iptv.FilmsActivity;

import app.util.DateUtils;
import io.reactivex.rxjava3.functions.Consumer;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public final class MultiModeConsumer implements Consumer {
	public final int mode;
	public final Serializable payload;
	public final Object source;
	public final Object target;
	public final long nowMillis;
	public final long position;

	public MultiModeConsumer(FilmsActivity activity, PagingState group, long now, long token, String category, int mode) {
		this.mode = mode;
		this.target = activity;
		this.source = group;
		this.nowMillis = now;
		this.position = token;
		this.payload = category;
	}

	public MultiModeConsumer(EpgLoader loader, long nowMillis, ContentViewHolder2 holder, ChaineTVEntity chaine, long position) {
		this.mode = 2;
		this.target = loader;
		this.nowMillis = nowMillis;
		this.source = holder;
		this.payload = chaine;
		this.position = position;
	}

	@Override
	public final void accept(Object obj) {
		Serializable category = this.payload;
		Object activity = this.source;
		Object holder = this.target;
		switch (this.mode) {
			case 0: {
				List items = (List) obj;
				FilmsActivity activity2 = (FilmsActivity) holder;
				PagingState group = (PagingState) activity;
				// Cleared before the staleness check, so even a response for an outdated request
				// resets it.
				group.exhausted = false;
				// When the stored time, token and category no longer match the activity's current
				// request, the page is dropped.
				if (activity2.isRequestCurrent(this.nowMillis, this.position, (String) category)) {
					if (!items.isEmpty()) {
						if (!items.isEmpty()) {
							ArrayList list = group.items;
							list.addAll(items);
							// pageCount tracks the loaded size, and loading stays true while it is
							// below pageIndex; for example, 40 items against pageIndex 100 keeps
							// loading true.
							group.pageCount = list.size();
						}
						group.loading = group.pageCount < group.pageIndex;
						GroupedSectionAdapter adapter = activity2.groupController;
						if (adapter != null) {
							HashMap<Long, SectionViewHolder> map = adapter.holdersById;
							long groupId = group.id;
							SectionViewHolder vh = map.get(groupId);
							// When the section's row is bound, its adapter gets only the new items
							// and its count label shows the loaded size and pageIndex. Otherwise
							// the row is redrawn through notifyItemChanged at the section's index,
							// which is skipped if the section is absent.
							if (vh != null && vh.sectionData != null) {
								FilmsAdapter sectionAdapter = vh.sectionData;
								sectionAdapter.appendItems(items);
								PagingState updatedGroup = adapter.findSectionById(groupId);
								if (updatedGroup != null) {
									Object[] args = {updatedGroup.items.size(), updatedGroup.pageIndex};
									String fmt = adapter.activity.getString(R.string.grouped_section_count, args);
									vh.countView.setText(fmt);
								}
								PositionRestoreTask restoreTask = new PositionRestoreTask(vh, 0);
								vh.itemsView.post(restoreTask);
							} else {
								PagingState sectionState = adapter.findSectionById(groupId);
								if (sectionState != null) {
									int groupIndex = adapter.sections.indexOf(sectionState);
									if (groupIndex >= 0) {
										adapter.notifyItemChanged(groupIndex);
									}
								}
							}
							// Only the group on display refreshes its title, using the last
							// focused index.
							if (group == activity2.currentGroup) {
								activity2.updateGroupTitle(group, activity2.lastFocusIndex);
							}
						}
					} else {
						// An empty page stops loading for this group.
						group.loading = false;
					}
				}
				return;
			}
			case 1: {
				Throwable error = (Throwable) obj;
				FilmsActivity activity2 = (FilmsActivity) holder;
				activity2.getClass();
				PagingState group = (PagingState) activity;
				// The error path only resets exhausted and leaves the group's items and loading
				// flag as they were.
				group.exhausted = false;
				activity2.isRequestCurrent(this.nowMillis, this.position, (String) category);
				return;
			}
			default: {
				List<EPGEntity> channelEPGList = (List<EPGEntity>) obj;
				EpgLoader globalSearchAdapter = (EpgLoader) holder;
				globalSearchAdapter.getClass();
				EPGEntity epg = null;
				// Chercher le programme en cours
				Iterator<EPGEntity> iterator = channelEPGList.iterator();
				long currentTime = this.nowMillis;
				// Picks the first program whose parsed start and stop are both positive and whose
				// half-open range [start, stop) contains now; list order decides which program
				// wins when ranges overlap.
				while (iterator.hasNext()) {
					EPGEntity program = iterator.next();
					long startTime = DateUtils.parseServerTime(program.startTime), stopTime = DateUtils.parseServerTime(program.stopTime);
					Log.d("GlobalSearchAdapter", "[EPG] Test program: " + program.title + " start=" + startTime + " stop=" + stopTime + " now=" + currentTime);
					if (startTime > 0 && stopTime > 0 && currentTime >= startTime && currentTime < stopTime) {
						epg = program;
						break;
					}
				}

				// Mettre à jour l'UI
				ContentViewHolder2 holder2 = (ContentViewHolder2) activity;
				ChaineTVEntity chaine = (ChaineTVEntity) category;
				long pos = this.position;

				if (epg != null && epg.title != null) {
					// Programme trouvé
					if (holder2.selectedTextB != null) {
						holder2.selectedTextB.setText(epg.title);
					}
					if (holder2.subtitleText != null) {
						holder2.subtitleText.setText(epg.description != null ? epg.description : "");
					}

					long startTime = DateUtils.parseServerTime(epg.startTime),
							stopTime = DateUtils.parseServerTime(epg.stopTime);
					// Vérifier si c'est en cours
					boolean isLive = startTime > 0 && stopTime > 0 && currentTime >= startTime && currentTime < stopTime;
					// Afficher/masquer l'indicateur LIVE et la barre de progression
					View liveIndicator = holder2.selectedTextD;
					ProgressBar progressBar = holder2.progressBar;
					if (isLive) {
						if (liveIndicator != null) {
							liveIndicator.setVisibility(View.VISIBLE);
							Log.d("GlobalSearchAdapter", "[LIVE] Affichage indicateur LIVE pour " + chaine.getDisplayName());
						}
						// Afficher et calculer la progression
						if (progressBar != null) {
							progressBar.setVisibility(View.VISIBLE);
							// Progress is the elapsed share in percent, computed in long before
							// the int cast. For example, start 1000, stop 5000 and now 2000 give
							// 1000*100/4000 = 25. A zero duration falls back to 0.
							long duration = stopTime - startTime, elapsed = currentTime - startTime;
							if (duration > 0) {
								int progress = (int) ((elapsed * 100L) / duration);
								progressBar.setProgress(progress);
								Log.d("GlobalSearchAdapter", "[PROGRESS] " + chaine.getDisplayName() + " : " + progress + "%");
							} else {
								progressBar.setProgress(0);
								Log.d("GlobalSearchAdapter", "[PROGRESS] Durée nulle pour " + chaine.getDisplayName());
							}
						}
					} else {
						// Pas en cours - masquer
						if (liveIndicator != null) liveIndicator.setVisibility(View.GONE);
						if (progressBar != null) progressBar.setVisibility(View.GONE);
						Log.d(
								"GlobalSearchAdapter",
								"[LIVE] PAS de live pour " + chaine.getDisplayName() + " (startMillis=" + startTime + ", stopMillis=" + stopTime + ", now=" + currentTime + ")"
						);
					}

					// Passes the current program's raw stop time to the loader; when no program is
					// found, the same call gets null instead.
					globalSearchAdapter.loadCurrentProgram(holder2, pos, chaine.tvgId, epg.stopTime);
				} else {
					// Aucun programme en cours
					if (holder2.selectedTextB != null) {
						// Shows the no-program string and clears the subtitle, live indicator and
						// progress bar so nothing from an earlier program stays visible.
						holder2.selectedTextB.setText(R.string.no_current_program);
					}
					if (holder2.subtitleText != null) {
						holder2.subtitleText.setText("");
					}
					// Masquer l'indicateur LIVE et la barre de progression
					if (holder2.selectedTextD != null) holder2.selectedTextD.setVisibility(View.GONE);
					if (holder2.progressBar != null) holder2.progressBar.setVisibility(View.GONE);
					globalSearchAdapter.loadCurrentProgram(holder2, pos, chaine.tvgId, null);
				}
			}
		}
	}
}
