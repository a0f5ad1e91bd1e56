/*
 * Chains two Singles. When the upstream succeeds, the mapper turns its value into a second Single,
 * which is subscribed with an inner observer that forwards its result to downstream. One
 * AtomicReference slot holds the current subscription: first the upstream's, then the inner
 * Single's, swapped in by replace. Disposing this object therefore cancels whichever stage is
 * running. Errors from the upstream, the mapper or the inner Single all end in downstream.onError.
 */
package app.rx;

import app.callbacks.CallbackAdapter;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.internal.disposables.DisposableHelper;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.core.SingleObserver;

import java.util.concurrent.atomic.AtomicReference;

public final class FlatMapSingleObserver extends AtomicReference implements SingleObserver, Disposable {
    private static final long serialVersionUID = 3258103020495908596L;
    public final SingleObserver downstream;
    /**
     * Its apply result is cast to Single, so it must return one.
     */
    public final CallbackAdapter mapper;

    public FlatMapSingleObserver(SingleObserver downstream, CallbackAdapter mapper) {
        this.downstream = downstream;
        this.mapper = mapper;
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
        if (DisposableHelper.setOnce(this, disposable)) {
            this.downstream.onSubscribe(this);
        }
    }

    @Override
    public final void onError(Throwable error) {
        this.downstream.onError(error);
    }

    @Override
    public final void onSuccess(Object obj) {
        SingleObserver observer = this.downstream;
        Single mappedResult;
        try {
            // The cast sits inside the try, so a mapper that throws or returns something other
            // than a Single ends in onError.
            mappedResult = (Single) this.mapper.apply(obj);
        } catch (Throwable error) {
            // throwIfFatal rethrows fatal errors such as VirtualMachineError instead of passing
            // them downstream.
            io.reactivex.rxjava3.exceptions.Exceptions.throwIfFatal(error);
            observer.onError(error);
            return;
        }
        // If downstream disposed while the mapper ran, the inner Single is never subscribed.
        if (((Disposable) get()) != DisposableHelper.DISPOSED) {
            mappedResult.subscribe(new InnerObserver(this, observer));
        }
    }

    /** Passes the mapped Single's result on, its subscription replacing the parent's. */
    static final class InnerObserver implements SingleObserver {
        final FlatMapSingleObserver parent;
        final SingleObserver downstream;

        InnerObserver(FlatMapSingleObserver parent, SingleObserver downstream) {
            this.parent = parent;
            this.downstream = downstream;
        }

        @Override
        public void onSubscribe(Disposable disposable) {
            // This uses replace rather than setOnce because the slot still holds the finished
            // upstream subscription. From here on, dispose() reaches the inner one.
            DisposableHelper.replace(parent, disposable);
        }

        @Override
        public void onSuccess(Object value) {
            downstream.onSuccess(value);
        }

        @Override
        public void onError(Throwable error) {
            downstream.onError(error);
        }
    }
}
