/*
 * A list adapter of channel groups for the player screen that tracks one selected row and keeps it
 * centered. setSelectedPosition changes the selected index and posts SelectionNotifier2 jobs to
 * the main looper for the old and new rows. It then centers the new row at once if its holder
 * exists, or posts a centering job on the list if not. selectGroupById first maps a group id to
 * its index. The attached RecyclerView is kept from attach to detach, and detach also drops the
 * adapter handler's queued work. Full binds attach click, focus and key handlers, while a
 * SELECTION_CHANGED payload only refreshes the highlight.
 */
package app.epg;

import androidx.recyclerview.widget.ListAdapter;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.util.ClickHandler2;
import app.util.FocusChangeHandler;

import com.haxapps.waveiptv.R;
import com.albevo.wave_iptv.VideoPlayerActivity_TV;
import com.albevo.wave_iptv.entity.GroupEntity;
import com.albevo.wave_iptv.utils.recyclerview.StickyFocusLinearLayoutManager;

import java.util.List;

public final class GroupNavigatorAdapter extends ListAdapter {
    public final VideoPlayerActivity_TV context;
    public final VideoPlayerActivity_TV playerActivity;
    /**
     * Set while attached to a list. When it is null, centering requests are skipped.
     */
    public RecyclerView recyclerView;
    public com.google.firebase.firestore.local.PostedTaskRunnable pendingCallback;
    /**
     * -1 means no row is selected.
     */
    public int selectedPosition = -1;
    /**
     * Main-thread handler whose queued callbacks and messages are removed on detach.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());

    public GroupNavigatorAdapter(VideoPlayerActivity_TV videoPlayerActivity_TV, ItemDiffCallback itemDiffCallback, VideoPlayerActivity_TV videoPlayerActivity_TV2) {
        super(itemDiffCallback);
        this.context = videoPlayerActivity_TV;
        this.playerActivity = videoPlayerActivity_TV2;
    }

    public final void centerItem(NavigatorViewHolder navigatorViewHolder) {
        RecyclerView recyclerView = this.recyclerView;
        if (recyclerView == null) {
            return;
        }
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        // Centering needs the custom layout manager's scrollToPositionCentered; with any other
        // layout manager nothing is scrolled.
        if (!(layoutManager instanceof StickyFocusLinearLayoutManager)) {
            return;
        }
        int adapterPosition = navigatorViewHolder.getBindingAdapterPosition();
        // A holder that is no longer bound reports -1 and is not scrolled to.
        if (adapterPosition == -1) {
            return;
        }
        ((StickyFocusLinearLayoutManager) layoutManager).scrollToPositionCentered(this.recyclerView, adapterPosition);
    }

    public final GroupEntity findGroupById(long j) {
        // Linear scan of the current list that returns the first match, or null when no group has
        // the id.
        for (GroupEntity groupEntity : (List<GroupEntity>) getCurrentList()) {
            if (groupEntity.getId() == j) {
                return groupEntity;
            }
        }
        return null;
    }

    public final void setSelectedPosition(int i) {
        int i2 = this.selectedPosition;
        // Selecting the current index again does nothing, so no duplicate notify jobs are posted.
        if (i == i2) {
            return;
        }
        // An index at or past the end clears the selection. For example, selecting 5 in a 5-item
        // list with row 2 selected sets -1 and posts mode 1 for row 2. An index below -1 clears it
        // with mode 0. Passing -1 itself takes the main path, posting mode 2 for the old row and
        // mode 3 with -1.
        if (i >= -1) {
            if (i >= getCurrentList().size()) {
                if (i2 != -1) {
                    this.selectedPosition = -1;
                    new Handler(Looper.getMainLooper()).post(new SelectionNotifier2(this, i2, 1));
                    return;
                }
                return;
            }
            this.selectedPosition = i;
            if (i2 != -1) {
                // The old row's notify job (mode 2) is posted before the new row's (mode 3), so
                // they run in that order on the main looper.
                new Handler(Looper.getMainLooper()).post(new SelectionNotifier2(this, i2, 2));
            }
            int i3 = this.selectedPosition;
            new Handler(Looper.getMainLooper()).post(new SelectionNotifier2(this, i3, 3));
            Log.d("GroupNavigatorAdapter", "setSelectedPosition: Nouvelle position = " + i);
            int i4 = this.selectedPosition;
            if (i4 != -1) {
                RecyclerView recyclerView = this.recyclerView;
                if (recyclerView != null) {
                    // If the new row's holder exists it is centered immediately. Otherwise a
                    // mode-4 job is posted on the list to handle the row later.
                    RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(i4);
                    if (viewHolder instanceof NavigatorViewHolder) {
                        centerItem((NavigatorViewHolder) viewHolder);
                        return;
                    }
                    this.recyclerView.post(new SelectionNotifier2(this, i4, 4));
                    return;
                }
                return;
            }
            return;
        }
        if (i2 != -1) {
            this.selectedPosition = -1;
            new Handler(Looper.getMainLooper()).post(new SelectionNotifier2(this, i2, 0));
        }
    }

    public final void selectGroupById(long j) {
        List list = getCurrentList();
        for (int i = 0; i < list.size(); i++) {
            // The first group with a matching id wins. A missing id only logs a warning and leaves
            // the selection unchanged.
            if (((GroupEntity) list.get(i)).getId() == j) {
                setSelectedPosition(i);
                return;
            }
        }
        Log.w("GroupNavigatorAdapter", "setSelectedPositionByGroupId: Groupe ID " + j + " non trouvé dans la liste");
    }

    @Override
    public final void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View viewInflate = LayoutInflater.from(this.context).inflate(R.layout.item_channel_group_navigator, viewGroup, false);
        NavigatorViewHolder navigatorViewHolder = new NavigatorViewHolder(viewInflate);
        TextView textView = (TextView) viewInflate.findViewById(R.id.group_name);
        navigatorViewHolder.labelText = textView;
        textView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        textView.setHorizontallyScrolling(true);
        textView.setSingleLine(true);
        return navigatorViewHolder;
    }

    @Override
    public final void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        // The reference is cleared only when detaching from the same list it holds.
        if (this.recyclerView == recyclerView) {
            this.recyclerView = null;
        }
        com.google.firebase.firestore.local.PostedTaskRunnable callback = this.pendingCallback;
        if (callback != null) {
            this.handler.removeCallbacks(callback);
            this.pendingCallback = null;
        }
        // Removes every callback and message still queued on this handler, not just the tracked
        // pending one.
        this.handler.removeCallbacksAndMessages(null);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int i, List list) {
        NavigatorViewHolder navigatorViewHolder = (NavigatorViewHolder) holder;
        // An empty payload list means a full bind, and SELECTION_CHANGED refreshes only the
        // highlight. Any other payload goes to the base method, which falls back to the
        // two-argument bind and so to bindItem.
        if (list.isEmpty()) {
            bindItem(navigatorViewHolder, i);
        } else if (list.contains("SELECTION_CHANGED")) {
            navigatorViewHolder.updateSelectionState(i == this.selectedPosition);
        } else {
            super.onBindViewHolder(navigatorViewHolder, i, list);
        }
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        bindItem((NavigatorViewHolder) holder, i);
    }

    @Override
    public final void onCurrentListChanged(List previousList, List currentList) {
        // The selection is kept as an index, not a group, so after a list update the row now at
        // that index is the one re-centered.
        int i = this.selectedPosition;
        if (i != -1) {
            RecyclerView recyclerView = this.recyclerView;
            if (recyclerView != null) {
                RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(i);
                if (viewHolder instanceof NavigatorViewHolder) {
                    centerItem((NavigatorViewHolder) viewHolder);
                } else {
                    this.recyclerView.post(new SelectionNotifier2(this, i, 4));
                }
            }
        }
    }

    public final void bindItem(NavigatorViewHolder navigatorViewHolder, int i) {
        GroupEntity groupEntity = (GroupEntity) getItem(i);
        // A custom name takes priority over the original name.
        String customName = groupEntity.getCustomName() != null ? groupEntity.getCustomName() : groupEntity.getOriginalName();
        Log.d("GroupNavigatorAdapter", "Full Bind: position=" + i + ", group=" + customName + ", ID=" + groupEntity.getId());
        navigatorViewHolder.labelText.setText(customName);
        navigatorViewHolder.updateSelectionState(i == this.selectedPosition);
        // Listeners are set again on each full bind, and each captures this holder.
        navigatorViewHolder.itemView.setOnClickListener(new ClickHandler2(this, navigatorViewHolder, 21));
        navigatorViewHolder.itemView.setOnFocusChangeListener(new FocusChangeHandler(this, navigatorViewHolder, 5));
        navigatorViewHolder.itemView.setOnKeyListener(new ChannelKeyListener(this, navigatorViewHolder, 7));
    }
}
