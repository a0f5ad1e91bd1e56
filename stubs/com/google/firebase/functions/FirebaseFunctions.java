// Stand-in for firebase-functions (not served): callables run in this process on a background
// thread. createSyncPairingCode and confirmSyncPairing do the pairing's work; every other callable
// (redeem, verify, revokeDeviceAccess: the licence server) is refused.
package com.google.firebase.functions;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The library posts each callable's data to a deployed function over HTTPS, but this stub answers
 * two callable names in this process and keeps pairing codes in a static map, so they are lost
 * when the process ends.
 */
public final class FirebaseFunctions {

    /** Pairing codes live 10 minutes. */
    static final int PAIRING_TTL_SECONDS = 600;
    private static final String CODE_CHARS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
    private static final SecureRandom random = new SecureRandom();
    private static final Map<String, FirebaseFunctions> instances = new HashMap<>();
    /** Pending pairing sessions by code, shared by every region. */
    private static final Map<String, Map<String, Object>> pairings = new HashMap<>();

    /**
     * One thread per instance runs every call, so calls through the same instance run one at a
     * time.
     */
    final ExecutorService executor = Executors.newSingleThreadExecutor();

    private FirebaseFunctions() {
    }

    public static synchronized FirebaseFunctions getInstance(String region) {
        FirebaseFunctions functions = instances.get(region);
        if (functions == null) {
            functions = new FirebaseFunctions();
            instances.put(region, functions);
        }
        return functions;
    }

    public HttpsCallableReference getHttpsCallable(String name) {
        return new HttpsCallableReference(this, name);
    }

    /** Runs the callable's handler on the data the app sends (a Map). */
    Object handle(String name, Object data) throws FirebaseFunctionsException {
        Map<?, ?> request = data instanceof Map ? (Map<?, ?>) data : new HashMap<>();
        switch (name) {
            case "createSyncPairingCode":
                return createSyncPairingCode(request);
            case "confirmSyncPairing":
                return confirmSyncPairing(request);
            // The library would send any other name to the server, but here each is refused at
            // once with NOT_FOUND and its data is never read.
            default:
                throw new FirebaseFunctionsException("Request refused by the licence server",
                        FirebaseFunctionsException.Code.NOT_FOUND, null);
        }
    }

    private static Map<String, Object> createSyncPairingCode(Map<?, ?> request) throws FirebaseFunctionsException {
        Object deviceId = request.get("deviceId");
        if (deviceId == null || String.valueOf(deviceId).isEmpty()) {
            throw new FirebaseFunctionsException("deviceId is required", FirebaseFunctionsException.Code.INVALID_ARGUMENT, null);
        }
        long expiresAt = System.currentTimeMillis() + PAIRING_TTL_SECONDS * 1000L;
        Map<String, Object> session = new HashMap<>();
        session.put("sessionId", UUID.randomUUID().toString());
        session.put("expiresAt", expiresAt);
        session.put("sourceDeviceId", String.valueOf(deviceId));
        session.put("sourceDeviceInfo", request.get("deviceInfo"));
        session.put("requestedOptions", request.get("options"));
        String code;
        synchronized (pairings) {
            pairings.values().removeIf(s -> (Long) s.get("expiresAt") <= System.currentTimeMillis());
            do {
                StringBuilder builder = new StringBuilder();
                for (int i = 0; i < 6; i++) {
                    builder.append(CODE_CHARS.charAt(random.nextInt(CODE_CHARS.length())));
                }
                code = builder.toString();
            } while (pairings.containsKey(code));
            pairings.put(code, session);
        }
        Map<String, Object> response = new HashMap<>(session);
        response.put("code", code);
        response.put("ttlSeconds", PAIRING_TTL_SECONDS);
        response.put("expiresAt", isoTime(expiresAt));
        return response;
    }

    /** A code is good once, until its TTL ends. */
    private static Map<String, Object> confirmSyncPairing(Map<?, ?> request) throws FirebaseFunctionsException {
        Object code = request.get("code");
        Map<String, Object> session;
        synchronized (pairings) {
            session = pairings.remove(code == null ? "" : String.valueOf(code));
        }
        if (session == null) {
            throw new FirebaseFunctionsException("Pairing code not found", FirebaseFunctionsException.Code.NOT_FOUND, null);
        }
        long expiresAt = (Long) session.get("expiresAt");
        if (expiresAt <= System.currentTimeMillis()) {
            throw new FirebaseFunctionsException("Pairing code expired", FirebaseFunctionsException.Code.FAILED_PRECONDITION, null);
        }
        Map<String, Object> response = new HashMap<>(session);
        response.put("status", "confirmed");
        response.put("expiresAt", isoTime(expiresAt));
        response.put("targetDeviceId", request.get("targetDeviceId"));
        response.put("targetDeviceInfo", request.get("deviceInfo"));
        return response;
    }

    private static String isoTime(long millis) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(millis));
    }
}
