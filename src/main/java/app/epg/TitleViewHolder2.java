/*
 * View holder exposing a single title TextView for a RecyclerView row.
 */
package app.epg;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public final class TitleViewHolder2 extends RecyclerView.ViewHolder {
    public TextView titleView;

    public TitleViewHolder2(View view) {
        super(view);
    }
}
