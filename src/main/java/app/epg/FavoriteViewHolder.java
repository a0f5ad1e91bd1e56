/*
 * Holds the views of one favorites-list row and fills them from a FavoriteChannelItem: channel
 * name and logo, programme title, time window, live progress bar, selection state, and click and
 * long-click handlers. The constructor looks up the views, builds a time formatter from the app's
 * time pattern and attaches the focus and key listeners once. bind runs on every reuse and sets
 * each view it touches, so a recycled row keeps no values from its previous item. bind also writes
 * the live progress back onto the item.
 */
package app.epg;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.haxapps.waveiptv.R;
import com.albevo.wave_iptv.ChaineTVEntity;

import app.util.ClickHandler2;
import app.util.IptvUtils;
import app.util.ProgramProgress;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

/**
 * ViewHolder for favorites list.
 * Reuses SimpleDateFormat and StringBuilder across binds.
 */
public final class FavoriteViewHolder extends RecyclerView.ViewHolder {

    public final ImageView logo;
    public final TextView channelName;
    public final TextView programTitle;
    public final TextView programTime;
    public final ProgressBar progress;

    // Reuse these objects across all binds to avoid allocation churn
    public final SimpleDateFormat timeFormat;
    public final StringBuilder timeBuilder = new StringBuilder(16);

    public FavoriteViewHolder(View itemView) {
        super(itemView);
        logo = itemView.findViewById(R.id.favoriteChannelLogo);
        channelName = itemView.findViewById(R.id.favoriteChannelName);
        programTitle = itemView.findViewById(R.id.favoriteProgramTitle);
        programTime = itemView.findViewById(R.id.favoriteProgramTime);
        progress = itemView.findViewById(R.id.favoriteProgramProgress);

        // Pre-initialize the formatter once per ViewHolder
        String pattern = IptvUtils.getTimePattern(itemView.getContext());
        timeFormat = new SimpleDateFormat(pattern, Locale.getDefault());

        itemView.setOnFocusChangeListener(
                new ViewFocusListener(this, 8));
        itemView.setOnKeyListener(
                new ViewKeyRouter(itemView, 7));
    }

    public void bind(FavoriteChannelItem item,
            ChannelFavoritesManager favoritesManager,
            Activity activity) {

        // Re-sync the time zone in case it changed since last bind
        timeFormat.setTimeZone(TimeZone.getDefault());

        ChaineTVEntity channel = item.channel;
        String displayName = channel.getDisplayName();

        // --- Channel identity ---
        channelName.setText(displayName);

        // tvgName is used as the logo source. Glide shows the placeholder while loading and the
        // same drawable on failure. An empty or null value skips Glide and sets the placeholder
        // directly.
        if (channel.tvgName != null && !channel.tvgName.isEmpty()) {
            Glide.with(activity)
                    .load(channel.tvgName)
                    .error(R.drawable.programguide_icon_placeholder)
                    .placeholder(R.drawable.programguide_icon_placeholder)
                    .into(logo);
        } else {
            logo.setImageResource(R.drawable.programguide_icon_placeholder);
        }

        // --- Program state ---
        ProgramProgress pp = ProgramProgress.of(activity,
                item.startTime, item.endTime);
        // onAir is false when ProgramProgress.of returns null, so the row is then never marked
        // selected.
        boolean onAir = pp != null && pp.live;

        // --- Program title ---
        String title = item.channelName != null
                ? item.channelName
                : itemView.getContext().getString(R.string.text_information_non_disponible);

        // The fallback used for a null channelName is the same string tested here, so a null name
        // and a name equal to that text both show the "programme unavailable" label instead.
        if (title.equals(itemView.getContext().getString(R.string.text_information_non_disponible))) {
            programTitle.setText(itemView.getContext().getString(R.string.btn_programme_indisponible));
            programTitle.setVisibility(View.VISIBLE);
        } else {
            programTitle.setText(title);
            programTitle.setVisibility(View.VISIBLE);
        }

        // --- Time window & progress ---
        if (pp != null && pp.hasDuration()) {
            long startMillis = item.startTime;
            long endMillis = item.endTime;
            timeBuilder.setLength(0);
            String start = IptvUtils.formatTime(activity, startMillis, timeFormat);
            String end = IptvUtils.formatTime(activity, endMillis, timeFormat);
            programTime.setText(timeBuilder.append(start)
                    .append(" - ")
                    .append(end)
                    .toString());
            programTime.setVisibility(View.VISIBLE);

            if (pp.live) {
                // The percent last shown is stored on the item. ItemDiffCallback compares
                // progressPercent between old and new items when it decides on a progress-only
                // payload.
                item.progressPercent = pp.progressPercent;
                progress.setVisibility(View.VISIBLE);
                progress.setProgress(item.progressPercent);
            } else {
                progress.setProgress(0);
                progress.setVisibility(View.GONE);
            }
        } else {
            // With no usable duration, the time field still stays visible and shows the text__1
            // string, and the bar is cleared.
            programTime.setText(itemView.getContext().getString(R.string.text__1));
            programTime.setVisibility(View.VISIBLE);

            progress.setProgress(0);
            progress.setVisibility(View.GONE);
        }

        // Selected while the programme is on air
        itemView.setSelected(onAir);

        // Both listeners are created again on each bind, so they hold the channel bound now and
        // not one from a previous use of this holder.
        itemView.setOnClickListener(
                new ClickHandler2(favoritesManager, channel, 12)
        );

        itemView.setOnLongClickListener(
                new ItemLongClickListener(this,
                        favoritesManager,
                        channel,
                        0));
    }
}
