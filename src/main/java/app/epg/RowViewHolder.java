/*
 * RecyclerView holder with three view fields that the constructor leaves null, so the binding code
 * must assign them before use.
 */
package app.epg;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public final class RowViewHolder extends RecyclerView.ViewHolder {
    public TextView titleText;
    public TextView subtitleText;
    public View rowContainer;

    public RowViewHolder(View view) {
        super(view);
    }
}
