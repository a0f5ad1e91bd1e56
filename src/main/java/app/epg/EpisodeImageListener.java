/*
 * Glide listener for an episode image: when a load fails, it picks the next candidate URL and
 * hands it to a task posted on the adapter's main-thread handler, or shows the bundled episode
 * background when none is left. Candidates are checked in the order primaryUrl, fallbackUrl,
 * secondaryUrl. A candidate counts only when it is non-null, non-empty and starts with "http".
 */
package app.epg;

import android.util.Log;
import android.widget.ImageView;

import com.haxapps.waveiptv.R;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

final public class EpisodeImageListener implements RequestListener<Drawable> {
    public final String fallbackUrl;
    public final String secondaryUrl;
    public final ImageView imageView;
    public final String primaryUrl;
    public final EpisodeAdapter owner;

    public EpisodeImageListener(EpisodeAdapter adapter, String primaryUrl, ImageView imageView, String fallbackUrl, String secondaryUrl) {
        this.owner = adapter;
        this.primaryUrl = primaryUrl;
        this.imageView = imageView;
        this.fallbackUrl = fallbackUrl;
        this.secondaryUrl = secondaryUrl;
    }

    @Override
    public final boolean onLoadFailed(GlideException v, Object primary, Target<Drawable> target, boolean isFirstResource) {
        EpisodeAdapter adapter = this.owner;

        // Try the next usable http URL, else fall back to the default image
        if (this.primaryUrl != null && !this.primaryUrl.isEmpty() && this.primaryUrl.startsWith("http")) {
            adapter.mainHandler.post(new com.google.firebase.firestore.core.LoadStepRunnable(this, this.imageView, this.primaryUrl, this.fallbackUrl, this.secondaryUrl, 1));
        } else {
            ImageView localImageView = this.imageView;
            String localFallback = this.fallbackUrl;
            String localSecondary = this.secondaryUrl;

            // Example: with primaryUrl empty and fallbackUrl starting with "http", the fallback
            // task is posted and secondaryUrl is passed along with it. secondaryUrl is tried on
            // its own here only when fallbackUrl fails the check.
            if (localFallback != null && !localFallback.isEmpty() && localFallback.startsWith("http")) {
                adapter.mainHandler.post(new androidx.media3.exoplayer.audio.FourSlotRunnable(12, this, localImageView, localFallback, localSecondary));
            } else if (localSecondary != null && !localSecondary.isEmpty() && localSecondary.startsWith("http")) {
                adapter.mainHandler.post(new ActivityLaunchTask(this, localImageView, localSecondary, 1));
            } else {
                Log.d("EpisodeAdapter", "Plus de fallbacks, utilisation de l'image par défaut");
                // Reached only when none of the three URLs passes the http check; the default
                // image is set directly rather than through the handler.
                localImageView.setImageResource(R.drawable.episode_item_background);
            }
        }
        // Returning true tells Glide the failure is handled, so it does not pass the failure to
        // the target; the view changes only through the posted task or the default resource above.
        return true;
    }

    @Override
    public final boolean onResourceReady(Drawable drawable, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
        // Image loaded successfully; Glide shows it.
        return false;
    }
}
