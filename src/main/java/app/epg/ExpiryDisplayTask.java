/*
 * Shows either a playlist's last-update time or its subscription expiry on the general playlist
 * screen, chosen by mode. Mode 0 reads the playlist through the fragment's DAO and posts a
 * follow-up task to the fragment's main handler: one task carries the formatted update time, and a
 * different task is posted when the playlist or its date is missing. Any other mode takes value as
 * remaining days and writes the expiry date, a coloured countdown and an active or expired status
 * into the fragment's views. It then clears the shared static subscriptionLoading flag.
 */
package app.epg;

import android.widget.TextView;

import com.haxapps.waveiptv.R;
import com.albevo.wave_iptv.PlaylistGeneralFragment;
import com.albevo.wave_iptv.entity.PlaylistEntity;

import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;

import androidx.core.content.ContextCompat;

public final class ExpiryDisplayTask implements Runnable {
    // Playlist id for mode 0, remaining days otherwise
    public final long value;
    public final PlaylistGeneralFragment fragment;
    /**
     * Picks the branch in run: 0 for the update-time lookup, and any other value for the expiry
     * display.
     */
    public final int mode;

    public ExpiryDisplayTask(PlaylistGeneralFragment fragment, long value, int mode) {
        this.mode = mode;
        this.fragment = fragment;
        this.value = value;
    }

    @Override
    public final void run() {
        PlaylistGeneralFragment fragment = this.fragment;
        switch (this.mode) {
            case 0:
                PlaylistEntity playlist = fragment.database.getPlaylistDao().getPlaylist(this.value);
                if (playlist != null && playlist.getLastUpdateDate() != null) {
                    Date lastUpdate = playlist.getLastUpdateDate();
                    // Style 2 is DateFormat.MEDIUM for the date and 3 is SHORT for the time, both
                    // in the device's default locale.
                    String lastUpdateText = DateFormat.getDateTimeInstance(2, 3, Locale.getDefault()).format(lastUpdate);
                    fragment.mainHandler.post(new FilmPlaybackTask(fragment, lastUpdateText, 8));
                    return;
                }
                fragment.mainHandler.post(new PlaylistGeneralTask(fragment, 3));
                return;
            default:
                // A detached fragment can't give strings or views, so only the loading flag is
                // cleared; both exits of this branch leave it false.
                if (!fragment.isAdded()) {
                    PlaylistGeneralFragment.subscriptionLoading = false;
                    return;
                }
                long daysLeft = this.value;
                // Example: 5 gives "5 " followed by the remaining-days string, 0 gives the
                // expires-today string, and -3 gives the expired string.
                String statusText = daysLeft > 0 ? daysLeft + " " + fragment.getString(R.string.ui_jours_restants) : daysLeft == 0 ? fragment.getString(R.string.ui_expire_aujourd_hui) : fragment.getString(R.string.ui_expire);
                TextView textView = fragment.expirationDateView;
                if (textView != null && PlaylistGeneralFragment.expirationDate != null) {
                    textView.setText(fragment.getString(R.string.ui_date_dexpiration_playlist) + " " + PlaylistGeneralFragment.expirationDate);
                    fragment.expirationDateView.setVisibility(0);
                }
                TextView textView2 = fragment.remainingDaysView;
                if (textView2 != null) {
                    textView2.setText(statusText);
                    fragment.remainingDaysView.setVisibility(0);
                    // Colour bands: 0 or less is red, 1 to 7 is orange (5 days lands here), and 8
                    // and up use the settings accent colour.
                    if (daysLeft <= 0) {
                        fragment.remainingDaysView.setTextColor(ContextCompat.getColor(fragment.requireContext(), android.R.color.holo_red_dark));
                    } else if (daysLeft <= 7) {
                        fragment.remainingDaysView.setTextColor(ContextCompat.getColor(fragment.requireContext(), android.R.color.holo_orange_dark));
                    } else {
                        fragment.remainingDaysView.setTextColor(ContextCompat.getColor(fragment.requireContext(), R.color.Settings_accent_color));
                    }
                }
                // Day 0 counts as expired on the status line, even though the countdown text says
                // it expires today.
                if (daysLeft > 0) {
                    fragment.setStatusText(fragment.getString(R.string.ui_playlist_active));
                } else {
                    fragment.setStatusText(fragment.getString(R.string.ui_playlist_expiree));
                }
                PlaylistGeneralFragment.subscriptionLoading = false;
                return;
        }
    }
}
