/*
 * Takes the result of background work and routes it by the kind code given at construction,
 * casting the stored activity and the result to the pair that code expects. The four pairs are a
 * search result list, a favourite flag, a reauthentication response and an EPG input stream. Each
 * branch casts without checking, so the kind and the activity's concrete class must match. Work
 * that touches views goes through runOnUiThread as small task objects, each with its own code.
 */
package app.epg;

import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.haxapps.waveiptv.R;
import com.albevo.wave_iptv.GlobalSearchActivity;
import com.albevo.wave_iptv.SerieDetailsActivity;
import com.albevo.wave_iptv.VideoPlayerActivity;
import com.albevo.wave_iptv.onboarding.AppIntroActivity;

import app.intro.AppIntroTask;

import java.io.InputStream;
import java.util.List;
import java.util.function.Consumer;

import org.json.JSONObject;

public final class ActivityResultHandler implements Consumer {
   public final int kind;
   public final AppCompatActivity activity;

   public ActivityResultHandler(AppCompatActivity activity, int requestId) {
      super();
      this.kind = requestId;
      this.activity = activity;
   }

   @Override
   public final void accept(Object result) {
      switch(this.kind) {
         case 0: {
            List searchResult = (List)result;
            GlobalSearchActivity searchActivity = (GlobalSearchActivity)this.activity;
            // The list is not applied here; it is passed to a task that runs on the UI thread.
            searchActivity.runOnUiThread(new TaskRunnable(searchActivity, searchResult, 26));
            break;
         }
         case 1: {
            Boolean fav = (Boolean)result;
            SerieDetailsActivity serieActivity = (SerieDetailsActivity)this.activity;
            Log.d("SerieDetailsActivity", "[FAVORI] refreshFavoriteState: Série " + serieActivity.serie.seriesId + " favori=" + fav);
            // The flag goes into sessionPending first, and the button state is then set from the
            // same value.
            serieActivity.sessionPending = fav;
            serieActivity.setFavoriteState(fav);
            break;
         }
         case 2: {
            JSONObject response = (JSONObject)result;
            VideoPlayerActivity player = (VideoPlayerActivity)this.activity;
            if (response != null) {
               // A non-null response counts as success and selects task code 23; null selects code
               // 24 after logging.
               player.runOnUiThread(new VideoPlayerTask2(player, 23));
            } else {
               Log.e("VideoPlayerActivity", "Échec de la réauthentification");
               player.runOnUiThread(new VideoPlayerTask2(player, 24));
            }
            break;
         }
         default: {
            AppIntroActivity intro = (AppIntroActivity)this.activity;
            InputStream epgStream = (InputStream)result;
            if (epgStream != null) {
               try {
                  Log.d("AppIntroActivity", "EPG Background - Traitement du stream EPG");
                  intro.processEPGInBackground(epgStream);
                  Log.d("AppIntroActivity", "EPG Background - Traitement terminé avec succès");
               } catch (Exception e) {
                  Log.w("AppIntroActivity", "EPG background processing error during stream processing", e);
                  // A null exception message becomes an empty string, so the formatted status
                  // never contains the word null.
                  String errorStatus = intro.getString(R.string.update_error_epg_failed, e.getMessage() != null ? e.getMessage() : "");
                  // Both progress values reuse lastProgress, so the bar stays where it stopped
                  // while the error is shown.
                  intro.updateEpgStatus(errorStatus, intro.lastProgress, intro.lastProgress, true);
               }
            } else {
               Log.d("AppIntroActivity", "EPG Background - Aucune donnée EPG reçue");
               intro.updateEpgStatus(intro.getString(R.string.update_completed_no_tasks), 0, 0, true);
               // The finishing task is posted only when both flags are set. Both flags are then
               // cleared, so this path cannot post it twice.
               if (intro.epgInProgress && intro.epgFinished) {
                  intro.runOnUiThread(new AppIntroTask(intro, 5));
                  intro.epgInProgress = false;
                  intro.epgFinished = false;
               }
            }
            break;
         }
      }
   }
}
