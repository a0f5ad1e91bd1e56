/*
 * Lists channel rows for the player's channel column and tracks one selected row by adapter
 * position, with -1 meaning none. Items are held as Object and cast to ChaineTVEntity when bound
 * or read. setSelectedPosition stores the new index, posts ChannelStateRunnable tasks on the main
 * looper for the old and new rows, and then asks ensureVisible to centre the row. ensureVisible
 * centres at once when the row's holder is laid out and otherwise posts a deferred attempt. The
 * attached RecyclerView is kept from attach to detach, and each scroll path checks it for null
 * first.
 */
package app.epg;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.util.ClickHandler2;
import app.util.FocusChangeHandler;

import com.haxapps.waveiptv.R;
import com.albevo.wave_iptv.ChaineTVEntity;
import com.albevo.wave_iptv.VideoPlayerActivity_TV;
import com.albevo.wave_iptv.utils.recyclerview.StickyFocusLinearLayoutManager;

import java.util.List;

public final class ChannelNavigatorAdapter extends androidx.recyclerview.widget.ListAdapter<Object, RecyclerView.ViewHolder> {

    public final VideoPlayerActivity_TV activity;
    public final VideoPlayerActivity_TV playerActivity;
    public RecyclerView recyclerView;
    /**
     * Adapter index of the selected row; -1 means no selection, and each path that clears the
     * selection stores -1.
     */
    public int selectedPosition = -1;
    public long stableId = -1;
    /**
     * Bound to the main looper; on detach all of its callbacks and messages are removed.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    public Runnable pendingRunnable;
    /** The group whose channels this column lists (-999 favourites); null until a group is chosen. */
    public Long selectedGroupId;

    public ChannelNavigatorAdapter(
            VideoPlayerActivity_TV activity,
            ItemDiffCallback differ,
            VideoPlayerActivity_TV playerActivity) {
        super(differ);

        this.activity = activity;
        this.playerActivity = playerActivity;
    }

    /**
     * Runs after a submitted list has been diffed and applied, so the selected row is centred
     * again against the new rows; the stored index itself is left as it was.
     */
    @Override
    public final void onCurrentListChanged(List<Object> previousList, List<Object> currentList) {
        if (this.selectedPosition != -1) {
            ensureVisible(this.selectedPosition);
        }
    }

    /**
     * Centres the row only when the column uses StickyFocusLinearLayoutManager; with another
     * layout manager, no attached list, or a holder that has lost its binding position, it does
     * nothing.
     */
    public final void scrollItemToCenter(ChannelViewHolder5 itemHolder) {
        if (this.recyclerView == null) return;
        RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
        if (!(lm instanceof StickyFocusLinearLayoutManager)) return;

        int pos = itemHolder.getBindingAdapterPosition();
        if (pos == RecyclerView.NO_POSITION) return;

        StickyFocusLinearLayoutManager slm = (StickyFocusLinearLayoutManager) lm;
        slm.scrollToPositionCentered(this.recyclerView, pos);
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(this.activity)
                .inflate(R.layout.item_channel_tv_navigator, parent, false);

        ChannelViewHolder5 holder = new ChannelViewHolder5(v);
        holder.logo = (ImageView) v.findViewById(R.id.channel_logo);
        holder.title = (TextView) v.findViewById(R.id.channel_name);
        holder.badge = (ImageView) v.findViewById(R.id.timeshift_icon);

        // Marquee scrolling of long names needs single-line mode and horizontal scrolling as well,
        // so the three settings go together.
        holder.title.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        holder.title.setHorizontallyScrolling(true);
        holder.title.setSingleLine(true);

        return holder;
    }

    /**
     * Returns null instead of throwing for an index outside the current list, e.g. -1 or a value
     * equal to the list size.
     */
    public final ChaineTVEntity getChannel(int position) {
        if (position >= 0 && position < getCurrentList().size()) {
            return (ChaineTVEntity) getItem(position);
        }
        return null;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        this.bindChannel((ChannelViewHolder5) viewHolder, position);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position, List payloads) {
        ChannelViewHolder5 holder = (ChannelViewHolder5) viewHolder;
        // A SELECTION_CHANGED payload only toggles the row's selected look and leaves the title,
        // badge, logo and listeners as bound; other payloads go to the base adapter, which does a
        // full bind through the two-argument overload.
        if (!payloads.isEmpty()) {
            if (payloads.contains("SELECTION_CHANGED")) {
                holder.updateSelectionState(position == this.selectedPosition);
            } else {
                super.onBindViewHolder(viewHolder, position, payloads);
            }
        } else {
            this.bindChannel(holder, position);
        }
    }

    public final void ensureVisible(int position) {
        if (recyclerView == null || position == RecyclerView.NO_POSITION) return;

        // Null when the row is not currently laid out, e.g. when it is scrolled far off screen.
        RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(position);

        if (holder instanceof ChannelViewHolder5) {
            scrollItemToCenter((ChannelViewHolder5) holder);
        } else {
            // The row has no view yet, so centring is deferred to a ChannelStateRunnable posted on
            // the list, which runs on a later main-thread pass.
            recyclerView.post(new ChannelStateRunnable(this, position, 0));
        }
    }

    @Override
    public final void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
    }

    @Override
    public final void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        // The reference is dropped only when it is the list this adapter was attached to.
        if (this.recyclerView == recyclerView) {
            this.recyclerView = null;
        }
        if (pendingRunnable != null) {
            handler.removeCallbacks(pendingRunnable);
            pendingRunnable = null;
        }
        // Also drops anything else queued on this handler, so nothing queued on it runs against
        // the detached list.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Full bind: the row gets the channel name, the optional badge, its selection state and the
     * logo, plus fresh click, focus and key listeners that carry this holder, so each rebind
     * replaces the listeners left by the previous channel.
     */
    public final void bindChannel(ChannelViewHolder5 holder, int position) {
        ChaineTVEntity ch = (ChaineTVEntity) getItem(position);

        holder.title.setText(ch.getNom());
        ImageView badge = holder.badge;
        if (badge != null) {
            // Icône de timeshift visible seulement si la chaîne le propose
            badge.setVisibility(ch.type > 0 ? View.VISIBLE : View.GONE);
        }

        holder.updateSelectionState(position == this.selectedPosition);

        // Glide shows ic_channels while the logo loads and keeps it if loading fails.
        com.bumptech.glide.Glide.with(this.activity)
                .load(ch.getLogoUrl())
                .error(R.drawable.ic_channels)
                .placeholder(R.drawable.ic_channels)
                .into(holder.logo);

        holder.itemView.setOnClickListener(new ClickHandler2(this, holder, 5));

        holder.itemView.setOnFocusChangeListener(new FocusChangeHandler(this, holder, 1));

        holder.itemView.setOnKeyListener(new ChannelKeyListener(this, holder, 0));
    }

    /**
     * Worked cases: from 3 to 5 the field becomes 5, tasks are posted for rows 3 and 5, and row 5
     * is centred; 5 to 5 or -1 to -1 does nothing; a value below -1, or one at or past the list
     * size, clears the selection and posts a task only for the old row, and only if a row was
     * selected.
     */
    public final void setSelectedPosition(int position) {
        int old = this.selectedPosition;

        if (position == old || position < -1) {
            if (position < -1 && old != -1) {
                this.selectedPosition = -1;
                // The task is posted to the main looper, so it runs after this call returns, not
                // during it.
                new Handler(Looper.getMainLooper()).post(new ChannelStateRunnable(this, old, 1));
            }
            return;
        }

        if (position >= getCurrentList().size()) {
            if (old != -1) {
                this.selectedPosition = -1;
                new Handler(Looper.getMainLooper()).post(new ChannelStateRunnable(this, old, 2));
            }
            return;
        }

        // The field is updated before any task is posted or any scroll is asked for.
        this.selectedPosition = position;

        if (old != -1) {
            new Handler(Looper.getMainLooper()).post(new ChannelStateRunnable(this, old, 3));
        }

        new Handler(Looper.getMainLooper()).post(new ChannelStateRunnable(this, this.selectedPosition, 4));

        Log.d("ChannelNavigatorAdapter", "setSelectedPosition: Nouvelle position = " + position);

        if (this.selectedPosition != -1) {
            ensureVisible(this.selectedPosition);
        }
    }
}
