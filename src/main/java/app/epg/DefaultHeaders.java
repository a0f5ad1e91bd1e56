/*
 * A map preloaded with two default HTTP request headers, Accept and Connection.
 */
package app.epg;

import java.util.HashMap;

/**
 * En-têtes HTTP par défaut.
 */
public final class DefaultHeaders extends HashMap {
    public DefaultHeaders() {
        this.put("Accept", "*/*");
        this.put("Connection", "keep-alive");
    }
}
