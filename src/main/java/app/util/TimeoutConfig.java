package app.util;

/**
 * Délais réseau bornés à leurs plages autorisées.
 */
public final class TimeoutConfig {
    public int retryDelayMs;
    public int connectTimeoutMs;
    public int readTimeoutMs;
    public int pollIntervalMs;

    public TimeoutConfig(int retryDelay, int connect, int read, int poll) {
        this.retryDelayMs = Math.max(100, Math.min(retryDelay, 1500));
        this.connectTimeoutMs = Math.max(7000, Math.min(connect, 120000));
        // La lecture dure au moins 4 s de plus que la connexion
        int minRead = this.connectTimeoutMs + 4000;
        this.readTimeoutMs = Math.max(minRead, Math.min(Math.max(read, minRead), 180000));
        this.pollIntervalMs = Math.max(250, Math.min(poll, 5000));
    }

    public TimeoutConfig() {}
}
