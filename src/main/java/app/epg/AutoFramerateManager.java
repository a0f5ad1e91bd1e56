/*
 * Picks a display refresh rate that matches a video's frame rate and asks the system to switch to
 * it. applyFrameRate checks, in order, the enabled flag, device support, the device quirk list,
 * the API level, that the surface is valid and that the rate lies between 20 and 120 fps. It then
 * snaps the rate to a standard value and, unless forced, throttles repeated requests before
 * calling applyDisplayMode. That method votes the rate on the Surface; when a listener is attached
 * and a display mode matches, it also sets the window's preferred display mode and posts a delayed
 * DisplayModeRunner. lastFramerate and lastChangeTime are shared by these paths and
 * resetFrameRate, and the last applied rate and the enabled flag are kept in the default shared
 * preferences.
 */
package app.epg;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.display.DisplayManager;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Display;
import android.view.Surface;
import android.view.Window;
import android.view.WindowManager;

import app.util.PlaybackDeviceQuirks;
import com.albevo.wave_iptv.VideoPlayerActivity_TV;

import java.util.ArrayList;

/**
 * Gestionnaire de changement automatique de framerate
 * Utilise l'API Surface.setFrameRate() (API 30+) pour ajuster dynamiquement 
 * le taux de rafraîchissement de l'écran selon le framerate du contenu vidéo
 */
public final class AutoFramerateManager {
    /**
     * Snapping and matching below depend on this table's order, because the nearest entry within
     * tolerance wins and, on a tie, the earlier one.
     */
    private static final String TAG = "AutoFramerateManager";
    
    // Taux de rafraîchissement standards à détecter
    private static final float[] STANDARD_FRAMERATES = {
        23.976f,  // Cinéma NTSC
        24.0f,    // Cinéma
        25.0f,    // PAL
        29.97f,   // NTSC
        30.0f,    // Standard
        48.0f,    // HFR
        50.0f,    // PAL HFR
        59.94f,   // NTSC HFR
        60.0f,    // Standard HFR
        90.0f,
        100.0f,   // PAL HFR
        120.0f    // Ultra HFR
    };
    
    /**
     * Absolute tolerance in fps, not a ratio. With it, a detected 24.0 stays 24.0, because the
     * nearest standard within tolerance is kept rather than the first one in the table.
     */
    private static final float FRAMERATE_TOLERANCE = 0.15f; // Écart absolu toléré pour la comparaison
    /**
     * Both bounds are inclusive in applyFrameRate's range check. MAX_FRAME_RATE also caps the
     * doubled candidates in findBestStandardFramerate, so 59.94 doubles to 119.88 and 60 to 120,
     * while 90, 100 and 120 get no doubled candidate.
     */
    private static final float MIN_FRAME_RATE = 20.0f;
    private static final float MAX_FRAME_RATE = 120.0f;
    
    /**
     * Taken from the activity's application context in the constructor; used for the quirk lookup
     * and for the debug package-name check.
     */
    public final Context appContext;
    public final SharedPreferences preferences;
    public final DisplayManager displayManager;
    
    /**
     * Optional. While it is null, FramerateLogger messages are skipped and applyDisplayMode never
     * changes the window's preferred display mode, because listener.activity is its only source of
     * a window.
     */
    public FramerateLogger listener;
    /**
     * Loaded from the auto_framerate_enabled preference; applyFrameRate reads it only when its
     * checkEnabled argument is true.
     */
    public boolean autoFramerateEnabled = false;
    /**
     * Holds the snapped rate last passed to applyDisplayMode, with 0 meaning none. It is restored
     * from preferences, but the 0.5 fps threshold applies only once this instance applied a rate.
     */
    public float lastFramerate = 0f;
    /**
     * Wall-clock time of the last applyDisplayMode run, with 0 meaning none in this instance.
     * While it is 0, the 0.5 fps threshold is skipped and the 3-second delay passes at once.
     * resetFrameRate does not clear it.
     */
    public long lastChangeTime = 0;


    
    /**
     * The player activity is used only for its context and the display service; listener must be
     * assigned separately before window-level mode switching or logging can happen.
     */
    public AutoFramerateManager(VideoPlayerActivity_TV activity) {
        this.appContext = activity.getApplicationContext();
        this.displayManager = (DisplayManager) activity.getSystemService(Context.DISPLAY_SERVICE);
        this.preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        
        // Charger les préférences
        autoFramerateEnabled = preferences.getBoolean("auto_framerate_enabled", false);
        // The restored value is reported as the previous rate in this instance's first change log,
        // even though this instance has not changed anything yet.
        lastFramerate = preferences.getFloat("last_applied_framerate", 0f);
        
        Log.d(TAG, "Préférences chargées - Auto-framerate: " + autoFramerateEnabled);
        // isFrameRateSupported runs its full probe here, including the emulator checks and their
        // log lines.
        Log.d(TAG, "AutoFramerateManager initialisé - Support: " + isFrameRateSupported());
    }
    
    /**
     * Détecte si l'appareil est un émulateur
     */
    public static boolean isEmulator() {
        String fingerprint = android.os.Build.FINGERPRINT;
        // A single match among these build-string checks is enough to classify the device as an
        // emulator; nothing is cached, so each call re-evaluates the checks and logs them again.
        boolean isEmulator = fingerprint.startsWith("generic")
                || fingerprint.startsWith("unknown")
                || fingerprint.contains("google/sdk")
                || android.os.Build.MODEL.contains("google_sdk")
                || android.os.Build.MODEL.contains("Emulator")
                || android.os.Build.MODEL.contains("Android SDK built for x86")
                || android.os.Build.MODEL.contains("AOSP TV on x86")
                || android.os.Build.MANUFACTURER.contains("Genymotion")
                || (android.os.Build.BRAND.startsWith("generic") && android.os.Build.DEVICE.startsWith("generic"))
                || "google_sdk".equals(android.os.Build.PRODUCT)
                || android.os.Build.PRODUCT.startsWith("sdk_google_")
                || "sdk_google_atv_x86".equals(android.os.Build.PRODUCT)
                || android.os.Build.DEVICE.contains("emulator")
                || android.os.Build.DEVICE.contains("generic");

        Log.d(TAG, "=== Détection Émulateur ===");
        Log.d(TAG, "Build.FINGERPRINT: " + fingerprint);
        Log.d(TAG, "Build.MODEL: " + android.os.Build.MODEL);
        Log.d(TAG, "Build.MANUFACTURER: " + android.os.Build.MANUFACTURER);
        Log.d(TAG, "Build.BRAND: " + android.os.Build.BRAND);
        Log.d(TAG, "Build.DEVICE: " + android.os.Build.DEVICE);
        Log.d(TAG, "Build.PRODUCT: " + android.os.Build.PRODUCT);
        Log.d(TAG, "Émulateur détecté: " + isEmulator);

        return isEmulator;
    }

    /**
     * Applique le framerate détecté sur la surface vidéo
     */
    public void applyFrameRate(Surface surface, float frameRate, boolean checkEnabled, boolean force) {
        // Passing checkEnabled as false lets a caller apply a rate while the user setting is off.
        if (checkEnabled && !autoFramerateEnabled) {
            Log.d(TAG, "Auto-framerate désactivé");
            return;
        }
        
        // The debug and emulator override inside isFrameRateSupported can let a device with one
        // fixed mode pass this check.
        if (!isFrameRateSupported()) {
            Log.w(TAG, "Auto-framerate non supporté sur cet appareil");
            if (listener != null) {
                FramerateLogger.logWarning("Auto-framerate non supporté");
            }
            return;
        }

        // Vérifier la blocklist auto-framerate de l'appareil
        if (PlaybackDeviceQuirks.needsWorkaround(appContext)) {
            Log.w(TAG, "Auto-framerate désactivé pour cet appareil (instabilité connue)");
            if (listener != null) {
                FramerateLogger.logWarning("Auto-framerate désactivé pour cet appareil");
            }
            return;
        }
        
        // Guards the Surface.setFrameRate calls in applyDisplayMode, which exist only from API 30
        // onward.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.R) {
            Log.w(TAG, "API Surface.setFrameRate() non disponible");
            return;
        }
        
        // Validation de la surface
        if (!surface.isValid()) {
            Log.w(TAG, "Surface invalide pour l'application du framerate");
            if (listener != null) {
                FramerateLogger.logError("Surface vidéo invalide");
            }
            return;
        }
        
        // Validation du framerate
        if (frameRate <= 0f || frameRate < MIN_FRAME_RATE || frameRate > MAX_FRAME_RATE) {
            // Only 20 to 120 fps inclusive passes: a rate of 15 or 144 fps stops here, before any
            // snapping.
            Log.w(TAG, "Framerate invalide: " + frameRate);
            if (listener != null) {
                FramerateLogger.logError("Framerate invalide: " + frameRate);
            }
            return;
        }
        
        // Détecter le framerate standard le plus proche
        float targetFrameRate = findBestStandardFramerate(frameRate);
        
        // Only logs; the snapped value is the one applied and stored. Example: 23.98 snaps to
        // 23.976, a shift of 0.004, which is below 0.01, so nothing is logged.
        if (Math.abs(targetFrameRate - frameRate) > 0.01f) {
            Log.d(TAG, String.format("Framerate ajusté %.3f -> %.3f", frameRate, targetFrameRate));
        }
        
        // Vérifier si un changement est nécessaire
        if (!force) {
            // Threshold example: with 50 already applied, a new 50 or 50.3 is dropped, while 59.94
            // goes on to the time check. Passing force skips both this check and the delay.
            if (lastChangeTime != 0 && Math.abs(targetFrameRate - lastFramerate) < 0.5f) {
                Log.d(TAG, String.format("Changement framerate trop petit: %.2f -> %.2f", 
                      lastFramerate, targetFrameRate));
                Log.d(TAG, "Changement de framerate ignoré (seuil ou délai)");
                return;
            }
            
            // Éviter les changements trop fréquents (minimum 3 secondes)
            if (System.currentTimeMillis() - lastChangeTime < 3000) {
                Log.d(TAG, "Changement framerate trop fréquent, ignoré");
                Log.d(TAG, "Changement de framerate ignoré (seuil ou délai)");
                return;
            }
        }
        
        // applyDisplayMode is public and can also be called directly, which bypasses every check
        // here except the quirk check it repeats. If it throws before its final updates,
        // lastFramerate and lastChangeTime keep their old values.
        try {
            applyDisplayMode(surface, targetFrameRate);

        } catch (Exception e) {
            Log.e(TAG, "Erreur lors de l'application du framerate", e);
            if (listener != null) {
                FramerateLogger.logError("Erreur: " + e.getMessage());
            }
        }
    }
    
    /**
     * Trouve le framerate standard (ou son double) le plus proche du framerate détecté
     */
    private float findBestStandardFramerate(float detectedFrameRate) {
        // Starts from the detected rate, so an input more than 0.15 fps from every standard and
        // doubled standard is returned unchanged.
        float bestRate = detectedFrameRate;
        // bestDiff only shrinks, so a later candidate must be strictly closer to win; in each
        // iteration the standard is tested before its double.
        float bestDiff = FRAMERATE_TOLERANCE;
        if (!(detectedFrameRate <= 0f)) {
            // Worked example for 47.9: the double of 23.976 (47.952, off by 0.052) is accepted
            // first. 48.0, reached both as the double of 24 and as a standard, is off by 0.1,
            // which is not closer, so 47.952 is returned.
            for (float standard : STANDARD_FRAMERATES) {
                if (Math.abs(detectedFrameRate - standard) < bestDiff) {
                    bestDiff = Math.abs(detectedFrameRate - standard);
                    bestRate = standard;
                }
                // Double du standard (ex: 24 -> 48, 30 -> 60)
                float doubled = standard * 2f;
                // The cap keeps the doubles of 90, 100 and 120 out of the candidates.
                if (doubled <= MAX_FRAME_RATE && Math.abs(detectedFrameRate - doubled) < bestDiff) {
                    bestDiff = Math.abs(detectedFrameRate - doubled);
                    bestRate = doubled;
                }
            }
        }
        return bestRate;
    }
    
    /**
     * Applique le changement de framerate et, si possible, le mode d'affichage correspondant
     */
    public void applyDisplayMode(Surface surface, float frameRate) {
        // Même filtre de blocklist que applyFrameRate()
        if (PlaybackDeviceQuirks.needsWorkaround(appContext)) {
            Log.i(TAG, "Display mode change ignoré (appareil dans la blocklist auto-framerate)");
            if (listener != null) {
                FramerateLogger.logWarning("Changement de framerate ignoré pour cet appareil");
            }
            return;
        }

        // Captured before any state changes, so the final log and the FramerateLogger report give
        // both the old and the new rate.
        float previousFramerate = lastFramerate;
        
        // Collecte des modes d'affichage disponibles
        java.util.List<DisplayMode> availableModes = new ArrayList<>();
        // A failure while reading display modes is logged and leaves the list empty or partial.
        // The Surface vote below still happens; only the window-level mode switch loses its
        // candidates.
        try {
            if (displayManager != null) {
                android.view.Display display = displayManager.getDisplay(android.view.Display.DEFAULT_DISPLAY);
                if (display != null) {
                    Display.Mode currentMode = display.getMode();
                    Display.Mode[] modes = display.getSupportedModes();
                    
                    for (Display.Mode mode : modes) {
                        // Comparing mode IDs marks which entry is the active mode.
                        boolean isCurrentMode = mode.getModeId() == currentMode.getModeId();
                        availableModes.add(new DisplayMode(
                            mode.getRefreshRate(),
                            mode.getPhysicalWidth(),
                            mode.getPhysicalHeight(),
                            isCurrentMode
                        ));
                    }
                    
                    Log.d(TAG, "Modes d'affichage détectés: " + availableModes.size());
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "Erreur lors de la récupération des modes d'affichage", e);
        }
        
        // Sélection du mode compatible le plus proche du framerate
        DisplayMode optimalMode = null;
        float bestMatchScore = Float.MAX_VALUE;

        // A mode qualifies when its refresh rate is within 0.1 Hz of the frame rate or of 2, 3 or
        // 4 times it, or through the fractional cinema and NTSC pairs. Among qualifying modes, the
        // one closest to the frame rate itself wins. For 25 fps with 50 Hz and 100 Hz modes, 50 Hz
        // wins with a score of 25 against 75.
        for (DisplayMode mode : availableModes) {
            boolean isMatch = !(frameRate <= 0f) && (
                             Math.abs(mode.refreshRate - frameRate) <= 0.1f ||
                             Math.abs(mode.refreshRate - frameRate * 2) <= 0.1f || // 24→48
                             Math.abs(mode.refreshRate - frameRate * 3) <= 0.1f || // 25→75  
                             Math.abs(mode.refreshRate - frameRate * 4) <= 0.1f || // 25→100
                             (DisplayMode.nearlyEqual(frameRate, 23.976f) && 
                              DisplayMode.nearlyEqual(mode.refreshRate, 24.0f)) || // fractionnaires cinéma
                             (DisplayMode.nearlyEqual(frameRate, 29.97f) && 
                              DisplayMode.nearlyEqual(mode.refreshRate, 30.0f))); // fractionnaires NTSC
            
            // The score is measured against the frame rate, not against the multiple that matched,
            // so lower multiples win; a 24 Hz mode for 23.976 content scores 0.024. On a tie, such
            // as the same rate at two resolutions, the strict comparison keeps the first mode
            // returned by getSupportedModes.
            float score = Math.abs(mode.refreshRate - frameRate);
            if (isMatch && score < bestMatchScore) {
                bestMatchScore = score;
                optimalMode = mode;
            }
        }
        
        if (optimalMode != null) {
            Log.d(TAG, String.format("Mode d'affichage optimal trouvé: %s pour framerate %.2f", 
                  optimalMode.toString(), frameRate));
        }
        
        // Stratégie de changement : seamless pour le contenu 25/50 fps, changement forcé sinon
        int frameRateChangeStrategy;
        
        // Exact float equality: only 25 and 50 take the seamless-only strategy. A direct call with
        // an unsnapped 50.2 would use the always strategy.
        if (frameRate == 25.0f || frameRate == 50.0f) {
            Log.d(TAG, "Contenu européen détecté, utilisation stratégie seamless");
            frameRateChangeStrategy = Surface.CHANGE_FRAME_RATE_ONLY_IF_SEAMLESS;
        } else {
            // This branch only logs; rates of 59 fps and above get the same strategy as every
            // other rate that is not 25 or 50.
            if (frameRate >= 59.0f) {
                Log.d(TAG, "Contenu haute fréquence détecté, forçage compatibility fixed");
            }
            frameRateChangeStrategy = Surface.CHANGE_FRAME_RATE_ALWAYS;
        }
        
        // FIXED_SOURCE tells the system the content has a fixed frame rate, so the system may pick
        // a display refresh rate that is a multiple of it.
        int frameRateCompatibility = Surface.FRAME_RATE_COMPATIBILITY_FIXED_SOURCE;
        
        // Only API 31 and later accept a change strategy; on API 30 the two-argument form is used,
        // and the strategy chosen above appears only in the log.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
            surface.setFrameRate(frameRate, frameRateCompatibility, frameRateChangeStrategy);
        } else {
            surface.setFrameRate(frameRate, frameRateCompatibility);
        }
        Log.d(TAG, String.format("Surface.setFrameRate appliqué: %.2f fps [compat=%d, strategy=%d]", 
              frameRate, frameRateCompatibility, frameRateChangeStrategy));

        // The window-level switch needs both a matching mode and a listener, because the window
        // comes from listener.activity.
        if (optimalMode != null && listener != null) {
            // Trouver le DisplayMode ID correspondant
            int displayModeId = -1;
            // The modes are read again because the DisplayMode entries were built without a mode
            // ID. The first mode with the same physical size and a refresh rate within 0.1 Hz
            // supplies the ID.
            try {
                if (displayManager != null) {
                    android.view.Display display = displayManager.getDisplay(android.view.Display.DEFAULT_DISPLAY);
                    if (display != null) {
                        Display.Mode[] modes = display.getSupportedModes();
                        for (Display.Mode mode : modes) {
                            if (mode.getPhysicalWidth() == optimalMode.width &&
                                mode.getPhysicalHeight() == optimalMode.height &&
                                Math.abs(mode.getRefreshRate() - optimalMode.refreshRate) < 0.1f) {
                                displayModeId = mode.getModeId();
                                Log.d(TAG, String.format("DisplayMode ID trouvé: %d pour %dx%d@%.2fHz",
                                      displayModeId, optimalMode.width, optimalMode.height, optimalMode.refreshRate));
                                break;
                            }
                        }
                        if (displayModeId == -1) {
                            Log.w(TAG, String.format("Aucun DisplayMode ID trouvé pour %dx%d@%.2fHz",
                                  optimalMode.width, optimalMode.height, optimalMode.refreshRate));
                        }
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "Erreur lors de la recherche du DisplayMode ID", e);
            }

            // IDs of 0 or below are never requested; -1 remains when nothing matched or when the
            // lookup threw.
            if (displayModeId > 0) {
                Log.i(TAG, String.format("Demande changement DisplayMode ID=%d pour framerate %.2f",
                      displayModeId, frameRate));
                Log.i("VideoPlayerActivity_TV", String.format("Changement DisplayMode requis: ID=%d pour %.2f fps",
                      displayModeId, frameRate));
                VideoPlayerActivity_TV activity = listener.activity;
                try {
                    Window window = activity.getWindow();
                    if (window != null) {
                        WindowManager.LayoutParams attributes = window.getAttributes();
                        // A value of 0 means the window had no preferred mode yet; this branch
                        // only logs.
                        if (attributes.preferredDisplayModeId == 0) {
                            Log.d("VideoPlayerActivity_TV", "Sauvegarde du DisplayMode par défaut");
                        }
                        // Setting preferredDisplayModeId and reapplying the attributes asks the
                        // system to use that physical display mode while this window is visible;
                        // resetFrameRate sets it back to 0.
                        attributes.preferredDisplayModeId = displayModeId;
                        window.setAttributes(attributes);
                        Log.i("VideoPlayerActivity_TV", String.format("DisplayMode changé vers ID=%d (%.2f fps) - FORCÉ comme TiviMate",
                              displayModeId, frameRate));
                        // A DisplayModeRunner holding the same ID and rate runs on the main looper
                        // one second after the attribute change.
                        new Handler(Looper.getMainLooper()).postDelayed(
                                new DisplayModeRunner(activity, displayModeId, frameRate), 1000);
                    } else {
                        Log.w("VideoPlayerActivity_TV", "Window est null, impossible de changer le DisplayMode");
                    }
                } catch (Exception e) {
                    Log.e("VideoPlayerActivity_TV", "Erreur lors du changement de DisplayMode", e);
                }
            }
        }
        
        // Updated even when no mode matched or the window change failed. The persisted value feeds
        // lastFramerate after a restart.
        lastFramerate = frameRate;
        // Starts the 3-second window that applyFrameRate checks on its next call.
        lastChangeTime = System.currentTimeMillis();

        // Sauvegarder le dernier framerate appliqué
        preferences.edit().putFloat("last_applied_framerate", frameRate).apply();

        Log.i(TAG, String.format("Framerate appliqué: %.2f fps (était: %.2f fps)", frameRate, previousFramerate));
        
        if (listener != null) {
            FramerateLogger.logFramerateChange(previousFramerate, frameRate);
        }
    }
    
    /**
     * Détermine si l'auto-framerate est supporté
     */
    public boolean isFrameRateSupported() {
        // Returns true on API 30 and later when the default display offers more than one mode or,
        // with a single mode on API 31 and later, alternative refresh rates. Emulators and debug
        // builds are forced to true.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.R) {
            Log.d(TAG, "API Surface.setFrameRate() non disponible (< Android 11)");
            return false;
        }
        
        try {
            // Validation du DisplayManager pour les capacités d'affichage
            if (displayManager == null) {
                return false;
            }
            
            android.view.Display display = displayManager.getDisplay(android.view.Display.DEFAULT_DISPLAY);
            if (display == null) {
                return false;
            }
            
            android.view.Display.Mode currentMode = display.getMode();
            android.view.Display.Mode[] supportedModes = display.getSupportedModes();
            
            boolean hasMultipleModes = supportedModes.length > 1;
            Log.d(TAG, "Modes d'affichage disponibles: " + supportedModes.length);
            
            // Sinon, taux de rafraîchissement alternatifs (API 31+)
            boolean hasAlternativeRefreshRates = false;
            // Alternative refresh rates are probed only when the display reports a single mode.
            if (!hasMultipleModes && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S && currentMode != null) {
                float[] alternativeRates = currentMode.getAlternativeRefreshRates();
                if (alternativeRates != null && alternativeRates.length > 0) {
                    hasAlternativeRefreshRates = true;
                    Log.d(TAG, "Taux de rafraîchissement alternatifs: " + java.util.Arrays.toString(alternativeRates));
                }
            }
            
            // Vérification support général
            boolean isSupported = hasMultipleModes || hasAlternativeRefreshRates;
            
            // Détection d'émulateur + build de debug
            boolean isEmu = isEmulator();
            
            boolean isDebug;
            try {
                // A package name containing .debug or a userdebug system build counts as debug,
                // and either one forces support on even with a single display mode.
                isDebug = appContext.getPackageName().contains(".debug") ||
                           android.os.Build.TYPE.equals("userdebug");
            } catch (Exception e) {
                isDebug = false; // Valeur sûre en cas d'erreur
            }
            
            // Mode test activé (forcé pour debug/émulateurs)
            if (isEmu || isDebug) {
                Log.i(TAG, "Mode debug/émulateur détecté - Auto-framerate forcé comme supporté");
                isSupported = true;
            }
            
            return isSupported;
            
        } catch (Exception e) {
            Log.e(TAG, "Erreur lors de la vérification du support auto-framerate", e);
            // Any exception during the probe reports the feature as unsupported, which stops
            // applyFrameRate.
            return false;
        }
    }
    
    /**
     * Réinitialise le framerate au mode par défaut
     */
    public void resetFrameRate(Surface surface) {
        // Validation API Level
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R && surface.isValid()) {
            // Reached only on API 30 and later with a valid surface; otherwise lastFramerate and
            // the window's preferred mode stay as they were.
            float previousFramerate = lastFramerate;
            
            try {
                if (listener != null) {
                    // Setting the preferred mode to 0 hands the choice of display mode back to the
                    // system, undoing the ID set in applyDisplayMode.
                    Window window = listener.activity.getWindow();
                    if (window != null) {
                        WindowManager.LayoutParams attributes = window.getAttributes();
                        if (attributes.preferredDisplayModeId != 0) {
                            attributes.preferredDisplayModeId = 0;
                            window.setAttributes(attributes);
                        }
                    }
                }
                // A rate of 0 withdraws this surface's frame rate vote.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
                    // API 31+ avec stratégie
                    surface.setFrameRate(0f, 
                        android.view.Surface.FRAME_RATE_COMPATIBILITY_DEFAULT,
                        android.view.Surface.CHANGE_FRAME_RATE_ONLY_IF_SEAMLESS);
                } else {
                    // API 30 fallback
                    surface.setFrameRate(0f, android.view.Surface.FRAME_RATE_COMPATIBILITY_DEFAULT);
                }
                
                Log.i(TAG, "Framerate réinitialisé au mode par défaut");
                // lastChangeTime is left as it was, so an unforced applyFrameRate within 3 seconds
                // of the last change is still dropped. The stored preference also keeps the old
                // rate.
                lastFramerate = 0f;
                
                if (listener != null) {
                    FramerateLogger.logFramerateChange(previousFramerate, 0f);
                }
            } catch (Exception e) {
                Log.e(TAG, "Erreur lors de la réinitialisation du framerate", e);
            } catch (NoSuchMethodError e) {
                // A missing setFrameRate overload is handled like a completed reset: the state is
                // cleared and the change is reported as on the normal path.
                Log.w(TAG, "setFrameRate with strategy unavailable on this device, fallback ignored", e);
                lastFramerate = 0f;
                if (listener != null) {
                    FramerateLogger.logFramerateChange(previousFramerate, 0f);
                }
            }
        }
    }
    
    /**
     * Updates the flag and the auto_framerate_enabled preference together, so the next constructor
     * starts with this value; apply() writes to disk asynchronously.
     */
    public void setAutoFramerateEnabled(boolean enabled) {
        this.autoFramerateEnabled = enabled;
        preferences.edit().putBoolean("auto_framerate_enabled", enabled).apply();
        Log.i(TAG, "Auto-framerate " + (enabled ? "activé" : "désactivé"));
        
        // Avertir si l'auto-framerate est activé sans être supporté
        if (listener != null && enabled && !isFrameRateSupported()) {
            FramerateLogger.logWarning("Auto-framerate non supporté sur cet appareil");
        }
    }
    
}
