package app.epg;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import app.util.StringFormatter;
import app.util.ClickHandler2;

import com.haxapps.waveiptv.R;
import com.albevo.wave_iptv.EpisodeEntity;
import com.albevo.wave_iptv.entity.EpisodeProgressEntity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Binds episodes to poster cards: a title, an image with a fallback chain, and a watch-progress
 * bar looked up by episode.seriesTitle.
 */
public final class EpisodeAdapter extends RecyclerView.Adapter<PosterViewHolder> {

    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * This may be null until it is assigned after construction. getItemCount then reports 0.
     */
    public        List<EpisodeEntity> episodes;

    public final OnEpisodeClickListener listener;

    public Map<String, EpisodeProgressEntity> progressMap; // Carte pour accéder directement aux progressions

    public final String posterUrl;
    
    public final String backdropUrl;
    
    public       String season;

    public EpisodeAdapter(OnEpisodeClickListener listener, HashMap<String, EpisodeProgressEntity> progressMap, String backdropUrl,
            String posterUrl) {
        this.listener = listener;
        // progressMap must be non-null. The constructor logs its size, and every bind reads from
        // it.
        this.progressMap = progressMap;
        this.backdropUrl = backdropUrl;
        this.posterUrl = posterUrl;

        Log.d("EpisodeAdapter", "Constructor - ProgressMap size: " + this.progressMap.size());
    }

    @NonNull
    @Override
    public PosterViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = StringFormatter.inflate(parent, R.layout.item_episode, parent, false);

        var viewHolder = new PosterViewHolder(view);
        viewHolder.posterView = view.findViewById(R.id.ivEpisodePoster);
        viewHolder.titleView = view.findViewById(R.id.tvEpisodeTitle);
        viewHolder.progressBar = view.findViewById(R.id.progressBar);

        return viewHolder;
    }

    /**
       * Checks whether the activity currently hosting the given imageView is still alive.
       * This is useful to avoid performing UI operations or Glide requests after the
       * activity has finished or been destroyed.
       *
       * @param imageView an ImageView used to find its containing activity
       * @return true if the activity exists and is not finishing or destroyed, false otherwise
       *         (also returns true if no activity can be found, to avoid blocking valid calls)
       */
    public static boolean isActivityAlive(ImageView imageView) {
        Context ctx = imageView.getContext();

        Activity activity = null;

        // Traverse the context chain until we find an Activity instance or run out of wrappers.
        // Note: this may pick up the first Activity found if multiple nested contexts are wrapped.
        while (ctx instanceof ContextWrapper) {
            // The Activity test comes before unwrapping because an Activity is itself a
            // ContextWrapper.
            if (ctx instanceof Activity) {
                activity = (Activity) ctx;

                break;
            }

            ctx = ((ContextWrapper) ctx).getBaseContext();
        }

        if (activity != null) {
            // If activity is finishing or destroyed, consider it not alive.

            if (activity.isFinishing()) {
                return false;
            }

            return !activity.isDestroyed();
        }

        // If we couldn't find an Activity, assume it is alive to avoid false negatives.

        return true;
    }

    public static String normalizeUrl(String input) {
        // Return null early if input is null.
        if (input == null) {
            return null;
        } else {
            StringBuilder sb = new StringBuilder(input.replace("\\/", "/"));

            // Remove surrounding double quotes if present.
            if (sb.toString().startsWith("\"") && sb.toString().endsWith("\"")) {
                sb = new StringBuilder(sb.substring(1, sb.length() - 1));
            }

            // Return the cleaned URL if it's non-empty and starts with "http"
            return !sb.toString().isEmpty() && sb.toString().startsWith("http") ? sb.toString() : null;
        }
    }

    /**
     * The bar shows only for an unwatched episode with both progress and duration above zero.
     * Watched episodes are dimmed to 0.7. A null entity hides the bar at full alpha.
     */
    public static void bindProgress(PosterViewHolder holder, EpisodeProgressEntity progressEntity) {
        long progress = 0L;
        long duration = 0L;
        // Initialize progress, duration, and isWatched variables
        boolean isWatched = false;

        // Update progress, duration, and isWatched variables based on progressEntity if available
        if (progressEntity != null) {
            progress = progressEntity.getProgress();
            duration = progressEntity.getDuration();
            isWatched = progressEntity.isWatched();
        }

        // Determine if an episode is currently in progress
        boolean isInProgress = !isWatched && progress > 0 && duration > 0;

        // Proceed based on the progress status
        if (isInProgress) {
            // If episode is in progress, show the progress bar
            holder.progressBar.setVisibility(View.VISIBLE);

            holder.progressBar.setMax((int) duration); // Set the max value

            holder.progressBar.setProgress((int) progress); // Set the current progress

            holder.posterView.setAlpha(1f); // Ensure the alpha is set to 1
        } else {
            // If not in progress, hide the progress bar and adjust poster alpha
            holder.progressBar.setVisibility(View.GONE); // Hide the progress bar

            holder.posterView.setAlpha(isWatched ? 0.7f : 1f); // Adjust the poster alpha based on watched status
        }
    }

    public void loadImage(ImageView imageView, String primaryUrl, String fallbackBackdrop, String fallbackPoster,
            String fallbackSeason) {
        // Check if the activity is alive before performing any operations with Glide
        // If the activity is not alive, set the default placeholder image
        if (!isActivityAlive(imageView)) {
            imageView.setImageResource(R.drawable.episode_item_background);

            return;
        }

        // Load the image using Glide; failures are handled by the listener with the remaining fallbacks
        com.bumptech.glide.Glide.with(imageView.getContext()).load(primaryUrl).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).error(R.drawable.episode_item_background).listener(
                new EpisodeImageListener(this, fallbackBackdrop, imageView, fallbackPoster, fallbackSeason)).into(imageView);
    }

    public void bindItem(PosterViewHolder holder, int position) {
        EpisodeEntity episode = episodes.get(position);

        // Bind the episode title to the corresponding TextView
        holder.titleView.setText(episode.getThumbnail());

        Log.d("EpisodeAdapter", "onBindViewHolder pos:" + position + " EpID:" + episode.seriesTitle + " - ProgressMap size: "
                + progressMap.size());

        // Normalize primary, backdrop, poster and season URLs
        String primaryUrl = EpisodeAdapter.normalizeUrl(episode.genre);
        String backdrop = EpisodeAdapter.normalizeUrl(backdropUrl);
        String poster = EpisodeAdapter.normalizeUrl(posterUrl);
        String seasonImgUrl = EpisodeAdapter.normalizeUrl(season);

        Log.d("EpisodeAdapter", "Loading image with fallbacks: Primary=" + primaryUrl + ", Backdrop=" + backdrop + ", Poster="
                + poster + ", Season=" + seasonImgUrl);

        ImageView imageView = holder.posterView;

        // Try primary URL first, then backdrop, then poster, then season
        if (primaryUrl != null && !primaryUrl.isEmpty() && primaryUrl.startsWith("http")) {
            loadImage(imageView, primaryUrl, backdrop, poster, seasonImgUrl);
        } else if (backdrop != null && !backdrop.isEmpty() && backdrop.startsWith("http")) {
            loadImage(imageView, backdrop, null, poster, seasonImgUrl);
        } else if (poster != null && !poster.isEmpty() && poster.startsWith("http")) {
            loadImage(imageView, poster, null, null, seasonImgUrl);
        } else if (seasonImgUrl != null && !seasonImgUrl.isEmpty() && seasonImgUrl.startsWith("http")) {
            loadImage(imageView, seasonImgUrl, null, null, null);
        } else {
            Log.d("EpisodeAdapter", "Aucune URL valide ou fallback, utilisation de l'image par défaut");

            // If no valid URLs, set default image
            imageView.setImageResource(R.drawable.episode_item_background);
        }

        // Holders are recycled, so the state left by a previous episode is reset before progress
        // is applied.
        holder.progressBar.setVisibility(View.GONE); // Masquer la barre de progression initialement
        holder.posterView.setAlpha(1f); // Assurer que l'alpha est à 1

        // Recherche directement l'EpisodeProgressEntity associé à cet épisode
        EpisodeProgressEntity progressEntity = progressMap.get(episode.seriesTitle);

        Log.d("EpisodeAdapter", "onBindViewHolder pos:" + position + " EpID:" + episode.seriesTitle + " - ProgressEntity "
                + (progressEntity != null ? "TROUVÉE" : "NON trouvée") + ".");

        EpisodeAdapter.bindProgress(holder, progressEntity);

        // Set a focus change listener on the item view
        holder.itemView.setOnFocusChangeListener(new ViewFocusListener(holder, 6));

        holder.itemView.setOnClickListener(new ClickHandler2(this, episode, 11));
    }


    @Override
    public int getItemCount() {
        return episodes != null ? episodes.size() : 0;
    }

    // Mark: Binding
    @Override
    public void onBindViewHolder(@NonNull PosterViewHolder holder, int position) {
        this.bindItem(holder, position);
    }

    @Override
    public void onBindViewHolder(@NonNull PosterViewHolder holder, int position, @NonNull List<Object> payloads) {
        // A "PROGRESS_ONLY" payload, sent with notifyItemChanged(position, "PROGRESS_ONLY"),
        // refreshes only the bar and alpha and skips reloading the title and image. An empty or
        // different payload list falls back to a full bind.
        if (payloads.isEmpty() || !payloads.contains("PROGRESS_ONLY")) {
            this.bindItem(holder, position); // Sinon, effectuer l'opération normale onBindViewHolder()
        } else {
            EpisodeEntity episode = episodes.get(position);
            Log.d("EpisodeAdapter",
                    "onBindViewHolder (PROGRESS_ONLY) Pos:" + position + " EpID:" + episode.seriesTitle + " - ProgressMap size: "
                            + progressMap.size());

            // Recherche directement l'EpisodeProgressEntity associé à cet épisode
            EpisodeProgressEntity progressEntity = progressMap.get(episode.seriesTitle);

            Log.d("EpisodeAdapter",
                    "onBindViewHolder (PROGRESS_ONLY) Pos:" + position + " EpID:" + episode.seriesTitle + " - ProgressEntity "
                            + (progressEntity != null ? "TROUVÉE" : "NON trouvée") + ".");

            // Update the progress bar for the item
            EpisodeAdapter.bindProgress(holder, progressEntity);
        }
    }

}
