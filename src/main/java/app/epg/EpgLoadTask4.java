/*
 * Applies a finished EPG load to the TV player's mini-guide and is meant to be posted to the UI
 * thread. It stops early if the activity is finishing or destroyed, or if the EPG adapter is
 * missing. Otherwise an empty list shows a message in bitrateText and hides the list. A non-empty
 * list fills the adapter, marks the current program and posts a scroll to it. After either branch
 * it optionally reloads programs and reports timing for epgRequestId.
 */
package app.epg;

import android.util.Log;
import android.view.View;

import app.util.IptvUtils;
import app.util.ScrollFocusTask;
import com.haxapps.waveiptv.R;
import com.albevo.wave_iptv.ChaineTVEntity;
import com.albevo.wave_iptv.EPGEntity;
import com.albevo.wave_iptv.VideoPlayerActivity_TV;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.TimeZone;

public final class EpgLoadTask4 implements Runnable {
    public final VideoPlayerActivity_TV activity;
    public final ArrayList epgList;
    public final boolean hasError;
    public final boolean restoreScroll;
    public final ChaineTVEntity channel;
    public final long epgRequestId;

    public EpgLoadTask4(VideoPlayerActivity_TV activity,
                        ArrayList epgList,
                        boolean hasError,
                        boolean restoreScroll,
                        ChaineTVEntity channel,
                        long epgRequestId) {
        this.activity = activity;
        this.epgList = epgList;
        this.hasError = hasError;
        this.restoreScroll = restoreScroll;
        this.channel = channel;
        this.epgRequestId = epgRequestId;
    }

    @Override
    public void run() {
        int mode = VideoPlayerActivity_TV.DEFAULT_MODE;
        VideoPlayerActivity_TV activity = this.activity;
        // Vérifier si l'activité est toujours valide avant de mettre à jour l'UI
        if (activity.isFinishing() || activity.isDestroyed()) {
            Log.w("VideoPlayerActivity_TV", "loadAndFillEpg (UI): Activity finishing, skip UI refresh.");
            return;
        }

        // The progress bar is hidden before the adapter check, so even an aborted refresh stops
        // the spinner.
        if (activity.progressBar != null) activity.progressBar.setVisibility(View.GONE);
        if (activity.epgAdapter == null) {
            Log.e("VideoPlayerActivity_TV", "loadAndFillEpg (UI): miniEpgAdapter est null, abandon.");
            return;
        }

        // An empty list covers both "no data" and a failed load, and hasError picks which of the
        // two strings is shown.
        if (epgList.isEmpty()) {
            if (activity.bitrateText != null) { // bitrateText est utilisé comme TextView pour les messages EPG
                activity.bitrateText.setText(activity.getString(this.hasError ? R.string.error_erreur_epg : R.string.message_aucun_guide_des_programmes));
                activity.bitrateText.setVisibility(View.VISIBLE);
            }
            if (activity.epgRecyclerView != null) activity.epgRecyclerView.setVisibility(View.GONE);
            activity.epgAdapter.setPrograms(null); // Assurer que la liste de l'adapter est vide
        } else {
            if (activity.bitrateText != null) activity.bitrateText.setVisibility(View.GONE);
            if (activity.epgRecyclerView != null) activity.epgRecyclerView.setVisibility(View.VISIBLE);
            activity.epgAdapter.setPrograms(epgList);

            // The index is not trusted to be in range: the guard below and the scroll fallback to
            // 0 both handle a negative or oversized value.
            int currentIndex = activity.findCurrentProgramIndex(epgList);
            // Log détaillé du programme courant
            try {
                // This block only produces a log line, so any parse failure or null time is
                // swallowed by the catch and does not stop the refresh.
                if (currentIndex >= 0 && currentIndex < epgList.size()) {
                    EPGEntity cur = (EPGEntity) epgList.get(currentIndex);
                    // Times are parsed with the pattern "yyyyMMddHHmmss Z", so the explicit offset
                    // in each string determines the instant; the UTC zone only applies where no
                    // offset is parsed.
                    DateFormat parser = new SimpleDateFormat("yyyyMMddHHmmss Z", Locale.getDefault());
                    parser.setTimeZone(TimeZone.getTimeZone("UTC"));
                    long start = parser.parse(cur.startTime).getTime();
                    long stop = parser.parse(cur.stopTime).getTime();
                    long now = System.currentTimeMillis();
                    // Start and stop are converted with toDisplayTime before comparing with now;
                    // inRange is only logged and does not change which index is marked.
                    long sAdj = IptvUtils.toDisplayTime(activity, start);
                    long eAdj = IptvUtils.toDisplayTime(activity, stop);
                    boolean inRange = now >= sAdj && now < eAdj;
                    Log.d("VideoPlayerActivity_TV",
                            "[MINI-EPG] targetIndex=" + currentIndex
                                    + " title='" + cur.title + "'"
                                    + " nowLocal=" + VideoPlayerActivity_TV.formatLocalTime(now)
                                    + " ds=" + VideoPlayerActivity_TV.formatLocalTime(sAdj)
                                    + " de=" + VideoPlayerActivity_TV.formatLocalTime(eAdj)
                                    + " nowBetweenDisplay=" + inRange);
                }
            } catch (Exception ignored) {}

            // The adapter receives the raw index, even a negative one, while the scroll below
            // substitutes position 0 in that case.
            activity.epgAdapter.setCurrentIndex(currentIndex);

            if (activity.epgRecyclerView != null) {
                int scrollToPosition = currentIndex >= 0 ? currentIndex : 0;
                // The scroll is posted to the RecyclerView so it runs after the adapter update
                // above has been handled; ScrollFocusTask receives the position and 5.
                activity.epgRecyclerView.post(new ScrollFocusTask(activity.epgRecyclerView, scrollToPosition, 5));
            } else {
                Log.w("VideoPlayerActivity_TV", "loadAndFillEpg (UI): RecyclerView reference lost before scroll.");
            }
        }
        // This runs after both branches, so programs are reloaded even when the EPG list was
        // empty.
        if (restoreScroll) {
            activity.loadPrograms(1, true);
        }
        
        // Tracer la mesure du temps quand l'affichage de l'EPG est terminé
        String epgOpGroup = new StringBuilder("loadAndFillEpg(channel=")
                .append(channel.id).append(")")
                .toString();
        // The operation label, for example "loadAndFillEpg(channel=42)" for channel id 42, is
        // reported together with epgRequestId to the perf log.
        VideoPlayerActivity_TV.logNavigatorPerf(epgRequestId, epgOpGroup);
    }
}
