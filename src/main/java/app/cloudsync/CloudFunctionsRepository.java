package app.cloudsync;

import androidx.leanback.widget.c0_2;

import app.epg.EpisodeProgressInserter;
import app.session.RedeemResultHandler;
import app.util.PrefsProvider;

import com.google.firebase.functions.FirebaseFunctions;
import com.google.firebase.functions.FirebaseFunctionsException;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Wrapper around FirebaseFunctions that translates callable errors into redeem results.
 */
public final class CloudFunctionsRepository {

    public static volatile CloudFunctionsRepository instance;
    public final FirebaseFunctions functions;

    public CloudFunctionsRepository() {
        // Uses the same region as CloudSyncRepository; both call into functions in europe-west1.
        functions = FirebaseFunctions.getInstance("europe-west1");
    }

    /**
     * Every branch returns a result and none throws; only unmatched codes and non-Functions
     * exceptions keep their message.
     */
    public static EpisodeProgressInserter toErrorResult(Exception exception) {
        if (exception instanceof FirebaseFunctionsException) {
            FirebaseFunctionsException ffe = (FirebaseFunctionsException) exception;
            FirebaseFunctionsException.Code code = ffe.getCode();
            String message = ffe.getMessage();
            // An UNKNOWN code whose message mentions missing data is reported as not found.
            if (code == FirebaseFunctionsException.Code.UNKNOWN
                    && message != null
                    && message.toLowerCase(Locale.US).contains("missing data")) {
                return new EpisodeProgressInserter(RedeemErrorType.NOT_FOUND, null, false, 25);
            }
            switch (code) {
                case INVALID_ARGUMENT:
                    return new EpisodeProgressInserter(RedeemErrorType.INVALID_FORMAT, null, false, 25);
                case NOT_FOUND:
                case UNAUTHENTICATED:
                    return new EpisodeProgressInserter(RedeemErrorType.NOT_FOUND, null, false, 25);
                case PERMISSION_DENIED:
                    return new EpisodeProgressInserter(RedeemErrorType.PERMISSION_DENIED, null, false, 25);
                case RESOURCE_EXHAUSTED: {
                    // The structured reason takes priority; the message text is only a fallback
                    // when details lack reason "rate_limit".
                    Object details = ffe.getDetails();
                    if (details instanceof Map) {
                        Object reason = ((Map<?, ?>) details).get("reason");
                        if (reason != null && "rate_limit".equals(String.valueOf(reason))) {
                            return new EpisodeProgressInserter(RedeemErrorType.TOO_MANY_ATTEMPTS, null, false, 25);
                        }
                    }
                    if (message != null && message.toUpperCase(Locale.US).contains("TOO_MANY_ATTEMPTS")) {
                        return new EpisodeProgressInserter(RedeemErrorType.TOO_MANY_ATTEMPTS, null, false, 25);
                    }
                    // Any other RESOURCE_EXHAUSTED, including a null message, counts as quota
                    // reached.
                    return new EpisodeProgressInserter(RedeemErrorType.QUOTA_REACHED, null, false, 25);
                }
                case FAILED_PRECONDITION:
                    return new EpisodeProgressInserter(RedeemErrorType.EXPIRED, null, false, 25);
                default:
                    return new EpisodeProgressInserter(RedeemErrorType.UNKNOWN, message, false, 25);
            }
        }

        return new EpisodeProgressInserter(RedeemErrorType.UNKNOWN, exception.getMessage(), false, 25);
    }

    public final void publishActiveStatus(String sessionId, PrefsProvider prefs,
                                          RedeemResultHandler callback) {
        String resolvedSessionId = (sessionId == null) ? "HARDCODED" : sessionId;
        c0_2 payload = new c0_2();
        payload.a = "active";
        payload.e = resolvedSessionId;
        payload.b = "";
        HashMap<String, Object> statusPayload = new HashMap<>();
        statusPayload.put("status", "active");
        payload.c = statusPayload;
        callback.handleResult(new EpisodeProgressInserter(RedeemErrorType.UNKNOWN, payload, 25));
    }
}
