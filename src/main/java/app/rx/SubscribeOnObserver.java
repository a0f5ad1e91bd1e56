/*
 * Subscribes to a Single inside run(), so whichever thread runs this task does the subscribing,
 * and passes results straight to downstream. It holds two disposables, its own AtomicReference
 * slot for the upstream subscription and the task holder for the scheduled run, and dispose()
 * cancels both.
 */
package app.rx;

import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.internal.disposables.SequentialDisposable;
import io.reactivex.rxjava3.internal.disposables.DisposableHelper;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.core.SingleObserver;

import java.util.concurrent.atomic.AtomicReference;

public final class SubscribeOnObserver extends AtomicReference implements SingleObserver, Disposable, Runnable {
    private static final long serialVersionUID = 7000911171163930287L;
    public final SingleObserver downstream;
    public final Single source;
    public final SequentialDisposable task;

    public SubscribeOnObserver(SingleObserver downstream, Single source) {
        this.downstream = downstream;
        this.source = source;
        // Empty at first; the caller fills it once the run has been scheduled.
        this.task = new SequentialDisposable();
    }

    @Override
    public final void dispose() {
        DisposableHelper.dispose(this);
        SequentialDisposable task = this.task;
        task.getClass();
        DisposableHelper.dispose(task);
    }

    @Override
    public final boolean isDisposed() {
        return DisposableHelper.isDisposed((Disposable) get());
    }

    @Override
    public final void onSubscribe(Disposable disposable) {
        // Downstream is not told here, because it already received this object as its Disposable
        // before the run was scheduled.
        DisposableHelper.setOnce(this, disposable);
    }

    @Override
    public final void onError(Throwable error) {
        this.downstream.onError(error);
    }

    @Override
    public final void onSuccess(Object obj) {
        this.downstream.onSuccess(obj);
    }

    @Override
    public final void run() {
        // Called through the scheduler, so the subscription happens on the thread that runs this
        // task.
        this.source.subscribe(this);
    }
}
