package app.cloudsync;

import java.util.Map;

/** Session status data parsed from a callable response. */
public final class SessionStatusResult {
    public final String sessionId;
    public final Map requestedOptions;
    public final Map sourceDeviceInfo;
    public final Map targetDeviceInfo;

    /**
     * Any argument may be null; the mapper passes all nulls when the response is not a map.
     */
    public SessionStatusResult(String sessionId, Map options, Map source, Map target) {
        this.sessionId = sessionId;
        this.requestedOptions = options;
        this.sourceDeviceInfo = source;
        this.targetDeviceInfo = target;
    }
}
