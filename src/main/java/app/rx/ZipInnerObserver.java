package app.rx;

import checks.Requireds;
import disposables.Disposable;
import disposal.DisposeState;
import reactive.ResultObserver;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Observes one source and stores its value in its index slot of the parent.
 */
public final class ZipInnerObserver extends AtomicReference implements ResultObserver {
    private static final long serialVersionUID = 3323743579927613702L;
    public final int index;
    public final ZipCoordinator parent;

    public ZipInnerObserver(ZipCoordinator parent, int index) {
        this.parent = parent;
        this.index = index;
    }

    @Override
    public final void onSubscribe(Disposable disposable) {
        DisposeState.setOnce(this, disposable);
    }

    @Override
    public final void onError(Throwable error) {
        this.parent.innerError(error, this.index);
    }

    @Override
    public final void onSuccess(Object obj) {
        ZipCoordinator coordinator = this.parent;
        ResultObserver observer = coordinator.downstream;
        // The value is stored before the decrement, so the decrement that reaches 0 finds every
        // slot filled.
        coordinator.values[this.index] = obj;
        // the last source to deliver combines all values
        if (coordinator.decrementAndGet() == 0) {
            Object zipped;
            try {
                zipped = coordinator.zipper.apply(coordinator.values);
                Requireds.requireNonNull(zipped, "The zipper returned a null value");
            } catch (Throwable error) {
                com.bumptech.glide.d_2.x(error);
                observer.onError(error);
                return;
            }
            observer.onSuccess(zipped);
        }
    }
}
