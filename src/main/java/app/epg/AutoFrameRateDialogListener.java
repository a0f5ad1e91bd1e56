/*
 * Handles the confirm button of a frame-rate dialog, with the activity doing the actual work. The
 * first switch picks automatic frame-rate detection or the stored manual rate, and the second
 * switch turns the top metadata overlay on or off. The dialog is dismissed in a finally block, so
 * it closes even when applying the settings throws.
 */
package app.epg;

import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import com.albevo.wave_iptv.VideoPlayerActivity_TV;
import android.app.AlertDialog;
import app.framerate.FrameRateOption;

/**
 * Listener du bouton "Valider" du dialog auto-framerate. Active l'autodétection ou applique
 * le framerate mémorisé, applique l'overlay de métadonnées puis ferme le dialog.
 */
public final class AutoFrameRateDialogListener implements View.OnClickListener {
    public final VideoPlayerActivity_TV activity;
    public final AlertDialog dialog;
    public final Switch frameRateSwitch;
    public final Switch fallbackSwitch;
    public final TextView statusText;

    public AutoFrameRateDialogListener(VideoPlayerActivity_TV activity, AlertDialog dialog, Switch frameRateSwitch, Switch fallbackSwitch, TextView statusText) {
        this.activity = activity;
        this.dialog = dialog;
        this.frameRateSwitch = frameRateSwitch;
        this.fallbackSwitch = fallbackSwitch;
        this.statusText = statusText;
    }

    @Override
    public final void onClick(View v) {
        VideoPlayerActivity_TV activity = this.activity;
        AlertDialog dialog = this.dialog;
        try {
            try {
                boolean isAuto = frameRateSwitch.isChecked();
                // A missing fallback switch counts as unchecked, so the overlay is turned off.
                boolean hmiOn = fallbackSwitch != null && fallbackSwitch.isChecked();
                if (isAuto) {
                    // Bascule ON : efface le framerate manuel mémorisé et active l'autodétection.
                    String manualKey = activity.getManualFramerateKey();
                    if (manualKey != null) {
                        // The manual choice is removed from default shared preferences under a key
                        // the activity supplies; a null key skips the removal.
                        PreferenceManager.getDefaultSharedPreferences(activity).edit().remove(manualKey).apply();
                    }
                    activity.setAutoFramerateEnabled(true);
                } else {
                    // Bascule OFF : charge le framerate mémorisé.
                    FrameRateOption selected = activity.loadSavedFramerate();
                    // Auto mode is switched off before the stored rate is applied.
                    activity.setAutoFramerateEnabled(false);

                    // Applique le framerate sauvegardé ou supprime la mémorisation.
                    if (selected != null) {
                        // The stored option is saved as the video resolution, applied to the
                        // display and shown in the status label.
                        activity.saveVideoResolution(selected);
                        activity.applySavedFramerate(selected);
                        activity.updateFrameRateLabel(statusText, selected);
                    } else {
                        String manualKey3 = activity.getManualFramerateKey();
                        if (manualKey3 != null) {
                            PreferenceManager.getDefaultSharedPreferences(activity).edit().remove(manualKey3).apply();
                        }
                        // With no stored rate, the display mode and frame rate are reset and the
                        // label is given null.
                        activity.resetDisplayModeAndFrameRate();
                        activity.updateFrameRateLabel(statusText, null);
                    }
                }

                // Applique l'overlay de métadonnées.
                activity.setTopMetadataOverlayEnabled(hmiOn);
            } catch (Exception e) {
                // Errors are logged and not rethrown, so the finally block still closes the
                // dialog.
                Log.e("VideoPlayerActivity_TV", "Erreur lors de la validation du dialogue auto-framerate", e);
            }
        } finally {
            // Ferme le dialog.
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }
}
