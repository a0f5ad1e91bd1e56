/*
 * Shows a row of day entries backed by a ListAdapter of LocalDate items, diffed by
 * ItemDiffCallback mode 2, and remembers one selected date. Binding labels each day relative to
 * the current date and marks the selected one; clicks go to a ClickHandler2 of mode 7 that carries
 * the activity and the clicked date. setSelectedDate swaps the selection and rebinds only the two
 * rows it affects.
 */
package app.epg;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.util.ClickHandler2;

import com.haxapps.waveiptv.R;
import com.albevo.wave_iptv.VideoPlayerActivity_TV;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.TextStyle;
import java.util.List;
import java.util.Locale;

public final class DaySelectorAdapter extends androidx.recyclerview.widget.ListAdapter<Object, androidx.recyclerview.widget.RecyclerView.ViewHolder>
{
    public final LayoutInflater inflater;
    public LocalDate selectedDate;
    public final VideoPlayerActivity_TV activity;

    public static final ItemDiffCallback DIFF_CALLBACK = new ItemDiffCallback(2);

    public DaySelectorAdapter(VideoPlayerActivity_TV context, LocalDate initialSelectedDate,
                       VideoPlayerActivity_TV activity)
    {
        super(DIFF_CALLBACK);
        DateTimeFormatter.ofPattern("EEE dd", Locale.getDefault());
        this.inflater = LayoutInflater.from(context);
        this.selectedDate = initialSelectedDate;
        this.activity = activity;
    }

    /**
     * Linear scan with equals, so the first match wins; a null date or one missing from the
     * current list gives -1.
     */
    public final int indexOfDate(LocalDate date) {
        if (date == null) return -1;
        List list = getCurrentList();
        for (int i = 0; i < list.size(); i++) {
            if (date.equals(list.get(i))) {
                return i;
            }
        }
        return -1;
    }

    public final void setSelectedDate(LocalDate newSelectedDate) {
        LocalDate oldSelectedDate = this.selectedDate;
        this.selectedDate = newSelectedDate;

        List differ = getCurrentList();
        // Either index is -1 when that date is not in the current list, for example a selection
        // made before submitList, and that row is then simply not refreshed.
        int oldIndex = differ.indexOf(oldSelectedDate);
        int newIndex = differ.indexOf(newSelectedDate);

        if (oldIndex != -1) notifyItemChanged(oldIndex);
        if (newIndex != -1) notifyItemChanged(newIndex);
    }

    @Override
    public final void onBindViewHolder(androidx.recyclerview.widget.RecyclerView.ViewHolder holder, int position) {
        DayViewHolder h = (DayViewHolder) holder;
        // The list must hold only LocalDate items; anything else fails this cast.
        LocalDate date = (LocalDate) getItem(position);
        LocalDate currentSelection = this.selectedDate;
        h.getClass();
        // The current date is read on every bind, so labels follow the device date at bind time
        // and a row bound before midnight keeps its old label until it is rebound.
        LocalDate today = LocalDate.now();
        String dayLabel;
        if (date.equals(today)) {
            dayLabel = h.context.getString(R.string.today);
        } else if (date.equals(today.minusDays(1))) {
            dayLabel = h.context.getString(R.string.yesterday);
        } else if (date.equals(today.plusDays(1))) {
            dayLabel = h.context.getString(R.string.tomorrow);
        } else {
            // For example, a Wednesday the 5th in an English locale reads "Wed 5".
            dayLabel = date.getDayOfWeek().getDisplayName(TextStyle.SHORT, Locale.getDefault())
                + " " + date.getDayOfMonth();
        }
        TextView tv = h.dayTextView;
        tv.setText(dayLabel);
        tv.setBackgroundResource(R.drawable.day_selector_default_background);
        // equals is false against a null selection, so no row is marked selected in that case.
        tv.setSelected(date.equals(currentSelection));
        h.itemView.setOnClickListener(new ClickHandler2(this.activity, date, 7));
        h.itemView.setOnFocusChangeListener(new FocusChangeListener2(1));
    }

    @Override
    public final androidx.recyclerview.widget.RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = this.inflater.inflate(R.layout.day_selector_item, parent, false);
        return new DayViewHolder(view);
    }
}
