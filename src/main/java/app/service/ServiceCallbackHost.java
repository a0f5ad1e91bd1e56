package app.service;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import app.epg.ServiceConnectionHandler;

import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Keeps one binding to a remote service for several calls. Steps run in order on a handler
 * thread; steps asked for before the binder arrives wait in pendingTasks. The binding is dropped
 * when the last open call releases it, or when the binder dies.
 */
public final class ServiceCallbackHost {
    /** Turns the raw binder into the service's interface. */
    public interface BinderConverter {
        Object convert(IBinder binder);
    }

    public final Context context;
    public final Logger2 logger;
    public final Intent serviceIntent;
    public final BinderConverter binderConverter;
    public final Object lock = new Object();
    public final List<TaskCompletionSource> pendingCalls = new ArrayList<>();
    public final AtomicInteger connectionCount = new AtomicInteger();
    public final ArrayList<Runnable> pendingTasks = new ArrayList<>();
    public final IBinder.DeathRecipient deathRecipient = this::onBinderDied;
    public IInterface binder;
    public boolean connected;
    public ServiceConnectionHandler serviceConnection;
    private Handler handler;

    public ServiceCallbackHost(Context context, Logger2 logger, Intent serviceIntent, BinderConverter binderConverter) {
        this.context = context.getApplicationContext();
        this.logger = logger;
        this.serviceIntent = serviceIntent;
        this.binderConverter = binderConverter;
    }

    public synchronized Handler getHandler() {
        if (handler == null) {
            HandlerThread thread = new HandlerThread(logger.tag, 10);
            thread.start();
            handler = new Handler(thread.getLooper());
        }
        return handler;
    }

    /**
     * Runs the step now when bound; otherwise queues it and starts binding if nobody has yet.
     */
    public static void dispatch(ServiceCallbackHost host, ServiceTask task) {
        host.getHandler().post(() -> {
            if (host.binder != null) {
                task.run();
                return;
            }
            host.pendingTasks.add(task);
            if (host.connected) {
                host.logger.log("Waiting to bind to the service.");
                return;
            }
            host.logger.log("Initiate binding to the service.");
            host.serviceConnection = new ServiceConnectionHandler(host, 1);
            host.connected = true;
            if (!host.context.bindService(host.serviceIntent, host.serviceConnection, Context.BIND_AUTO_CREATE)) {
                host.logger.log("Failed to bind to the service.");
                host.connected = false;
                for (Runnable pending : host.pendingTasks) {
                    if (pending instanceof ServiceTask && ((ServiceTask) pending).completion != null) {
                        ((ServiceTask) pending).completion.trySetException(new RemoteException("Failed to bind to the service."));
                    }
                }
                host.pendingTasks.clear();
            }
        });
    }

    /** Fails every call still waiting once the binding is gone. */
    public void cleanup() {
        synchronized (lock) {
            for (TaskCompletionSource call : pendingCalls) {
                call.trySetException(new RemoteException("Service connection closed."));
            }
            pendingCalls.clear();
        }
    }

    private void onBinderDied() {
        logger.log("reportBinderDeath");
        getHandler().post(() -> {
            binder = null;
            connected = false;
            cleanup();
        });
    }
}
