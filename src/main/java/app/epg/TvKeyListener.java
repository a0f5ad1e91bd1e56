/*
 * Handles D-pad and Back keys for the TV player's views, with mode choosing the behaviour. Modes 0
 * and 1 serve the player controls, modes 2 and 3 the channel list around the programme list, and
 * the rest the three columns of the channel switch overlay, where a KeyRepeatScroller sees each
 * event first. Returning true consumes a key, while false lets Android's default focus search move
 * focus. Key codes are KeyEvent constants: 4 Back, 19 to 22 up, down, left and right, 23 D-pad
 * centre, 66 Enter; action 0 is ACTION_DOWN.
 */
package app.epg;

import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import androidx.media3.ui.PlayerView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.albevo.wave_iptv.ChaineTVEntity;
import com.albevo.wave_iptv.VideoPlayerActivity_TV;

import java.time.LocalDate;
import java.util.List;


public final class TvKeyListener implements View.OnKeyListener {
    public final int mode;
    public final VideoPlayerActivity_TV activity;

    /**
     * The layout manager is not kept; this overload always builds mode 3.
     */
    public TvKeyListener(VideoPlayerActivity_TV activity, LinearLayoutManager layoutManager) {
        this.mode = 3;
        this.activity = activity;
    }

    public TvKeyListener(VideoPlayerActivity_TV activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
        boolean handled = false;
        VideoPlayerActivity_TV activity = this.activity;
        switch (this.mode) {
            case 0:
                if (keyEvent.getAction() == 0) {
                    // Each press restarts the controls' hide timer; every event, presses and
                    // releases alike, then goes to playerListeners, whose result decides whether
                    // it is consumed.
                    activity.scheduleControlsHide();
                }
                return activity.playerListeners.onKey(view, keyCode, keyEvent);
            case 1:
                // Up or Back on a press fades out the current controls and brings back the
                // PlayerView's own controller; other keys pass through.
                if (keyEvent.getAction() == 0 && (keyCode == 19 || keyCode == 4)) {
                    activity.fadeOutControls();
                    PlayerView playerView = activity.playerView;
                    if (playerView != null) {
                        playerView.setUseController(true);
                        activity.playerView.showController();
                    }
                    handled = true;
                }
                return handled;
            case 2:
                if (keyEvent.getAction() == 0) {
                    // Down enters the programme list only when it exists and the channel adapter
                    // has items, otherwise false leaves the move to default focus search;
                    // TvActionTask step 17 is posted so it runs after the focus change.
                    if (keyCode == 20) {
                        if (activity.programRecyclerView == null) {
                            return false;
                        }
                        ChannelAdapter2 adapter = activity.channelAdapter;
                        if (adapter == null || adapter.getItemCount() <= 0) {
                            return false;
                        }
                        activity.programRecyclerView.requestFocus();
                        activity.programRecyclerView.post(new TvActionTask(activity, 17));
                        handled = true;
                    } else if (keyCode == 4) {
                        activity.hideChannelList();
                        handled = true;
                    }
                }
                return handled;
            case 3:
                if (keyEvent.getAction() == 0) {
                    if (keyCode == 4) {
                        activity.hideChannelList();
                    } else if (keyCode == 22 || keyCode == 21) {
                        // Left and right are consumed even when there is no date adapter or the
                        // date is already at one end of the list.
                        if (activity.dateAdapter != null) {
                            LocalDate currentDate = VideoPlayerActivity_TV.toLocalDate(activity.selectedDate);
                            DaySelectorAdapter daySelectorAdapter = activity.dateAdapter;
                            List dates = daySelectorAdapter.getCurrentList();
                            int currentIndex = daySelectorAdapter.indexOfDate(currentDate);
                            int newIndex;
                            // Example: with 7 dates and the current one at index 6, Right keeps
                            // newIndex at 6 and nothing reloads, while Left gives 5 and that date
                            // is applied.
                            if (keyCode == 22 && currentIndex < dates.size() - 1) {
                                newIndex = currentIndex + 1;
                            } else if (keyCode == 21 && currentIndex > 0) {
                                newIndex = currentIndex - 1;
                            } else {
                                newIndex = currentIndex;
                            }
                            if (newIndex != currentIndex) {
                                LocalDate newDate = (LocalDate) dates.get(newIndex);
                                activity.dateAdapter.setSelectedDate(newDate);
                                activity.selectedDate = newDate == null ? null
                                        : LocalDate.of(newDate.getYear(), newDate.getMonthValue(),
                                                newDate.getDayOfMonth());
                                ChannelAdapter2 programAdapter = activity.channelAdapter;
                                if (programAdapter != null) {
                                    programAdapter.selectedDate = newDate;
                                    // Any day but today clears the programme adapter's
                                    // currentIndex to -1; today keeps it.
                                    if (!newDate.equals(LocalDate.now())) {
                                        programAdapter.currentIndex = -1;
                                    }
                                }
                                ChaineTVEntity chaineTVEntity = activity.currentChannel;
                                if (chaineTVEntity != null) {
                                    // Programmes reload only when a channel is current; focus then
                                    // goes back to the list, and TvActionTask step 14 runs 100 ms
                                    // later.
                                    activity.loadProgramsForChannel(chaineTVEntity, activity.selectedDate);
                                }
                                activity.programRecyclerView.requestFocus();
                                activity.programRecyclerView.postDelayed(new TvActionTask(activity, 14), 100L);
                            }
                        }
                    } else if (keyCode == 23 || keyCode == 66) {
                        View focusedChild = activity.programRecyclerView.getFocusedChild();
                        if (focusedChild == null) {
                            return false;
                        }
                        // The click goes to the direct child holding focus; a view not found among
                        // the list's children is logged and the key is left unconsumed.
                        if (activity.programRecyclerView.indexOfChild(focusedChild) == -1) {
                            Log.w("VideoPlayerActivity_TV", "DPAD_CENTER/ENTER on ProgramList: focusedChild not a direct child or not clickable.");
                            return false;
                        }
                        focusedChild.performClick();
                    } else if (keyCode == 19) {
                        // HAUT n'est consommé que sur le premier élément de la liste
                        View focusedChild = activity.programRecyclerView.getFocusedChild();
                        // Up on any other row returns false, so default focus search moves focus
                        // up within the list.
                        if (focusedChild == null || activity.programRecyclerView.getChildLayoutPosition(focusedChild) != 0) {
                            return false;
                        }
                    } else {
                        // Keys not listed return false and stay unconsumed.
                        return false;
                    }
                    handled = true;
                }
                return handled;
            case 4: {
                // The scroller sees every event, presses and releases, and consumes it when it
                // handles the key; only presses reach the switch below.
                KeyRepeatScroller scroller = activity.categoryAdapter;
                if (scroller != null && scroller.handleKey(keyCode, keyEvent)) {
                    return true;
                }
                if (keyEvent.getAction() != 0) {
                    return false;
                }
                switch (keyCode) {
                    case 4:
                        activity.hideChannelSwitchOverlay();
                        return true;
                    case 19:
                    case 20:
                        // Focus moves inside categoryRecyclerView, and the helper's result decides
                        // whether the key is consumed.
                        return VideoPlayerActivity_TV.moveFocusVertically(activity.categoryRecyclerView, keyCode);
                    case 21:
                        // Left is consumed, so focus cannot leave this first column leftwards.
                        return true;
                    case 22:
                        // Right records column 1 and moves the selection there, but returns false,
                        // so default focus search still runs.
                        activity.selectedGroupIndex = 1;
                        activity.moveSelection(1, true);
                        return false;
                    default:
                        return false;
                }
            }
            case 5: {
                KeyRepeatScroller scroller = activity.categoryFocusHelper;
                if (scroller != null && scroller.handleKey(keyCode, keyEvent)) {
                    return true;
                }
                if (keyEvent.getAction() != 0) {
                    return false;
                }
                switch (keyCode) {
                    case 4:
                        activity.hideChannelSwitchOverlay();
                        return true;
                    case 23:
                    case 66:
                        // Enter or centre picks the focused item here; the first column has no
                        // such case.
                        activity.selectFocusedItem();
                        return true;
                    case 19:
                    case 20:
                        return VideoPlayerActivity_TV.moveFocusVertically(activity.categoryRecyclerView2, keyCode);
                    // Left and right record columns 0 and 2 and leave the key unconsumed; across
                    // all three columns moveSelection gets true only when moving right.
                    case 21:
                        activity.selectedGroupIndex = 0;
                        activity.moveSelection(0, false);
                        return false;
                    case 22:
                        activity.selectedGroupIndex = 2;
                        activity.moveSelection(2, true);
                        return false;
                    default:
                        return false;
                }
            }
            default: {
                // Mirrors the middle column for epgRecyclerView: left records column 1, and right
                // is consumed, so focus cannot leave rightwards.
                KeyRepeatScroller scroller = activity.epgFocusHelper;
                if (scroller != null && scroller.handleKey(keyCode, keyEvent)) {
                    return true;
                }
                if (keyEvent.getAction() != 0) {
                    return false;
                }
                switch (keyCode) {
                    case 4:
                        activity.hideChannelSwitchOverlay();
                        return true;
                    case 23:
                    case 66:
                        activity.selectFocusedItem();
                        return true;
                    case 19:
                    case 20:
                        return VideoPlayerActivity_TV.moveFocusVertically(activity.epgRecyclerView, keyCode);
                    case 21:
                        activity.selectedGroupIndex = 1;
                        activity.moveSelection(1, false);
                        return false;
                    case 22:
                        return true;
                    default:
                        return false;
                }
            }
        }
    }
}
