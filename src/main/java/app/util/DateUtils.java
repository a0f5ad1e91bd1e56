package app.util;

import android.util.Log;

import com.albevo.wave_iptv.MyApplication;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public abstract class DateUtils {

    // SimpleDateFormat is not thread-safe: the two methods that go through this list are
    // synchronized, as the import's parallel film/series/live tasks call them at the same time.
    /**
     * Patterns are tried in this order and the first successful parse wins. Parsing ignores
     * trailing text, so the patterns with a time come first; it is strict (see below), so a
     * day-first value fails the year-first patterns and the reverse.
     */
    public static final List<SimpleDateFormat> formats = Arrays.asList(
            new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US),
            new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.US),
            new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.getDefault()),
            new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.getDefault()),
            new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()),
            new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault()),
            new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()),
            new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault())
    );

    // Instance créée mais non conservée
    static {
        new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
        // Strict: a day or month out of range fails instead of rolling into another date.
        for (SimpleDateFormat format : formats) {
            format.setLenient(false);
        }
    }

    // Formateurs partagés (optimisation)
    // Format serveur yyyyMMddHHmmss Z, ex. "20260112230711 +0100"
    public static final SimpleDateFormat compactFormat = new SimpleDateFormat("yyyyMMddHHmmss Z", Locale.getDefault());
    public static final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
    public static final SimpleDateFormat dayMonthFormat = new SimpleDateFormat("dd/MM", Locale.getDefault());
    public static final SimpleDateFormat ampmFormat = new SimpleDateFormat("h:mm a", Locale.getDefault());

    // Décalage horaire serveur en minutes
    public static int serverOffsetMinutes = 0;

    // ✅ Initialisation automatique du fuseau horaire par défaut
    static {
        // This runs on first use of the class, so the offset and formatter zones are set before
        // any method runs.
        refreshTimeZone();
    }

    /**
     * Parse une date serveur au format "20260120204253 +0100" ou équivalent.
     * S'appuie sur le format "yyyyMMddHHmmss Z" exprimé ci-dessus.
     * Applique le décalage horaire serveur sur le résultat.
     */
    public static synchronized long parseServerTime(String s) {
        // Null, blank and unparseable input all return 0, the same value as the epoch itself.
        if (s == null || s.trim().isEmpty()) return 0;
        try {
            // The offset and zones are re-read on every call, so a changed offset preference or
            // system zone applies at once.
            refreshTimeZone();

            Date d = compactFormat.parse(s);
            if (d != null) {
                // The offset is in minutes: +60 adds 3,600,000 ms. Before the shift,
                // "20260120204253 +0100" is 19:42:53 UTC.
                long result = d.getTime() + (long) serverOffsetMinutes * 60 * 1_000;
                return result;
            } else {
                return 0;
            }
        } catch (ParseException e) {
            return 0;
        }
    }

    /**
     * Format "date longue" :
     * d mois Y (ex. "15 janvier 2024")
     */
    public static synchronized String formatLongDate(String unixTimestamp) {
        if (unixTimestamp == null || unixTimestamp.trim().isEmpty()) {
            return "";
        }

        // Nettoie le timestamp
        String cleanTimestamp = unixTimestamp.trim();

        // Formateur de sortie (ce qu'on veut afficher)
        SimpleDateFormat outputFormat = new SimpleDateFormat("dd MMMM yyyy", Locale.getDefault());

        // Teste chaque format d'entrée jusqu'à trouver celui qui marche
        for (SimpleDateFormat format : formats) {
            try {
                Date date = format.parse(cleanTimestamp);
                return outputFormat.format(date);
            } catch (ParseException e) {
                // Passe au format suivant
            }
        }

        // If no pattern matches, the trimmed input is returned as it is.
        return cleanTimestamp;
    }
    /**
     * Formate une heure au format local "HH:mm".
     * Applique le décalage serveur.
     */
    public static synchronized String formatTime(String timestamp) {
        // Catching Exception also covers null input, which makes parse throw.
        try {
            refreshTimeZone();
            Date date = compactFormat.parse(timestamp);
            if (date != null) {
                long timeWithOffset = date.getTime() + (long) serverOffsetMinutes * 60 * 1_000;
                return timeFormat.format(new Date(timeWithOffset));
            }
            return "--:--";
        } catch (Exception e) {
            return "--:--";
        }
    }

    /**
     * Retourne l'heure courante au format serveur ("yyyyMMddHHmmss Z"),
     * en appliquant le même décalage serveur que pour les autres formats.
     */
    public static synchronized String currentTime() {
        refreshTimeZone();
        // Now is shifted by the offset, but the Z suffix still prints the device zone's own
        // offset.
        long timeWithOffset = System.currentTimeMillis() + (long) serverOffsetMinutes * 60 * 1_000;
        return compactFormat.format(new Date(timeWithOffset));
    }

    /**
     * Version flexible qui accepte plusieurs formats (n'applique PAS le décalage serveur)
     */
    public static synchronized long parseDateFlexible(String s) {
        if (s == null || s.trim().isEmpty()) {
            return 0;
        }
        
        String cleanValue = s.trim();

        for (SimpleDateFormat format : formats) {
            try {
                Date d = format.parse(cleanValue);
                if (d != null) {
                    return d.getTime();
                }
            } catch (ParseException ignored) {
            }
        }

        try {
            // Plain numbers below 10,000,000,000 are taken as seconds and larger ones as
            // milliseconds, so 1700000000 becomes 1,700,000,000,000.
            long n = Long.parseLong(cleanValue);
            return n < 10_000_000_000L ? n * 1_000L : n;
        } catch (NumberFormatException e) {
            Log.w("DateUtils", "Format de date non reconnu (parseDateFlexible) : " + cleanValue);
            return 0;
        }
    }

    /**
     * This returns epoch seconds clamped to the int range, or 0 when nothing parses.
     */
    public static int toUnixSeconds(String raw) {
        if (raw == null) return 0;
        String value = raw.trim();
        if (value.isEmpty() || "null".equalsIgnoreCase(value)) {
            return 0;
        }

        int dot = value.indexOf('.');
        // Everything from the first dot is dropped, so "1700000000.5" becomes "1700000000". A dot
        // in first position is kept.
        if (dot > 0) {
            value = value.substring(0, dot);
        }

        long parsed = parseDateFlexible(value);
        // The second attempt handles ISO-style text: "2024-01-15T10:30:00Z" loses its T and Z and
        // is parsed strictly in the device zone.
        if (parsed == 0) {
            String normalized = value.replace('T', ' ').replace("Z", "");
            String[] patterns = { "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm:ss.SSS", "yyyy-MM-dd HH:mm" };
            for (String pattern : patterns) {
                try {
                    SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
                    format.setLenient(false);
                    Date date = format.parse(normalized);
                    if (date != null) {
                        parsed = date.getTime();
                        break;
                    }
                } catch (ParseException ignored) {
                }
            }
        }

        if (parsed == 0) {
            // As a last resort, all digits are joined into one number. More digits than a long can
            // hold leave the result at 0.
            String digits = value.replaceAll("[^0-9]", "");
            if (!digits.isEmpty()) {
                try {
                    long number = Long.parseLong(digits);
                    parsed = number < 10_000_000_000L ? number * 1000L : number;
                } catch (NumberFormatException ignored) {
                }
            }
        }

        if (parsed == 0) {
            return 0;
        }

        long seconds = parsed / 1000L;
        // Values past 2,147,483,647 seconds are capped rather than wrapped.
        if (seconds > Integer.MAX_VALUE) {
            return Integer.MAX_VALUE;
        }
        if (seconds < Integer.MIN_VALUE) {
            return Integer.MIN_VALUE;
        }
        return (int) seconds;
    }

    /**
     * Any failure, such as a missing app context, is swallowed, and the earlier offset and zones
     * stay in force.
     */
    public static synchronized void refreshTimeZone() {
        try {
            serverOffsetMinutes = EpgTimezone.getOffsetShift(MyApplication.appContext());
            TimeZone defaultTz = TimeZone.getDefault();
            compactFormat.setTimeZone(defaultTz);
            timeFormat.setTimeZone(defaultTz);
            dayMonthFormat.setTimeZone(defaultTz);
            ampmFormat.setTimeZone(defaultTz);
        } catch (Exception ignored) {
        }
    }
}
