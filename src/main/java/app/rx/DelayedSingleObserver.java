/*
 * Re-delivers a Single's result on a given Scheduler. onSuccess and onError store the value or
 * error in a field and schedule this object as a Runnable, and run() forwards whichever was stored
 * to the downstream observer. This object is also the Disposable handed downstream. Its
 * AtomicReference slot first holds the upstream subscription and is then switched to the scheduled
 * task, so dispose() cancels whichever one is current.
 */
package app.rx;

import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.internal.disposables.DisposableHelper;
import io.reactivex.rxjava3.core.SingleObserver;
import io.reactivex.rxjava3.core.Scheduler;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

public final class DelayedSingleObserver extends AtomicReference implements SingleObserver, Disposable, Runnable {
    private static final long serialVersionUID = 3528003840217436037L;
    /**
     * When this is set, run() reports it instead of value.
     */
    public Throwable error;
    public final SingleObserver downstream;
    public final Scheduler scheduler;
    public Object value;

    public DelayedSingleObserver(SingleObserver downstream, Scheduler scheduler) {
        this.downstream = downstream;
        this.scheduler = scheduler;
    }

    @Override
    public final void dispose() {
        DisposableHelper.dispose(this);
    }

    @Override
    public final boolean isDisposed() {
        return DisposableHelper.isDisposed((Disposable) get());
    }

    @Override
    public final void onSubscribe(Disposable disposable) {
        // setOnce accepts only the first subscription, so downstream receives onSubscribe once.
        if (DisposableHelper.setOnce(this, disposable)) {
            this.downstream.onSubscribe(this);
        }
    }

    @Override
    public final void onError(Throwable error) {
        this.error = error;
        Scheduler scheduler = this.scheduler;
        scheduler.getClass();
        TimeUnit timeUnit = TimeUnit.NANOSECONDS;
        // Even with zero delay, delivery moves to the scheduler's thread. replace swaps in the
        // scheduled task without disposing the upstream subscription, which has already finished.
        Disposable scheduled = scheduler.scheduleDirect(this, 0L, timeUnit);
        DisposableHelper.replace(this, scheduled);
    }

    @Override
    public final void onSuccess(Object obj) {
        this.value = obj;
        Scheduler scheduler = this.scheduler;
        scheduler.getClass();
        TimeUnit timeUnit = TimeUnit.NANOSECONDS;
        Disposable scheduled = scheduler.scheduleDirect(this, 0L, timeUnit);
        DisposableHelper.replace(this, scheduled);
    }

    @Override
    public final void run() {
        Throwable error = this.error;
        SingleObserver observer = this.downstream;
        // A stored error takes precedence over value.
        if (error != null) {
            observer.onError(error);
        } else {
            observer.onSuccess(this.value);
        }
    }
}
