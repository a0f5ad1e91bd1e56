/*
 * Observer for SettingsActivity. Kind 0 rebuilds the activity's API client from the current
 * PlaylistEntity's server URL, username and password. It then gives that client, or null, to the
 * bound UpdateService as its update listener and syncs the general fragment with whether a client
 * exists. Any other kind refreshes the premium state whatever Boolean arrives.
 */
package app.epg;

import androidx.lifecycle.Observer;

import com.albevo.wave_iptv.SettingsActivity;
import com.albevo.wave_iptv.UpdateService;
import com.albevo.wave_iptv.entity.PlaylistEntity;

public final class SettingsObserver implements Observer {
    public final int kind;
    public final SettingsActivity owner;

    public SettingsObserver(SettingsActivity settingsActivity, int i) {
        this.kind = i;
        this.owner = settingsActivity;
    }

    @Override
    public final void onChanged(Object obj) {
        SettingsActivity settingsActivity = this.owner;
        switch (this.kind) {
            case 0:
                PlaylistEntity playlistEntity = (PlaylistEntity) obj;
                if (playlistEntity != null) {
                    int i = SettingsActivity.UNUSED_FLAG;
                    String serverUrl = playlistEntity.getServerUrl();
                    String username = playlistEntity.getUsername();
                    String password = playlistEntity.getPassword();
                    // An API client is only created when all credentials are present.
                    if (serverUrl == null || serverUrl.isEmpty() || username == null || username.isEmpty() || password == null || password.isEmpty()) {
                        // The client, the service listener and the fragment are reset together, so
                        // they never disagree about whether a client exists.
                        settingsActivity.apiClient = null;
                        // The service is only touched while it is bound and non-null. An unbound
                        // service keeps whatever listener it had.
                        if (settingsActivity.serviceBound) {
                            UpdateService updateService = settingsActivity.updateService;
                            if (updateService != null) {
                                updateService.setUpdateListener(null);
                            }
                        }
                        settingsActivity.syncGeneralFragment(false);
                        return;
                    }
                    try {
                        // A constructor failure is treated like missing credentials: the client
                        // and listener are cleared and the fragment is synced with false.
                        api.IdApiClient idApiClient = new api.IdApiClient(serverUrl, username, password);
                        settingsActivity.apiClient = idApiClient;
                        if (settingsActivity.serviceBound) {
                            UpdateService updateService = settingsActivity.updateService;
                            if (updateService != null) {
                                updateService.setUpdateListener(idApiClient);
                            }
                        }
                        // The fragment gets true only after the client has been stored and handed
                        // to the service.
                        settingsActivity.syncGeneralFragment(true);
                        return;
                    } catch (Exception e) {
                        settingsActivity.apiClient = null;
                        if (settingsActivity.serviceBound) {
                            UpdateService service = settingsActivity.updateService;
                            if (service != null) {
                                service.setUpdateListener(null);
                            }
                        }
                        settingsActivity.syncGeneralFragment(false);
                        return;
                    }
                }
                // A null entity reaches this point and clears the client, the listener and the
                // fragment state.
                settingsActivity.apiClient = null;
                if (settingsActivity.serviceBound) {
                    UpdateService service2 = settingsActivity.updateService;
                    if (service2 != null) {
                        service2.setUpdateListener(null);
                    }
                }
                settingsActivity.syncGeneralFragment(false);
                return;
            default:
                // The Boolean itself is not read. Any emitted value triggers refreshPremium.
                Boolean bool = (Boolean) obj;
                int i2 = SettingsActivity.UNUSED_FLAG;
                settingsActivity.refreshPremium();
                return;
        }
    }
}
