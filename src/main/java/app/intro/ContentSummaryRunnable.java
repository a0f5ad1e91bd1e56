/*
 * Mode 0 builds and shows a summary dialog with film, series and channel counts; any other mode
 * opens a main screen and closes the intro activity. The counts object is read only when run
 * executes, so it must hold its final values by then. Navigation opens the films screen when at
 * least one film exists, and otherwise the other main screen with an "epg" extra.
 */
package app.intro;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.haxapps.waveiptv.R;
import app.epg.ActionRunnable;
import com.albevo.wave_iptv.FilmsActivity;
import com.albevo.wave_iptv.MainActivity2;
import com.albevo.wave_iptv.onboarding.AppIntroActivity;

/**
 * Affichage du dialogue de résumé du contenu (mode 0) ou navigation vers l'écran principal
 */
public final class ContentSummaryRunnable implements Runnable {
    public final int mode;
    public final AppIntroActivity activity;
    public final ContentCounts counts;

    public ContentSummaryRunnable(AppIntroActivity activity, ContentCounts counts, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.counts = counts;
    }

    @Override
    public final void run() {
        ContentCounts counts = this.counts;
        // The mode is fixed at construction, so one instance always does the same job.
        switch (mode) {
            case 0:
                int flag = AppIntroActivity.defaultFlag;

                AppIntroActivity activity = this.activity;
                // Récupérer les données depuis l'objet counts
                int filmCount = counts.filmCount;
                int seriesCount = counts.seriesCount;
                int channelCount = counts.channelCount;

                // The view is inflated with a null root because the dialog supplies its own
                // container.
                View dialogView = LayoutInflater.from(activity).inflate(R.layout.dialog_content_summary, null);
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setView(dialogView);
                // Back presses and outside touches do not close this dialog.
                builder.setCancelable(false);
                AlertDialog dialog = builder.create();

                TextView tvFilmsCount = (TextView) dialogView.findViewById(R.id.tvFilmsCount);
                TextView tvSeriesCount = (TextView) dialogView.findViewById(R.id.tvSeriesCount);
                TextView tvChannelsCount = (TextView) dialogView.findViewById(R.id.tvChannelsCount);
                LinearLayout llFilmsStats = (LinearLayout) dialogView.findViewById(R.id.llFilmsStats);
                LinearLayout llSeriesStats = (LinearLayout) dialogView.findViewById(R.id.llSeriesStats);
                LinearLayout llChannelsStats = (LinearLayout) dialogView.findViewById(R.id.llChannelsStats);
                Button btnSummaryOk = (Button) dialogView.findViewById(R.id.btnSummaryOk);

                // Each stats row is made visible only when its count is positive, so a zero count
                // leaves that row as the layout defines it.
                if (filmCount > 0) {
                    llFilmsStats.setVisibility(View.VISIBLE);
                    // A count of 1 picks the singular string and 2 or more the plural, giving text
                    // such as "3 " followed by the plural word.
                    String txt = activity.getString(filmCount > 1 ? R.string.content_films_plural : R.string.content_films_singular);
                    tvFilmsCount.setText(filmCount + " " + txt);
                }

                if (seriesCount > 0) {
                    llSeriesStats.setVisibility(View.VISIBLE);
                    String txt = activity.getString(seriesCount > 1 ? R.string.content_series_plural : R.string.content_series_singular);
                    tvSeriesCount.setText(seriesCount + " " + txt);
                }

                if (channelCount > 0) {
                    llChannelsStats.setVisibility(View.VISIBLE);
                    String txt = activity.getString(channelCount > 1 ? R.string.content_channels_plural : R.string.content_channels_singular);
                    tvChannelsCount.setText(channelCount + " " + txt);
                }

                // The OK button gets a listener built with the activity, this dialog and mode 4.
                btnSummaryOk.setOnClickListener(new AppIntroClickListener(activity, dialog, 4));

                dialog.show();
                Log.d("AppIntroActivity", "Content summary dialog shown");

                // Three seconds after the dialog is shown, the auto-close step (ActionRunnable 12) is
                // posted with the activity and the dialog.
                new Handler(Looper.getMainLooper()).postDelayed(new ActionRunnable(activity, dialog, 12), 3000);
                return;
            default:
                int currentDefaultFlag = AppIntroActivity.defaultFlag;
                AppIntroActivity thisActivity = this.activity;

                Log.d("AppIntroActivity", "Navigation UI thread - début");
                thisActivity.analyticsTracker.logMainInterfaceReached();

                if (counts.filmCount <= 0) {
                    // Fallback vers EPG si aucun film
                    Log.d("AppIntroActivity", "Navigation vers MainActivity2 (EPG) - aucun film détecté");
                    thisActivity.analyticsTracker.logMainInterfaceReached();

                    Intent intent = new Intent(thisActivity, MainActivity2.class);
                    intent.putExtra("navigateTo", "epg");
                    thisActivity.startActivity(intent);
                    // Finishing removes the intro from the back stack, so pressing back on the
                    // main screen does not return here; the transition override right after gives
                    // this switch fade animations.
                    thisActivity.finish();
                    thisActivity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                } else {
                    // Naviguer vers l'onglet films (cas normal)
                    Log.d("AppIntroActivity", "Navigation vers FilmsActivity - contenu VOD disponible");
                    thisActivity.analyticsTracker.logMainInterfaceReached();

                    Intent intent = new Intent(thisActivity, FilmsActivity.class);
                    thisActivity.startActivity(intent);
                    thisActivity.finish();
                    thisActivity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                }

                Log.d("AppIntroActivity", "Navigation UI thread - intent lancé et finish() appelé");
                return;
        }
    }
}
