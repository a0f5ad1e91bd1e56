package app.intro;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import app.cache.SizedEntry;

/**
 * Utilitaire pour analyser les performances de connexion et suivre les métriques d'onboarding.
 * Sert aussi de cache LRU borné par taille quand il est créé avec une taille maximale.
 */
public class OnboardingAnalytics {
    /**
     * This is the sum of the sizes of all entries now held in the cache.
     */
    public long currentSize;
    /** FirebaseAnalytics instance, or the LinkedHashMap backing the cache. */
    public final Object backing;
    public long maxSize;
    /** The same FirebaseAnalytics as backing for the analytics instance; null for a cache. */
    public final Object firebaseAnalytics;
    /** When onboarding started and when its last slide was shown (ms since the epoch). */
    public long startTimestamp;
    public long lastSlideTimestamp;

    /** The backing object: FirebaseAnalytics for the tracker, the LinkedHashMap for a cache. */
    public Object getMap() {
        return backing;
    }

    public OnboardingAnalytics(Context context) {
        backing = FirebaseAnalytics.getInstance(context);
        firebaseAnalytics = backing;
    }

    public OnboardingAnalytics(long maxSize) {
        // Access order is on, so every get moves the entry to the end and iteration starts at the
        // least recently used entry.
        backing = new LinkedHashMap<>(100, 0.75F, true);
        this.maxSize = maxSize;
        firebaseAnalytics = null;
    }

    public synchronized Object get(Object key) {
        SizedEntry entry = (SizedEntry) ((LinkedHashMap) backing).get(key);
        return entry != null ? entry.value : null;
    }

    /**
     * Each item counts as 1 here, so maxSize limits the number of entries unless a subclass
     * overrides this.
     */
    public int getSize(Object item) {
        return 1;
    }

    /**
     * This hook runs for items that are rejected, replaced or trimmed, and does nothing by
     * default.
     */
    public void onItemEvicted(Object key, Object item) {}

    public synchronized Object put(Object key, Object item) {
        int size = getSize(item);
        long itemSize = size;
        long limit = this.maxSize;
        Object none = null;
        // An item at least as large as maxSize is not stored and is reported as evicted, and any
        // existing entry for the key stays. With maxSize 1 and size 1, every put is rejected.
        if (itemSize >= limit) {
            onItemEvicted(key, item);
            return null;
        }
        if (item != null) {
            this.currentSize += itemSize;
        }
        SizedEntry old = (SizedEntry) ((LinkedHashMap) backing).put(key, item == null ? null : new SizedEntry(item, size));
        // The old size is subtracted, and the old value is reported only if it differs from the
        // new one.
        if (old != null) {
            this.currentSize -= (long) old.size;
            if (!old.value.equals(item)) {
                onItemEvicted(key, old.value);
            }
        }
        // Trimming runs after the insert, so the new entry is the most recently used one and is
        // removed last.
        trimToSize(this.maxSize);
        return old != null ? old.value : none;
    }

    /**
     * Log le début d'une tentative de connexion
     */
    public void logConnectionAttempt(String method) {
        Bundle bundle = new Bundle();
        bundle.putString("connection_method", method);
        bundle.putLong("attempt_timestamp", System.currentTimeMillis());
        ((FirebaseAnalytics) backing).logEvent("connection_attempt", bundle);

        Log.d("OnboardingAnalytics", "Connection attempt with: ".concat(method));
    }

    /**
     * Log quand une connexion échoue
     */
    public void logConnectionFailure(String method, String errorType, String errorMessage) {
        Bundle bundle = new Bundle();
        bundle.putString("connection_method", method);
        bundle.putString("error_type", errorType);
        // The message is cut to at most its first 100 characters, and a null message is sent as
        // "unknown".
        bundle.putString("error_message", errorMessage != null ? errorMessage.substring(0, Math.min(100, errorMessage.length())) : "unknown");
        bundle.putString("connection_status", "failure");
        ((FirebaseAnalytics) backing).logEvent("connection_failure", bundle);

        Log.e("OnboardingAnalytics", "Connection FAILED with " + method + ": " + errorType);
    }

    /**
     * Log quand l'utilisateur sélectionne une méthode de connexion
     */
    public void logConnectionSelected(String method) {
        Bundle bundle = new Bundle();
        bundle.putString("connection_method", method);
        bundle.putLong("selection_timestamp", System.currentTimeMillis());
        ((FirebaseAnalytics) backing).logEvent("connection_method_selected", bundle);

        Log.d("OnboardingAnalytics", "Connection method selected: ".concat(method));
    }

    /**
     * Log quand une connexion réussit
     */
    public void logConnectionSuccess(long durationMs, String method) {
        Bundle bundle = new Bundle();
        bundle.putString("connection_method", method);
        bundle.putLong("connection_duration_ms", durationMs);
        // For 2500 ms the event carries 2.5 seconds, but the log line shows "2s" because of
        // integer division.
        bundle.putDouble("connection_duration_seconds", durationMs / 1000.0);
        bundle.putString("connection_status", "success");
        ((FirebaseAnalytics) backing).logEvent("connection_success", bundle);

        Log.d("OnboardingAnalytics", "Connection SUCCESS with " + method + " in " + (durationMs / 1000) + "s");
    }

    /**
     * Log quand l'interface principale est atteinte
     */
    public void logMainInterfaceReached() {
        Bundle bundle = new Bundle();
        bundle.putLong("interface_reached_timestamp", System.currentTimeMillis());
        ((FirebaseAnalytics) backing).logEvent("main_interface_reached", bundle);

        Log.d("OnboardingAnalytics", "Main interface reached successfully");
    }

    /**
     * Log quand un QR Code est genéré
     */
    public void logQrCodeGenerated(boolean isFirstTime) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("is_first_time", isFirstTime);
        bundle.putLong("qr_generated_timestamp", System.currentTimeMillis());
        ((FirebaseAnalytics) backing).logEvent("qr_code_generated", bundle);

        Log.d("OnboardingAnalytics", "QR Code generated, first time: " + isFirstTime);
    }

    /** Evicts least recently used entries until the total size is at most the given size. */
    public synchronized void trimToSize(long size) {
        // Entries are removed from the head, the least recently used, until the total fits. With
        // limit 3 and four size-1 entries, only the oldest one goes.
        while (currentSize > size) {
            Iterator iterator = ((LinkedHashMap) backing).entrySet().iterator();
            Map.Entry last = (Map.Entry) iterator.next();
            SizedEntry toRemove = (SizedEntry) last.getValue();
            currentSize -= (long) toRemove.size;
            Object key = last.getKey();
            iterator.remove();
            // The hook is called after the entry has left the map and the total has been updated.
            onItemEvicted(key, toRemove.value);
        }
    }
}
