/*
 * Click listener that closes the dialog it was built with, whatever index it holds. The index only
 * chooses which branch runs, and every branch ends by calling dismiss on the same dialog. That
 * includes the default branch, which is taken for any index outside 0 to 12. Before dismissing,
 * most branches read a static value from one of several screen classes into a local variable.
 */
package app.epg;

import android.view.View;

import com.albevo.wave_iptv.FilmDetailsActivity;
import com.albevo.wave_iptv.M3ULoadingActivity;
import com.albevo.wave_iptv.SerieDetailsActivity;
import com.albevo.wave_iptv.SettingsActivity;
import com.albevo.wave_iptv.VideoPlayerActivity;
import com.albevo.wave_iptv.VideoPlayerActivity_TV;
import com.albevo.wave_iptv.ui.activities.PremiumTrialPresentationActivity;
import com.bumptech.glide.request.RequestOptions;
import android.app.Dialog;
public final class DialogDismissListener implements View.OnClickListener {
    /**
     * Set by whoever creates the listener. Values 0 to 12 have their own case, and anything else,
     * negative numbers included, falls to default.
     */
    public final int actionIndex;
    /**
     * The dialog to close. It is not cleared after dismissal, so each later tap on the same view
     * calls dismiss on this instance again.
     */
    public final Dialog dialog;

    public DialogDismissListener(Dialog dialog, int index) {
        this.actionIndex = index;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        int defaultIndex = 0;
        Dialog dialog = this.dialog;
        // The branches differ only in which static value they read first; the closing step is
        // identical in all of them.
        switch (actionIndex) {
            case 0:
                dialog.dismiss();
                return;
            case 1:
                int defaultIndex2 = FilmDetailsActivity.DEFAULT_INDEX;
                dialog.dismiss();
                return;
            case 2:
                defaultIndex = M3ULoadingActivity.INITIAL_VALUE;
                dialog.dismiss();
                return;
            case 3:
                defaultIndex = M3ULoadingActivity.INITIAL_VALUE;
                dialog.dismiss();
                return;
            case 4:
                defaultIndex = M3ULoadingActivity.INITIAL_VALUE;
                dialog.dismiss();
                return;
            case 5:
                dialog.dismiss();
                return;
            case 6:
                RequestOptions activityTag = SerieDetailsActivity.DEFAULT_REQUEST_OPTIONS;
                dialog.dismiss();
                return;
            case 7:
                int settingsValue = SettingsActivity.UNUSED_FLAG;
                dialog.dismiss();
                return;
            case 8:
                String[] values = VideoPlayerActivity.STRING_VALUES;
                dialog.dismiss();
                return;
            case 9:
                String[] values2 = VideoPlayerActivity.STRING_VALUES;
                dialog.dismiss();
                return;
            case 10:
                int switchDelay = VideoPlayerActivity_TV.CHANNEL_SWITCH_DELAY_SECONDS;
                dialog.dismiss();
                return;
            case 11:
                int switchDelay2 = VideoPlayerActivity_TV.CHANNEL_SWITCH_DELAY_SECONDS;
                dialog.dismiss();
                return;
            case 12:
                dialog.dismiss();
                return;
            default:
                defaultIndex = PremiumTrialPresentationActivity.INITIAL_STEP;
                dialog.dismiss();
                return;
        }
    }
}
