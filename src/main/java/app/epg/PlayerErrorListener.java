/*
 * Handles playback errors for VideoPlayerActivity and ignores them while the activity is exiting
 * or finishing. An SSL or certificate failure on an https URL from the intent's "videoUrl" extra
 * triggers a retry over http through VideoPlayerTask3 on the UI thread, and handling ends there.
 * Otherwise, a setDataSourceCallback failure posts ErrorToastTask2 with code 0, AudioSink or
 * AudioTrack failures are only logged, and every other error posts ErrorToastTask2 with code 1.
 */
package app.epg;

import android.util.Log;

import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;
import androidx.media3.exoplayer.audio.AudioSink;

import com.albevo.wave_iptv.VideoPlayerActivity;

import java.security.cert.CertPathValidatorException;

import javax.net.ssl.SSLHandshakeException;

public final class PlayerErrorListener implements Player.Listener {
    public final VideoPlayerActivity activity;

    public PlayerErrorListener(VideoPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPlayerError(PlaybackException error) {
        // Protection : ne pas traiter l'erreur si l'arrêt est volontaire ou si l'activité se ferme
        if (activity.exiting || activity.isFinishing()) {
            Log.d("VideoPlayerActivity", "[PLAYER-ERROR] Ignoré (arrêt volontaire ou activité en fermeture)");
            return;
        }
        
        Log.e("VideoPlayerActivity", "Erreur de lecture: " + error.getMessage());
        String errorMsg = error.getMessage();
        // The Throwable returned by VideoPlayerActivity.rootCause is tested by type below. The
        // top-level message is also searched for the same class names and for the trust-anchor
        // text, so an SSL failure is caught either way.
        Throwable rootCause = VideoPlayerActivity.rootCause(error);
        
        // DEBUG : Log détaillé de l'erreur
        Log.d("VideoPlayerActivity", "DEBUG SSL - Error message: " + errorMsg);
        Log.d("VideoPlayerActivity", "DEBUG SSL - Root cause type: " + rootCause.getClass().getSimpleName());
        
        // Détecter les erreurs SSL/certificat
            boolean isSSLError = rootCause instanceof SSLHandshakeException ||
                                rootCause instanceof CertPathValidatorException ||
                                (errorMsg != null && errorMsg.contains("SSLHandshakeException")) ||
                                (errorMsg != null && errorMsg.contains("CertPathValidatorException")) ||
                                (errorMsg != null && errorMsg.contains("Trust anchor for certification path not found"));
            
        Log.d("VideoPlayerActivity", "DEBUG SSL - isSSLError: " + isSSLError);
            
        if (isSSLError) {
            String videoUrl = activity.getIntent().getStringExtra("videoUrl");
                if (videoUrl != null && videoUrl.startsWith("https://")) {
                    // Tenter HTTP en fallback
                    String httpUrl = videoUrl.replace("https://", "http://");
                    // Only the first 50 characters of the URL reach the log.
                    Log.w("VideoPlayerActivity", "Erreur SSL détectée, tentative fallback HTTP: " + 
                        httpUrl.substring(0, Math.min(50, httpUrl.length())) + "...");
                    
                    // VideoPlayerTask3 receives the http URL with code 4 on the UI thread.
                    activity.runOnUiThread(new VideoPlayerTask3(activity, httpUrl, 4));
                    return; // Arrêter le traitement de l'erreur
                }
            }
            
            // Gestion des erreurs spécifiques
            if (error.getCause() != null && 
                error.getCause().getMessage() != null && 
                error.getCause().getMessage().contains("setDataSourceCallback failed")) {
                // This case is matched by text in the direct cause's message, not by exception
                // type.
                Log.e("VideoPlayerActivity", "Erreur setDataSourceCallback (0x80000000) - URL probablement invalide ou inaccessible");
                activity.runOnUiThread(new ErrorToastTask2(this, 0));
            } else if (error.getCause() instanceof AudioSink.InitializationException ||
                       error.getMessage().contains("AudioTrack") ||
                       error.getMessage().contains("AudioSink")) {
                // Erreur audio critique : uniquement journalisée
                Log.e("VideoPlayerActivity", "Erreur audio critique détectée: " + error.getMessage());
            Log.e("VideoPlayerActivity", "Cause: " + (error.getCause() != null ? error.getCause().getMessage() : "Inconnue"));
            } else {
            // Any error not matched above runs ErrorToastTask2 with code 1 on the UI thread.
            activity.runOnUiThread(new ErrorToastTask2(this, 1));
        }
    }
}
