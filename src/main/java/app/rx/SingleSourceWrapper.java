/*
 * A Single whose subscribe behaviour is picked by kind. Kind 0 observes the source's result on a
 * scheduler through DelayedSingleObserver, and kind 1 subscribes to the source on a scheduler
 * through SubscribeOnObserver. Any other value zips an array of Singles with a combining function
 * through ZipCoordinator and ZipInnerObserver. source and extra are cast to what the kind needs: a
 * Single and a Scheduler for 0 and 1, or a Single array and a Function for the zip.
 */
package app.rx;

import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.internal.disposables.SequentialDisposable;
import io.reactivex.rxjava3.internal.disposables.DisposableHelper;
import io.reactivex.rxjava3.internal.disposables.EmptyDisposable;
import java.util.NoSuchElementException;
import io.reactivex.rxjava3.functions.Function;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.core.SingleObserver;
import io.reactivex.rxjava3.core.Scheduler;

public final class SingleSourceWrapper extends Single {
    /**
     * 0 and 1 select the scheduler variants; any other value selects the zip.
     */
    public final int kind;
    public final Object source;
    public final Object extra;

    public SingleSourceWrapper(Object source, Object extra, int kind) {
        this.kind = kind;
        this.source = source;
        this.extra = extra;
    }

    @Override
    public final void subscribeActual(SingleObserver observer) {
        switch (this.kind) {
            case 0:
                // Only delivery moves to the scheduler; the subscription to source happens here,
                // on the calling thread.
                DelayedSingleObserver delayedSingleObserver = new DelayedSingleObserver(observer, (Scheduler) this.extra);
                ((Single) this.source).subscribe(delayedSingleObserver);
                return;
            case 1:
                SubscribeOnObserver subscribeOnObserver = new SubscribeOnObserver(observer, (Single) this.source);
                // Downstream gets its Disposable before the subscribe is scheduled, so it can
                // cancel before the source is ever reached.
                observer.onSubscribe(subscribeOnObserver);
                Disposable scheduled = ((Scheduler) this.extra).scheduleDirect(subscribeOnObserver);
                SequentialDisposable task = subscribeOnObserver.task;
                task.getClass();
                // The scheduled task is stored in the observer's task holder, so disposing the
                // observer also cancels a subscribe that has not run yet.
                DisposableHelper.replace(task, scheduled);
                return;
            default:
                Single[] sources = (Single[]) this.source;
                int length = sources.length;
                int index = 0;
                // A single source skips the coordinator. With zero sources, downstream gets a
                // NoSuchElementException at once.
                if (length == 0) {
                    EmptyDisposable.error(new NoSuchElementException(), observer);
                    return;
                }
                if (length != 1) {
                    // The coordinator's count starts at length and drops by one for each delivered
                    // value.
                    ZipCoordinator zipCoordinator = new ZipCoordinator(observer, length, (Function) this.extra);
                    observer.onSubscribe(zipCoordinator);
                    // The loop stops once the count is zero, which happens after an error or a
                    // dispose. For example, with three sources where the first fails
                    // synchronously, the second and third are never subscribed.
                    while (index < length && zipCoordinator.get() > 0) {
                        Single inner = sources[index];
                        if (inner == null) {
                            // A null entry fails the whole zip through the same path as a source
                            // error, which disposes the inner observers.
                            zipCoordinator.innerError(new NullPointerException("One of the sources is null"), index);
                            return;
                        } else {
                            inner.subscribe(zipCoordinator.inners[index]);
                            index++;
                        }
                    }
                    return;
                }
                // A single source is mapped alone: its value goes to the zipper as a one-element array.
                Function zipper = (Function) this.extra;
                sources[0].map(value -> zipper.apply(new Object[] {value})).subscribe(observer);
                return;
        }
    }
}
