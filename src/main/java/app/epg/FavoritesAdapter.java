/*
 * Shows a RecyclerView list of favorite channels. setItems wraps each non-null favorite in a
 * ChannelItemKey, puts an EmptyMarker4 entry at the head, and hands the result to ListAdapter's
 * diffing through DIFF_CALLBACK. Each entry's getCount gives its view type: type 0 inflates the
 * clear-all layout, and every other type inflates a favorite row. Both row kinds are bound with
 * the same ChannelFavoritesManager. The payload overload of onBindViewHolder handles
 * "PAYLOAD_PROGRESS_UPDATE" by redrawing only the progress state of a live program, without
 * rebinding the whole row.
 */
package app.epg;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import app.util.StringFormatter;
import app.util.ProgramProgress;

import com.haxapps.waveiptv.R;
import com.albevo.wave_iptv.ChaineTVEntity;

import java.util.ArrayList;
import java.util.List;

public final class FavoritesAdapter extends ListAdapter {

    /**
     * Shared by every instance and given to ListAdapter, which uses it to compare old and new
     * entries on each submitList.
     */
    public static final ItemDiffCallback DIFF_CALLBACK = new ItemDiffCallback(3);
    public final Activity activity;
    /**
     * Handed to both the clear-all row and each favorite row when they are bound.
     */
    public final ChannelFavoritesManager listener;

    public FavoritesAdapter(Activity activity, ChannelFavoritesManager channelFavoritesManager) {
        super(DIFF_CALLBACK);
        this.activity = activity;
        this.listener = channelFavoritesManager;
    }

    /**
     * An empty input submits an empty list, so the clear-all row appears only when there is at
     * least one favorite. The marker is added before nulls are filtered, so an input of three
     * items with one null gives three entries: the marker and two keys. An input holding only
     * nulls still gives the lone marker.
     */
    public final void setItems(ArrayList arrayList) {
        ArrayList arrayList2 = new ArrayList();
        if (!arrayList.isEmpty()) {
            arrayList2.add(new EmptyMarker4());
            for (Object obj : arrayList) {
                FavoriteChannelItem favoriteChannelItem = (FavoriteChannelItem) obj;
                if (favoriteChannelItem != null) {
                    arrayList2.add(new ChannelItemKey(favoriteChannelItem));
                }
            }
        }
        // The new entries become getCurrentList only once ListAdapter has applied the diff, and
        // every lookup below goes through getCurrentList.
        submitList(arrayList2);
    }

    @Override
    public final int getItemCount() {
        return getCurrentList().size();
    }

    @Override
    public final long getItemId(int i) {
        // The stable id is the channel's id for a favorite row. It is -1 for the marker, for an
        // out-of-range position, for any other entry type, and for a favorite with no entry or no
        // channel.
        if (i >= 0 && i < getCurrentList().size()) {
            Object obj = getCurrentList().get(i);
            if (obj instanceof EmptyMarker4) {
                return -1L;
            }
            if (!(obj instanceof ChannelItemKey)) {
                return -1L;
            }
            FavoriteChannelItem favorite = ((ChannelItemKey) obj).entry;
            if (favorite != null) {
                ChaineTVEntity channel = favorite.channel;
                if (channel != null) {
                    return channel.id;
                }
            }
        }
        return -1L;
    }

    @Override
    public final int getItemViewType(int i) {
        CountProvider item;
        // Every entry is cast to CountProvider. An out-of-range position or a null entry reports
        // type 1, which onCreateViewHolder treats as a favorite row.
        if (i < 0 || i >= getCurrentList().size() || (item = (CountProvider) getCurrentList().get(i)) == null) {
            return 1;
        }
        return item.getCount();
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Only type 0 gets the clear-all layout; any other value, including the fallback 1, gets a
        // favorite row.
        if (i == 0) {
            View viewInflate = StringFormatter.inflate(viewGroup, R.layout.clear_all_favorites_item, viewGroup, false);
            return new ItemViewHolder(viewInflate);
        }
        View viewInflate2 = StringFormatter.inflate(viewGroup, R.layout.favorite_item, viewGroup, false);
        return new FavoriteViewHolder(viewInflate2);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        if (i < 0 || i >= getCurrentList().size()) {
            return;
        }
        CountProvider item = (CountProvider) getCurrentList().get(i);
        if (item == null) {
            return;
        }
        ChannelFavoritesManager favoritesManager = this.listener;
        // A holder is bound only when its kind matches the entry's kind; a mismatched pair leaves
        // the holder as it was.
        if ((viewHolder instanceof ItemViewHolder) && (item instanceof EmptyMarker4)) {
            ((ItemViewHolder) viewHolder).bind(favoritesManager);
        } else if ((viewHolder instanceof FavoriteViewHolder) && (item instanceof ChannelItemKey)) {
            ((FavoriteViewHolder) viewHolder).bind(((ChannelItemKey) item).entry, favoritesManager, this.activity);
        }
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i, List payloads) {
        ProgramProgress progress;
        if (i < 0 || i >= getCurrentList().size()) {
            return;
        }
        CountProvider item = (CountProvider) getCurrentList().get(i);
        if (item == null) {
            return;
        }
        ChannelFavoritesManager favoritesManager = this.listener;
        if (!(viewHolder instanceof FavoriteViewHolder) || !(item instanceof ChannelItemKey)) {
            if ((viewHolder instanceof ItemViewHolder) && (item instanceof EmptyMarker4)) {
                ((ItemViewHolder) viewHolder).bind(favoritesManager);
                return;
            }
            return;
        }
        FavoriteChannelItem favorite = ((ChannelItemKey) item).entry;
        FavoriteViewHolder vh = (FavoriteViewHolder) viewHolder;
        Activity activity = this.activity;
        // With no payloads this is an ordinary full bind, the same as the two-argument overload.
        if (payloads.isEmpty()) {
            vh.bind(favorite, favoritesManager, activity);
            return;
        }
        // The first progress payload found is handled, and the method then returns. If no payload
        // matches, the loop ends and the row is fully rebound below.
        for (Object payload : payloads) {
            if ("PAYLOAD_PROGRESS_UPDATE".equals(payload)) {
                View itemView = vh.itemView;
                Context context = itemView.getContext();
                ProgressBar progressBar = vh.progress;
                if (context == null) {
                    // 8 is View.GONE. With no context, the bar is hidden and the row's selection
                    // is left as it was.
                    progressBar.setVisibility(8);
                    return;
                }
                progress = ProgramProgress.of(context, favorite.startTime, favorite.endTime);
                // A missing progress, a program that is not live, or one with no duration hides
                // the bar and clears the row's selected state.
                if (progress == null || !progress.live || !progress.hasDuration()) {
                    progressBar.setVisibility(8);
                    itemView.setSelected(false);
                    return;
                }
                int percent = progress.progressPercent;
                progressBar.setProgress(percent);
                // The computed percent is also stored on the favorite entry, as well as being
                // shown on the bar. 0 is View.VISIBLE.
                favorite.progressPercent = percent;
                progressBar.setVisibility(0);
                vh.programTitle.setVisibility(0);
                vh.programTime.setVisibility(0);
                itemView.setSelected(true);
                return;
            }
        }
        vh.bind(favorite, favoritesManager, activity);
    }
}
