/*
 * Runs one player-screen action chosen by actionId. This lets callers post different actions as
 * the same Runnable type, for example through runOnUiThread: toasts, closing the activity,
 * starting or restarting playback, hiding views, re-authenticating, and building dialogs. Every
 * branch reads or writes fields of the VideoPlayerActivity passed in at construction. Several
 * branches lead to others: re-authentication posts new instances with ids 21 or 22, and the offset
 * dialog wires AudioOffsetClickListener to change audioOffsetMs. Any id without a case, including
 * any value above 28, opens the technical info dialog.
 */
package app.epg;

import androidx.appcompat.app.AlertDialog;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.media3.common.Format;
import androidx.recyclerview.widget.j;

import com.haxapps.waveiptv.R;
import com.albevo.wave_iptv.FilmEntity;
import com.albevo.wave_iptv.VideoPlayerActivity;

import api.IdApiClient;

import app.util.ActionClickListener;
import app.util.IptvUtils;
import app.util.PrefsProvider;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Runs one of the video player's UI actions, selected by actionId.
 */
public final class VideoPlayerTask2 implements Runnable {
    /**
     * Ids 0 to 28 each have a case; every other value builds the technical info dialog.
     */
    public final int actionId;
    public final VideoPlayerActivity activity;

    public VideoPlayerTask2(VideoPlayerActivity videoPlayerActivity, int i) {
        this.actionId = i;
        this.activity = videoPlayerActivity;
    }

    @Override
    public final void run() {
        VideoPlayerActivity videoPlayerActivity = this.activity;
        switch (this.actionId) {
            case 0:
                j.s(videoPlayerActivity, R.string.toast_lecture_automatique_de_l_épisode_suivant, videoPlayerActivity, 0);
                return;
            case 1:
                videoPlayerActivity.playNextEpisode();
                return;
            case 2:
                j.s(videoPlayerActivity, R.string.toast_erreur_données_de_lépisode_introuvables, videoPlayerActivity, 1);
                return;
            case 3:
                videoPlayerActivity.finish();
                return;
            case 4:
                j.s(videoPlayerActivity, R.string.toast_episode_url_unavailable, videoPlayerActivity, 1);
                return;
            case 5:
                j.s(videoPlayerActivity, R.string.toast_erreur_lors_du_chargement_de_lépisode, videoPlayerActivity, 0);
                return;
            case 6:
                // In the toast calls, 1 is LENGTH_LONG and 0 is LENGTH_SHORT. The toast is shown
                // before finish so that it stays on screen after the activity closes.
                Toast.makeText(videoPlayerActivity, videoPlayerActivity.getString(R.string.toast_missing_video_url), 1).show();
                videoPlayerActivity.finish();
                return;
            case 7:
                Toast.makeText(videoPlayerActivity, videoPlayerActivity.getString(R.string.toast_erreur_film_non_trouv), 0).show();
                videoPlayerActivity.finish();
                return;
            case 8:
                Toast.makeText(videoPlayerActivity, videoPlayerActivity.getString(R.string.toast_erreur_lors_du_chargement_du_film), 0).show();
                videoPlayerActivity.finish();
                return;
            case 9:
                videoPlayerActivity.initializePlayer();
                return;
            case 10: {
                // The adapter may be null, in which case nothing happens; otherwise the related
                // list is replaced with an empty one.
                RelatedContentAdapter filmListAdapter = videoPlayerActivity.relatedAdapter;
                if (filmListAdapter != null) {
                    filmListAdapter.updateData(new ArrayList<>(), videoPlayerActivity.film, null);
                }
                return;
            }
            case 11:
                // 8 is View.GONE, so the hidden view also stops taking layout space.
                videoPlayerActivity.filmNameView.setVisibility(8);
                return;
            case 12:
                // Details are rebound only while the info panel is flagged as visible.
                if (videoPlayerActivity.filmInfoVisible) {
                    videoPlayerActivity.bindFilmDetails();
                }
                return;
            case 13:
                // Re-authenticates with the stored server credentials
                try {
                    // The client is built from PrefsProvider's preferences, while the check below
                    // reads a separate LoginPrefs file; both use empty-string defaults.
                    IdApiClient idApiClient = new IdApiClient(
                            ((SharedPreferences) PrefsProvider.getInstance(videoPlayerActivity).prefs).getString("serverUrl", ""),
                            ((SharedPreferences) PrefsProvider.getInstance(videoPlayerActivity).prefs).getString("username", ""),
                            ((SharedPreferences) PrefsProvider.getInstance(videoPlayerActivity).prefs).getString("password", ""));
                    SharedPreferences sharedPreferences = videoPlayerActivity.getSharedPreferences("LoginPrefs", 0);
                    String username = sharedPreferences.getString("username", "");
                    String password = sharedPreferences.getString("password", "");
                    String url = sharedPreferences.getString("url", "");
                    // All three LoginPrefs values must be non-empty, otherwise case 21 shows an
                    // authentication error and closes the player. fetchAccountInfo completes
                    // asynchronously: success goes to ActivityResultHandler mode 2 and failure to
                    // CallbackFunction mode 8.
                    if (!username.isEmpty() && !password.isEmpty() && !url.isEmpty()) {
                        idApiClient.fetchAccountInfo().thenAccept(new ActivityResultHandler(videoPlayerActivity, 2)).exceptionally(new CallbackFunction(videoPlayerActivity, 8));
                    } else {
                        videoPlayerActivity.runOnUiThread(new VideoPlayerTask2(videoPlayerActivity, 21));
                    }
                } catch (Exception e) {
                    Log.e("VideoPlayerActivity", "Erreur lors de la réauthentification", e);
                    videoPlayerActivity.runOnUiThread(new VideoPlayerTask2(videoPlayerActivity, 22));
                }
                return;
            case 14:
                videoPlayerActivity.resetAudioSettingsButton();
                return;
            case 15:
                // Same effect as case 14.
                videoPlayerActivity.resetAudioSettingsButton();
                return;
            case 16: {
                // Same effect as case 10.
                RelatedContentAdapter filmListAdapter = videoPlayerActivity.relatedAdapter;
                if (filmListAdapter != null) {
                    filmListAdapter.updateData(new ArrayList<>(), videoPlayerActivity.film, null);
                }
                return;
            }
            case 17:
                videoPlayerActivity.dateTimeView.setVisibility(8);
                return;
            case 18:
                Toast.makeText(videoPlayerActivity, "URL de fallback invalide", 1).show();
                videoPlayerActivity.finish();
                return;
            case 19:
                Toast.makeText(videoPlayerActivity, videoPlayerActivity.getString(R.string.toast_video_codec_not_supported), 1).show();
                videoPlayerActivity.finish();
                return;
            case 20:
                Toast.makeText(videoPlayerActivity, videoPlayerActivity.getString(R.string.audio_passthrough_status_disabled), 0).show();
                // Shows the disabled-passthrough message first, then rebuilds the player through
                // reinitializePlayer.
                videoPlayerActivity.reinitializePlayer();
                return;
            case 21:
                Toast.makeText(videoPlayerActivity, videoPlayerActivity.getString(R.string.toast_erreur_dauthentification), 0).show();
                videoPlayerActivity.finish();
                return;
            case 22:
                Toast.makeText(videoPlayerActivity, videoPlayerActivity.getString(R.string.toast_erreur_lors_de_la_réauthentification), 0).show();
                videoPlayerActivity.finish();
                return;
            case 23:
                // Restarts from the launching intent's videoUrl extra, which is null if the intent
                // lacks it.
                videoPlayerActivity.startPlayback(videoPlayerActivity.getIntent().getStringExtra("videoUrl"));
                return;
            case 24:
                Toast.makeText(videoPlayerActivity, videoPlayerActivity.getString(R.string.toast_échec_de_la_réauthentification), 0).show();
                videoPlayerActivity.finish();
                return;
            case 25:
                Toast.makeText(videoPlayerActivity, videoPlayerActivity.getString(R.string.toast_erreur_lors_de_la_réauthentification), 0).show();
                videoPlayerActivity.finish();
                return;
            case 26:
                videoPlayerActivity.playerView.requestFocus();
                return;
            case 27:
                // Without device support, only a message is shown and no dialog is built.
                if (!videoPlayerActivity.passthroughSupported) {
                    j.s(videoPlayerActivity, R.string.audio_passthrough_status_not_supported, videoPlayerActivity, 0);
                } else {
                    try {
                        AlertDialog.Builder builder = new AlertDialog.Builder(videoPlayerActivity, R.style.CustomDialogTheme);
                        View inflate2 = videoPlayerActivity.getLayoutInflater().inflate(R.layout.dialog_audio_passthrough, null);
                        Switch switchR = (Switch) inflate2.findViewById(R.id.switch_audio_passthrough);
                        TextView textView10 = (TextView) inflate2.findViewById(R.id.text_passthrough_status);
                        TextView textView11 = (TextView) inflate2.findViewById(R.id.text_passthrough_warning);
                        // The switch starts on only if the user setting is enabled and passthrough
                        // is not blocked, e.g. enabled but blocked starts off.
                        boolean z2 = videoPlayerActivity.audioPassthroughEnabled && !videoPlayerActivity.passthroughBlocked;
                        switchR.setChecked(z2);
                        if (!videoPlayerActivity.passthroughSupported) {
                            textView10.setText(videoPlayerActivity.getString(R.string.audio_passthrough_status_not_supported));
                            switchR.setEnabled(false);
                            textView11.setText(videoPlayerActivity.getString(R.string.audio_passthrough_toggle_error));
                        } else {
                            textView10.setText(z2 ? videoPlayerActivity.getString(R.string.audio_passthrough_status_enabled) : videoPlayerActivity.getString(R.string.audio_passthrough_status_disabled));
                            // Toggling the switch updates the status text through
                            // CheckedChangeHandler mode 1.
                            switchR.setOnCheckedChangeListener(new CheckedChangeHandler(videoPlayerActivity, textView10, 1));
                        }
                        builder.setView(inflate2);
                        // The dialog is created before the buttons are wired because their
                        // listeners need the dialog instance.
                        AlertDialog create2 = builder.create();
                        Button button = (Button) inflate2.findViewById(R.id.btn_cancel);
                        Button button2 = (Button) inflate2.findViewById(R.id.btn_ok);
                        // Each button is null-checked because findViewById returns null when the
                        // layout lacks that id.
                        if (button != null) {
                            button.setOnClickListener(new DialogDismissListener(create2, 9));
                            button.setOnFocusChangeListener(new FocusChangeListener2(9));
                        }
                        if (button2 != null) {
                            // OK passes the switch and the dialog to ActionClickListener mode 10.
                            button2.setOnClickListener(new ActionClickListener(videoPlayerActivity, switchR, create2, 10));
                            button2.setOnFocusChangeListener(new FocusChangeListener2(10));
                        }
                        create2.show();
                        // Runs after the dialog is shown; this is the same call that cases 14 and
                        // 15 make.
                        videoPlayerActivity.resetAudioSettingsButton();
                    } catch (Exception e2) {
                        Log.e("VideoPlayerActivity", "Erreur lors de l'ouverture du dialogue passthrough", e2);
                    }
                }
                return;
            case 28:
                // While passthrough is active, the offset dialog is not offered and only a message
                // is shown.
                if (videoPlayerActivity.passthroughActive) {
                    j.s(videoPlayerActivity, R.string.audio_passthrough_offset_unavailable, videoPlayerActivity, 0);
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(videoPlayerActivity, R.style.TransparentDialogTheme);
                    View offsetLayout = LayoutInflater.from(videoPlayerActivity).inflate(R.layout.dialog_audio_offset, null);
                    builder.setView(offsetLayout);
                    TextView textView12 = (TextView) offsetLayout.findViewById(R.id.textAudioOffsetValue);
                    Button decreaseButton = (Button) offsetLayout.findViewById(R.id.btnDecrease);
                    Button resetButton = (Button) offsetLayout.findViewById(R.id.btnReset);
                    Button increaseButton = (Button) offsetLayout.findViewById(R.id.btnIncrease);
                    Button button3 = (Button) offsetLayout.findViewById(R.id.btnApply);
                    AlertDialog create3 = builder.create();
                    // Color 0 is fully transparent, so only the layout's own background is drawn.
                    // getWindow is called after create, when the window exists.
                    create3.getWindow().setBackgroundDrawable(new ColorDrawable(0));
                    create3.show();
                    // The label starts from the current offset, e.g. 150 after three increases
                    // from zero.
                    VideoPlayerActivity.updateAudioOffsetText(textView12, videoPlayerActivity.audioOffsetMs);
                    // Decrease, increase and reset change audioOffsetMs and the processor as soon
                    // as they are pressed; Apply only runs PlayerDialogClickListener mode 1 with
                    // the dialog.
                    decreaseButton.setOnClickListener(new AudioOffsetClickListener(videoPlayerActivity, textView12, 0));
                    increaseButton.setOnClickListener(new AudioOffsetClickListener(videoPlayerActivity, textView12, 1));
                    resetButton.setOnClickListener(new AudioOffsetClickListener(videoPlayerActivity, textView12, 2));
                    button3.setOnClickListener(new PlayerDialogClickListener(videoPlayerActivity, create3, 1));
                    // Sets an explicit left-to-right D-pad focus order: Decrease, Reset, Increase,
                    // Apply.
                    decreaseButton.setNextFocusRightId(R.id.btnReset);
                    resetButton.setNextFocusLeftId(R.id.btnDecrease);
                    resetButton.setNextFocusRightId(R.id.btnIncrease);
                    increaseButton.setNextFocusLeftId(R.id.btnReset);
                    increaseButton.setNextFocusRightId(R.id.btnApply);
                    button3.setNextFocusLeftId(R.id.btnIncrease);
                    // Key events on the dialog go to KeyDismissListener mode 1.
                    create3.setOnKeyListener(new KeyDismissListener(create3, 1));
                }
                return;
            default:
                // Skipped while the activity is finishing, because showing a dialog for a
                // finishing activity can fail with a bad window token.
                if (!videoPlayerActivity.isFinishing()) {
                    View inflate = LayoutInflater.from(videoPlayerActivity).inflate(R.layout.dialog_film_technical_info, null);
                    TextView textView = (TextView) inflate.findViewById(R.id.textFilmTitle);
                    TextView videoCodecView = (TextView) inflate.findViewById(R.id.textVideoCodecValue);
                    TextView textView2 = (TextView) inflate.findViewById(R.id.textVideoResolutionValue);
                    TextView textView3 = (TextView) inflate.findViewById(R.id.textVideoBitrateValue);
                    TextView textView4 = (TextView) inflate.findViewById(R.id.textAudioCodecValue);
                    TextView textView5 = (TextView) inflate.findViewById(R.id.textAudioChannelsValue);
                    TextView textView6 = (TextView) inflate.findViewById(R.id.textAudioSampleRateValue);
                    TextView textView7 = (TextView) inflate.findViewById(R.id.textAudioBitrateValue);
                    TextView audioOffsetView = (TextView) inflate.findViewById(R.id.textAudioOffsetValue);
                    TextView textView8 = (TextView) inflate.findViewById(R.id.textPassthroughValue);
                    TextView textView9 = (TextView) inflate.findViewById(R.id.textStreamFormatValue);
                    // The title falls back from the film entity's name to the name view's text,
                    // then to empty, and an empty title becomes the dialog title resource.
                    FilmEntity filmEntity = videoPlayerActivity.film;
                    String str3;
                    if (filmEntity != null) {
                        str3 = filmEntity.name;
                    } else if (videoPlayerActivity.filmNameView != null) {
                        str3 = videoPlayerActivity.filmNameView.getText().toString();
                    } else {
                        str3 = "";
                    }
                    if (TextUtils.isEmpty(str3)) {
                        str3 = videoPlayerActivity.getString(R.string.dialog_film_technical_info_title);
                    }
                    if (textView != null) {
                        textView.setText(str3);
                    }
                    // Live formats from the player take priority; the per-film cache preferences
                    // are only a fallback.
                    Format videoFormat = videoPlayerActivity.player != null ? videoPlayerActivity.player.getVideoFormat() : null;
                    Format audioFormat = videoPlayerActivity.player != null ? videoPlayerActivity.player.getAudioFormat() : null;
                    // The caches are opened only for a positive filmId, e.g. 42 reads
                    // video_cache_42 and audio_cache_42; otherwise every cache fallback is
                    // skipped.
                    SharedPreferences sharedPreferences2 = videoPlayerActivity.filmId > 0 ? videoPlayerActivity.getSharedPreferences("video_cache_" + videoPlayerActivity.filmId, 0) : null;
                    SharedPreferences sharedPreferences3 = videoPlayerActivity.filmId > 0 ? videoPlayerActivity.getSharedPreferences("audio_cache_" + videoPlayerActivity.filmId, 0) : null;
                    // The codec prefers Format.codecs, then sampleMimeType; an empty result falls
                    // back to the cached codec_name.
                    String string = videoFormat != null ? !TextUtils.isEmpty(videoFormat.codecs) ? videoFormat.codecs : !TextUtils.isEmpty(videoFormat.sampleMimeType) ? videoFormat.sampleMimeType : null : null;
                    if (TextUtils.isEmpty(string) && sharedPreferences2 != null) {
                        string = sharedPreferences2.getString("codec_name", "");
                    }
                    videoPlayerActivity.setTextOrNa(videoCodecView, string);
                    // -1 is Format.NO_VALUE. In that case the cached width string is parsed, and
                    // an empty or unparsable value leaves -1.
                    int width = videoFormat != null ? videoFormat.width : -1;
                    if (width == -1) {
                        String str4 = null;
                        if (sharedPreferences2 != null) {
                            str4 = sharedPreferences2.getString("width", "");
                        }
                        if (!TextUtils.isEmpty(str4)) {
                            try {
                                width = Integer.parseInt(str4);
                            } catch (Exception e) {
                                width = -1;
                            }
                        } else {
                            width = -1;
                        }
                    }
                    int height = videoFormat != null ? videoFormat.height : -1;
                    if (height == -1) {
                        String str5 = null;
                        if (sharedPreferences2 != null) {
                            str5 = sharedPreferences2.getString("height", "");
                        }
                        if (!TextUtils.isEmpty(str5)) {
                            try {
                                height = Integer.parseInt(str5);
                            } catch (Exception e) {
                                height = -1;
                            }
                        } else {
                            height = -1;
                        }
                    }
                    // The resolution is shown only when both sides are positive, e.g. 1920 and
                    // 1080 give 1920x1080; otherwise setTextOrNa gets null.
                    videoPlayerActivity.setTextOrNa(textView2, width > 0 && height > 0 ? width + "x" + height : null);
                    long bitrate;
                    // Peak bitrate is used first, then average bitrate, then the cached BPS value;
                    // any result that is not positive is passed as null.
                    if (videoFormat != null && videoFormat.bitrate != -1) {
                        bitrate = videoFormat.bitrate;
                    } else {
                        bitrate = videoFormat != null && videoFormat.averageBitrate != -1 ? videoFormat.averageBitrate : -1;
                    }
                    if (bitrate <= 0 && sharedPreferences2 != null) {
                        String str6 = sharedPreferences2.getString("BPS", "");
                        if (!TextUtils.isEmpty(str6)) {
                            try {
                                bitrate = Long.parseLong(str6);
                            } catch (Exception e) {
                                bitrate = -1;
                            }
                        } else {
                            bitrate = -1;
                        }
                    }
                    videoPlayerActivity.setTextOrNa(textView3, bitrate > 0 ? videoPlayerActivity.formatBitrate(String.valueOf(bitrate)) : null);
                    // Reuses string for the audio codec, in the same order as video: codecs, then
                    // mime type, then the cached codec_name.
                    string = audioFormat != null ? !TextUtils.isEmpty(audioFormat.codecs) ? audioFormat.codecs : !TextUtils.isEmpty(audioFormat.sampleMimeType) ? audioFormat.sampleMimeType : null : null;
                    if (TextUtils.isEmpty(string) && sharedPreferences3 != null) {
                        string = sharedPreferences3.getString("codec_name", "");
                    }
                    videoPlayerActivity.setTextOrNa(textView4, string);
                    String channels;
                    // Channels and sample rate come from the live format, or else from the cached
                    // string, which may be empty; with neither, the value is null.
                    if (audioFormat != null && audioFormat.channelCount != -1) {
                        channels = videoPlayerActivity.formatChannels(String.valueOf(audioFormat.channelCount));
                    } else {
                        channels = sharedPreferences3 != null ? videoPlayerActivity.formatChannels(sharedPreferences3.getString("channels", "")) : null;
                    }
                    videoPlayerActivity.setTextOrNa(textView5, channels);
                    String sampleRate;
                    if (audioFormat != null && audioFormat.sampleRate != -1) {
                        sampleRate = videoPlayerActivity.formatSampleRate(String.valueOf(audioFormat.sampleRate));
                    } else {
                        sampleRate = sharedPreferences3 != null ? videoPlayerActivity.formatSampleRate(sharedPreferences3.getString("sample_rate", "")) : null;
                    }
                    videoPlayerActivity.setTextOrNa(textView6, sampleRate);
                    long audioBitrate;
                    if (audioFormat != null && audioFormat.bitrate != -1) {
                        audioBitrate = audioFormat.bitrate;
                    } else {
                        audioBitrate = audioFormat != null && audioFormat.averageBitrate != -1 ? audioFormat.averageBitrate : -1;
                    }
                    // Same BPS fallback as for video, but a parse failure is swallowed and leaves
                    // parsedBitrate at -1.
                    if (audioBitrate <= 0 && sharedPreferences3 != null) {
                        long parsedBitrate = -1;
                        String str7 = sharedPreferences3.getString("BPS", "");
                        if (!TextUtils.isEmpty(str7)) {
                            try {
                                parsedBitrate = Long.parseLong(str7);
                            } catch (Exception e) {
                            }
                        }
                        audioBitrate = parsedBitrate;
                    }
                    videoPlayerActivity.setTextOrNa(textView7, audioBitrate > 0 ? videoPlayerActivity.formatBitrate(String.valueOf(audioBitrate)) : null);
                    // An offset of exactly 0 shows the N/A text; any other value, e.g. -50, goes
                    // through the offset format string as a Long.
                    videoPlayerActivity.setTextOrNa(audioOffsetView, videoPlayerActivity.audioOffsetMs == 0 ? videoPlayerActivity.getString(R.string.text_na_uppercase) : String.format(Locale.getDefault(), videoPlayerActivity.getString(R.string.film_info_audio_offset_format), Long.valueOf(videoPlayerActivity.audioOffsetMs)));
                    videoPlayerActivity.setTextOrNa(textView8, videoPlayerActivity.getString(videoPlayerActivity.passthroughActive ? R.string.audio_passthrough_status_enabled : R.string.audio_passthrough_status_disabled));
                    // The format reads as HLS only when IptvUtils returns exactly "hls"; any other
                    // value, including null, shows TS.
                    videoPlayerActivity.setTextOrNa(textView9, videoPlayerActivity.getString("hls".equals(IptvUtils.getStreamFormat(videoPlayerActivity)) ? R.string.advanced_option_state_hls : R.string.advanced_option_state_ts));
                    // The OK button has no listener, so pressing it only dismisses the dialog.
                    Dialog create = new AlertDialog.Builder(videoPlayerActivity, R.style.TransparentDialogTheme).setTitle(videoPlayerActivity.getString(R.string.dialog_film_technical_info_title)).setView(inflate).setPositiveButton(android.R.string.ok, null).create();
                    create.getWindow().setBackgroundDrawableResource(R.drawable.rounded_dialog_background);
                    // Dismissing the dialog runs VideoPlayerDismissListener mode 0 on the
                    // activity.
                    create.setOnDismissListener(new VideoPlayerDismissListener(videoPlayerActivity, 0));
                    create.show();
                }
                return;
        }
    }
}
