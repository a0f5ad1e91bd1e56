/*
 * Supplies focus reactions for many views in one class, with a mode number choosing between scale
 * animations, selected-state mirroring, logging or nothing. The same object can also watch global
 * focus changes on an EpgFragment. There it tracks when focus last moved, sends focus back to the
 * program grid once the side menu is reached, and runs a deferred refresh after focus has been
 * still long enough. The global listener reads and writes fragment fields directly, so it needs
 * the two-argument constructor; with the one-argument constructor the fragment is null.
 */
package app.epg;

import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.recyclerview.widget.RecyclerView;

import com.haxapps.waveiptv.R;
import com.albevo.wave_iptv.EpgFragment;

import java.util.Arrays;
import java.util.List;

/**
 * One listener class serves many views, and the int mode chosen at construction picks the
 * behaviour. Mode numbers must match what each caller passes. Any unlisted mode, including
 * negatives, gets the default behaviour, which is the same as mode 28.
 * As a global focus listener on an EpgFragment:
 * Mode 0 only resolves focus ids to entry names; any other mode handles menu focus restore and
 * deferred refresh.
 */
public final class FocusChangeListener2 implements View.OnFocusChangeListener, ViewTreeObserver.OnGlobalFocusChangeListener {

    /**
     * The mode is fixed at construction and both callbacks switch on it, so one mode number can
     * mean different things in each.
     */
    public final int mode;
    public final EpgFragment fragment;

    public FocusChangeListener2(int mode) {
        this.mode = mode;
        this.fragment = null;
    }

    public FocusChangeListener2(int mode, EpgFragment fragment) {
        this.mode = mode;
        this.fragment = fragment;
    }

    private final void ignoreFocusChange(View view, boolean hasFocus) {
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        switch (this.mode) {
            case 0:
                if (hasFocus) {
                    // Grows the focused view by 10% over 150 ms and shrinks it back the same way
                    // when focus is lost; mode 3 does exactly the same.
                    view.animate().scaleX(1.1f).scaleY(1.1f).setDuration(150L).start();
                    return;
                } else {
                    view.animate().scaleX(1.0f).scaleY(1.0f).setDuration(150L).start();
                    return;
                }
            case 1:
                if (hasFocus) {
                    // Logs only when focus is gained; losing focus is silent.
                    Log.w("DaySelectorAdapter", "Focus reçu sur day selector");
                }
                return;
            // Modes 2, 5 and 7 leave the view untouched.
            case 2:
                return;
            case 3:
                if (hasFocus) {
                    view.animate().scaleX(1.1f).scaleY(1.1f).setDuration(150L).start();
                    return;
                } else {
                    view.animate().scaleX(1.0f).scaleY(1.0f).setDuration(150L).start();
                    return;
                }
            case 4:
                if (hasFocus) {
                    // A smaller 8% grow over 150 ms, with a faster 100 ms return to normal size.
                    view.animate().scaleX(1.08f).scaleY(1.08f).setDuration(150L).start();
                    return;
                } else {
                    view.animate().scaleX(1.0f).scaleY(1.0f).setDuration(100L).start();
                    return;
                }
            case 5:
                return;
            case 6:
                // Mirrors focus into the selected state, so state_selected drawables and colours
                // follow focus; modes 9 to 27 do the same.
                view.setSelected(hasFocus);
                break;
            case 7:
                break;
            case 8:
                // Logs both gaining and losing focus.
                Log.d("ProfileSelectionAct", "RecyclerView (rvProfiles) Focus Changed: " + hasFocus);
                break;
            case 9:
                view.setSelected(hasFocus);
                break;
            case 10:
                view.setSelected(hasFocus);
                break;
            case 11:
                view.setSelected(hasFocus);
                break;
            case 12:
                view.setSelected(hasFocus);
                break;
            case 13:
                view.setSelected(hasFocus);
                break;
            case 14:
                view.setSelected(hasFocus);
                break;
            case 15:
                view.setSelected(hasFocus);
                break;
            case 16:
                view.setSelected(hasFocus);
                break;
            case 17:
                view.setSelected(hasFocus);
                break;
            case 18:
                view.setSelected(hasFocus);
                break;
            case 19:
                view.setSelected(hasFocus);
                break;
            case 20:
                view.setSelected(hasFocus);
                break;
            case 21:
                view.setSelected(hasFocus);
                break;
            case 22:
                view.setSelected(hasFocus);
                break;
            case 23:
                view.setSelected(hasFocus);
                break;
            case 24:
                view.setSelected(hasFocus);
                break;
            case 25:
                view.setSelected(hasFocus);
                break;
            case 26:
                view.setSelected(hasFocus);
                break;
            case 27:
                view.setSelected(hasFocus);
                break;
            case 28:
                // Scales over 200 ms, and on gaining focus also sets the focus_border background
                // and raises elevation from 4 to 8.
                view.animate().scaleX(hasFocus ? 1.1f : 1.0f).scaleY(hasFocus ? 1.1f : 1.0f).setDuration(200L).start();
                if (hasFocus) {
                    view.setBackgroundResource(R.drawable.focus_border);
                    view.setElevation(8.0f);
                    return;
                } else {
                    // Resource id 0 removes the background altogether rather than restoring an
                    // earlier one.
                    view.setBackgroundResource(0);
                    view.setElevation(4.0f);
                    return;
                }
            default:
                view.animate().scaleX(hasFocus ? 1.1f : 1.0f).scaleY(hasFocus ? 1.1f : 1.0f).setDuration(200L).start();
                if (hasFocus) {
                    view.setBackgroundResource(R.drawable.focus_border);
                    view.setElevation(8.0f);
                    return;
                } else {
                    view.setBackgroundResource(0);
                    view.setElevation(4.0f);
                    return;
                }
        }
    }

    @Override
    public final void onGlobalFocusChanged(View oldFocus, View newFocus) {
        EpgFragment context = this.fragment;
        switch (this.mode) {
            case 0:
                try {
                    // Views without an id are skipped, since they have no entry name to look up.
                    if (oldFocus != null && oldFocus.getId() != View.NO_ID) {
                        context.getResources().getResourceEntryName(oldFocus.getId());
                    }
                    if (newFocus != null && newFocus.getId() != View.NO_ID) {
                        context.getResources().getResourceEntryName(newFocus.getId());
                    }
                } catch (Exception e) {
                    Log.e("com.albevo.wave_iptv.EpgFragment", "Erreur lors du log de changement de focus", e);
                }
                return;
            default: {
                EpgFragment epgFragment = context;
                // Recorded before the checks below; the pending-refresh check uses the previous time.
                long previousFocusChangeTime = epgFragment.lastFocusChangeTime;
                epgFragment.lastFocusChangeTime = System.currentTimeMillis();
                // Grid focus is restored only when the fragment asks for it and is not busy.
                if (epgFragment.shouldRestoreGridFocus && !epgFragment.isBusy) {
                    RecyclerView programEnter = epgFragment.programsRecyclerView;
                    // Returning here also skips the pending-refresh check below for this focus
                    // change.
                    if (programEnter == null) return;
                    List<Integer> channelSelectionIds =
                        Arrays.asList(
                            R.id.menuFilmsClickable,
                            R.id.menuSeriesClickable,
                            R.id.menuChainesClickable,
                            R.id.menuSearchClickable,
                            R.id.menuSettingsClickable
                        );
                    // Focus moved onto the side menu while the grid is shown
                    if (newFocus != null && channelSelectionIds.contains(newFocus.getId()) && epgFragment.getDisplayMode() == ViewMode.GRID) {
                        // The 300 ms delay comes before RecyclerFocusRunnable moves focus to the
                        // program list, and each qualifying focus change posts a new runnable.
                        RecyclerFocusRunnable focusRunnable = new RecyclerFocusRunnable(epgFragment, programEnter);
                        epgFragment.handler.postDelayed(focusRunnable, 300L);
                    }
                }
                // A refresh waits for a quiet moment: with refreshDelayMs at 500 and the previous
                // change at t=1000 ms, a change at t=1600 runs it, while a change at t=1200 leaves
                // it pending for a later focus change.
                if (epgFragment.hasPendingRefresh && !epgFragment.isBusy && System.currentTimeMillis() - previousFocusChangeTime > epgFragment.refreshDelayMs) {
                    // The flag is cleared before the refresh runs, so a focus change set off
                    // during the refresh does not start it a second time.
                    epgFragment.hasPendingRefresh = false;
                    epgFragment.runPendingRefresh();
                }
            }
        }
    }
}
