/*
 * Runnable for a playlist summary fragment, where the step given to the constructor picks the job.
 * Step 0 reads the active playlist and user IDs from the session, counts channels, films, series
 * and EPG programmes, stores the playlist in a static field, and posts a PlaylistRouteTask with
 * the counts to the fragment's main handler. The other steps update views: an unconfigured state,
 * an expiration-date error, hiding the last-update view, a server error, zero counts, and ending
 * the stats load. The static statsLoading and subscriptionLoading flags are shared with the
 * fragment class. The steps that end those loads clear them.
 */
package app.epg;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import app.session.SessionManager2;

import com.haxapps.waveiptv.R;
import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.PlaylistGeneralFragment;

public final class PlaylistGeneralTask implements Runnable {
    /**
     * 0 loads the counts, 1 to 6 each handle one UI state, and any other value (7 is posted here)
     * ends the stats load.
     */
    public final int step;
    public final PlaylistGeneralFragment fragment;

    public PlaylistGeneralTask(PlaylistGeneralFragment fragment, int step) {
        this.step = step;
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        switch (this.step) {
            case 0:
                {
                    PlaylistGeneralFragment fragment = this.fragment;
                    fragment.getClass();
                    try {
                        // Step 0 clears statsLoading itself only on these two early exits. The
                        // other paths post a step or a task instead.
                        if (!fragment.isAdded()) {
                            PlaylistGeneralFragment.statsLoading = false;
                        } else {
                            Context context = fragment.getContext();
                            if (context == null) {
                                PlaylistGeneralFragment.statsLoading = false;
                            } else {
                                AppDatabase database = AppDatabase.getInstance(context);
                                long activePlaylistId = SessionManager2.getInstance(fragment.requireContext()).getActivePlaylistId();
                                // -1 means no active playlist, so step 5 is posted to show zero
                                // counts and no query runs.
                                if (activePlaylistId == -1L) {
                                    Handler mainHandler = fragment.mainHandler;
                                    if (mainHandler != null) {
                                        mainHandler.post(new PlaylistGeneralTask(fragment, 5));
                                    }
                                } else {
                                    long activeUserId = SessionManager2.getInstance(fragment.requireContext()).getActiveUserId();
                                    // An active user ID of -1 posts step 6, which also shows zero
                                    // counts.
                                    if (activeUserId == -1L) {
                                        Handler mainHandler = fragment.mainHandler;
                                        if (mainHandler != null) {
                                            mainHandler.post(new PlaylistGeneralTask(fragment, 6));
                                        }
                                    } else {
                                        // All four counts are read before posting, so the UI task
                                        // gets them together. The EPG count filters by playlist
                                        // only, while the other three also filter by user.
                                        int channelCount = database.getChaineTvDao().countBySource(activeUserId, activePlaylistId);
                                        int filmCount = database.getFilmDao().countFilms(activeUserId, activePlaylistId);
                                        int serieCount = database.getSerieDao().countAll(activeUserId, activePlaylistId);
                                        int epgCount = database.getEpgDao().countPrograms(activePlaylistId);
                                        // The field is static, so every fragment instance shares
                                        // it and it outlives this one.
                                        PlaylistGeneralFragment.activePlaylist = database.getPlaylistDao().getPlaylist(activePlaylistId);
                                        Handler mainHandler = fragment.mainHandler;
                                        // When mainHandler is null, the counts are read but
                                        // nothing is posted.
                                        if (mainHandler != null) {
                                            mainHandler.post(new PlaylistRouteTask(fragment, channelCount, filmCount, serieCount, epgCount, 1));
                                        }
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        // Any exception from the session or database calls posts the default step,
                        // which clears statsLoading and hides the progress bar.
                        fragment.mainHandler.post(new PlaylistGeneralTask(fragment, 7));
                    }
                    return;
                }
            case 1:
                {
                    PlaylistGeneralFragment fragment = this.fragment;
                    if (fragment.isAdded()) {
                        fragment.showUnconfiguredState();
                    }
                    // The flag is cleared whether or not the fragment is attached, so the end of
                    // the subscription load is always recorded.
                    PlaylistGeneralFragment.subscriptionLoading = false;
                    return;
                }
            case 2:
                {
                    PlaylistGeneralFragment fragment = this.fragment;
                    if (fragment.isAdded()) {
                        TextView expirationDateView = fragment.expirationDateView;
                        if (expirationDateView != null) {
                            expirationDateView.setText(fragment.getString(R.string.btn_erreur_lors_du_chargement_de_la_date_dexpiration));
                            // 0 is View.VISIBLE, so the error text is shown in the date view.
                            fragment.expirationDateView.setVisibility(0);
                        }
                        View remainingDaysView = fragment.remainingDaysView;
                        if (remainingDaysView != null) {
                            // 8 is View.GONE: the remaining-days view is removed from the layout
                            // while the error text is shown.
                            remainingDaysView.setVisibility(8);
                        }
                        fragment.setStatusText(fragment.getString(R.string.ui_statut_inconnu));
                    }
                    PlaylistGeneralFragment.subscriptionLoading = false;
                    return;
                }
            case 3:
                {
                    PlaylistGeneralFragment fragment = this.fragment;
                    if (fragment.isAdded()) {
                        View lastUpdateView = fragment.lastUpdateView;
                        if (lastUpdateView != null) {
                            lastUpdateView.setVisibility(8);
                        }
                    }
                    return;
                }
            case 4:
                {
                    PlaylistGeneralFragment fragment = this.fragment;
                    if (fragment.isAdded()) {
                        // Sets the server status to the error text in colour #F44336, fills the
                        // speed and auth views with fixed strings, and shows the current network
                        // name.
                        fragment.setServerStatus(fragment.getString(R.string.text_erreur), "#F44336");
                        fragment.serverSpeedView.setText(fragment.getString(R.string.text_na));
                        fragment.authStatusView.setText(fragment.getString(R.string.text_echec));
                        fragment.networkStatusView.setText(fragment.currentNetworkName());
                    }
                    return;
                }
            // Steps 5 and 6 do the same thing. Step 0 posts them for a missing playlist and a
            // missing user respectively.
            case 5:
                this.fragment.showContentCounts(0, 0, 0, 0);
                return;
            case 6:
                this.fragment.showContentCounts(0, 0, 0, 0);
                return;
            // Step 0's catch posts step 7, which lands here.
            default:
                {
                    PlaylistGeneralFragment fragment = this.fragment;
                    fragment.getClass();
                    PlaylistGeneralFragment.statsLoading = false;
                    // statsProgressBar is checked for null before isAdded, so a fragment without
                    // the view still clears the flag.
                    if (fragment.statsProgressBar != null && fragment.isAdded()) {
                        fragment.statsProgressBar.setVisibility(8);
                    }
                    return;
                }
        }
    }
}
