package app.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;

/**
 * Generate a device ID based on the Android ID and hardware information.
 */
public final class DeviceIdentityProvider {
    public final Context context;
    public final SharedPreferences prefs;
    public static volatile DeviceIdentityProvider instance;

    public DeviceIdentityProvider(Context context) {
        this.context = context.getApplicationContext();
        // The plain preferences are the default. They are replaced only when the background task
        // returns within 900 ms, and only off the main thread.
        SharedPreferences tempPrefs = this.context.getSharedPreferences("device_identity_prefs", Context.MODE_PRIVATE);
        // On the main thread, keep the regular SharedPreferences to avoid ANRs.
        // Otherwise create the encrypted preferences on a background executor
        // with a short timeout, and keep the regular ones if that fails.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Log.w("DeviceIdentityProvider", "Creating encrypted preferences on main thread, using fallback to avoid ANR");
        } else {
            // Off the main thread, the calling thread blocks for at most 900 ms while it waits for
            // the task.
            java.util.concurrent.ExecutorService exec = Executors.newSingleThreadExecutor();
            java.util.concurrent.Future<?> fut = exec.submit(new MultiTaskCallable(this, 0));
            try {
                tempPrefs = (SharedPreferences) fut.get(900, java.util.concurrent.TimeUnit.MILLISECONDS);
            } catch (java.util.concurrent.TimeoutException te) {
                Log.w("DeviceIdentityProvider", "Timeout while creating encrypted preferences, falling back to regular", te);
            } catch (InterruptedException ie) {
                // This restores the interrupt flag so the caller can still see the interrupt.
                Thread.currentThread().interrupt();
                Log.w("DeviceIdentityProvider", "Interrupted while creating encrypted preferences, falling back to regular", ie);
            } catch (ExecutionException ee) {
                Throwable c = ee.getCause();
                if (c instanceof GeneralSecurityException || c instanceof IOException) {
                    Log.w("DeviceIdentityProvider", "Failed to create encrypted preferences, falling back to regular", c);
                } else {
                    Log.w("DeviceIdentityProvider", "Unexpected error creating encrypted preferences, falling back to regular", ee);
                }
            } finally {
                // An unfinished task is cancelled and the single worker thread is interrupted, so
                // neither is left running by this constructor.
                if (!fut.isDone()) {
                    fut.cancel(true);
                }
                exec.shutdownNow();
            }
        }
        this.prefs = tempPrefs;
    }

    @NonNull
    public static DeviceIdentityProvider getInstance(@NonNull Context context) {
        // Double-checked locking: the volatile field makes the fully built instance visible to
        // other threads. Only the first caller's context is ever used.
        if (instance == null) {
            synchronized (DeviceIdentityProvider.class) {
                if (instance == null) {
                    instance = new DeviceIdentityProvider(context);
                }
            }
        }
        return instance;
    }

    /**
     * Compute the SHA-256 hash of the input string
     * @param input The input string
     * @return The SHA-256 hash of the input string as a hex string
     */
    public static String sha256Hex(@NonNull String input) {
        // A 32-byte digest gives 64 uppercase hex characters.
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            byte[] d = md.digest(input.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder(d.length * 2);
            for (byte b : d) sb.append(String.format(Locale.US, "%02X", b));
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException("SHA-256 not available", e);
        }
    }

    /**
     * Retrieve or generate the deterministic device ID based on the stable device attributes.
     *
     * @return The device ID and its attributes as a record
     */
    @NonNull
    public DeviceInfo getDeviceId() {
        String androidId = readAndroidId();
        String manufacturer = safe(Build.MANUFACTURER, "unknown");
        String model = safe(Build.MODEL, "unknown");
        String serial = "unknown";
        try {
            serial = Build.getSerial();
        } catch (SecurityException ignored) {
            // Some devices require READ_PHONE_STATE; keep the fallback without failing.
        }
        
        // Any change to these values changes the fingerprint and with it the device ID. An OS
        // upgrade that raises SDK_INT is enough.
        String base = androidId + "|" + manufacturer + "|" + model + "|" + serial + "|" + Build.VERSION.SDK_INT;
        String fingerprint = sha256Hex(base);

        String currentFingerprint = prefs.getString("fingerprint", null);
        String storedDeviceId = prefs.getString("device_id", null);

        // If we have a stored device_id and the fingerprint hasn't changed, keep the same device_id
        if (!TextUtils.isEmpty(storedDeviceId) && Objects.equals(fingerprint, currentFingerprint)) {
            return createDeviceInfo(storedDeviceId);
        }

        // If no fingerprint exists, create one; if fingerprint changed, generate a new device_id
        String base2 = TextUtils.isEmpty(fingerprint) ? UUID.randomUUID().toString() : fingerprint;
        // The ID is a hash of the fingerprint, so the same attributes always give the same ID,
        // even after the stored values are cleared.
        String deviceId = sha256Hex(base2);
        // apply() writes asynchronously, and the ID is returned without waiting for the write.
        prefs.edit().putString("device_id", deviceId).putString("fingerprint", fingerprint).apply();
        return createDeviceInfo(deviceId);
    }

    /**
     * Retrieve the ANDROID_ID of the device.
     *
     * @return The ANDROID_ID of the device
     */
    @NonNull
    public String readAndroidId() {
        try {
            @SuppressLint("HardwareIds") String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            return TextUtils.isEmpty(androidId) ? "unknown" : androidId;
        } catch (Exception e) {
            Log.w("DeviceIdentityProvider", "Unable to read ANDROID_ID", e);
            return "unknown";
        }
    }

    /**
     * Return safe string value or fallback if null.
     *
     * @param v The string value to check
     * @param fallback The fallback value to use if the input is null
     * @return The safe string value
     */
    @NonNull
    private static String safe(@Nullable String v, @NonNull String fallback) {
        return v != null ? v : fallback;
    }

    /**
     * Create a DeviceInfo object with the given device ID.
     *
     * @param deviceId The device ID
     * @return A DeviceInfo object with the device ID and other relevant information
     */
    @NonNull
    public DeviceInfo createDeviceInfo(@NonNull String deviceId) {
        // Result unused; only logs when ANDROID_ID cannot be read
        readAndroidId();
        String manufacturer = safe(Build.MANUFACTURER, "unknown");
        String model = safe(Build.MODEL, "unknown");
        String osVersion = safe(Build.VERSION.RELEASE,"unknown");
        int sdkInt = Build.VERSION.SDK_INT;

        Map<String, Object> props = new HashMap<>();
        String platform = "android";
        // A failure while reading the flag leaves the platform as "android".
        try {
            if (IptvUtils.isFireTv) platform = "fire_tv";
        } catch (Exception ignored) { }
        props.put("platform", platform);
        props.put("manufacturer", manufacturer);
        props.put("model", model);
        props.put("osVersion", osVersion);
        props.put("sdkInt", sdkInt);
        props.put("appVersion", "1.1.2b");
        return new DeviceInfo(deviceId, props);
    }
}
