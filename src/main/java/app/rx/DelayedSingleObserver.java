package app.rx;

import disposables.Disposable;
import disposal.DisposeState;
import reactive.ResultObserver;
import scheduling.ObservableScheduler;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Receives the upstream result and redelivers it from the scheduler by running itself there.
 */
public final class DelayedSingleObserver extends AtomicReference implements ResultObserver, Disposable, Runnable {
    private static final long serialVersionUID = 3528003840217436037L;
    public Throwable error;
    public final ResultObserver downstream;
    public final ObservableScheduler scheduler;
    public Object value;

    public DelayedSingleObserver(ResultObserver downstream, ObservableScheduler scheduler) {
        this.downstream = downstream;
        this.scheduler = scheduler;
    }

    @Override
    public final void dispose() {
        DisposeState.dispose(this);
    }

    @Override
    public final void onSubscribe(Disposable disposable) {
        if (DisposeState.setOnce(this, disposable)) {
            this.downstream.onSubscribe(this);
        }
    }

    @Override
    public final void onError(Throwable error) {
        // The field is set before scheduling so that run() can read it.
        this.error = error;
        ObservableScheduler scheduler = this.scheduler;
        scheduler.getClass();
        TimeUnit timeUnit = TimeUnit.NANOSECONDS;
        Disposable scheduled = scheduler.schedule(this, timeUnit);
        // The slot now holds the scheduled task, so dispose() targets the pending delivery.
        DisposeState.replace(this, scheduled);
    }

    @Override
    public final void onSuccess(Object obj) {
        this.value = obj;
        ObservableScheduler scheduler = this.scheduler;
        scheduler.getClass();
        TimeUnit timeUnit = TimeUnit.NANOSECONDS;
        Disposable scheduled = scheduler.schedule(this, timeUnit);
        DisposeState.replace(this, scheduled);
    }

    @Override
    public final void run() {
        Throwable error = this.error;
        ResultObserver observer = this.downstream;
        // An error takes precedence. With no error, the stored value goes to onSuccess even if it
        // is null.
        if (error != null) {
            observer.onError(error);
        } else {
            observer.onSuccess(this.value);
        }
    }
}
