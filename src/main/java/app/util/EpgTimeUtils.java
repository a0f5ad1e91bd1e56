package app.util;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Utilitaires purs pour la normalisation et la conversion des timestamps EPG.
 */
public abstract class EpgTimeUtils {
    private static final String TAG = "EpgTimeUtils";

    // Pattern for "yyyyMMddHHmmss" with optional UTC offset (e.g., "+0000", "+02:00", or "Z").
    public static final Pattern TIMESTAMP_PATTERN = Pattern.compile("^(\\d{14})(?:\\s*([+-]\\d{2}:?\\d{2}|Z))?$");

    /**
     * Retourne une chaîne timestamp en UTC en gérant plusieurs formats courants.
     *
     * Gère :
     * - "yyyyMMddHHmmss" + offset ("+HH:MM", "+HHMM" ou "Z") -> converti en UTC
     * - "yyyyMMddHHmmss" sans offset -> renvoyé tel quel
     *
     * Normalisé : "yyyyMMddHHmmss +0000"
     *
     * @param input Timestamp entrant (peut être null)
     * @return Timestamp normalisé, ou même chaîne si non traitable.
     */
    public static String normalizeTimestamp(String input) {
        if (input == null) return null;
        String trimmed = input.trim();
        if (trimmed.isEmpty()) return trimmed;
        Matcher matcher = TIMESTAMP_PATTERN.matcher(trimmed);
        if (!matcher.matches()) {
            return trimmed;
        }
        String base14 = matcher.group(1); // timestamp sans offset
        String rawOffset = matcher.group(2); // ex: "+02:00", "+0100" ou "Z" ou null

        // Si l'offset est absent, l'horodatage est renvoyé tel quel.
        if (rawOffset == null) {
            return trimmed;
        }
        // Si l'offset est explicitement UTC, on normalise simplement
        if ("Z".equalsIgnoreCase(rawOffset) || "+0000".equals(rawOffset) || "+00:00".equals(rawOffset)) {
            return appendUtcOffset(base14);
        }
        // Convertit offset en minutes (ex: "+02:00" -> 120)
        int offMinutes = Integer.MIN_VALUE;
        try {
            String norm = rawOffset.replace(":", ""); // "+0200"
            if (norm.length() >= 5) {
                int sign = norm.charAt(0) == '-' ? -1 : 1;
                int hh = Integer.parseInt(norm.substring(1, 3));
                int mm = Integer.parseInt(norm.substring(3, 5));
                offMinutes = sign * (hh * 60 + mm);
            }
        } catch (Exception e) {
            Log.w(TAG, "Failed to extract offset minutes from: " + rawOffset, e);
        }
        if (offMinutes == Integer.MIN_VALUE) return trimmed;
        // Parse base14 (yyyyMMddHHmmss)
        long utcMillis = Long.MIN_VALUE;
        if (base14 != null && base14.length() == 14) {
            try {
                int year = Integer.parseInt(base14.substring(0, 4));
                int month = Integer.parseInt(base14.substring(4, 6)) - 1; // Calendar months 0-based
                int day = Integer.parseInt(base14.substring(6, 8));
                int hour = Integer.parseInt(base14.substring(8, 10));
                int minute = Integer.parseInt(base14.substring(10, 12));
                int second = Integer.parseInt(base14.substring(12, 14));
                Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
                cal.set(year, month, day, hour, minute, second);
                cal.set(Calendar.MILLISECOND, 0);
                // soustrait offset (pour convertir local -> UTC)
                cal.add(Calendar.MINUTE, -offMinutes);
                utcMillis = cal.getTimeInMillis();
            } catch (Exception e) {
                Log.w(TAG, "Failed to convert base timestamp to UTC millis: " + base14, e);
            }
        }
        if (utcMillis == Long.MIN_VALUE) return trimmed;
        String out;
        try {
            // Format UTC via SimpleDateFormat avec TimeZone UTC
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss '+0000'", Locale.US);
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            out = sdf.format(new Date(utcMillis));
        } catch (Exception e) {
            Log.w(TAG, "Failed to format UTC timestamp, millis=" + utcMillis, e);
            out = appendUtcOffset(new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date(utcMillis)));
        }
        return out;
    }

    /**
     * Ajoute l'offset UTC standard au timestamp si longueur 14.
     */
    public static String appendUtcOffset(String base14OrPlain) {
        if (base14OrPlain != null && base14OrPlain.length() == 14) {
            return base14OrPlain + " +0000";
        }
        return base14OrPlain;
    }
}
