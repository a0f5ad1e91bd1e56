/*
 * Holds the thumbnail, title and favorite icon views of a history row.
 * FilmHistoryAdapter.onCreateViewHolder fills these fields after construction.
 */
package app.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public final class FilmViewHolder extends RecyclerView.ViewHolder {
    public ImageView favoriteIcon;
    public ImageView thumbnail;
    public TextView title;

    public FilmViewHolder(View view) {
        super(view);
    }
}
