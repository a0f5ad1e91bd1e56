/*
 * Runs once the service binder arrives. It turns the raw IBinder into the typed interface through
 * binderConverter, links the host's death recipient to that binder and then runs every task queued
 * while the connection was pending.
 */
package app.service;

import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import app.epg.ServiceConnectionHandler;

import java.util.ArrayList;

public final class ServiceConnectedTask extends ServiceTask {
    public final ServiceConnectionHandler holder;
    public final IBinder binder;

    public ServiceConnectedTask(ServiceConnectionHandler holder, IBinder binder) {
        super();
        this.holder = holder;
        this.binder = binder;
    }

    @Override
    public final void execute() {
        ServiceCallbackHost host = (ServiceCallbackHost) holder.target;
        // The typed interface is stored on the host before the queued tasks run, so those tasks
        // can use host.binder.
        host.binder = (IInterface) host.binderConverter.convert(binder);
        Object[] args = new Object[0];
        Logger2 logger = host.logger;
        logger.log("linkToDeath", args);
        try {
            host.binder.asBinder().linkToDeath(host.deathRecipient, 0);
        } catch (RemoteException e) {
            // A failed linkToDeath is only logged, so the queued tasks still run.
            logger.logError(e, "linkToDeath failed");
        }
        host.connected = false;
        // Tasks run in the order they were queued; the list is cleared only after the loop, so it
        // is not modified while it is being iterated.
        for (Runnable runnable : (ArrayList<Runnable>) host.pendingTasks) {
            runnable.run();
        }
        host.pendingTasks.clear();
    }
}
