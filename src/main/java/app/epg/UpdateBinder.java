/*
 * Binder that carries an UpdateService, stored in two fields, service and updateService, both set
 * to the same instance.
 */
package app.epg;

import android.os.Binder;

import com.albevo.wave_iptv.UpdateService;

public final class UpdateBinder extends Binder {
    public final UpdateService service;
    public final UpdateService updateService;

    public UpdateBinder(UpdateService updateService) {
        this.service = updateService;
        this.updateService = updateService;
    }
}
