package app.cloudsync;

import androidx.navigation.SyncPairingQuota;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.google.firebase.functions.HttpsCallableResult;

import java.util.Map;

/** Continuation that maps a callable result to a pairing result (kind 0) or a session status result. */
public final class SessionResponseMapper implements Continuation {
    public final int kind;
    public final CloudSyncRepository repository;

    /**
     * kind 0 selects pairing parsing; every other value selects session status parsing.
     */
    public SessionResponseMapper(CloudSyncRepository repository, int kind) {
        this.kind = kind;
        this.repository = repository;
    }

    @Override
    public Object then(Task task) throws Exception {
        switch (this.kind) {
            case 0: {
                CloudSyncRepository repo = this.repository;
                if (!task.isSuccessful()) {
                    throw task.getException();
                }
                HttpsCallableResult result = (HttpsCallableResult) task.getResult();
                // A null result or non-map data yields an all-null result with expiresAt 0 instead
                // of throwing.
                Map map = CloudSyncRepository.asMap(result != null ? result.getData() : null);
                if (map == null) {
                    return new PairingRateInfo(null, null, 0L, null, null, null);
                }
                String code = CloudSyncRepository.toStringOrNull(map.get("code"));
                String sessionId = CloudSyncRepository.toStringOrNull(map.get("sessionId"));
                CloudSyncRepository.toInt(map.get("ttlSeconds"));
                long expiresAt = repo.parseTimestamp(map.get("expiresAt"));
                CloudSyncRepository.toStringOrNull(map.get("sourceDeviceId"));
                Map requestedOptions = CloudSyncRepository.asMap(map.get("requestedOptions"));
                Map rateLimitMap = CloudSyncRepository.asMap(map.get("rateLimit"));
                // rateLimit stays null when the response has no rateLimit map; absent or
                // non-numeric counts inside it become 0 through toInt.
                SyncPairingQuota rateLimit = rateLimitMap == null ? null
                        : new SyncPairingQuota(CloudSyncRepository.toInt(rateLimitMap.get("hourlyRemaining")), CloudSyncRepository.toInt(rateLimitMap.get("dailyRemaining")));
                Map sourceDeviceInfo = CloudSyncRepository.asMap(map.get("sourceDeviceInfo"));
                return new PairingRateInfo(code, sessionId, expiresAt, requestedOptions, rateLimit, sourceDeviceInfo);
            }
            default: {
                CloudSyncRepository cloudSyncRepository = this.repository;
                if (!task.isSuccessful()) {
                    throw task.getException();
                }
                HttpsCallableResult callResult = (HttpsCallableResult) task.getResult();
                // Same empty-response rule as the pairing branch: missing or non-map data gives a
                // result with every field null.
                Map asMap = CloudSyncRepository.asMap(callResult != null ? callResult.getData() : null);
                if (asMap == null) {
                    return new SessionStatusResult(null, null, null, null);
                }
                String sessionId = CloudSyncRepository.toStringOrNull(asMap.get("sessionId"));
                CloudSyncRepository.toStringOrNull(asMap.get("status"));
                cloudSyncRepository.parseTimestamp(asMap.get("expiresAt"));
                Map requestedOptions = CloudSyncRepository.asMap(asMap.get("requestedOptions"));
                CloudSyncRepository.toStringOrNull(asMap.get("sourceDeviceId"));
                Map sourceDeviceInfo = CloudSyncRepository.asMap(asMap.get("sourceDeviceInfo"));
                CloudSyncRepository.toStringOrNull(asMap.get("targetDeviceId"));
                Map targetDeviceInfo = CloudSyncRepository.asMap(asMap.get("targetDeviceInfo"));
                return new SessionStatusResult(sessionId, requestedOptions, sourceDeviceInfo, targetDeviceInfo);
            }
        }
    }
}
