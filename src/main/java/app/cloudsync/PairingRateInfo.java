package app.cloudsync;

import androidx.navigation.SyncPairingQuota;

import java.util.Map;

/**
 * Answer to createSyncPairingCode: the code to show, its session, when it expires (epoch millis),
 * the options asked for, the remaining pairing quota and the requesting device.
 */
public final class PairingRateInfo {
    public final String code;
    public final String sessionId;
    public final long expiresAt;
    public final Map requestedOptions;
    public final SyncPairingQuota rateLimit;
    public final Map sourceDeviceInfo;

    public PairingRateInfo(String code, String sessionId, long expiresAt, Map requestedOptions,
                           SyncPairingQuota rateLimit, Map sourceDeviceInfo) {
        this.code = code;
        this.sessionId = sessionId;
        this.expiresAt = expiresAt;
        this.requestedOptions = requestedOptions;
        this.rateLimit = rateLimit;
        this.sourceDeviceInfo = sourceDeviceInfo;
    }
}
