/*
 * ServiceConnection shared by three owners, where mode fixes both the target's type and the
 * reaction to bind events. Mode 0 gives the bound UpdateService to a SettingsActivity and wires
 * its callback. Mode 1 forwards connect and disconnect to a ServiceCallbackHost's handler. Other
 * modes store the service in an UpdateRepository, replay the progress of an update already running
 * and launch a cleanup coroutine. On disconnect, modes 0 and other clear stored state, and mode 1
 * posts a task.
 */
package app.epg;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlin.coroutines.EmptyCoroutineContext;

import app.util.DebugLog;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import app.service.ServiceCallbackHost;
import app.service.ServiceConnectedTask;
import app.service.ServiceDisconnectTask;
import app.update2.CleanupLambda;
import app.update2.UpdateRepository;
import com.albevo.wave_iptv.SettingsActivity;
import com.albevo.wave_iptv.UpdateService;
import app.util.StringFormatter;

// Connexion de service partagée : le mode choisit la cible (réglages, hôte de callbacks ou dépôt de mise à jour)
public final class ServiceConnectionHandler implements ServiceConnection {
    public final int mode;
    /**
     * Cast at each callback according to mode; a target of the wrong type for the mode fails with
     * ClassCastException.
     */
    public final Object target;

    public ServiceConnectionHandler(Object target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        switch (this.mode) {
            case 0:
                // Unlike the default branch, this cast is unchecked, so a binder of another type
                // throws here.
                UpdateBinder binder = (UpdateBinder) service;
                UpdateService updateService = binder.service;
                SettingsActivity settingsActivity = (SettingsActivity) this.target;
                settingsActivity.updateService = updateService;
                settingsActivity.serviceBound = true;
                // Replaces any callback previously set on the service with the settings screen's
                // updateCallback.
                updateService.callback = settingsActivity.updateCallback;
                return;
            case 1:
                ServiceCallbackHost host = (ServiceCallbackHost) this.target;
                host.logger.debug("ServiceConnectionImpl.onServiceConnected(%s)", name);
                // Handling is deferred to the host's handler; the task receives this connection
                // and the binder.
                host.getHandler().post(new ServiceConnectedTask(this, service));
                return;
            default:
                Log.d("UpdateRepository", "onServiceConnected appelé");
                // An unexpected binder type leaves updateServiceImpl null, which is still stored
                // and then logged as an error below.
                UpdateBinder updateBinderUpdateRepo = service instanceof UpdateBinder ? (UpdateBinder) service : null;
                UpdateService updateServiceImpl = updateBinderUpdateRepo != null ? updateBinderUpdateRepo.updateService : null;
                UpdateRepository repo = (UpdateRepository) this.target;
                repo.updateService = updateServiceImpl;
                // The bound flag is set true even when no service could be obtained.
                repo.serviceBound = true;
                if (updateServiceImpl != null) {
                    Log.d("UpdateRepository", "Ajout du callback UpdateRepository au service");
                    Log.d("UpdateRepository", "Callback ajouté au service avec succès");
                    Log.d("UpdateRepository", "État du service - isUpdating: " + updateServiceImpl.updating);
                    Log.d("UpdateRepository", "État du service - currentStatus: ".concat(UpdateRepository.statusOf(updateServiceImpl)));
                    DebugLog.logNumber(UpdateRepository.progressOf(updateServiceImpl), "État du service - currentProgress: ", "UpdateRepository");
                    // When an update is already running at bind time, its current status and
                    // progress are pushed to handleProgressUpdate at once instead of waiting for
                    // the next report.
                    if (updateServiceImpl.updating) {
                        String s = UpdateRepository.statusOf(updateServiceImpl);
                        int progress = UpdateRepository.progressOf(updateServiceImpl);
                        Log.d("UpdateRepository", "Mise à jour déjà en cours, appel immédiat de handleProgressUpdate");
                        DebugLog.appendAndLog(new StringBuilder("Status: ").append(s).append(", Progress: "), progress, "UpdateRepository");
                        repo.handleProgressUpdate(progress, s);
                    }
                } else {
                    Log.e("UpdateRepository", "updateService est null après la connexion!");
                }
                Log.d("UpdateRepository", "Service connecté et callback configuré");
                CleanupLambda cleanup = new CleanupLambda(repo);
                // A cleanup coroutine is launched in repo.scope on each connection, after the
                // service state above has been set.
                BuildersKt.launch(repo.scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, continuation) -> cleanup.run(continuation));
                return;
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        switch (this.mode) {
            case 0:
                ((SettingsActivity) this.target).serviceBound = false;
                return;
            case 1:
                ServiceCallbackHost host = (ServiceCallbackHost) this.target;
                host.logger.debug("ServiceConnectionImpl.onServiceDisconnected(%s)", name);
                // Disconnect is posted to the same handler as connect, so the two tasks run in the
                // order they were posted.
                host.getHandler().post(new ServiceDisconnectTask(this, 0));
                return;
            default:
                UpdateRepository repo = (UpdateRepository) this.target;
                // Both the service reference and the bound flag are cleared, so later reads see no
                // service.
                repo.updateService = null;
                repo.serviceBound = false;
                Log.d("UpdateRepository", "Service déconnecté et callback supprimé");
                return;
        }
    }
}
