/*
 * Dispatches one of 30 player-screen branches for VideoPlayerActivity_TV, numbered 0 to 28 plus a
 * default, chosen by action in run. Several branches chain through new TvActionTask instances: 0
 * hands 13 to runInBackground, 13 looks up channels sharing the current tvg id and posts 26, 27 or
 * a TaskRunnable2 back with runOnUiThread, and 8 posts 28 to load programs. Other branches open
 * the aspect-ratio, passthrough and auto-framerate dialogs, reset channel caches and refresh the
 * list, move focus or scrolling, or clear lists after a load error. Cases 1, 3, 6, 8 and 13 catch
 * their own exceptions; 3 and 6 log them, the rest return quietly.
 */
package app.epg;

import android.app.AlertDialog;
import android.app.Dialog;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import app.util.ActionClickListener;
import app.util.FocusRunnable;


import com.haxapps.waveiptv.R;
import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.ChaineTVEntity;
import com.albevo.wave_iptv.EPGEntity;
import com.albevo.wave_iptv.VideoPlayerActivity_TV;

import java.util.ArrayList;
import java.util.Iterator;

public final class TvActionTask implements Runnable
{
    public final int action;
    public final VideoPlayerActivity_TV activity;

    public TvActionTask(VideoPlayerActivity_TV activity, int action)
    {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void run()
    {
        VideoPlayerActivity_TV videoPlayerActivity_TV = this.activity;
        switch (action) {
            // Without a current channel there is no tvg id to search for, so nothing is scheduled.
            case 0:
            {
                int channelSwitchDelay = VideoPlayerActivity_TV.CHANNEL_SWITCH_DELAY_SECONDS;
                if (videoPlayerActivity_TV.currentChannel != null) {
                    videoPlayerActivity_TV.runInBackground(new TvActionTask(videoPlayerActivity_TV, 13));
                }
                return;
            }
            case 1:
            {
                int channelSwitchDelay = VideoPlayerActivity_TV.CHANNEL_SWITCH_DELAY_SECONDS;
                videoPlayerActivity_TV.getClass();
                try {
                    Dialog dialog = new Dialog(videoPlayerActivity_TV);
                    dialog.setContentView(R.layout.dialog_single_choice_list);
                    TextView titleText = (TextView) dialog.findViewById(R.id.tvDialogTitle);
                    TextView subtitleText = (TextView) dialog.findViewById(R.id.tvDialogSubtitle);
                    RecyclerView recyclerView = (RecyclerView) dialog.findViewById(R.id.rvChoices);
                    Button okButton = (Button) dialog.findViewById(R.id.btnOk);
                    titleText.setText(videoPlayerActivity_TV.getString(R.string.dialog_settings_aspect_ratio));
                    subtitleText.setText("");
                    ArrayList arrayList = new ArrayList();
                    arrayList.add(videoPlayerActivity_TV.getString(R.string.dialog_adapter_conserver_ratio));
                    arrayList.add(videoPlayerActivity_TV.getString(R.string.dialog_remplir_ecran));
                    arrayList.add(videoPlayerActivity_TV.getString(R.string.dialog_hauteur_fixe));
                    arrayList.add(videoPlayerActivity_TV.getString(R.string.dialog_largeur_fixe));
                    // Orientation 1 is LinearLayoutManager.VERTICAL, not reversed.
                    recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext(), 1, false));
                    // Positions 0 to 3 follow the order of the add calls above, so reordering them
                    // changes which entry each position shows.
                    TrackAdapter resizeModeAdapter = new TrackAdapter(videoPlayerActivity_TV, arrayList, recyclerView, 0);
                    resizeModeAdapter.setHasStableIds(true);
                    recyclerView.setAdapter(resizeModeAdapter);
                    // A one-element array lets the OK click listener and the dismiss listener
                    // share one mutable flag, starting false.
                    final boolean[] okPressed = {false};
                    okButton.setOnClickListener(new DismissClickListener2(okPressed, dialog, 0));
                    dialog.setOnDismissListener(new TrackDialogDismissListener(videoPlayerActivity_TV, okPressed, 0));
                    dialog.show();
                    // Posted to the list, so FocusRunnable mode 12 runs on a later pass of the
                    // message queue, after show() has returned.
                    recyclerView.post(new FocusRunnable(recyclerView, 12));
                    return;
                } catch (Exception e) {
                    return;
                }
            }
            case 2:
                VideoPlayerActivity_TV.showAudioTrackDialog(videoPlayerActivity_TV);
                return;
            case 3:
            {
                int channelSwitchDelay = VideoPlayerActivity_TV.CHANNEL_SWITCH_DELAY_SECONDS;
                videoPlayerActivity_TV.getClass();
                try {
                    AlertDialog.Builder builder = new AlertDialog.Builder(videoPlayerActivity_TV, R.style.CustomDialogTheme);
                    View dialogView = videoPlayerActivity_TV.getLayoutInflater().inflate(R.layout.dialog_audio_passthrough, null);
                    Switch passthroughSwitch = (Switch) dialogView.findViewById(R.id.switch_audio_passthrough);
                    final TextView statusText = (TextView) dialogView.findViewById(R.id.text_passthrough_status);
                    TextView warningText = (TextView) dialogView.findViewById(R.id.text_passthrough_warning);
                    passthroughSwitch.setChecked(videoPlayerActivity_TV.audioPassthroughEnabled);
                    // When audioPassthroughEnabled2 is false the switch still shows
                    // audioPassthroughEnabled but is disabled and gets no listener, so it cannot
                    // be toggled.
                    if (!videoPlayerActivity_TV.audioPassthroughEnabled2) {
                        statusText.setText(videoPlayerActivity_TV.getString(R.string.audio_passthrough_status_not_supported));
                        passthroughSwitch.setEnabled(false);
                        warningText.setText(videoPlayerActivity_TV.getString(R.string.audio_passthrough_toggle_error));
                    } else {
                        statusText.setText(videoPlayerActivity_TV.audioPassthroughEnabled ? videoPlayerActivity_TV.getString(R.string.audio_passthrough_status_enabled) : videoPlayerActivity_TV.getString(R.string.audio_passthrough_status_disabled));
                        // Only this branch attaches PassthroughCheckListener mode 1, which is
                        // given statusText.
                        passthroughSwitch.setOnCheckedChangeListener(new PassthroughCheckListener(videoPlayerActivity_TV, statusText, 1));
                    }
                    builder.setView(dialogView);
                    AlertDialog dialog = builder.create();
                    Button cancelButton = (Button) dialogView.findViewById(R.id.btn_cancel);
                    Button okButton = (Button) dialogView.findViewById(R.id.btn_ok);
                    // Both buttons are looked up optionally here; a missing one is skipped rather
                    // than failing the dialog.
                    if (cancelButton != null) {
                        cancelButton.setOnClickListener(new DismissClickListener(dialog, 11));
                        cancelButton.setOnFocusChangeListener(new FocusChangeListener2(11));
                    }
                    if (okButton != null) {
                        okButton.setOnClickListener(new ActionClickListener(videoPlayerActivity_TV, passthroughSwitch, dialog, 11));
                        okButton.setOnFocusChangeListener(new FocusChangeListener2(12));
                    }
                    dialog.show();
                    return;
                } catch (Exception e) {
                    Log.e("VideoPlayerActivity_TV", "Erreur lors de l'ouverture du dialogue passthrough", e);
                    return;
                }
            }
            case 4:
                VideoPlayerActivity_TV.showSubtitleDialog(videoPlayerActivity_TV);
                return;
            case 5:
            {
                int channelSwitchDelay = VideoPlayerActivity_TV.CHANNEL_SWITCH_DELAY_SECONDS;
                videoPlayerActivity_TV.showAdvancedOptionsDialog();
                return;
            }
            case 6:
            {
                int channelSwitchDelay = VideoPlayerActivity_TV.CHANNEL_SWITCH_DELAY_SECONDS;
                final VideoPlayerActivity_TV activity = this.activity;
                activity.getClass();
                try {
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.CustomDialogTheme);
                    View dialogView = activity.getLayoutInflater().inflate(R.layout.dialog_auto_framerate, null);
                    Switch autoFramerateSwitch = (Switch) dialogView.findViewById(R.id.switch_auto_framerate);
                    Switch metadataOverlaySwitch = (Switch) dialogView.findViewById(R.id.switch_top_metadata_overlay);
                    TextView statusText = (TextView) dialogView.findViewById(R.id.text_current_status);
                    Button cancelButton = (Button) dialogView.findViewById(R.id.btn_cancel);
                    Button okButton = (Button) dialogView.findViewById(R.id.btn_ok);
                    AutoFramerateManager autoFramerateManager = activity.channelDataLoader;
                    // The switch starts unchecked when channelDataLoader is null, since there is
                    // no manager to read the flag from.
                    autoFramerateSwitch.setChecked(autoFramerateManager != null && autoFramerateManager.autoFramerateEnabled);
                    // The overlay switch can be absent from the layout; it is still handed to the
                    // OK listener, possibly as null.
                    if (metadataOverlaySwitch != null) {
                        metadataOverlaySwitch.setChecked(activity.isInfoVisible);
                    }
                    activity.updateFrameRateStatus(statusText);
                    autoFramerateSwitch.setOnCheckedChangeListener(new PassthroughCheckListener(activity, statusText, 0));
                    AlertDialog dialog = builder.setView(dialogView).create();
                    // These buttons are not null-checked, so a missing one throws
                    // NullPointerException, which the catch below logs and reports in a toast.
                    cancelButton.setOnClickListener(new DismissClickListener(dialog, 10));
                    okButton.setOnClickListener(new AutoFrameRateDialogListener(activity, dialog, autoFramerateSwitch, metadataOverlaySwitch, statusText));
                    dialog.setOnShowListener(new DialogFocusListener(autoFramerateSwitch, 1));
                    dialog.setOnDismissListener(new DismissHandler(activity, 1));
                    dialog.show();
                    // The window is sized after show(); for example, a 1280x720 display gives a
                    // 1088x612 dialog, the casts dropping any fraction.
                    Window window = dialog.getWindow();
                    if (window != null) {
                        // Dialog takes 85% of the screen in both directions
                        DisplayMetrics displayMetrics = new DisplayMetrics();
                        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                        window.setLayout((int) (displayMetrics.widthPixels * 0.85f), (int) (displayMetrics.heightPixels * 0.85f));
                        return;
                    }
                    return;
                } catch (Exception e) {
                    Log.e("VideoPlayerActivity_TV", "Erreur lors de l'affichage du dialogue auto-framerate", e);
                    // The message is appended as is, so an exception with no message shows the
                    // text followed by "null".
                    Toast.makeText(activity, activity.getString(R.string.toast_error) + e.getMessage(), 0).show();
                    return;
                }
            }
            case 7:
            {
                int channelSwitchDelay = VideoPlayerActivity_TV.CHANNEL_SWITCH_DELAY_SECONDS;
                // Duration 0 is Toast.LENGTH_SHORT; the loading view is hidden so the screen does
                // not stay in its loading state after the failure.
                Toast.makeText(videoPlayerActivity_TV, videoPlayerActivity_TV.getString(R.string.toast_erreur_lors_du_chargement_de_lhistorique), 0).show();
                videoPlayerActivity_TV.hideLoadingView();
                return;
            }
            case 8:
            {
                int channelSwitchDelay = VideoPlayerActivity_TV.CHANNEL_SWITCH_DELAY_SECONDS;
                try {
                    // If opening the database throws, nothing is posted; the returned instance is
                    // not kept.
                    AppDatabase.getInstance(videoPlayerActivity_TV);
                    // The program load itself happens in case 28, on the UI thread.
                    if (videoPlayerActivity_TV.currentChannel != null) {
                        videoPlayerActivity_TV.runOnUiThread(new TvActionTask(videoPlayerActivity_TV, 28));
                        return;
                    }
                    return;
                } catch (Exception e) {
                    return;
                }
            }
            case 9:
            {
                // 8 is View.GONE; the bar is skipped when null.
                View progressBar = videoPlayerActivity_TV.bufferProgressBar2;
                if (progressBar != null) {
                    progressBar.setVisibility(8);
                }
                // Clearing favoriteChannelIds is the only difference from case 10.
                videoPlayerActivity_TV.favoriteChannelIds.clear();
                RecyclerView.Adapter categoryAdapter = videoPlayerActivity_TV.categoryAdapter2;
                // An empty list rather than null is submitted; the cast requires categoryAdapter2
                // to be a ListAdapter.
                if (categoryAdapter != null) {
                    ((ListAdapter) categoryAdapter).submitList(new ArrayList());
                }
                return;
            }
            case 10:
            {
                View progressBar = videoPlayerActivity_TV.bufferProgressBar2;
                if (progressBar != null) {
                    progressBar.setVisibility(8);
                }
                RecyclerView.Adapter categoryAdapter = videoPlayerActivity_TV.categoryAdapter2;
                if (categoryAdapter != null) {
                    ((ListAdapter) categoryAdapter).submitList(new ArrayList());
                }
                return;
            }
            case 11:
                videoPlayerActivity_TV.playerView.requestFocus();
                return;
            case 12:
                // Clears the cache flag and ChannelCache, then resets group id, group key and
                // playlist index to their unset values (-1, null, -1) before
                // refreshChannelList(null) rebuilds the list.
                videoPlayerActivity_TV.cacheInitialized = false;
                ChannelCache.clear();
                videoPlayerActivity_TV.currentGroupId = -1L;
                videoPlayerActivity_TV.cachedGroupKey = null;
                videoPlayerActivity_TV.cachedPlaylistIndex = -1;
                videoPlayerActivity_TV.refreshChannelList(null);
                return;
            case 13:
            {
                int channelSwitchDelay = VideoPlayerActivity_TV.CHANNEL_SWITCH_DELAY_SECONDS;
                videoPlayerActivity_TV.getClass();
                try {
                    // Case 0 schedules this only when currentChannel is set; if it is null anyway,
                    // the exception is caught below and nothing is posted.
                    AppDatabase database = AppDatabase.getInstance(videoPlayerActivity_TV);
                    long activePlaylistIdOrDefault = videoPlayerActivity_TV.getActivePlaylistIdOrDefault();
                    String tvgId = videoPlayerActivity_TV.currentChannel.tvgId;
                    // A blank tvg id or a playlist id of -1 leaves nothing to match, so the
                    // not-available toast of case 26 is shown.
                    if (tvgId == null || tvgId.trim().isEmpty() || activePlaylistIdOrDefault == -1) {
                        videoPlayerActivity_TV.runOnUiThread(new TvActionTask(videoPlayerActivity_TV, 26));
                        return;
                    }
                    // The returned ArrayList is filtered in place below.
                    ArrayList channels = database.getChaineTvDao().findChannelsByTvgId(20, tvgId, activePlaylistIdOrDefault);
                    // Keep only the channels sharing the current tvg id
                    Iterator it = channels.iterator();
                    while (it.hasNext()) {
                        ChaineTVEntity chaineTVEntity = (ChaineTVEntity) it.next();
                        if (chaineTVEntity == null || chaineTVEntity.tvgId == null || !tvgId.equals(chaineTVEntity.tvgId)) {
                            it.remove();
                        }
                    }
                    // For example, three matching channels go to TaskRunnable2 mode 29, while one
                    // or none show the not-available toast of case 27.
                    if (channels.size() <= 1) {
                        videoPlayerActivity_TV.runOnUiThread(new TvActionTask(videoPlayerActivity_TV, 27));
                        return;
                    } else {
                        videoPlayerActivity_TV.runOnUiThread(new TaskRunnable2(videoPlayerActivity_TV, channels, 29));
                        return;
                    }
                } catch (Exception e) {
                    return;
                }
            }
            case 14:
            {
                int channelSwitchDelay = VideoPlayerActivity_TV.CHANNEL_SWITCH_DELAY_SECONDS;
                // Cases 14, 17 and 25 make the same call without a lifecycle check; case 24 adds
                // one.
                videoPlayerActivity_TV.scrollToSelectedChannel(false);
                return;
            }
            case 15:
            {
                int channelSwitchDelay = VideoPlayerActivity_TV.CHANNEL_SWITCH_DELAY_SECONDS;
                videoPlayerActivity_TV.handlePendingAction();
                return;
            }
            case 16:
                // 8 is View.GONE; unlike cases 9, 10 and 21, bufferProgressBar2 is used here
                // without a null check.
                videoPlayerActivity_TV.bufferProgressBar2.setVisibility(8);
                return;
            case 17:
            {
                int channelSwitchDelay = VideoPlayerActivity_TV.CHANNEL_SWITCH_DELAY_SECONDS;
                videoPlayerActivity_TV.scrollToSelectedChannel(false);
                return;
            }
            case 18:
            {
                // The program lookup runs on the calling thread, and its result is passed to
                // EpgProgramTask mode 1 on the UI thread.
                EPGEntity currentProgram = videoPlayerActivity_TV.findCurrentProgram(videoPlayerActivity_TV.currentChannel);
                videoPlayerActivity_TV.runOnUiThread(new EpgProgramTask(videoPlayerActivity_TV, currentProgram, 1));
                return;
            }
            case 19:
            {
                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) videoPlayerActivity_TV.programRecyclerView.getLayoutManager();
                if (linearLayoutManager != null) {
                    // Puts item 0 at the top with no offset; nothing happens while no layout
                    // manager is attached.
                    linearLayoutManager.scrollToPositionWithOffset(0, 0);
                    return;
                }
                return;
            }
            case 20:
            {
                int channelSwitchDelay = VideoPlayerActivity_TV.CHANNEL_SWITCH_DELAY_SECONDS;
                // Returns early once the activity is finishing or destroyed.
                if (videoPlayerActivity_TV.isFinishing() || videoPlayerActivity_TV.isDestroyed()) {
                    return;
                }
                RecyclerView recyclerView = videoPlayerActivity_TV.programRecyclerView;
                if (recyclerView != null) {
                    LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    if (linearLayoutManager != null) {
                        // findViewByPosition returns null when item 0 is not laid out, for example
                        // when it is scrolled off screen, so the list itself takes focus instead.
                        View firstItem = linearLayoutManager.findViewByPosition(0);
                        if (firstItem != null) {
                            firstItem.requestFocus();
                            return;
                        } else {
                            videoPlayerActivity_TV.programRecyclerView.requestFocus();
                            return;
                        }
                    }
                    return;
                }
                return;
            }
            case 21:
            {
                // Hides all three progress indicators, reports the load error, and empties the
                // group, category and EPG lists with submitList(null) before moving focus to the
                // category list.
                View bufferProgressBar = videoPlayerActivity_TV.bufferProgressBar;
                if (bufferProgressBar != null) {
                    bufferProgressBar.setVisibility(8);
                }
                View secondBufferProgressBar = videoPlayerActivity_TV.bufferProgressBar2;
                if (secondBufferProgressBar != null) {
                    secondBufferProgressBar.setVisibility(8);
                }
                View view = videoPlayerActivity_TV.progressBar;
                if (view != null) {
                    view.setVisibility(8);
                }
                androidx.recyclerview.widget.j.t(videoPlayerActivity_TV, R.string.toast_erreur_chargement_navigateur, videoPlayerActivity_TV, 0);
                RecyclerView.Adapter groupAdapter = videoPlayerActivity_TV.groupRepository;
                if (groupAdapter != null) {
                    ((ListAdapter) groupAdapter).submitList(null);
                }
                RecyclerView.Adapter categoryAdapter = videoPlayerActivity_TV.categoryAdapter2;
                if (categoryAdapter != null) {
                    ((ListAdapter) categoryAdapter).submitList(null);
                }
                // favoriteChannelIds is cleared here as well, as in cases 9, 22 and 23.
                videoPlayerActivity_TV.favoriteChannelIds.clear();
                RecyclerView.Adapter epgAdapter = videoPlayerActivity_TV.epgAdapter;
                if (epgAdapter != null) {
                    ((ListAdapter) epgAdapter).submitList(null);
                }
                View view2 = videoPlayerActivity_TV.categoryRecyclerView;
                if (view2 != null) {
                    view2.requestFocus();
                    return;
                }
                return;
            }
            case 22:
            {
                int channelSwitchDelay = VideoPlayerActivity_TV.CHANNEL_SWITCH_DELAY_SECONDS;
                videoPlayerActivity_TV.getClass();
                // Same reset as case 23, preceded by a warning that no favorite channels were
                // found.
                Log.w("VideoPlayerActivity_TV", "initializeFavoritesCache (UI): Aucune chaîne favorite trouvée");
                videoPlayerActivity_TV.cacheInitialized = false;
                videoPlayerActivity_TV.favoriteChannelIds.clear();
                ChannelCache.clear();
                videoPlayerActivity_TV.refreshChannelList(null);
                return;
            }
            case 23:
                // Clears the favorites set together with ChannelCache so refreshChannelList(null)
                // starts from an empty cache.
                videoPlayerActivity_TV.cacheInitialized = false;
                videoPlayerActivity_TV.favoriteChannelIds.clear();
                ChannelCache.clear();
                videoPlayerActivity_TV.refreshChannelList(null);
                return;
            case 24:
            {
                int channelSwitchDelay = VideoPlayerActivity_TV.CHANNEL_SWITCH_DELAY_SECONDS;
                // Unlike cases 14, 17 and 25, this variant skips scrolling once the activity is
                // finishing or destroyed.
                if (videoPlayerActivity_TV.isFinishing() || videoPlayerActivity_TV.isDestroyed()) {
                    return;
                }
                videoPlayerActivity_TV.scrollToSelectedChannel(false);
                return;
            }
            case 25:
            {
                int channelSwitchDelay = VideoPlayerActivity_TV.CHANNEL_SWITCH_DELAY_SECONDS;
                videoPlayerActivity_TV.scrollToSelectedChannel(false);
                return;
            }
            case 26:
            {
                int channelSwitchDelay = VideoPlayerActivity_TV.CHANNEL_SWITCH_DELAY_SECONDS;
                // Cases 26 and 27 show the same toast, one for a missing tvg id or playlist and
                // one for too few channels sharing the tvg id.
                androidx.recyclerview.widget.j.t(videoPlayerActivity_TV, R.string.btn_non_disponible, videoPlayerActivity_TV, 0);
                return;
            }
            case 27:
            {
                int channelSwitchDelay = VideoPlayerActivity_TV.CHANNEL_SWITCH_DELAY_SECONDS;
                androidx.recyclerview.widget.j.t(videoPlayerActivity_TV, R.string.btn_non_disponible, videoPlayerActivity_TV, 0);
                return;
            }
            case 28:
                // Loads programs for currentChannel on the activity's selectedDate.
                videoPlayerActivity_TV.loadProgramsForChannel(videoPlayerActivity_TV.currentChannel, videoPlayerActivity_TV.selectedDate);
                return;
            default:
                // Every action value not listed above, including 29, shows info for
                // currentChannel.
                videoPlayerActivity_TV.showChannelInfo(videoPlayerActivity_TV.currentChannel);
                return;
        }
    }
}
