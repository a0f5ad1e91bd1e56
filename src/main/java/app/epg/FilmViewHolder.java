package app.epg;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Holder of a film or series poster in FilmsAdapter. The views stay null until
 * onCreateViewHolder assigns them: logoView is the poster, nameView the title, statusView the
 * favourite star and detailView the watched badge.
 */
public final class FilmViewHolder extends RecyclerView.ViewHolder {
    public Context context;
    public ImageView logoView;
    public TextView nameView;
    public ImageView statusView;
    public View detailView;

    public FilmViewHolder(View view) {
        super(view);
    }
}
