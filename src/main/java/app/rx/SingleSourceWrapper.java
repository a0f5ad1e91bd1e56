package app.rx;

import disposables.Disposable;
import disposal.DisposableSlot;
import disposal.DisposeState;
import app.epg.ChannelHistoryManager;
import app.epg.EpisodeProgressInserter;
import functions.ArrayFunction;
import reactive.MappedResult;
import reactive.ResultObserver;
import reactive.Scheduler;
import scheduling.ObservableScheduler;

/**
 * kind 0 delivers the result on a scheduler, kind 1 subscribes to source on a scheduler, and other
 * kinds zip an array of sources using extra as the zipper.
 */
public final class SingleSourceWrapper extends MappedResult {
    public final int kind;
    public final Object source;
    public final Object extra;

    public SingleSourceWrapper(Object source, Object extra, int kind) {
        this.kind = kind;
        this.source = source;
        this.extra = extra;
    }

    @Override
    public final void subscribeActual(ResultObserver observer) {
        switch (this.kind) {
            case 0:
                DelayedSingleObserver delayedSingleObserver = new DelayedSingleObserver(observer, (ObservableScheduler) this.extra);
                ((MappedResult) this.source).subscribe(delayedSingleObserver);
                return;
            case 1:
                SubscribeOnObserver subscribeOnObserver = new SubscribeOnObserver(observer, (MappedResult) this.source);
                // Downstream gets its disposable before the work is scheduled, so it can cancel
                // before the source is subscribed.
                observer.onSubscribe(subscribeOnObserver);
                Disposable scheduled = ((Scheduler) this.extra).schedule(subscribeOnObserver);
                DisposableSlot task = subscribeOnObserver.task;
                task.getClass();
                // The scheduled work is stored in task so that dispose() can cancel it.
                DisposeState.replace(task, scheduled);
                return;
            default:
                MappedResult[] sources = (MappedResult[]) this.source;
                int length = sources.length;
                int index = 0;
                // A single source skips the coordinator. With zero sources, the counter starts at
                // 0, the loop never runs and downstream gets no result.
                if (length != 1) {
                    ZipCoordinator zipCoordinator = new ZipCoordinator(observer, length, (ArrayFunction) this.extra);
                    observer.onSubscribe(zipCoordinator);
                    // Stops as soon as the counter reaches 0 after an error or dispose, so the
                    // remaining sources are never subscribed.
                    while (index < length && zipCoordinator.get() > 0) {
                        MappedResult inner = sources[index];
                        if (inner == null) {
                            // A null entry fails the whole zip, and sources already subscribed are
                            // disposed.
                            zipCoordinator.innerError(new NullPointerException("One of the sources is null"), index);
                            return;
                        } else {
                            inner.subscribe(zipCoordinator.inners[index]);
                            index++;
                        }
                    }
                    return;
                }
                sources[0].subscribe(new EpisodeProgressInserter(observer, new ChannelHistoryManager(this, 9), false, 8));
                return;
        }
    }
}
