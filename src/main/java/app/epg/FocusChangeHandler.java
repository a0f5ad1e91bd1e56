/*
 * Drives item focus visuals for two adapters, with the constructor used fixing the mode. Mode 0
 * serves EpgLoader rows: it shows a divider, toggles the text views' selected state, zooms the
 * poster, and starts loading details for incomplete films. Mode 1, handled in the default branch,
 * serves FilmHistoryAdapter rows: it zooms the thumbnail, recolours the title, and reports the
 * data position to the adapter's listener. On focus gain, mode 1 also debounces an
 * ActivityLaunchTask through the adapter's shared historyRepository field and main handler.
 */
package app.epg;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.haxapps.waveiptv.R;
import app.adapters.FilmHistoryAdapter;
import app.adapters.FilmViewHolder;
import com.albevo.wave_iptv.FilmEntity;

/**
 * Listeners de changement de focus au niveau des items de l'adapter.
 */
public final class FocusChangeHandler implements View.OnFocusChangeListener {
    public FocusChangeHandler(FilmHistoryAdapter adapter, FilmViewHolder holder, Object mediaItem) {
        // The switch has no case 1, so mode 1 is handled by its default branch.
        this.mode = 1;
        this.owner = adapter;
        this.holder = holder;
        this.item = mediaItem;
    }

    public FocusChangeHandler(EpgLoader adapter, Object programme, ContentViewHolder2 holder) {
        this.mode = 0;
        this.owner = adapter;
        this.item = programme;
        this.holder = holder;
    }

    @Override
    public final void onFocusChange(View v, boolean hasFocus) {
        switch (mode) {
            default -> {
                FilmHistoryAdapter adapter = (FilmHistoryAdapter) owner;
                FilmViewHolder holder = (FilmViewHolder) this.holder;
                int position = holder.getAdapterPosition();
                // A holder with no adapter position, such as one being removed, is ignored so that
                // no item index is computed from it.
                if (position == RecyclerView.NO_POSITION) return;
                Context context = adapter.context;
                View threeDotsButton = holder.thumbnail;
                TextView titleTextView = holder.title;
                if (hasFocus) {
                    // On focus the thumbnail grows by 10% over 200 ms. The else-branch scales it
                    // back to 1.0 with the same timing.
                    threeDotsButton.animate().scaleX(1.1f).scaleY(1.1f).setDuration(200).setInterpolator(new AccelerateDecelerateInterpolator()).start();

                    titleTextView.setSelected(true);
                    titleTextView.setTextColor(ContextCompat.getColor(context, R.color.accent_color));
                    titleTextView.setVisibility(View.VISIBLE);

                    if (!titleTextView.isSelected()) {
                        titleTextView.setSelected(false);
                        titleTextView.post(new SwitchRunnable(holder, 19));
                    }
                    if (adapter.focusChangeListener != null) {
                        // When the clear button row is shown and the list is not empty, adapter
                        // row 0 is that button, so the data index is one lower. Row 3 maps to item
                        // 2, and row 0 maps to -1, which the bounds check drops.
                        int dataPosition = adapter.showClearButton && !adapter.items.isEmpty() ? position - 1 : position;
                        if (dataPosition >= 0 && dataPosition < adapter.items.size()) {
                            adapter.focusChangeListener.onItemFocusChanged(dataPosition, v, true);
                        }
                    }
                    // This debounces the launch. Any task still pending in the adapter's single
                    // shared slot is removed, and a new one is stored and posted 100 ms later, so
                    // quick focus moves across rows run only the last one.
                    ActivityLaunchTask runnable = adapter.historyRepository;
                    Handler handler = adapter.mainHandler;
                    if (runnable != null) {
                        handler.removeCallbacks(runnable);
                    }

                    runnable = new ActivityLaunchTask(adapter, item, holder, 19);

                    adapter.historyRepository = runnable;

                    handler.postDelayed(runnable, 100);
                } else {
                    threeDotsButton.animate().scaleX(1.0f).scaleY(1.0f).setDuration(200).setInterpolator(new AccelerateDecelerateInterpolator()).start();

                    titleTextView.setSelected(false);
                    titleTextView.setTextColor(ContextCompat.getColor(context, android.R.color.white));
                    titleTextView.setVisibility(View.VISIBLE);

                    // On focus loss the listener gets the same index mapping with false. A pending
                    // launch task is not cancelled here.
                    if (adapter.focusChangeListener != null) {
                        int dataPosition = adapter.showClearButton && !adapter.items.isEmpty() ? position - 1 : position;
                        if (dataPosition >= 0 && dataPosition < adapter.items.size()) {
                            adapter.focusChangeListener.onItemFocusChanged(dataPosition, v, false);
                        }
                    }
                }
            }
            case 0 -> {
                EpgLoader adapter = (EpgLoader) owner;
                Object item = this.item;
                ContentViewHolder2 holder = (ContentViewHolder2) this.holder;

                if (hasFocus) {
                    holder.divider.setVisibility(View.VISIBLE);
                    // Activer le marquee sur le titre uniquement au focus
                    if (holder.titleText != null) holder.titleText.setSelected(true);
                    // Each secondary text is set to unselected at once and handed to a
                    // SelectViewRunnable posted to its own queue, so whatever that runnable does
                    // happens after this callback.
                    if (holder.selectedTextA != null) {
                        holder.selectedTextA.setSelected(false);
                        holder.selectedTextA.post(new SelectViewRunnable(holder, 5));
                    }
                    if (holder.selectedTextB != null) {
                        holder.selectedTextB.setSelected(false);
                        holder.selectedTextB.post(new SelectViewRunnable(holder, 0));
                    }
                    if (holder.selectedTextC != null) {
                        holder.selectedTextC.setSelected(false);
                        holder.selectedTextC.post(new SelectViewRunnable(holder, 1));
                    }
                    if (holder.ratingText != null) holder.ratingText.setSelected(true);
                    if (holder.poster != null) {
                        // The poster zooms by 5% over 150 ms. The else-branch restores it with the
                        // same duration.
                        holder.poster.animate().scaleX(1.05f).scaleY(1.05f).setDuration(150).start();
                    }
                    // Trigger data loading on focus for incomplete movies
                    if (item instanceof FilmEntity) {
                        FilmEntity film = (FilmEntity) item;
                        // The key identifies the film in both key sets. A load starts only when
                        // details are missing and the key is neither loading nor loaded, so
                        // focusing the same film again starts no duplicate load.
                        String key = EpgLoader.itemKey(film);
                        if (EpgLoader.filmNeedsDetails(film)
                                && !adapter.loadingKeys.contains(key)
                                && !adapter.loadedKeys.contains(key)) {
                            Log.d("GlobalSearchAdapter", "Focus sur film incomplet (" + film.name + "), déclenchement chargement data.");
                            adapter.loadFilmInfo(film, key);
                        }
                    }
                } else {
                    // Losing focus hides the divider and clears every selected flag. A load
                    // already started is left running.
                    holder.divider.setVisibility(View.GONE);
                    // Désactiver le marquee sur le titre
                    if (holder.titleText != null) holder.titleText.setSelected(false);
                    if (holder.selectedTextA != null) holder.selectedTextA.setSelected(false);
                    if (holder.selectedTextB != null) holder.selectedTextB.setSelected(false);
                    if (holder.selectedTextC != null) holder.selectedTextC.setSelected(false);
                    if (holder.ratingText != null) holder.ratingText.setSelected(false);
                    if (holder.poster != null) {
                        holder.poster.animate().scaleX(1.0f).scaleY(1.0f).setDuration(150).start();
                    }
                }
            }
        }
    }
    public final int mode; // 0 = EpgLoader, 1 = FilmHistoryAdapter
    /**
     * owner and holder are typed generically, and onFocusChange casts them according to mode.
     */
    public final RecyclerView.Adapter owner;
    public final Object item;
    public final RecyclerView.ViewHolder holder;
}
