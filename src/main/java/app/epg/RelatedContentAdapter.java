/*
 * RecyclerView adapter listing films or episodes related to what the player shows, binding
 * related_item_layout through ChannelViewHolder7. updateData replaces the whole list, stores the
 * series poster URL and finds where the currently playing item sits. onBindViewHolder uses that
 * index to show the current-item indicator. Film rows use their own name and cover, and episode
 * rows use a formatted code with the shared poster. items and activity have no initializer here,
 * so they must be assigned before updateData or the first bind.
 */
package app.epg;

import app.util.DebugLog;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.haxapps.waveiptv.R;
import com.albevo.wave_iptv.EpisodeEntity;
import com.albevo.wave_iptv.FilmEntity;
import com.albevo.wave_iptv.VideoPlayerActivity;
import androidx.core.content.ContextCompat;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

public final class RelatedContentAdapter extends RecyclerView.Adapter {
    
    /**
     * Mixed list of FilmEntity and EpisodeEntity entries; any other type binds with the
     * unknown-title string and a grey thumbnail.
     */
    public ArrayList items;
    /**
     * Position of the current item in items, or -1 when it is null or not found.
     */
    public int selectedIndex;
    public Object currentItem;
    public VideoPlayerActivity activity;
    public VideoPlayerActivity playerActivityRef;
    /**
     * Series poster used for every episode row; film rows ignore it.
     */
    public String posterUrl;
    
    /**
     * Met à jour le contenu de l'adaptateur selon le type d'item (film ou épisode)
     */
    public void updateData(List<?> episodes, Object currentItem, String currentPosterUrl) {
        DebugLog.appendAndLog(new StringBuilder("[RelatedContentAdapter] updateData appelée. Nouveaux items: ").append(episodes.size()).append(", Item actuel: ").append(currentItem).append(", Poster URL: "), currentPosterUrl, "RelatedContentAdapter");
        
        this.items.clear();
        // Reset before the search so an index from the previous list never survives a data change.
        this.selectedIndex = -1;
        this.posterUrl = currentPosterUrl;
        
        this.items.addAll(episodes);
        this.currentItem = currentItem;

        // Vérifier si l'item actuel existe dans la liste (pour les deux types)
        if (currentItem != null) {
            for (int i = 0; i < items.size(); i++) {
                Object episodeItem = items.get(i);
                
                // Comparaison selon le type d'item
                boolean isCurrentEpisode = false;
                // Classes must match exactly, so a film never matches an episode and a subclass
                // instance never matches its parent type.
                if (episodeItem != null && currentItem != null && 
                    episodeItem.getClass() == currentItem.getClass()) {
                    
                    if (episodeItem instanceof FilmEntity) {
                        // Comparaison d'objets FilmEntity par ID de stream
                        FilmEntity currentFilm = (FilmEntity) episodeItem;
                        FilmEntity selectedFilm = (FilmEntity) currentItem;
                        
                        // Comparer par streamId
                        isCurrentEpisode = currentFilm.streamId == selectedFilm.streamId;
                    } else if (episodeItem instanceof EpisodeEntity) {
                        // Comparaison d'objets EpisodeEntity par ID
                        EpisodeEntity currentEpisode = (EpisodeEntity) episodeItem;
                        // Objects.equals treats two null episodeIds as equal, so a current episode
                        // without an id matches the first listed episode that also lacks one.
                        EpisodeEntity selectedEpisode = (EpisodeEntity) currentItem;
                        
                        // Comparer par episodeId
                        isCurrentEpisode = Objects.equals(currentEpisode.episodeId, selectedEpisode.episodeId);
                    }
                }
                
                if (isCurrentEpisode) {
                    selectedIndex = i;
                    // Stops at the first match, so with duplicate ids the earliest position is
                    // marked.
                    break;
                }
            }
        }
        
        // A full refresh is used because both the rows and the highlighted position may have
        // changed.
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.related_item_layout, parent, false);
        ChannelViewHolder7 holder = new ChannelViewHolder7(view);
        holder.thumbnail = view.findViewById(R.id.relatedItemPoster);
        holder.title = view.findViewById(R.id.relatedItemTitle);
        holder.container = view.findViewById(R.id.currentItemIndicator);
        return holder;
    }

    @Override
    public int getItemCount() {
        int count = items.size();
        DebugLog.logNumber(count, "[RelatedContentAdapter] getItemCount: ", "RelatedContentAdapter");
        return count;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ChannelViewHolder7 h = (ChannelViewHolder7) holder;
        DebugLog.logNumber(position, "[RelatedContentAdapter] onBindViewHolder pour position: ", "RelatedContentAdapter");

        Object item = items.get(position);
        // Default title, kept for items that are neither films nor episodes.
        String title = activity.getString(R.string.text_titre_inconnu);
        String url = null;
        
        // Traitement selon le type d'item
        if (item instanceof FilmEntity) {
            FilmEntity film = (FilmEntity) item;
            title = film.name;
            url = film.coverUrl;
        } else if (item instanceof EpisodeEntity) {
            EpisodeEntity episode = (EpisodeEntity) item;
            
            // Format pour l'épisode: [code épisode]: [titre épisode]
            title = String.format(Locale.getDefault(), "S%02dE%02d: %s", 
                    episode.episodeNumber, 
                    episode.seasonNumber, 
                    episode.getTitle());
            
            // Utiliser l'URL de poster de la série
            url = posterUrl;
            Log.d("RelatedContentAdapter", "[RelatedContentAdapter] Utilisation URL poster série pour épisode: " + url);
        }

        h.title.setText(title);

        ImageView thumbnail = h.thumbnail;
        // Glide is only called with a non-empty URL. The same grey colour is used as the
        // placeholder, the error image and the fallback when there is no URL.
        if (url != null && !url.isEmpty()) {
            RequestBuilder<Drawable> request = Glide.with(thumbnail.getContext()).load(url);
            RequestOptions options = new RequestOptions();
            // Rounded corners with a 300-pixel radius are applied to the loaded image.
            options = options.transform(new RoundedCorners(300));
            request.apply(options)
                  .placeholder(new ColorDrawable(ContextCompat.getColor(thumbnail.getContext(), android.R.color.darker_gray)))
                  .error(new ColorDrawable(ContextCompat.getColor(thumbnail.getContext(), android.R.color.darker_gray)))
                  .into(thumbnail);
        } else {
            thumbnail.setImageDrawable(new ColorDrawable(
                    ContextCompat.getColor(thumbnail.getContext(), android.R.color.darker_gray)));
        }

        // Afficher l'indicateur pour l'item sélectionné
        if (position == selectedIndex) {
            h.container.setVisibility(View.VISIBLE);
        } else {
            h.container.setVisibility(View.GONE);
        }


        h.itemView.setBackgroundResource(R.drawable.related_item_background_selector);
        // A fresh ClickHandler with 3 is attached on each bind and captures this row's item.
        h.itemView.setOnClickListener(new ClickHandler(this, item, 3));
        h.itemView.setOnFocusChangeListener(new FocusChangeListener2(7));
    }

}
