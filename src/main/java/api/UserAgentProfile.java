package api;

/**
 * A User-Agent that requests to the panel are made with: its name (for the logs), the header value,
 * and whether the response may come gzip-compressed.
 */
public final class UserAgentProfile {
    public final String name;
    public final String userAgent;
    public final boolean acceptsGzip;

    public UserAgentProfile(String name, String userAgent, boolean acceptsGzip) {
        this.name = name;
        this.userAgent = userAgent;
        this.acceptsGzip = acceptsGzip;
    }
}
