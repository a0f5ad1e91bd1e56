package events;

import java.io.Serializable;

/** Hands an event (its type and payload) to the listener it was built with. */
public final class EventDispatch {
    /** Receives the events passed on through an EventDispatch. */
    public interface Listener {
        void onEvent(int type, Serializable payload);
    }

    public final Listener listener;

    public EventDispatch(Listener listener) {
        this.listener = listener;
    }
}
