/*
 * Holds a channel together with the timing of one EPG programme and its current progress, for the
 * favourites list. bindEpg copies the programme title into channelName, parses the start and stop
 * stamps to epoch milliseconds and then calls updateProgress, which can also be called again on
 * its own to refresh the percentage. progressPercent takes no part in equality, so a refreshed
 * percentage never makes two items unequal.
 */
package app.epg;

import android.content.Context;
import android.util.Log;

import app.util.IptvUtils;
import com.albevo.wave_iptv.ChaineTVEntity;
import com.albevo.wave_iptv.EPGEntity;
import com.albevo.wave_iptv.MyApplication;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;
import java.util.TimeZone;

/**
 * Classe utilitaire pour la gestion des chaînes favorites avec données EPG
 * Utilisé pour l'affichage enrichi des chaînes favorites avec progression
 */
public final class FavoriteChannelItem {
    /**
     * Must be non-null on both items for equals and hashCode, which read its id.
     */
    public ChaineTVEntity channel;
    public String channelName;
    public long startTime;
    public long endTime;
    /**
     * Stays between 0 and 100, and is 0 outside the programme's time window.
     */
    public int progressPercent;


    public final void bindEpg(EPGEntity epg) {
        // A null programme clears every EPG field but leaves channel unchanged.
        if (epg == null) {
            this.channelName = null;
            this.startTime = 0;
            this.endTime = 0;
            this.progressPercent = 0;
            return;
        }
        this.channelName = (epg.title != null && !epg.title.isEmpty()) ? epg.title : null;
        try {
            // The pattern expects fourteen digits, a space and a numeric zone offset; the offset
            // parsed from the text fixes the instant.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss Z", Locale.getDefault());
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date startDate = sdf.parse(epg.startTime);
            Date endDate = sdf.parse(epg.stopTime);
            this.startTime = startDate != null ? startDate.getTime() : 0;
            this.endTime = endDate != null ? endDate.getTime() : 0;
        } catch (Exception e) {
            // A failure on either stamp zeroes both times, which updateProgress treats as having
            // no time window.
            Log.e("FavoriteChannelItem", "Erreur de parsing des dates EPG pour '" + epg.title + "': " + e.getMessage());
            this.startTime = 0;
            this.endTime = 0;
        }
        updateProgress();
    }

    public final void updateProgress() {
        Context context = MyApplication.appContext();
        // Without an application context the previous progressPercent is kept.
        if (context == null) return;

        long now = System.currentTimeMillis();

        if (this.startTime > 0 && this.endTime > this.startTime) {
            // Both bounds go through IptvUtils.adjustTimestamp before being compared with the
            // current time. Example: an adjusted start of 0 ms, end of 3,600,000 ms and now of
            // 900,000 ms gives 900000 × 100 / 3600000 = 25.
            long start = IptvUtils.adjustTimestamp(context, this.startTime);
            long end = IptvUtils.adjustTimestamp(context, this.endTime);
            if (now >= start && now < end) {
                long totalDuration = end - start;
                long elapsed = now - start;
                // elapsed × 100 is computed as a long, so long programmes do not overflow before
                // the division.
                this.progressPercent = (elapsed >= totalDuration) ? 100 : (int) ((elapsed * 100) / totalDuration);
            } else {
                this.progressPercent = 0;
            }
        } else {
            this.progressPercent = 0;
        }
    }

    @Override public final boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        FavoriteChannelItem that = (FavoriteChannelItem) o;
        // Progress is not compared, so equal items can show different percentages.
        return channel.id == that.channel.id &&
               startTime == that.startTime &&
               endTime == that.endTime &&
               Objects.equals(channelName, that.channelName);
    }

    @Override public final int hashCode() {
        return Objects.hash(channel.id, channelName, startTime, endTime);
    }
}
