/*
 * A service task that registers a caller's completion source and counts it as a user of the shared
 * service connection, then dispatches followUpTask. These steps run under manager.lock, so
 * pendingCalls and connectionCount change together with respect to other code that holds the same
 * lock.
 */
package app.service;

import com.google.android.gms.tasks.TaskCompletionSource;

import app.epg.EpisodeProgressInserter;

public final class PendingConnectTask extends ServiceTask {
    public final ServiceTask followUpTask;
    public final ServiceCallbackHost manager;
    public final TaskCompletionSource completionSource;

    public PendingConnectTask(ServiceCallbackHost manager, TaskCompletionSource taskSource, TaskCompletionSource completionSource, ServiceTask followUpTask) {
        super(taskSource);
        this.manager = manager;
        this.completionSource = completionSource;
        this.followUpTask = followUpTask;
    }

    @Override
    public final void execute() {
        synchronized (manager.lock) {
            // The caller's source is recorded in pendingCalls, and a completion listener is
            // attached to its task.
            manager.pendingCalls.add(completionSource);
            completionSource.getTask().addOnCompleteListener(new EpisodeProgressInserter(manager, completionSource, false, 19));
            // getAndIncrement returns the previous count: the first caller sees 0 and is not
            // logged, while a second caller sees 1 and logs that a connection is already open.
            if (manager.connectionCount.getAndIncrement() > 0) {
                manager.logger.log("Already connected to the service.");
            }
            ServiceCallbackHost.dispatch(manager, followUpTask);
        }
    }
}
