package app.task;

import java.util.concurrent.Executor;
import java.util.logging.Logger;

import app.runtime.ClientLogTag;

import app.queue.TaskQueue;

import app.config.ConfigStore;

import app.auth.AuthHandler;

import app.cache.CacheStore;

/**
 * Holds the collaborators handed in at construction; each field is assigned once and never
 * replaced.
 */
public final class RequestProcessor implements TaskDispatcher {

    /**
     * Named after ClientLogTag, not this class, so records go to that shared logger.
     */
    public static final Logger logger = Logger.getLogger(ClientLogTag.class.getName());

    public final Executor executor;
    public final TaskQueue store;
    public final ConfigStore config;
    public final AuthHandler auth;
    public final CacheStore cache;

    public RequestProcessor(
            Executor executor,
            TaskQueue store,
            ConfigStore config,
            AuthHandler auth,
            CacheStore cache) {
        this.executor = executor;
        this.store = store;
        this.config = config;
        this.auth = auth;
        this.cache = cache;
    }
}
