/*
 * Two teardown tasks for ServiceCallbackHost. Mode 0 takes the host from a
 * ServiceConnectionHandler, unlinks the death recipient and drops the binder. Any other mode
 * releases one connection reference under the host's lock and unbinds only when no other user
 * remains.
 */
package app.service;

import app.epg.ServiceConnectionHandler;

public final class ServiceDisconnectTask extends ServiceTask {
    public final Object target;
    public final int mode;

    public ServiceDisconnectTask(Object target, int mode) {
        super();
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void execute() {
        switch (mode) {
            case 0:
                ServiceCallbackHost host = (ServiceCallbackHost) ((ServiceConnectionHandler) target).target;
                host.logger.log("unlinkToDeath");
                // This branch assumes the binder is set; unlinkToDeath removes the recipient
                // registered when the connection was made.
                host.binder.asBinder().unlinkToDeath(host.deathRecipient, 0);
                host.binder = null;
                host.connected = false;
                return;
            default:
                Object lock;
                lock = ((ServiceCallbackHost)target).lock;
                synchronized (lock) {
                    // The count is decremented only when it is above zero. For example, 2 becomes
                    // 1 and the connection stays open; 1 becomes 0 and the unbind path runs; 0 is
                    // left unchanged and goes straight to that path.
                    if (((ServiceCallbackHost) target).connectionCount.get() > 0 && ((ServiceCallbackHost) target).connectionCount.decrementAndGet() > 0) {
                        ((ServiceCallbackHost) target).logger.log("Leaving the connection open for other ongoing calls.");
                    } else {
                        // The unbind step is skipped when no binder is held, but cleanup runs on
                        // this path either way.
                        if (((ServiceCallbackHost) target).binder != null) {
                            (((ServiceCallbackHost) target)).logger.log("Unbind from service.");
                            (((ServiceCallbackHost) target)).context.unbindService(((ServiceCallbackHost)target).serviceConnection);
                            (((ServiceCallbackHost) target)).connected = false;
                            (((ServiceCallbackHost) target)).binder = null;
                            (((ServiceCallbackHost) target)).serviceConnection = null;
                        }
                        (((ServiceCallbackHost) target)).cleanup();
                    }
                }
                return;
        }
    }
}
