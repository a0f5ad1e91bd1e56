/*
 * Works as one of two adapters, chosen by the constructor and stored in mode. Mode 0 shows text
 * tabs from the caller's list, starts with position 0 selected, keeps the attached RecyclerView in
 * attachedHost, and marks the selected tab with an indicator foreground and accent color. Mode 1
 * shows avatars from a copy of a list of drawable resource ids and starts with nothing selected
 * (-1). It stores the parent's Context in attachedHost when creating holders and loads each image
 * with Glide as a circle crop. onBindViewHolder sends each mode to its own bind method.
 */
package app.epg;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.request.RequestOptions;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.haxapps.waveiptv.R;

import app.util.StringFormatter;
import app.ui.AvatarChoiceViewHolder;
import app.ui.OnItemSelectedListener;
import app.util.ClickHandler2;

import java.util.ArrayList;
import java.util.List;

public final class TabAvatarAdapter extends RecyclerView.Adapter {

    /**
     * 0 for tabs, 1 for avatars. Only the constructors set it, and getItemCount,
     * onAttachedToRecyclerView, onCreateViewHolder and onBindViewHolder switch on it.
     */
    public final int mode;

    // Attached RecyclerView in tab mode, inflating Context in avatar mode.
    public Object attachedHost;

    /**
     * Strings in tab mode, Integer resource ids in avatar mode.
     */
    public final List items;
    public int selectedPosition;

    /**
     * Holds the OnItemSelectedListener in avatar mode. In tab mode it holds the SelectionListener
     * cast to Fragment, and that cast throws if the listener is not a Fragment.
     */
    public final Object listener;

    /**
     * Avatar mode. It copies the given list, so the caller's later changes do not reach the
     * adapter.
     */
    public TabAvatarAdapter(ArrayList arrayList, OnItemSelectedListener listener) {
        this.mode = 1;
        this.selectedPosition = -1;
        this.items = new ArrayList(arrayList);
        this.listener = listener;
    }

    /**
     * Ignores positions outside the list. Otherwise it rebinds the old and new rows and
     * smooth-scrolls to the new one. The cast of attachedHost to RecyclerView matches tab mode,
     * where onAttachedToRecyclerView stores the view.
     */
    public void selectPosition(int position) {
        if (position >= 0 && position < items.size()) {
            int previous = this.selectedPosition;
            this.selectedPosition = position;
            notifyItemChanged(previous);
            notifyItemChanged(this.selectedPosition);
            RecyclerView recyclerView = (RecyclerView) this.attachedHost;
            if (recyclerView != null) {
                recyclerView.smoothScrollToPosition(this.selectedPosition);
            }
        }
    }

    private final void bindTab(RecyclerView.ViewHolder holder, int position) {
        TitleViewHolder2 titleViewHolder2 = (TitleViewHolder2) holder;
        titleViewHolder2.titleView.setText((CharSequence) this.items.get(position));
        boolean selected = this.selectedPosition == position;
        Context context = titleViewHolder2.itemView.getContext();
        TextView textView = titleViewHolder2.titleView;
        // Both branches set the foreground and the color because a recycled holder keeps the
        // previous tab's look.
        if (selected) {
            textView.setForeground(ContextCompat.getDrawable(context, R.drawable.selected_indicator));
            textView.setTextColor(ContextCompat.getColor(context, R.color.Settings_accent_color));
        } else {
            textView.setForeground(null);
            textView.setTextColor(ContextCompat.getColor(context, R.color.Settings_text_secondary));
        }
        titleViewHolder2.itemView.setOnClickListener(new ClickHandler2(this, titleViewHolder2, 20));
        titleViewHolder2.itemView.setOnFocusChangeListener(new FocusChangeListener2(7));
    }

    private final void bindAvatar(RecyclerView.ViewHolder holder, int position) {
        AvatarChoiceViewHolder avatarChoiceViewHolder = (AvatarChoiceViewHolder) holder;
        // Each element is a resource id. getClass throws at once on a null entry, before anything
        // reaches Glide.
        Integer num = (Integer) ((ArrayList) this.items).get(position);
        num.getClass();
        boolean selected = position == this.selectedPosition;
        RequestBuilder request = Glide
                .with((Context) avatarChoiceViewHolder.binding.attachedHost)
                .load(num);
        // Shared circle-crop options object, created and locked once.
        ((RequestBuilder)
                        request.apply(RequestOptions.circleCropTransform())
                        .placeholder(R.drawable.ic_profile_placeholder))
                .into(avatarChoiceViewHolder.avatarImage);
        // The activated state marks the chosen avatar for the row's state-based drawables.
        avatarChoiceViewHolder.itemView.setActivated(selected);
    }

    @Override
    public final int getItemCount() {
        switch (this.mode) {
            case 0:
                return this.items.size();
            default:
                return ((ArrayList) this.items).size();
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        switch (this.mode) {
            case 0:
                // Only tab mode keeps the RecyclerView, which selectPosition needs for its scroll.
                super.onAttachedToRecyclerView(recyclerView);
                this.attachedHost = recyclerView;
                break;
            default:
                super.onAttachedToRecyclerView(recyclerView);
                break;
        }
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (this.mode) {
            case 0:
                bindTab(holder, position);
                break;
            default:
                bindAvatar(holder, position);
                break;
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        switch (this.mode) {
            case 0:
                View inflate =
                        StringFormatter.inflate(
                                viewGroup,
                                R.layout.item_tab_group_management,
                                viewGroup,
                                false);
                TitleViewHolder2 titleViewHolder2 = new TitleViewHolder2(inflate);
                titleViewHolder2.titleView =
                        (TextView) inflate.findViewById(R.id.tabTextView);
                return titleViewHolder2;
            default:
                Context context = viewGroup.getContext();
                // Set before the holder is built, so the Context is in place for bindAvatar's
                // Glide call through the holder's binding.
                this.attachedHost = context;
                return new AvatarChoiceViewHolder(
                        this,
                        LayoutInflater.from(context)
                                .inflate(R.layout.item_avatar, viewGroup, false));
        }
    }

    /**
     * Tab mode. It keeps the caller's list itself rather than a copy, so changes the caller makes
     * show on the next rebind.
     */
    public TabAvatarAdapter(List list, SelectionListener selectionListener) {
        this.mode = 0;
        this.selectedPosition = 0;
        this.items = list;
        this.listener = (Fragment) selectionListener;
    }
}
