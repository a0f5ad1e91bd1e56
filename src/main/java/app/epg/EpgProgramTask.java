/*
 * Runnable bound to a TV player activity and an EPG program, with an int mode choosing one of two
 * actions. Mode 0 puts the program title, or a fallback string, into the hint text, re-applies the
 * current video size and shows the controls. Any other mode parses the program's start and stop
 * strings into epoch times, starts timeshift playback over that window and then calls
 * restartCurrentProgram. Failures in that path are reported through toasts.
 */
package app.epg;

import android.util.Log;
import android.widget.Toast;

import com.haxapps.waveiptv.R;
import com.albevo.wave_iptv.EPGEntity;
import com.albevo.wave_iptv.VideoPlayerActivity_TV;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public final class EpgProgramTask implements Runnable {
    /**
     * Picks the branch in run: 0 for the info display, every other value for the restart.
     */
    public final int mode;
    public final VideoPlayerActivity_TV activity;
    public final EPGEntity program;

    public EpgProgramTask(VideoPlayerActivity_TV videoPlayerActivity_TV, EPGEntity ePGEntity, int i) {
        this.mode = i;
        this.activity = videoPlayerActivity_TV;
        this.program = ePGEntity;
    }

    @Override
    public final void run() {
        EPGEntity ePGEntity = this.program;
        VideoPlayerActivity_TV videoPlayerActivity_TV = this.activity;
        switch (this.mode) {
            case 0:
                if (videoPlayerActivity_TV.hintText != null) {
                    // A null program, a null title and an empty title all fall back to the same
                    // string resource.
                    if (ePGEntity == null || ePGEntity.title == null || ePGEntity.title.isEmpty()) {
                        videoPlayerActivity_TV.hintText.setText(videoPlayerActivity_TV.getString(R.string.btn_pas_dinformation));
                    } else {
                        videoPlayerActivity_TV.hintText.setText(ePGEntity.title);
                    }
                    // 0 is View.VISIBLE; the hint is shown even when it only carries the fallback
                    // text.
                    videoPlayerActivity_TV.hintText.setVisibility(0);
                }
                // Re-applies the player's current video size through the activity's own size
                // handler, only when a player exists and reports a size.
                if (videoPlayerActivity_TV.player != null && videoPlayerActivity_TV.player.getVideoSize() != null) {
                    videoPlayerActivity_TV.onVideoSizeChanged(videoPlayerActivity_TV.player.getVideoSize());
                }
                videoPlayerActivity_TV.showControls();
                return;
            default:
                // A null program means no current program was found; the error is logged and
                // reported, and playback is left as it is.
                if (ePGEntity == null) {
                    Log.e("VideoPlayerActivity_TV", "restartCurrentProgram: Impossible de trouver le programme actuel après recherche en arrière-plan.");
                    androidx.recyclerview.widget.j.t(videoPlayerActivity_TV, R.string.toast_programme_actuel_non_disponible_pour_le_redémarrag, videoPlayerActivity_TV, 0);
                    return;
                }
                int i2 = R.string.toast_erreur_lors_du_redmarrage;
                try {
                    // The pattern expects fourteen digits of date and time, a space, then a
                    // numeric zone offset such as +0000; because the offset is read from the text,
                    // it fixes the instant and the UTC zone set on the formatter does not shift
                    // it.
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss Z", Locale.getDefault());
                    simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                    Date parse = simpleDateFormat.parse(ePGEntity.startTime);
                    Date parse2 = simpleDateFormat.parse(ePGEntity.stopTime);
                    if (parse == null || parse2 == null) {
                        Toast.makeText(videoPlayerActivity_TV, videoPlayerActivity_TV.getString(R.string.toast_erreur_lors_du_formatage), 0).show();
                        return;
                    }
                    long time = parse.getTime();
                    // Start and stop go in as epoch milliseconds.
                    videoPlayerActivity_TV.playTimeshiftProgram(time, parse2.getTime());
                    // Timeshift playback over the program window is set up first, then
                    // restartCurrentProgram runs; neither call happens unless both times parsed.
                    videoPlayerActivity_TV.restartCurrentProgram();
                    return;
                } catch (ParseException e) {
                    androidx.recyclerview.widget.j.t(videoPlayerActivity_TV, R.string.toast_erreur_lors_du_formatage, videoPlayerActivity_TV, 0);
                    return;
                } catch (Exception e) {
                    androidx.recyclerview.widget.j.t(videoPlayerActivity_TV, i2, videoPlayerActivity_TV, 0);
                    return;
                }
        }
    }
}
