/*
 * Holds the day label and the item's Context for a day row; the row is made non-focusable, in
 * touch mode as well, so D-pad focus never lands on it.
 */
package app.epg;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.haxapps.waveiptv.R;

public final class DayViewHolder extends RecyclerView.ViewHolder {

    public final TextView dayTextView;
    public final Context context;

    public DayViewHolder(View itemView) {
        super(itemView);

        dayTextView = itemView.findViewById(R.id.dayTextView);
        this.context = itemView.getContext();

        itemView.setFocusable(false);
        itemView.setFocusableInTouchMode(false);
    }
}
