/*
 * Builds the diagnostics text twice per tick and reposts itself on the handler every 1200 ms. The
 * first pass uses the device locale and fills the dialog's seven text views. The second uses
 * English resources and Locale.US and becomes a mailto report link. The loop continues only while
 * flags[0] is true and the activity is not finishing, and it stops at the first tick where either
 * check fails. Single-element arrays act as shared mutable holders: flags and lastReport are read
 * and written here and passed on to BackgroundTask, which receives the new URI whenever it differs
 * from the one last submitted.
 */
package app.playback;

import android.content.Context;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Handler;
import android.os.LocaleList;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.leanback.widget.GroupRepositoryOrReport;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.audio.AudioCapabilities;

import com.haxapps.waveiptv.R;
import com.albevo.wave_iptv.VideoPlayerActivity_TV;

import app.background.BackgroundTask;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;
import java.util.concurrent.ExecutorService;

/**
 * Refreshes the diagnostics dialog text fields, rebuilds the mailto report link and,
 * when it changed, hands it to a background task. Reposts itself with a fixed delay.
 */
public final class DiagnosticsUpdater implements Runnable {
    public final PlaybackDiagnostics stats;
    /**
     * flags[0] gates each run; while it is false, run returns without updating any view or
     * rescheduling.
     */
    public final boolean[] flags;
    public final VideoPlayerActivity_TV activity;
    public final ExoPlayer player;
    public final boolean preferHardware;
    public final boolean tunneled;
    public final boolean secureDecoder;
    public final AudioCapabilities audioCapabilities;
    public final String streamUrl;
    public final TextView summaryView;
    public final TextView videoView;
    public final TextView audioView;
    public final TextView streamView;
    public final TextView deviceView;
    public final TextView playerView;
    public final TextView networkView;
    /**
     * lastReport[0] holds the mailto URI last handed to a background task, so an unchanged URI is
     * not submitted again.
     */
    public final String[] lastReport;
    public final ExecutorService executor;
    /**
     * Used both to repost this runnable and, passed along, by each BackgroundTask.
     */
    public final Handler handler;
    public final TextView statusView;
    public final ImageView qrImageView;

    public DiagnosticsUpdater(PlaybackDiagnostics stats, boolean[] flags, VideoPlayerActivity_TV activity, ExoPlayer player, boolean preferHardware, boolean tunneled, boolean secureDecoder, AudioCapabilities audioCapabilities, String streamUrl, TextView summaryView, TextView videoView, TextView audioView, TextView streamView, TextView deviceView, TextView playerView, TextView networkView, String[] lastReport, ExecutorService executor, Handler handler, TextView statusView, ImageView qrImageView) {
        this.stats = stats;
        this.flags = flags;
        this.activity = activity;
        this.player = player;
        this.preferHardware = preferHardware;
        this.tunneled = tunneled;
        this.secureDecoder = secureDecoder;
        this.audioCapabilities = audioCapabilities;
        this.streamUrl = streamUrl;
        this.summaryView = summaryView;
        this.videoView = videoView;
        this.audioView = audioView;
        this.streamView = streamView;
        this.deviceView = deviceView;
        this.playerView = playerView;
        this.networkView = networkView;
        this.lastReport = lastReport;
        this.executor = executor;
        this.handler = handler;
        this.statusView = statusView;
        this.qrImageView = qrImageView;
    }

    @Override
    public void run() {
        boolean[] flags = this.flags;
        // Both checks must pass for the views to update and for the next tick to be posted;
        // otherwise the chain of postDelayed calls ends here.
        if (flags[0]) {
            VideoPlayerActivity_TV activity = this.activity;
            if (!activity.isFinishing()) {
                // The on-screen copy uses the activity's own resources and the default locale, so
                // the dialog reads in the user's language.
                GroupRepositoryOrReport primary = PlaybackDiagnostics.createDiagnostics(this.stats, activity, Locale.getDefault(),
                        this.player, this.preferHardware, this.tunneled, this.secureDecoder,
                        this.audioCapabilities, this.streamUrl);

                Object value = primary.a;
                TextView view = this.summaryView;
                // Each view may be null; a missing view is skipped rather than failing, and the
                // remaining fields still update.
                if (view != null) view.setText((String) value);

                value = primary.b;
                view = this.videoView;
                if (view != null) view.setText((String) value);

                value = primary.c;
                view = this.audioView;
                if (view != null) view.setText((String) value);

                value = primary.d;
                view = this.streamView;
                if (view != null) view.setText((String) value);

                value = primary.e;
                view = this.deviceView;
                if (view != null) view.setText((String) value);

                value = primary.f;
                view = this.playerView;
                if (view != null) view.setText((String) value);

                value = primary.j_2;
                view = this.networkView;
                if (view != null) view.setText((String) value);

                // English-locale context for the e-mail report
                Locale englishLocale = Locale.ENGLISH;
                // Resolves the strings for the e-mail report; the fallback branch reuses the
                // activity unchanged.
                Context emailContext;
                if (englishLocale == null) {
                    emailContext = activity;
                } else {
                    // Copying the activity's configuration keeps its other settings and changes
                    // only the locale, so strings read through emailContext come from the English
                    // resources whatever the device language.
                    Configuration config = new Configuration(activity.getResources().getConfiguration());
                    config.setLocale(englishLocale);
                    config.setLocales(new LocaleList(new Locale[]{englishLocale}));
                    emailContext = activity.createConfigurationContext(config);
                }

                // This second pass uses the English context and Locale.US, so the e-mailed report
                // is in English while the dialog stays localized.
                GroupRepositoryOrReport secondary = PlaybackDiagnostics.createDiagnostics(this.stats, emailContext, Locale.US,
                        this.player, this.preferHardware, this.tunneled, this.secureDecoder,
                        this.audioCapabilities, this.streamUrl);

                StringBuilder sb = new StringBuilder();
                // Each English section heading and its report text are passed with sb to c, in the
                // same order as the dialog views above.
                GroupRepositoryOrReport.c(sb, emailContext.getString(R.string.dialog_diagnostics_section_summary), (String) secondary.a);
                GroupRepositoryOrReport.c(sb, emailContext.getString(R.string.dialog_diagnostics_section_video), (String) secondary.b);
                GroupRepositoryOrReport.c(sb, emailContext.getString(R.string.dialog_diagnostics_section_audio), (String) secondary.c);
                GroupRepositoryOrReport.c(sb, emailContext.getString(R.string.dialog_diagnostics_section_stream), (String) secondary.d);
                GroupRepositoryOrReport.c(sb, emailContext.getString(R.string.dialog_diagnostics_section_device), (String) secondary.e);
                GroupRepositoryOrReport.c(sb, emailContext.getString(R.string.dialog_diagnostics_section_player), (String) secondary.f);
                GroupRepositoryOrReport.c(sb, emailContext.getString(R.string.dialog_diagnostics_section_network), (String) secondary.j_2);

                String report = sb.toString();
                String subject = emailContext.getString(R.string.diagnostics_email_subject);
                String recipient = emailContext.getString(R.string.diagnostics_email_to);

                String mailtoUri;
                // With no recipient configured, no link is built and the URI is the empty string,
                // which still goes through the change check below.
                if (TextUtils.isEmpty(recipient)) {
                    mailtoUri = "";
                } else {
                    StringBuilder builder = new StringBuilder();
                    builder.append("mailto:");
                    // The "@" is left unescaped. For example, recipient a@b with subject "X Y"
                    // gives mailto:a@b?subject=X%20Y, because spaces are written as %20.
                    builder.append(Uri.encode(recipient, "@"));
                    boolean hasQuery = false;
                    if (!TextUtils.isEmpty(subject)) {
                        builder.append("?subject=");
                        String encodedSubject;
                        if (TextUtils.isEmpty(subject)) encodedSubject = "";
                        else {
                            // URLEncoder produces form encoding, where a space becomes '+'.
                            // Replacing '+' with %20 gives percent encoding. A literal plus in the
                            // text is already %2B at this point, so only spaces are affected.
                            // UTF-8 is a charset every Java platform must support, so the fallback
                            // to raw text is not expected to run.
                            try { encodedSubject = URLEncoder.encode(subject, "UTF-8").replace("+", "%20"); }
                            catch (UnsupportedEncodingException ignored) { encodedSubject = subject; }
                        }
                        builder.append(encodedSubject);
                        hasQuery = true;
                    }
                    if (!TextUtils.isEmpty(report)) {
                        // The body opens the query with '?' when there is no subject and otherwise
                        // joins it with '&', e.g. mailto:a@b?body=... versus
                        // mailto:a@b?subject=X&body=....
                        builder.append(hasQuery ? "&" : "?");
                        builder.append("body=");
                        String encodedBody;
                        if (TextUtils.isEmpty(report)) encodedBody = "";
                        else {
                            try { encodedBody = URLEncoder.encode(report, "UTF-8").replace("+", "%20"); }
                            catch (UnsupportedEncodingException ignored) { encodedBody = report; }
                        }
                        builder.append(encodedBody);
                    }
                    mailtoUri = builder.toString();
                }

                // If the mailto URI changed, hand it to a background task
                if (!TextUtils.equals(lastReport[0], mailtoUri)) {
                    // Stored before submitting so the next tick compares against this URI and does
                    // not queue a duplicate task.
                    lastReport[0] = mailtoUri;
                    ImageView qrImageView = this.qrImageView;
                    TextView statusView = this.statusView;
                    DiagnosticsUpdater outerThis = this;
                    // The task receives this updater, the new URI, the handler, the shared flags
                    // and lastReport holders, and the status and QR views.
                    executor.submit(new BackgroundTask(outerThis, mailtoUri, handler, flags, lastReport, statusView, qrImageView, activity, 2));
                }

                // Reschedule
                handler.postDelayed(this, 1200L);
            }
        }
    }
}
