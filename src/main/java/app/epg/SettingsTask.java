package app.epg;

import android.util.Log;
import android.widget.Toast;

import androidx.lifecycle.ViewModelKt;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlin.coroutines.EmptyCoroutineContext;
import app.session.SubscriptionManager;
import app.update.ForceUpdateCheck;

import com.haxapps.waveiptv.R;
import com.albevo.wave_iptv.SettingsActivity;
import com.albevo.wave_iptv.update.viewmodel.UpdateViewModel;

/**
 * Action 0 launches an update check, and 1 and the default request initial focus. Action 2 applies
 * lifetime premium.
 */
public final class SettingsTask implements Runnable {
    public final int action;
    public final SettingsActivity activity;
    public SettingsTask(SettingsActivity oArg, int varArg) { this.action = varArg; this.activity = oArg; }
    @Override public final void run() { SettingsActivity activity = this.activity;
             switch (this.action) { case 0: { // Vérification de la mise à jour
                      UpdateViewModel updateViewModel = activity.updateViewModel;
                  // With no update view model, a short toast says the update system is
                  // unavailable.
                  if (updateViewModel != null) { BuildersKt.launch(ViewModelKt.getViewModelScope(updateViewModel), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT,
                          new ForceUpdateCheck(updateViewModel)); }
                   else { Toast.makeText(activity, activity.getString(R.string.toast_update_system_unavailable), 0).show();
                    } return; } case 1: { activity.restoreSelection(); return; } case 2: {
                    SubscriptionManager subscriptionManager = activity.subscriptionManager; 
                     // A null subscription manager makes action 2 do nothing.
                     if (subscriptionManager != null) { subscriptionManager.applyLifetimePremium(); }
                     return; } default: {
                       Log.d("FadeMove", "Focus initial demand\u00e9 apr\u00e8s cr\u00e9ation");
                        activity.restoreSelection(); return; } }
            }
     }
