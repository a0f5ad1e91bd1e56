/*
 * Shared state for zipping several Singles: one inner observer and one value slot per source, and
 * an AtomicInteger counting the sources that have not yet delivered. Inner observers store their
 * values and decrement the count, and the one that reaches zero applies the zipper. An error or
 * dispose() sets the count to zero at once, so any later arrival finds the zip already over.
 */
package app.rx;

import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.internal.disposables.DisposableHelper;
import io.reactivex.rxjava3.functions.Function;
import io.reactivex.rxjava3.core.SingleObserver;

import java.util.concurrent.atomic.AtomicInteger;

public final class ZipCoordinator extends AtomicInteger implements Disposable {
    private static final long serialVersionUID = -5556924161382950569L;
    public final SingleObserver downstream;
    public final ZipInnerObserver[] inners;
    public final Function zipper;
    /**
     * Filled by index as sources succeed. The zipper reads it only after every source has
     * delivered.
     */
    public final Object[] values;

    public ZipCoordinator(SingleObserver downstream, int count, Function zipper) {
        super(count);
        this.downstream = downstream;
        this.zipper = zipper;
        ZipInnerObserver[] observers = new ZipInnerObserver[count];
        for (int index = 0; index < count; index++) {
            observers[index] = new ZipInnerObserver(this, index);
        }
        this.inners = observers;
        this.values = new Object[count];
    }

    @Override
    public final void dispose() {
        // getAndSet(0) lets only the first of dispose and innerError do the cleanup.
        if (getAndSet(0) > 0) {
            for (ZipInnerObserver inner : this.inners) {
                inner.getClass();
                DisposableHelper.dispose(inner);
            }
        }
    }

    @Override
    public final boolean isDisposed() {
        // Also true once all sources have delivered, since the count has reached zero by then.
        return get() <= 0;
    }

    public final void innerError(Throwable error, int failedIndex) {
        // An error that arrives after the zip has ended has no observer left, so it goes to the
        // global RxJava error handler.
        if (getAndSet(0) <= 0) {
            io.reactivex.rxjava3.plugins.RxJavaPlugins.onError(error);
            return;
        }
        ZipInnerObserver[] observers = this.inners;
        int length = observers.length;
        // The failed observer is skipped because its source has already ended; every other inner
        // observer is disposed.
        for (int index = 0; index < failedIndex; index++) {
            ZipInnerObserver inner = observers[index];
            inner.getClass();
            DisposableHelper.dispose(inner);
        }
        for (int index = failedIndex + 1; index < length; index++) {
            ZipInnerObserver inner = observers[index];
            inner.getClass();
            DisposableHelper.dispose(inner);
        }
        this.downstream.onError(error);
    }
}
