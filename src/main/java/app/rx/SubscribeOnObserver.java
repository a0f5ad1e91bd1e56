package app.rx;

import disposables.Disposable;
import disposal.DisposableSlot;
import disposal.DisposeState;
import reactive.MappedResult;
import reactive.ResultObserver;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Subscribes source on whichever thread calls run(), then forwards its signals unchanged.
 */
public final class SubscribeOnObserver extends AtomicReference implements ResultObserver, Disposable, Runnable {
    private static final long serialVersionUID = 7000911171163930287L;
    public final ResultObserver downstream;
    public final MappedResult source;
    public final DisposableSlot task;

    public SubscribeOnObserver(ResultObserver downstream, MappedResult source) {
        this.downstream = downstream;
        this.source = source;
        this.task = new DisposableSlot();
    }

    @Override
    public final void dispose() {
        // Both are cleared: task cancels a subscription that is still pending, and the self slot
        // cancels the upstream once subscribed.
        DisposeState.dispose(this);
        DisposableSlot task = this.task;
        task.getClass();
        DisposeState.dispose(task);
    }

    @Override
    public final void onSubscribe(Disposable disposable) {
        // Nothing is passed downstream here, because downstream already received this observer
        // before scheduling.
        DisposeState.setOnce(this, disposable);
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
        this.source.subscribe(this);
    }
}
