package app.service;

import com.google.android.gms.tasks.TaskCompletionSource;

/**
 * One step run on the service host's handler. A failing step fails the call it belongs to, when
 * there is one.
 */
public abstract class ServiceTask implements Runnable {
    public final TaskCompletionSource completion;

    public ServiceTask() {
        this.completion = null;
    }

    public ServiceTask(TaskCompletionSource completion) {
        this.completion = completion;
    }

    public abstract void execute();

    @Override
    public final void run() {
        try {
            execute();
        } catch (Exception e) {
            if (completion != null) {
                completion.trySetException(e);
            }
        }
    }
}
