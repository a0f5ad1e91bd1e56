/*
 * Observes one source of a zip. Its AtomicReference keeps that source's subscription so the
 * coordinator can dispose it. A success goes into the coordinator's value slot at this observer's
 * index, and an error goes to the coordinator with that index.
 */
package app.rx;

import java.util.Objects;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.internal.disposables.DisposableHelper;
import io.reactivex.rxjava3.core.SingleObserver;

import java.util.concurrent.atomic.AtomicReference;

public final class ZipInnerObserver extends AtomicReference implements SingleObserver {
    private static final long serialVersionUID = 3323743579927613702L;
    public final int index;
    public final ZipCoordinator parent;

    public ZipInnerObserver(ZipCoordinator parent, int index) {
        this.parent = parent;
        this.index = index;
    }

    @Override
    public final void onSubscribe(Disposable disposable) {
        DisposableHelper.setOnce(this, disposable);
    }

    @Override
    public final void onError(Throwable error) {
        this.parent.innerError(error, this.index);
    }

    @Override
    public final void onSuccess(Object obj) {
        ZipCoordinator coordinator = this.parent;
        SingleObserver observer = coordinator.downstream;
        // The slot is written before the decrement, so the observer that brings the count to zero
        // sees every slot filled. A success that arrives after an error has set the count to zero
        // decrements it to -1 and never triggers the zipper.
        coordinator.values[this.index] = obj;
        // the last source to deliver combines all values
        if (coordinator.decrementAndGet() == 0) {
            Object zipped;
            try {
                zipped = coordinator.zipper.apply(coordinator.values);
                // A null result from the zipper becomes a NullPointerException, which is delivered
                // to onError.
                Objects.requireNonNull(zipped, "The zipper returned a null value");
            } catch (Throwable error) {
                io.reactivex.rxjava3.exceptions.Exceptions.throwIfFatal(error);
                observer.onError(error);
                return;
            }
            observer.onSuccess(zipped);
        }
    }
}
