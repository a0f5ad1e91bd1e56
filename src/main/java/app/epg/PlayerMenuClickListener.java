/*
 * Single click listener shared by the video player's controls, where the action fixed at
 * construction picks the behaviour. The choices are restart, autoplay toggle, subtitle and audio
 * dialogs, speed cycling, an advanced-options dialog, a resize-mode dialog and next or previous
 * episode. Every branch reads or writes state on the owning VideoPlayerActivity. Several branches
 * call scheduleHideControls after acting. Action 10 and any unlisted value switch episodes like 7
 * and 6, but without that call.
 */
package app.epg;

import androidx.appcompat.app.AlertDialog;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.media3.common.PlaybackParameters;
import androidx.media3.common.Player;

import app.util.DialogClickHandler;
import app.util.PrefsProvider;
import com.haxapps.waveiptv.R;
import com.albevo.wave_iptv.VideoPlayerActivity;

import java.util.ArrayList;

public final class PlayerMenuClickListener implements View.OnClickListener {
    public final int action;
    public final VideoPlayerActivity activity;

    public PlayerMenuClickListener(VideoPlayerActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        switch (action) {
            case 0:
                VideoPlayerActivity activity0 = activity;
                Player player = activity0.player;
                if (player != null) {
                    // Seeks to the start and sets play-when-ready, so a paused player also
                    // resumes, then hides the controls at once; without a player nothing happens.
                    player.seekTo(0L);
                    activity0.player.setPlayWhenReady(true);
                    activity0.hideControls();
                    break;
                }
                break;
            case 1:
                VideoPlayerActivity activity1 = activity;
                // The in-memory flag is flipped first and drives the icon and toast, while apply()
                // persists it under "autoplay_enabled" in the background.
                activity1.autoplayEnabled = !activity1.autoplayEnabled;
                PrefsProvider prefsProvider = PrefsProvider.getInstance(activity1);
                ((SharedPreferences) prefsProvider.prefs).edit().putBoolean("autoplay_enabled", activity1.autoplayEnabled).apply();
                activity1.updateAutoplayIcon();
                Toast.makeText(activity1, activity1.autoplayEnabled ? activity1.getString(R.string.toast_lecture_automatique_activee) : activity1.getString(R.string.toast_lecture_automatique_desactivee), Toast.LENGTH_SHORT).show();
                break;
            case 2:
                VideoPlayerActivity.showSubtitleDialog(activity);
                break;
            case 3:
                VideoPlayerActivity activity3 = activity;
                // Cycles through speedOptions with wrap-around: with 4 options, index 3 becomes (3
                // + 1) % 4 = 0.
                activity3.speedIndex = (activity3.speedIndex + 1) % activity3.speedOptions.length;
                activity3.playbackSpeed = activity3.speedOptions[activity3.speedIndex];
                Player player3 = activity3.player;
                if (player3 != null) {
                    // The speed fields are updated even when there is no player; only this call is
                    // skipped.
                    player3.setPlaybackParameters(new PlaybackParameters(activity3.playbackSpeed));
                }
                TextView textView = (TextView) activity3.speedButton.findViewById(R.id.tvSpeedLabel);
                if (textView != null) {
                    // Shows two decimals using the default locale, for example 1.5 gives "V1.50x",
                    // or "V1,50x" in a locale with a decimal comma.
                    textView.setText(String.format("V%.2fx", activity3.playbackSpeed));
                }
                activity3.scheduleHideControls();
                break;
            case 4:
                VideoPlayerActivity activity4 = this.activity;
                String[] strArr1 = VideoPlayerActivity.FORCED_KEYWORDS;
                // The dialog is only built while the activity is not finishing. Labels and
                // VideoPlayerTask2 actions (27, 28, 29) are appended pairwise, so both lists keep
                // the same order.
                if (!activity4.isFinishing()) {
                    ArrayList<String> labels = new ArrayList<>();
                    ArrayList actions = new ArrayList<>();
                    labels.add(activity4.getString(R.string.dialog_settings_audio_passthrough));
                    actions.add(new VideoPlayerTask2(activity4, 27));
                    labels.add(activity4.getString(R.string.advanced_option_audio_delay));
                    actions.add(new VideoPlayerTask2(activity4, 28));
                    labels.add(activity4.getString(R.string.dialog_film_technical_info));
                    actions.add(new VideoPlayerTask2(activity4, 29));
                    Dialog advancedDialog = new AlertDialog.Builder(activity4, R.style.TransparentDialogTheme)
                            .setTitle(activity4.getString(R.string.dialog_playback_advanced_title))
                            .setItems((CharSequence[]) labels.toArray(new String[0]), new DialogClickHandler(actions, 2))
                            .create();
                    advancedDialog.getWindow().setBackgroundDrawableResource(R.drawable.rounded_dialog_background);
                    advancedDialog.setOnDismissListener(new VideoPlayerDismissListener(activity4, 1));
                    advancedDialog.show();
                }
                // The hide timer is rescheduled even when no dialog was shown.
                activity4.scheduleHideControls();
                break;
            case 5:
                VideoPlayerActivity activity5 = this.activity;
                String[] strArr = VideoPlayerActivity.FORCED_KEYWORDS;
                // Action 5 only calls scheduleHideControls.
                activity5.scheduleHideControls();
                break;
            case 6:
                VideoPlayerActivity activity6 = this.activity;
                String[] strArr2 = VideoPlayerActivity.FORCED_KEYWORDS;
                activity6.scheduleHideControls();
                activity6.playNextEpisode();
                break;
            case 7:
                VideoPlayerActivity activity7 = this.activity;
                String[] strArr3 = VideoPlayerActivity.FORCED_KEYWORDS;
                activity7.scheduleHideControls();
                activity7.playPreviousEpisode();
                break;
            case 8:
                VideoPlayerActivity activity8 = this.activity;
                String[] strArr4 = VideoPlayerActivity.FORCED_KEYWORDS;
                activity8.scheduleHideControls();
                // The same eight-entry array feeds the dialog items and DialogChoiceListener, so
                // the chosen position can be resolved against it.
                String[] resizeOptions = {activity8.getString(R.string.dialog_adapter_conserver_ratio),
                        activity8.getString(R.string.dialog_remplir_ecran), activity8.getString(R.string.dialog_zoom_intelligent),
                        activity8.getString(R.string.dialog_format_16_9), activity8.getString(R.string.dialog_format_4_3),
                        activity8.getString(R.string.dialog_etirer_deformer), activity8.getString(R.string.dialog_hauteur_fixe),
                        activity8.getString(R.string.dialog_largeur_fixe)};
                AlertDialog.Builder resizeBuilder = new AlertDialog.Builder(activity8, R.style.TransparentDialogTheme);
                resizeBuilder.setTitle(activity8.getString(R.string.dialog_format_daffichage))
                        .setItems(resizeOptions, new androidx.media3.ui.DialogChoiceListener(activity8, resizeOptions, 5));
                Dialog resizeDialog = resizeBuilder.create();
                resizeDialog.getWindow().setBackgroundDrawableResource(R.drawable.rounded_dialog_background);
                resizeDialog.show();
                break;
            case 9:
                VideoPlayerActivity.showAudioTrackDialog(activity);
                break;
            case 10:
                VideoPlayerActivity activity10 = activity;
                String[] strArr5 = VideoPlayerActivity.FORCED_KEYWORDS;
                // Unlike actions 6 and 7, these episode switches leave the hide timer alone.
                activity10.playPreviousEpisode();
                break;
            default:
                VideoPlayerActivity activity11 = activity;
                String[] strArr6 = VideoPlayerActivity.FORCED_KEYWORDS;
                activity11.playNextEpisode();
                break;
        }
    }
}
