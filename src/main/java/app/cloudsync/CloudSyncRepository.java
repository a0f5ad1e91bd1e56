package app.cloudsync;

import android.text.TextUtils;
import android.util.Log;

import androidx.leanback.widget.CloudSyncError;

import app.session.SubscriptionManager;

import com.google.android.gms.common.api.ApiException;
import com.google.firebase.FirebaseNetworkException;
import com.google.firebase.functions.FirebaseFunctions;
import com.google.firebase.functions.FirebaseFunctionsException;
import com.albevo.wave_iptv.MyApplication;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * Wrapper around FirebaseFunctions with helpers for parsing callable responses and translating
 * callable errors.
 */
public final class CloudSyncRepository {

  public static volatile CloudSyncRepository instance;
  public final FirebaseFunctions functions;
  /**
   * SimpleDateFormat keeps state while parsing, so this shared instance must not be used by
   * parseTimestamp on two threads at once.
   */
  public final SimpleDateFormat isoFormat;

  public CloudSyncRepository() {
    functions = FirebaseFunctions.getInstance("europe-west1");
    isoFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
    isoFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
  }

  /**
   * Mutates payload in place. ownerUid is added only when an access code is present; a failure is
   * logged, and accessCode may already be added.
   */
  public static void attachAuthContext(HashMap payload) {
    try {
      SubscriptionManager subscriptionManager = SubscriptionManager.getInstance(MyApplication.appContext());
      if (subscriptionManager == null) {
        return;
      }
      String accessCode = subscriptionManager.getRemoteAccessCode();
      if (TextUtils.isEmpty(accessCode)) {
        return;
      }
      payload.put("accessCode", accessCode);
      String ownerUid = subscriptionManager.prefs.getString("remotePremiumOwnerUid", null);
      if (!TextUtils.isEmpty(ownerUid)) {
        payload.put("ownerUid", ownerUid);
      }
    } catch (Exception ex) {
      Log.w("CloudSyncRepository", "Unable to attach auth context", ex);
    }
  }

  /**
   * Numbers are truncated, e.g. 4.9 gives 4; the string "42" gives 42; "4.5", other text and null
   * give 0.
   */
  public static int toInt(Object value) {
    if (value instanceof Number) {
      return ((Number) value).intValue();
    }
    if (value != null) {
      try {
        return Integer.parseInt(String.valueOf(value));
      } catch (NumberFormatException ignored) {
        return 0;
      }
    }
    return 0;
  }

  public static String toStringOrNull(Object value) {
    return value == null ? null : String.valueOf(value);
  }

  public static Map asMap(Object value) {
    return value instanceof Map ? (Map) value : null;
  }

  /**
   * A null exception gives CloudSyncError.unknown(), the same result as unmatched codes and other exception types.
   */
  public static CloudSyncError toSyncResult(Exception exception) {
    if (exception == null) {
      return CloudSyncError.unknown();
    }
    // Network errors are checked first and, like ApiException, map to CloudSyncError(6) whatever the message
    // says.
    if (exception instanceof FirebaseNetworkException) {
      exception.getMessage();
      return new CloudSyncError(6);
    }
    if (exception instanceof FirebaseFunctionsException) {
      FirebaseFunctionsException ffe = (FirebaseFunctionsException) exception;
      FirebaseFunctionsException.Code code = ffe.getCode();
      String message = ffe.getMessage();
      // A null message becomes empty, so no keyword matches; lowercasing makes the keyword checks
      // case-insensitive.
      String lowerMessage = message != null ? message.toLowerCase(Locale.US) : "";
      switch (code) {
        case FAILED_PRECONDITION:
          // "expired" is tested before "premium", so a message containing both gives CloudSyncError(2).
          if (lowerMessage.contains("expired")) {
            return new CloudSyncError(2);
          }
          if (lowerMessage.contains("premium")) {
            return new CloudSyncError(5);
          }
          return CloudSyncError.unknown();
        case NOT_FOUND:
        case INVALID_ARGUMENT:
          return new CloudSyncError(1);
        case UNAUTHENTICATED:
        case PERMISSION_DENIED:
          if (lowerMessage.contains("premium")) {
            return new CloudSyncError(5);
          }
          return new CloudSyncError(4);
        case RESOURCE_EXHAUSTED:
          return new CloudSyncError(3);
        default:
          return CloudSyncError.unknown();
      }
    }
    if (exception instanceof ApiException) {
      exception.getMessage();
      return new CloudSyncError(6);
    }
    exception.getMessage();
    return CloudSyncError.unknown();
  }

  /**
   * Numbers are returned as longValue unchanged; strings must match the pattern exactly, e.g. a
   * time without the .SSS part fails and yields 0. Null and empty also yield 0.
   */
  public final long parseTimestamp(Object value) {
    if (value == null) {
      return 0L;
    }
    if (value instanceof Number) {
      return ((Number) value).longValue();
    }
    String str = String.valueOf(value);
    if (TextUtils.isEmpty(str)) {
      return 0L;
    }
    try {
      Date parsed = isoFormat.parse(str);
      return parsed != null ? parsed.getTime() : 0L;
    } catch (ParseException error) {
      Log.w("CloudSyncRepository", "Unable to parse ISO timestamp: " + str, error);
      return 0L;
    }
  }

}
