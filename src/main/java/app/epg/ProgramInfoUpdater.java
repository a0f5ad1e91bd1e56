/*
 * Pushes one program's guide data into VideoPlayerActivity_TV's overlay views. With program info,
 * it fills the title, description and formatted time range, stores the start and end times on the
 * activity and refreshes its time displays. The live badge, progress bar and percentage appear
 * only while the current time is inside the program. Without info, it clears the texts, resets
 * playback state and hides those indicators. The update is skipped if the activity is finishing or
 * destroyed, or if another channel is current; a null currentChannel lets it through.
 */
package app.epg;

import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.media3.common.Player;

import com.haxapps.waveiptv.R;
import com.albevo.wave_iptv.ChaineTVEntity;
import com.albevo.wave_iptv.VideoPlayerActivity_TV;

import app.util.IptvUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public final class ProgramInfoUpdater implements Runnable {
    public final VideoPlayerActivity_TV activity;
    public final ChaineTVEntity entity;
    public final ProgramInfo info;
    public final TextView titleView;
    public final TextView descriptionView;
    public final TextView timeView;
    public final TextView liveBadge;
    public final ProgressBar progressBar;
    public final TextView percentView;

    public ProgramInfoUpdater(VideoPlayerActivity_TV vpa, ChaineTVEntity channel, ProgramInfo pi, TextView t, TextView d, TextView ti, TextView lb, ProgressBar pb, TextView pt) {
        this.activity = vpa;
        this.entity = channel;
        this.info = pi;
        this.titleView = t;
        this.descriptionView = d;
        this.timeView = ti;
        this.liveBadge = lb;
        this.progressBar = pb;
        this.percentView = pt;
    }

    @Override
    public final void run() {
        VideoPlayerActivity_TV activity = this.activity;
        
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        
        // Skip the update if this channel is no longer the current one
        if (activity.currentChannel != null && entity.id != activity.currentChannel.id) {
            return;
        }
        
        // The title, description and time views are used without null checks, while the badge,
        // progress bar and percent views may be null.
        ProgramInfo pi = info;
        TextView t = titleView;
        TextView d = descriptionView;
        TextView ti = timeView;
        TextView lb = liveBadge;
        ProgressBar pb = progressBar;
        TextView pt = percentView;
        
        if (pi != null) {
            activity.showProgramInfo(pi);
            
            String title = pi.title;
            if (TextUtils.isEmpty(title)) {
                // A missing or empty title shows the "no information" string.
                title = activity.getString(R.string.btn_pas_dinformation);
            }
            t.setText(title);
            
            String desc = pi.description;
            if (!TextUtils.isEmpty(desc)) {
                d.setText(desc);
            } else {
                d.setText("");
            }

            // The pattern comes from IptvUtils.timeFormatPattern in the device locale and default
            // time zone. Example: with a 24-hour pattern, the label reads "20:00 - 21:30".
            SimpleDateFormat sdf = new SimpleDateFormat(IptvUtils.timeFormatPattern(activity),
                    Locale.getDefault());
            sdf.setTimeZone(TimeZone.getDefault());
            long startMillis = pi.startTime;
            long endMillis = pi.endTime;
            ti.setText(sdf.format(new Date(startMillis)) + " - " + sdf.format(new Date(endMillis)));

            // Mémoriser le début et la fin du programme
            activity.currentPositionMs = startMillis;
            activity.currentDurationMs = endMillis;
            activity.updateTimeLabels();
            
            Player player = activity.player;
            // Without a player the display is refreshed with position 0.
            activity.updateTimeDisplay(player != null ? player.getCurrentPosition() : 0L);
            
            activity.setSpinnerVisible(false);
            
            long currentTime = System.currentTimeMillis();
            // The program range is half-open, so the exact end time no longer counts as live.
            boolean isLive = currentTime >= startMillis && currentTime < endMillis;
            
            if (lb != null) {
                lb.setVisibility(isLive ? View.VISIBLE : View.GONE);
            }
            
            // Clamping keeps the percentage between 0 and 100, and a minimum total of 1 avoids
            // dividing by zero. Example: start 0, end 3600000 and now 900000 give 25.
            int progress = 0;
            if (endMillis > startMillis) {
                long clamped = Math.max(startMillis, Math.min(currentTime, endMillis));
                long total = Math.max(1L, endMillis - startMillis);
                progress = (int) (((clamped - startMillis) * 100L) / total);
            }
            
            if (pb != null) {
                // The bar is reset and hidden when the program is not live or has no positive
                // length.
                if (!isLive || endMillis <= startMillis) {
                    pb.setProgress(0);
                    pb.setVisibility(View.GONE);
                } else {
                    pb.setVisibility(View.VISIBLE);
                    pb.setProgress(Math.max(0, Math.min(100, progress)));
                }
            }
            
            if (pt != null) {
                if (!isLive || endMillis <= startMillis) {
                    pt.setVisibility(View.GONE);
                } else {
                    pt.setVisibility(View.VISIBLE);
                    pt.setText(progress + "%");
                }
            }
        } else {
            // Aucune info disponible - vider les textes et afficher le message dans le titre
            activity.showProgramInfo((ProgramInfo) null);
            activity.showProgramInfo((ProgramInfo) null);
            String noInfoText = activity.getString(R.string.btn_pas_dinformation);
            t.setText(noInfoText);
            d.setText("");
            ti.setText("");
            
            // Unlike the info branch, no start or end times are stored here.
            activity.resetPlaybackState();
            
            if (lb != null) lb.setVisibility(View.GONE);
            if (pb != null) {
                pb.setProgress(0);
                pb.setVisibility(View.GONE);
            }
            if (pt != null) {
                pt.setVisibility(View.GONE);
            }
        }
    }
}
