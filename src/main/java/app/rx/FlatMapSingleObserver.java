package app.rx;

import app.callbacks.CallbackAdapter;
import disposables.Disposable;
import disposal.DisposeState;
import reactive.MappedResult;
import reactive.ResultObserver;
import app.util.PrefsProvider;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Maps the success value to another single and relays that single's outcome downstream. The
 * reference slot holds the upstream disposable.
 */
public final class FlatMapSingleObserver extends AtomicReference implements ResultObserver, Disposable {
    private static final long serialVersionUID = 3258103020495908596L;
    public final ResultObserver downstream;
    public final CallbackAdapter mapper;

    public FlatMapSingleObserver(ResultObserver downstream, CallbackAdapter mapper) {
        this.downstream = downstream;
        this.mapper = mapper;
    }

    @Override
    public final void dispose() {
        DisposeState.dispose(this);
    }

    @Override
    public final void onSubscribe(Disposable disposable) {
        // Only the first disposable is accepted, so downstream sees onSubscribe at most once.
        if (DisposeState.setOnce(this, disposable)) {
            this.downstream.onSubscribe(this);
        }
    }

    @Override
    public final void onError(Throwable error) {
        this.downstream.onError(error);
    }

    @Override
    public final void onSuccess(Object obj) {
        ResultObserver observer = this.downstream;
        MappedResult mappedResult;
        try {
            mappedResult = (MappedResult) this.mapper.apply(obj);
        } catch (Throwable error) {
            // A mapper failure becomes onError, and no inner source is subscribed.
            com.bumptech.glide.d_2.x(error);
            observer.onError(error);
            return;
        }
        // If the observer was disposed while the mapper ran, the inner source is never subscribed
        // and downstream gets no result.
        if (((Disposable) get()) != DisposeState.DISPOSED) {
            mappedResult.subscribe(new PrefsProvider(this, observer, 8));
        }
    }
}
