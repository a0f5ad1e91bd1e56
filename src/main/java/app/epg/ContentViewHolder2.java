/*
 * Holds the view references of one content row for a RecyclerView adapter, plus helpers that show
 * a favorite star. The constructor assigns none of the fields, so binding code must fill them from
 * the item view before use. The favorite helpers skip the icon when it was never assigned.
 * loadFavoriteForType chooses a lookup by content type and hands FavoritesManager a
 * BooleanConsumer built on this holder, with kind 0, 1 or 2 for film, serie or channel.
 */
package app.epg;

import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.haxapps.waveiptv.R;

/**
 * ViewHolder pour les items du contenu.
 * Stocke les références des vues et expose des helpers pour l'état favori.
 */
public final class ContentViewHolder2 extends RecyclerView.ViewHolder {
    public ImageView poster;
    public TextView titleText;
    public TextView subtitleText;
    public TextView ratingText;
    public TextView infoText;
    public TextView yearText;
    public TextView tagText;
    public TextView noteText;
    public TextView captionText;

    /**
     * selectedTextA, selectedTextB and selectedTextC are the views SelectViewRunnable marks as
     * selected, so a layout that uses those runnables must assign them.
     */
    public TextView selectedTextA, selectedTextB, selectedTextC, selectedTextD;

    public HorizontalScrollView genresScroll;
    
    public TextView directorText;
    public TextView castText;
    public ImageView coverIcon;

    public ImageView playIcon, trailerIcon, favoriteIcon, menuIcon, badgeIcon;
    public LinearLayout actionRow, tagRow, favoriteRow;
    public ProgressBar progressBar;
    public View divider;

    public ViewGroup container;

    // Views of the search result rows that EpgLoader binds.
    public TextView type;
    public TextView date;
    public TextView duration;
    public TextView time;
    public TextView firstGenre;
    public TextView channelName;
    public TextView programChannelName;
    public ImageView channelLogo;
    public ImageView calendarIcon, timeIcon, peopleIcon, genreIcon;
    public LinearLayout dateDurationContainer, actorsContainer, firstGenreContainer;
    public ViewGroup oldGenreContainer;
    public HorizontalScrollView oldGenreScrollView;

    /**
     * Only the item view is stored; every public field stays null until the adapter assigns it.
     */
    public ContentViewHolder2(View v) {
        super(v);
    }

    // Helpers pour l'état favori
    public final void setFavorite(boolean isFavorite) {
        // A layout without a favorite icon ignores the call. The icon is also made visible, which
        // undoes the GONE set by loadFavoriteForType for unknown types.
        if (favoriteIcon != null) {
            favoriteIcon.setImageResource(isFavorite ? 
                    R.drawable.ic_star_filled_yellow : 
                    R.drawable.ic_star_empty);
            favoriteIcon.setVisibility(View.VISIBLE);
        }
    }
    
    /**
     * contentType must equal one of three lowercase strings exactly. Null or any other value hides
     * the icon at once and starts no lookup.
     */
    public final void loadFavoriteForType(int streamId, String contentType) {
        if ("film".equals(contentType)) {
            FavoritesManager.getInstance3(itemView.getContext())
                .queryFavoriteFilm(streamId, new BooleanConsumer(this, 0));
        } else if ("serie".equals(contentType)) {
            FavoritesManager.getInstance3(itemView.getContext())
                .queryFavoriteChannel(streamId, new BooleanConsumer(this, 1));
        } else if ("channel".equals(contentType)) {
            FavoritesManager manager = FavoritesManager.getInstance3(itemView.getContext());
            BooleanConsumer callback = new BooleanConsumer(this, 2);
            // For channels the lookup is built by hand instead of through a query method: a
            // SetContainsTask in mode 2 is wrapped in a TaskRunnable of kind 11 and run on the
            // manager's own executor.
            SetContainsTask lookup = new SetContainsTask(manager, streamId, callback, 2);
            manager.executor.execute(new TaskRunnable(manager, lookup, 11));
        } else {
            if (favoriteIcon != null) favoriteIcon.setVisibility(View.GONE);
        }
    }

}
