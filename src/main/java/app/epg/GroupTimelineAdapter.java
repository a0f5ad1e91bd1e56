/*
 * RecyclerView adapter serving one of two unrelated lists, chosen by constructor. In group mode it
 * binds the fragment's groups with stable ids taken from each item's id and wires click,
 * long-click, key and focus listeners. Group mode redraws selection through a SELECTION payload,
 * so only the marker and selected state change. In timeline mode it binds time-slot strings into
 * fixed-width cells. selectedPosition means something different in each mode, and
 * setSelectedPosition drives the selection refresh.
 */
package app.epg;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.haxapps.waveiptv.R;
import com.albevo.wave_iptv.EPGGuideActivity;
import com.albevo.wave_iptv.GroupListFragment;

import java.util.ArrayList;
import java.util.List;

public final class GroupTimelineAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public final int mode;
    public final Object source;

    // Selected row in group mode, cell width in pixels in timeline mode.
    public int selectedPosition;
    public GroupTimelineAdapter(GroupListFragment frag) {
        this.mode = 0;
        this.source = frag;
        // -1 means no group is selected.
        this.selectedPosition = -1;
        setHasStableIds(true);
    }
    public GroupTimelineAdapter(ArrayList<String> timeSlots, EPGGuideActivity activity) {
        this.mode = 1;
        this.source = timeSlots;
        // Cell width is 200 dp converted to pixels and truncated: 400 at density 2.0, 300 at
        // density 1.5.
        this.selectedPosition = (int) (200 * activity.getResources().getDisplayMetrics().density);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        switch (mode) {
            case 0: {
                View view = app.util.StringFormatter.inflate(parent, R.layout.item_group, parent, false);
                // The holder receives the adapter itself, not the fragment.
                return new GroupViewHolder(this, view);
            }
            default: {
                View view = app.util.StringFormatter.inflate(parent, R.layout.item_timeline, parent, false);
                TitleViewHolder holder = new TitleViewHolder(view);
                holder.title = view.findViewById(R.id.timeTextView);
                return holder;
            }
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        switch (mode) {
            case 0: {
                GroupViewHolder h = (GroupViewHolder) holder;
                GroupItem group = ((GroupListFragment) source).groups.get(position);
                boolean selected = position == selectedPosition;
                h.groupName.setText(group.label);
                // The count text shows the group's rank field as a number.
                h.itemCount.setText(String.valueOf(group.rank));
                h.selectedView.setVisibility(selected ? View.VISIBLE : View.GONE);
                h.itemView.setSelected(selected);
                // Listeners are reattached on every full bind, so a recycled holder always acts
                // for its current item; the focus listener copies focus into the name view's
                // selected state.
                h.itemView.setOnFocusChangeListener((v, hasFocus) -> h.groupName.setSelected(hasFocus));
                h.itemView.setOnClickListener(new com.google.android.material.datepicker.ViewClickListener(h, 6));
                h.itemView.setOnLongClickListener(new LongClickHandler(h, 2));
                h.itemView.setOnKeyListener(new ViewKeyRouter(h, 10));
                break;
            }
            default: {
                TitleViewHolder h = (TitleViewHolder) holder;
                String time = ((ArrayList<String>) source).get(position);
                (h.title).setText(time);

                ViewGroup.LayoutParams params_ = h.itemView.getLayoutParams();
                // Every time-slot cell gets the same width, the one stored in selectedPosition.
                params_.width = selectedPosition;
                h.itemView.setLayoutParams(params_);
                break;
            }
        }

    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        switch (mode) {
            case 0: {
                GroupViewHolder h = (GroupViewHolder) holder;
                // A SELECTION payload updates only the marker and selected state and keeps the
                // text and listeners from the last full bind; any other payload falls back to
                // super, which does a full bind.
                if (!payloads.isEmpty() && payloads.contains(SelectionMode.SELECTION)) {
                    boolean selected = position == selectedPosition;
                    h.selectedView.setVisibility(selected ? View.VISIBLE : View.GONE);
                    h.itemView.setSelected(selected);
                } else {
                    super.onBindViewHolder(holder, position, payloads);
                }
                break;
            }
            default:
                super.onBindViewHolder(holder, position, payloads);
                break;
        }

    }

    @Override
    public int getItemCount() {
        switch (mode) {
            case 0: {
                return ((GroupListFragment) source).groups.size(); 
            }
            default: {
                return ((ArrayList<String>) source).size(); 
            }
        }
    }

    @Override
    public long getItemId(int position) {
        switch (mode) {
            case 0: {
                // Out-of-range positions report -1 instead of throwing.
                if (position < 0 || position >= ((GroupListFragment) source).groups.size()) {
                    return -1;
                }
                GroupItem item = ((GroupListFragment) source).groups.get(position);
                return item.id;
            }
            default:
                return super.getItemId(position);
        }
    }

    /**
     * Notifies the old and new rows with the SELECTION payload and skips -1 on either side.
     * Example: moving from 2 to 5 refreshes rows 2 and 5, and clearing with -1 refreshes only the
     * old row.
     */
    public void setSelectedPosition(int position) {
        int previousPosition = selectedPosition;
        selectedPosition = position;
        if (previousPosition != -1) {
            notifyItemChanged(previousPosition, SelectionMode.SELECTION);
        }
        if (selectedPosition != -1) {
            notifyItemChanged(selectedPosition, SelectionMode.SELECTION);
        }
    }
    
}
