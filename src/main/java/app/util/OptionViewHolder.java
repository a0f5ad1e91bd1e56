/*
 * Plain view holder that only wraps a row view for OptionListAdapter.
 */
package app.util;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public final class OptionViewHolder extends RecyclerView.ViewHolder {
    public OptionViewHolder(View view) {
        super(view);
    }
}
