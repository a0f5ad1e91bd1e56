package com.albevo.wave_iptv

import android.content.Context
import android.content.res.Configuration
import android.util.Log
import androidx.appcompat.app.AppCompatDelegate
import app.epg.AppContextHolder
import app.util.HotSwapProbe
import app.util.IptvUtils
import app.util.ThreeTenZoneGuard
import com.google.firebase.FirebaseApp
import com.google.firebase.perf.FirebasePerformance
import dagger.hilt.android.HiltAndroidApp
import com.jakewharton.threetenabp.AndroidThreeTen
import java.util.Locale

@HiltAndroidApp
class MyApplication : Hilt_MyApplication() {

    override fun onCreate() {
        super.onCreate()
        // Référence statique pour accéder au contexte hors Hilt
        instanceRef = this
        // Initialiser les constantes centralisées (doit être fait une seule fois au démarrage)
        IptvUtils.initialize(this)
        // Messages des contrôles d'URL Xtream
        app.util.XtreamUrls.appContext = applicationContext
        app.util.UrlValidationUtils.appContext = applicationContext
        // Support du hot-swap: résultat en cache, sinon détection en arrière-plan (une seule fois)
        val appContext = applicationContext
        val deviceSignature = HotSwapProbe.deviceSignature()
        val cachedSupport = HotSwapProbe.readCachedResult(appContext)
        // A cached result is applied at once. Otherwise, compareAndSet(false, true) lets only the
        // first caller start the background probe.
        if (cachedSupport != null) {
            HotSwapProbe.cachedSignature = deviceSignature
            HotSwapProbe.cachedResult = cachedSupport
        } else if (HotSwapProbe.probeRunning.compareAndSet(false, true)) {
            // The probe runs on the probe thread; isHotSwapSupported caches and stores its result.
            HotSwapProbe.probeExecutor.execute { HotSwapProbe.isHotSwapSupported(appContext) }
        }
        logHotSwapDecision()
        configureFirebaseEndpoints()

        // Application du thème
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES)

        // Initialisations Firebase et bibliothèques hors du thread principal
        Thread { initOnCreate(this) }.start()
        applyLanguage()
    }

    private fun configureFirebaseEndpoints() {
        Log.i(TAG, "Firebase production endpoints active")
    }

    internal fun configureFirebasePerformanceCollection(firebaseApp: FirebaseApp?) {
        // Collection is on only for builds that are neither debug nor internal.
        val enabled = !IptvUtils.isDebugBuild && !IptvUtils.isInternalBuild
        try {
            val performance = FirebasePerformance.getInstance()
            performance.isPerformanceCollectionEnabled = enabled
            Log.i(TAG, "Firebase Performance collection ${if (enabled) "enabled" else "disabled"}")
        } catch (e: Exception) {
            Log.w(TAG, "Unable to configure Firebase Performance collection", e)
        }
    }

    private fun logHotSwapDecision() {
        val status =
            if (HotSwapProbe.isHotSwapSupported(this)) "SUPPORTED (shared player handoff enabled)" else "UNSUPPORTED (snapshot fallback enforced)"
        Log.i(TAG, "OutputSurface hot-swap status: $status — device=${HotSwapProbe.deviceSignature()}")
    }

    public override fun attachBaseContext(base: Context) {
        // Utiliser notre propre clé (wave_iptv_prefs)
        val updatedContext: Context = updateBaseContextLocale(base)
        super.attachBaseContext(updatedContext)
    }

    private fun updateBaseContextLocale(context: Context): Context {
        val langCode: String = getCurrentLanguage(context)

        // Seulement appliquer si une langue spécifique est choisie
        if (langCode == "sys_def") {
            return context
        }

        val locale = Locale(langCode)
        // Locale.setDefault changes the process-wide default, which the fallback in
        // getCurrentLanguage reads on later calls.
        Locale.setDefault(locale)

        val config = Configuration(context.resources.configuration)
        config.setLocale(locale)
        config.setLayoutDirection(Locale.ROOT)

        return context.createConfigurationContext(config)
    }

    private fun applyLanguage() {
        val langCode:String = getCurrentLanguage(this)

        // Seulement appliquer si une langue spécifique est choisie, sinon suivre la langue système
        if (langCode == "sys_def") {
            return
        }

        val locale = Locale(langCode)
        Locale.setDefault(locale)

        val resources = resources
        val config = Configuration(resources.configuration)
        config.setLocale(locale)
        config.setLayoutDirection(Locale.ROOT)

        // The deprecated updateConfiguration changes the application's own Resources in place,
        // which createConfigurationContext does not do.
        @Suppress("DEPRECATION")
        resources.updateConfiguration(config, resources.displayMetrics)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // The language is reapplied on every configuration change, so the chosen locale is set
        // again on the resources.
        applyLanguage()
    }

    private fun getCurrentLanguage(context: Context): String {
        // Utiliser notre propre SharedPreferences pour la langue
        val prefs = context.getSharedPreferences("wave_iptv_prefs", MODE_PRIVATE)
        // An empty saved value means no language was chosen, and the system language is tried
        // instead.
        val savedLang: String = prefs.getString("selected_language", "") ?: ""
        if (savedLang.isNotEmpty()) {
            return savedLang
        }

        // Fallback : détecter la langue système
        val systemLang: String = Locale.getDefault().language
        // Liste des langues supportées par l'application
        val supportedLanguages: List<String> = listOf(
            "fr", "en", "es", "it", "pt", "pl", "de", "tr", "nl", "ar", "hr"
        )
        // For example, a system language of "ja" is not listed, so "en" is used, while "de" is
        // kept as is.
        return if (supportedLanguages.contains(systemLang)) systemLang else "en"
    }

    companion object {
        private const val TAG = "MyApplication"
        // Allow background components (non-hilt) to access a Context even if Hilt fails
        @JvmField
        @Volatile
        var instanceRef: MyApplication? = null

        /**
         * This throws if called before onCreate has set instanceRef.
         */
        @JvmStatic
        fun appContext(): Context = instanceRef?.applicationContext
            ?: throw IllegalStateException("Application context not available")

        /** Firebase and library set-up; onCreate runs it on a background thread. */
        @JvmStatic
        fun initOnCreate(app: MyApplication) {
            try {
                // If initializeApp throws IllegalStateException or returns null, the existing
                // instance is used. If that also fails, null is passed on.
                val firebaseApp = try {
                    FirebaseApp.initializeApp(app)
                } catch (_: IllegalStateException) {
                    null
                } ?: runCatching { FirebaseApp.getInstance() }.getOrNull()
                app.configureFirebasePerformanceCollection(firebaseApp)
            } catch (_: IllegalStateException) {
                // Firebase indisponible: le démarrage continue
            }
            // This runs after the Firebase block whether or not Firebase was available.
            AndroidThreeTen.init(app)
            // ready is set only after AndroidThreeTen.init(this) returns. If that call throws, the thread ends
            // and ready stays false.
            ThreeTenZoneGuard.initialized.set(true)
            // AppContextHolder hands out the context of instanceRef.
            instanceRef = app
        }
    }
 
}
