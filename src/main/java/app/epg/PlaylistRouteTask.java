/*
 * Carries live, movie and series counts to a target chosen by mode. The five-argument constructor
 * leaves epgCount at its default of 0, so a fragment-mode task built that way shows a programme
 * count of 0.
 */
package app.epg;

import android.content.Intent;
import android.util.Log;

import com.haxapps.waveiptv.R;
import com.albevo.wave_iptv.FilmsActivity;
import com.albevo.wave_iptv.M3ULoadingActivity;
import com.albevo.wave_iptv.MainActivity2;
import com.albevo.wave_iptv.PlaylistGeneralFragment;

/**
 * Mode 0 routes a finished M3U load to the next screen. Any other mode passes the three counts and
 * the programme count to a PlaylistGeneralFragment. target must match the mode's type, or the cast throws
 * ClassCastException.
 */
public final class PlaylistRouteTask implements Runnable {
    public final int mode;
    public final Object target;
    public final int liveCount;
    public final int movieCount;
    public final int seriesCount;
    /** The playlist's programme count, which the fragment shows beside the three others. */
    public int epgCount;

    @Override
    public final void run() {
        int seriesCount = this.seriesCount;
        int movieCount = this.movieCount;
        int liveCount = this.liveCount;
        Object object = this.target;
        switch (this.mode) {
            default: {
                // showContentCounts receives movies, series, live, then programmes, an order
                // unlike the constructor's live, movie, series.
                int epgCount = this.epgCount;
                ((PlaylistGeneralFragment) object).showContentCounts(movieCount, seriesCount, liveCount, epgCount);
                return;
            }
            case 0: {
                M3ULoadingActivity m3ULoadingActivity = (M3ULoadingActivity) object;
                // Live-only content goes to the EPG screen: for example 120 live, 0 movies and 0
                // series opens MainActivity2 with navigateTo set to epg.
                if (liveCount > 0 && movieCount == 0 && seriesCount == 0) {
                    Log.d("M3ULoadingActivity", "Playlist contient uniquement des cha\u00eenes TV, navigation vers MainActivity2 (EPG).");
                    Intent intent = new Intent(m3ULoadingActivity, MainActivity2.class);
                    intent.putExtra("navigateTo", "epg");
                    m3ULoadingActivity.startActivity(intent);
                    // finish() closes the loading screen, so it does not stay on the back stack
                    // under the new screen.
                    m3ULoadingActivity.finish();
                    return;
                }
                // Any VOD content opens FilmsActivity, even alongside live channels: 120 live and
                // 3 series lands here, not on the EPG.
                if (movieCount > 0 || seriesCount > 0) {
                    Log.d("M3ULoadingActivity", "Playlist contient du contenu VOD, navigation vers FilmsActivity.");
                    m3ULoadingActivity.startActivity(new Intent(m3ULoadingActivity, FilmsActivity.class));
                    m3ULoadingActivity.finish();
                    return;
                }
                // Reached when neither branch above applies, for example when all three counts are
                // 0; the activity is not finished and shows an error instead.
                Log.w("M3ULoadingActivity", "Aucun contenu d\u00e9tect\u00e9 dans la playlist.");
                m3ULoadingActivity.showValidationError(m3ULoadingActivity.getString(R.string.text_aucun_contenu_disponible));
            }
        }
    }

    public PlaylistRouteTask(Object object, int liveCount, int movieCount, int seriesCount, int mode) {
        this.mode = mode;
        this.target = object;
        this.liveCount = liveCount;
        this.movieCount = movieCount;
        this.seriesCount = seriesCount;
    }

    /**
     * Only this constructor sets epgCount.
     */
    public PlaylistRouteTask(PlaylistGeneralFragment fragment, int liveCount, int movieCount, int seriesCount, int epgCount, int mode) {
        this(fragment, liveCount, movieCount, seriesCount, mode);
        this.epgCount = epgCount;
    }
}
