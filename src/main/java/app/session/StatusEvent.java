package app.session;

import app.epg.EpisodeProgressInserter;

/**
 * One step of a code redeem shown on the subscription screen: kind 1 idle, 2 loading, 3 success,
 * 4 error, with the server's result for an error.
 */
public final class StatusEvent {
    public final int kind;
    public final EpisodeProgressInserter payload;

    public StatusEvent(int kind, EpisodeProgressInserter payload) {
        this.kind = kind;
        this.payload = payload;
    }
}
