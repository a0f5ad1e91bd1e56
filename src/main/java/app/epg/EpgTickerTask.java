/*
 * Runs one of four jobs for a program guide fragment, chosen by the action code. Code 0 reloads
 * the guide if the fragment is still attached. Code 1 is a ten-second ticker that refreshes the
 * grid time and keeps the grid near the current time. Code 2 polls every 300 ms and collapses the
 * details panel once focus has left a watched view. Any other code refreshes the selected
 * program's progress views every minute. Codes 1 and 2 and the default re-post this same instance
 * on the fragment's handlers, so one object drives each loop. Code 1 stops when tickerRunning is
 * false, and code 2 stops when watching ends or the details collapse.
 */
package app.epg;

import android.os.SystemClock;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.haxapps.waveiptv.R;
import com.albevo.wave_iptv.EpgFragment;

public final class EpgTickerTask implements Runnable {
    public final int action;
    public final EpgFragment fragment;

    public EpgTickerTask(int action, EpgFragment epgFragment) {
        this.action = action;
        this.fragment = epgFragment;
    }

    @Override
    public final void run() {
        switch (this.action) {
            case 0: {
                EpgFragment epgFragment = this.fragment;
                if (epgFragment.isAdded() && !epgFragment.isDetached()) {
                    epgFragment.reloadGuide();
                    return;
                }
                return;
            }
            case 1: {
                EpgFragment epgFragment = this.fragment;
                if (epgFragment.tickerRunning) {
                    if (epgFragment.viewMode == ViewMode.GRID) {
                        epgFragment.refreshGridTime();
                    }
                    if (epgFragment.viewMode == ViewMode.GRID && epgFragment.isAdded()) {
                        // Auto-scroll happens only when the user is not scrolling and has been
                        // idle longer than idleThreshold; otherwise it is deferred through
                        // pendingScrollToNow. For example, with a threshold of 30000 and the last
                        // interaction 45000 ms ago, the grid scrolls to now.
                        long idleTime = System.currentTimeMillis() - epgFragment.lastInteractionTime;
                        if (epgFragment.userScrolling || idleTime <= epgFragment.idleThreshold) {
                            epgFragment.pendingScrollToNow = true;
                        } else {
                            epgFragment.scrollToNow();
                        }
                    }
                    // Re-checked after the calls above, so a ticker stopped in the meantime is not
                    // re-posted. lastTickTime is stamped at most once per 60000 ms, while the next
                    // tick is always 10000 ms away.
                    if (epgFragment.tickerRunning) {
                        if (epgFragment.lastTickTime == 0 || System.currentTimeMillis() - epgFragment.lastTickTime >= 60000) {
                            epgFragment.lastTickTime = System.currentTimeMillis();
                        }
                        epgFragment.tickHandler.postDelayed(this, 10000);
                        return;
                    }
                    return;
                }
                return;
            }
            case 2: {
                EpgFragment epgFragment = this.fragment;
                if (epgFragment.focusWatchActive && epgFragment.isAdded() && !epgFragment.isDetached()) {
                    boolean hasFocus = EpgFragment.hasFocusInside(epgFragment.watchedView);
                    // Uses uptime rather than wall-clock time, so the focus grace timing does not
                    // shift when the system clock changes.
                    long uptimeMillis = SystemClock.uptimeMillis();
                    RecyclerView recyclerView = epgFragment.channelList;
                    // While paused, the last focus time is kept current, so the grace period
                    // starts fresh when watching resumes.
                    if (epgFragment.focusWatchPaused) {
                        epgFragment.lastFocusTime = uptimeMillis;
                        if (epgFragment.focusWatchActive) {
                            epgFragment.focusHandler.postDelayed(this, 300);
                        }
                    } else {
                        if (hasFocus) {
                            epgFragment.hadFocus = true;
                            epgFragment.lastFocusTime = uptimeMillis;
                        } else {
                            int withinGrace;
                            int listBusy;
                            if (uptimeMillis - epgFragment.lastFocusTime <= epgFragment.focusGraceMillis) {
                                withinGrace = 1;
                            } else {
                                withinGrace = 0;
                            }
                            if (recyclerView == null || !recyclerView.hasPendingAdapterUpdates()) {
                                listBusy = 0;
                            } else {
                                listBusy = 1;
                            }
                            // The details collapse only if the view held focus at some point,
                            // focus has been gone longer than focusGraceMillis, and the list has
                            // no pending adapter updates. With a 500 ms grace, a focus loss 400 ms
                            // ago keeps polling, while one 600 ms ago collapses.
                            if (!epgFragment.hadFocus || withinGrace != 0 || listBusy != 0) {
                                if (epgFragment.focusWatchActive) {
                                    epgFragment.focusHandler.postDelayed(this, 300);
                                    return;
                                }
                                return;
                            }
                            // Collapsing ends the loop: nothing is re-posted and the watcher
                            // reference is cleared.
                            epgFragment.collapseDetails(true);
                            epgFragment.focusWatcher = null;
                            return;
                        }
                        if (epgFragment.focusWatchActive) {
                            epgFragment.focusHandler.postDelayed(this, 300);
                            return;
                        }
                        return;
                    }
                    return;
                }
                // Reached when watching is inactive or the fragment is gone; the loop stops and
                // the reference is cleared.
                epgFragment.focusWatcher = null;
                return;
            }
            default: {
                EpgFragment epgFragment = this.fragment;
                ProgramGuideSchedule schedule = epgFragment.selectedSchedule;
                if (schedule != null) {
                    View view = epgFragment.getView();
                    // Each view is looked up only if the fragment has a root view; otherwise null
                    // is passed for it.
                    ProgressBar progressBar = view != null ? (ProgressBar) view.findViewById(R.id.programguide_detail_progress) : null;
                    View view2 = epgFragment.getView();
                    View progressContainer = view2 != null ? view2.findViewById(R.id.programguide_detail_progress_container) : null;
                    View view3 = epgFragment.getView();
                    TextView progressText = view3 != null ? (TextView) view3.findViewById(R.id.programguide_detail_progress_text) : null;
                    epgFragment.updateProgressViews(schedule, progressBar, progressContainer, progressText);
                }
                // Re-posted every 60000 ms whether or not a schedule is selected; nothing in this
                // branch stops the loop.
                epgFragment.progressHandler.postDelayed(this, 60000);
                return;
            }
        }
    }
}
