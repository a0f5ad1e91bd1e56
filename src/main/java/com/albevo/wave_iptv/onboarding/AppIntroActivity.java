/*
 * Runs the onboarding screens of an IPTV app on top of the AppIntro2 pager and takes the user from
 * a playlist source to an imported library. At start it checks a preferences cache and a database
 * count to decide whether this is a first launch. It then adds an optional welcome slide and a
 * connection slide. Credentials, QR-code data or typed URLs are validated and normalized, and each
 * becomes a PlaylistInfo that a LoadM3UTask imports while a foreground service runs and a reusable
 * overlay shows progress. After the import, an EPG stream is copied to a temp file and parsed in
 * batches into Room on a single-thread executor, with progress published through SharedPreferences
 * and local broadcasts.
 */
package com.albevo.wave_iptv.onboarding;

import androidx.core.content.ContextCompat;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import androidx.appcompat.app.AlertDialog;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import app.epg.ActivityResultHandler;
import app.epg.DialogCancelListener;
import app.epg.EpgSupplier;
import app.epg.FocusOnShowListener;
import app.epg.ActivityLaunchTask;
import app.epg.PlaylistClickListener;
import app.epg.PlaylistSaveClickListener;
import app.epg.TabAvatarAdapter;
import app.epg.TaskSupplier;
import app.epg.TextViewUpdater;
import app.epg.ViewUpdateConsumer;
import app.intro.ActivityDismissListener;
import app.intro.AppIntroAction;
import app.intro.AppIntroCallback;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.schedulers.Schedulers;
import app.intro.AppIntroClickListener;
import app.intro.AppIntroDismissListener;
import app.intro.AppIntroErrorHandler;
import app.intro.AppIntroTask;
import app.intro.ConfirmClickListener;
import app.intro.ContentCounts;
import app.intro.LoadM3UTask;
import app.intro.OnboardingAnalytics;
import app.intro.OnboardingException;
import app.intro.PlaylistAddCompleteRunnable;
import app.intro.PlaylistInfo;
import app.session.SessionManager2;
import app.ui.DialogClickListener;
import app.util.DialogShowListener;
import app.util.DismissClickListener;
import app.util.EpgTimeUtils;
import app.util.HttpFetcher;
import app.util.IptvUtils;
import app.util.SheetPostTask;
import app.util.UrlValidationUtils;
import app.util.XtreamUrls;



import com.github.appintro.AppIntro2;
import com.google.android.material.datepicker.ViewClickListener;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.StatelessCallback;
import com.haxapps.waveiptv.R;
import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.EPGEntity;
import com.albevo.wave_iptv.FilmEntity;
import com.albevo.wave_iptv.M3ULoadingActivity;
import com.albevo.wave_iptv.entity.ContentHashEntity;
import com.albevo.wave_iptv.entity.PlaylistEntity;
import com.albevo.wave_iptv.onboarding.slides.ConnectionMenuSlideFragment;
import com.albevo.wave_iptv.onboarding.slides.WelcomeSlideFragment;
import com.albevo.wave_iptv.services.PlaylistImportForegroundService;


import androidx.room.RoomDatabase;

import org.threeten.bp.LocalDate;



import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;



import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import app.util.ParseResult;

import app.util.TextFieldUtil;





import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;


/**
 * AppIntro2 supplies the pager and calls onPageSelected, onSkipPressed and onDonePressed. State is
 * kept in public fields so that helper objects built with a reference to this activity, such as
 * AppIntroTask, LoadM3UTask and the click listeners, can read and change it.
 */
public class AppIntroActivity extends AppIntro2 {

    public int delayMillis = 2000;
    public static final int defaultFlag = 0;

    /**
     * Set in onCreate and read only by onDestroy, which subtracts it from the current time to
     * report how long the user stayed before an abandonment.
     */
    public long startTimeMillis;
    /**
     * Updated by onPageSelected and read by onBackPressed. Position 0 is the welcome slide when it
     * is shown, and the connection slide otherwise.
     */
    public int currentSlide = 0;
    /**
     * A single worker, so short-URL resolution and EPG processing queued through getExecutor run
     * one after another and never in parallel. onDestroy shuts it down, and getExecutor replaces
     * it if it is used again later.
     */
    public ExecutorService executor = Executors.newSingleThreadExecutor();
    
    // Référence au fragment de menu de connexion pour QR code
    public ConnectionMenuSlideFragment connectionMenuFragment;
    
    public int unusedCounter = 0;
    
    // Flag pour éviter les dialogues multiples d'erreur QR
    public boolean qrErrorActive = false;

    /**
     * Created in onCreate before anything logs events. Its startTimestamp is the base for the
     * durations sent by onPageSelected, onSkipPressed and onDonePressed, and its firebaseAnalytics
     * field is cast to FirebaseAnalytics wherever an event is logged.
     */
    public OnboardingAnalytics analyticsTracker;

    // Vue de chargement réutilisée : prise dans le layout ou ajoutée dynamiquement à la vue racine
    public FrameLayout loadingModal;
    /**
     * Bound from the overlay in showLoadingDialog. It stays null if the overlay layout has no
     * tvEpgBackgroundMessage view, so readers must check it.
     */
    public TextView epgBackgroundMessage;
    /**
     * Obtained in onCreate from AppDatabase.getInstance. The bulk film insert, the import counts
     * and the EPG pipeline all use this one instance.
     */
    public AppDatabase appDatabase;

    /** Helper tab/avatar (non utilisé dans cette classe). */
    @SuppressWarnings("unused")
    public TabAvatarAdapter unusedHelper;
    /**
     * Gestionnaire de session pour la playlist et le profil actifs.
     */
    public SessionManager2 playlistSession;

    /**
     * A non-null task that is not cancelled means an import is running. onBackPressed uses this to
     * ask for a stop confirmation instead of navigating, and reactivateQrListener cancels the task
     * and clears the field.
     */
    public LoadM3UTask loadTask;
    /** Rows per insert batch, set by the import from the free memory. */
    public int batchSize;
    /** The avatar chosen in the first-profile dialog. */
    public int selectedAvatarResId;
    /**
     * Dismissed and cleared by dismissFirstUserSetupDialog from onDestroy, so the dialog's window
     * does not outlive the activity.
     */
    public AlertDialog firstUserSetupDialog;
    
    // États du traitement EPG en arrière-plan
    public volatile boolean epgInProgress = false;
    /**
     * Both flags are reset to false each time startEPGProcessingInBackground starts. They are
     * volatile, so a write on one thread is seen by readers on other threads without locking.
     */
    public volatile boolean epgFinished = false;

    
    // Variables pour déterminer le contexte de lancement
    public boolean isAdditionalPlaylist = false;
    /**
     * Read from the intent in onCreate. When true, only the connection slide is added, which
     * shifts slide positions for onPageSelected and changes how onBackPressed behaves.
     */
    public boolean skipWelcomeSlide = false;
    /**
     * Stays -1 when the intent carries no "user_id". onBackPressed treats -1, combined with a
     * skipped welcome slide and no additional playlist, as first setup, where back is ignored.
     */
    public long providedUserId = -1;

    // URL EPG personnalisée reçue avec le QR code
    public String customEpgUrl = null;


    /**
     * Static entry point for helpers that only hold the activity. The flag is cleared again by
     * reactivateQrListener.
     */
    public static void setQrErrorActive(AppIntroActivity activity) {
        activity.qrErrorActive = true;
    }

    /**
     * Static wrapper around validateUrl. It throws OnboardingException carrying a localized short
     * message when the URL is empty, lacks an http or https prefix, or has no host.
     */
    public static void checkUrl(AppIntroActivity activity, String url) throws OnboardingException {
        activity.validateUrl(url);
    }

    /**
     * The overlay is looked up by id on the calling thread. The method returns silently when the
     * overlay is missing or not VISIBLE, so progress sent before showLoadingDialog is dropped. The
     * view changes themselves run on the UI thread, which lets a background import call this.
     */
    public static void updateLoadingProgress(AppIntroActivity host, String message, int percentage, int stepNumber, boolean animate) {
        FrameLayout overlay = host.findViewById(R.id.loadingModal);
        if (overlay == null || overlay.getVisibility() != View.VISIBLE) return;
        host.runOnUiThread(() -> {
            // The message replaces the overlay's text and the bar moves to the percentage,
            // animated when asked.
            TextView loadingMessage = overlay.findViewById(R.id.loadingMessage);
            // A null message keeps the current text and only moves the bar.
            if (loadingMessage != null && message != null) loadingMessage.setText(message);
            ProgressBar progressBar = overlay.findViewById(R.id.progressBar);
            if (progressBar != null) {
                // showLoadingDialog leaves the bar indeterminate, so the first progress update
                // switches it to determinate before it sets the percentage.
                progressBar.setIndeterminate(false);
                progressBar.setProgress(percentage, animate);
            }
        });
    }

    public static String trimToNull(String value) {
        if (value == null) return null;
        value = value.trim();
        return value.isEmpty() ? null : value;
    }

    /**
     * Walks the tree depth-first, visiting children before the view itself. A view whose class
     * name contains "Dialog" keeps its own focus settings, but its children are still visited and
     * changed.
     */
    public static void setFocusableRecursive(View view, boolean focusable) {
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                setFocusableRecursive(group.getChildAt(i), focusable);
            }
        }

        // Les vues dont le nom de classe contient "Dialog" gardent leur focus
        if (!view.getClass().getSimpleName().contains("Dialog")) {
            view.setFocusable(focusable);
            view.setFocusableInTouchMode(focusable);
        }
    }

    /**
     * Insère dans une seule transaction un lot de films puis leurs empreintes de contenu.
     */
    public static void insertFilmsAndHashes(AppIntroActivity activity, ArrayList<FilmEntity> films, ArrayList<ContentHashEntity> hashes) throws IOException {
        SupportSQLiteDatabase database = activity.appDatabase.getOpenHelper().getWritableDatabase();
        database.execSQL("PRAGMA foreign_keys = OFF");
        database.execSQL("PRAGMA synchronous = OFF");
        database.beginTransaction();
        try {
            // Placeholders are bound by 1-based position in this column list, so adding or moving
            // a column means renumbering every bind call after it.
            SupportSQLiteStatement filmStatement = database.compileStatement("INSERT OR REPLACE INTO films (id, idGroupe, nom, urlStream, logoUrl, description, note, groupe, category_id, type, tvgId, qualite, langue, annee, backdropUrl, realisateur, acteurs, genres, duree, dateSortie, trailerUrl, dateAjout, extension, film_progress, film_duration, is_watched, group_order, userId, playlistId, groupId) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
            try {
                for (FilmEntity film : films) {
                    filmStatement.bindLong(1, film.streamId);
                    filmStatement.bindLong(2, film.categoryId);
                    // Each column takes the entity field at its position in the films table, as FilmDaoImpl
                    // binds them. Text columns are bound as empty strings rather than SQL NULL. The exceptions
                    // are note, which defaults to "0", and the group, which defaults to "Autres".
                    filmStatement.bindString(3, film.name != null ? film.name : "");
                    filmStatement.bindString(4, film.posterUrl != null ? film.posterUrl : "");
                    filmStatement.bindString(5, film.coverUrl != null ? film.coverUrl : "");
                    filmStatement.bindString(6, film.description != null ? film.description : "");
                    filmStatement.bindString(7, film.director != null ? film.director : "0");
                    filmStatement.bindString(8, film.getGenre() != null ? film.getGenre() : "Autres");
                    filmStatement.bindString(9, film.language != null ? film.language : "");
                    filmStatement.bindString(10, film.country != null ? film.country : "");
                    filmStatement.bindString(11, film.streamUrl != null ? film.streamUrl : "");
                    filmStatement.bindString(12, film.containerExtension != null ? film.containerExtension : "");
                    filmStatement.bindString(13, film.releaseDate != null ? film.releaseDate : "");
                    Integer annee = film.tmdbId;
                    // A null Integer is bound as SQL NULL, so the column stays empty instead of
                    // holding 0.
                    if (annee != null) {
                        filmStatement.bindLong(14, annee.intValue());
                    } else {
                        filmStatement.bindNull(14);
                    }
                    filmStatement.bindString(15, film.imdbId != null ? film.imdbId : "");
                    filmStatement.bindString(16, film.cast != null ? film.cast : "");
                    filmStatement.bindString(17, film.trailerUrl != null ? film.trailerUrl : "");
                    filmStatement.bindString(18, film.backdropUrl != null ? film.backdropUrl : "");
                    filmStatement.bindString(19, film.country2 != null ? film.country2 : "");
                    filmStatement.bindString(20, film.subtitle != null ? film.subtitle : "");
                    filmStatement.bindString(21, film.epgChannelId != null ? film.epgChannelId : "");
                    filmStatement.bindLong(22, film.year);
                    filmStatement.bindString(23, film.duration != null ? film.duration : "");
                    // Progression et durée remises à zéro
                    filmStatement.bindLong(24, 0L);
                    filmStatement.bindLong(25, 0L);
                    filmStatement.bindLong(26, film.favorite ? 1L : 0L);
                    filmStatement.bindLong(27, film.rating);
                    filmStatement.bindLong(28, film.positionMs);
                    filmStatement.bindLong(29, film.lengthMs);
                    Long groupId = film.sizeBytes;
                    // Same as above: a null Long leaves the last column NULL.
                    if (groupId != null) {
                        filmStatement.bindLong(30, groupId);
                    } else {
                        filmStatement.bindNull(30);
                    }
                    // clearBindings resets all thirty slots before the next film, so a value bound
                    // for one row cannot carry over to the next.
                    filmStatement.executeInsert();
                    filmStatement.clearBindings();
                }
            } finally {
                // Closing in a finally releases the compiled statement even when an insert throws.
                // The outer finally still ends the transaction.
                filmStatement.close();
            }
            // The hash statement is only compiled when there is something to insert. With both
            // lists empty, the transaction commits with no rows.
            if (!hashes.isEmpty()) {
                SupportSQLiteStatement hashStatement = database.compileStatement("INSERT OR REPLACE INTO content_hashes (content_type, content_id, user_id, playlist_id, hash, last_checked) VALUES (?,?,?,?,?,?)");
                try {
                    for (ContentHashEntity entry : hashes) {
                        hashStatement.bindString(1, entry.contentType != null ? entry.contentType : "");
                        hashStatement.bindLong(2, entry.contentId);
                        hashStatement.bindLong(3, entry.userId);
                        hashStatement.bindLong(4, entry.playlistId);
                        hashStatement.bindString(5, entry.hash != null ? entry.hash : "");
                        // Date.getTime gives epoch milliseconds. A missing check time is stamped
                        // with the current time instead of being left NULL.
                        if (entry.lastChecked != null) {
                            hashStatement.bindLong(6, entry.lastChecked.getTime());
                        } else {
                            hashStatement.bindLong(6, System.currentTimeMillis());
                        }
                        hashStatement.executeInsert();
                        hashStatement.clearBindings();
                    }
                } finally {
                    hashStatement.close();
                }
            }
            // Reached only after both loops finish without an exception, so a commit never
            // includes half a batch.
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
            database.execSQL("PRAGMA foreign_keys = ON");
            database.execSQL("PRAGMA synchronous = NORMAL");
        }
    }

    @Override
    public final void attachBaseContext(Context newBase) {
        // Runs before onCreate, so wrapping the base context here makes even the first resource
        // lookups resolve in the saved language. "sys_def" leaves the context unchanged.
        Context wrappedContext = newBase;
        String language = getSavedLanguage(newBase);

        if (!language.equals("sys_def")) {
            // Only a language code is used, such as "pt", with no region, so region-specific
            // resources are not selected.
            Locale locale = new Locale(language);
            // Locale.setDefault is process-wide and also changes default-locale formatting, such
            // as String.format, outside this activity.
            Locale.setDefault(locale);
            android.content.res.Configuration config = new android.content.res.Configuration(newBase.getResources().getConfiguration());
            config.setLocale(locale);
            wrappedContext = newBase.createConfigurationContext(config);
        }

        super.attachBaseContext(wrappedContext);
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        // A configuration change can reload the resources with the system locale, so the saved
        // language is applied again afterwards.
        super.onConfigurationChanged(newConfig);
        applySavedLocale();
    }


    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applySavedLocale();
        // Fixed to landscape for the TV layout.
        setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        
        startTimeMillis = System.currentTimeMillis();
        analyticsTracker = new OnboardingAnalytics(this);

        // Both utilities receive the application context through static fields here, before
        // processUrlConnection or startXtreamImport can use them.
        UrlValidationUtils.appContext = getApplicationContext();
        XtreamUrls.appContext = getApplicationContext();

        appDatabase = AppDatabase.getInstance(getApplicationContext());
        playlistSession = SessionManager2.getInstance(this);

        // Récupérer les paramètres de l'Intent
        Intent intent = getIntent();
        // Missing extras keep the defaults: not an additional playlist, welcome slide shown, and
        // user id -1.
        if (intent != null) {
            isAdditionalPlaylist = intent.getBooleanExtra("is_additional_playlist", false);
            skipWelcomeSlide = intent.getBooleanExtra("skip_welcome_slide", false);
            providedUserId = intent.getLongExtra("user_id", -1);
            Log.d("AppIntroActivity", "Intent parameters - isAdditionalPlaylist: " + isAdditionalPlaylist + 
                  ", skipWelcomeSlide: " + skipWelcomeSlide + ", providedUserId: " + providedUserId);
        }

        // Vérifier si l'onboarding a déjà été effectué
        android.content.SharedPreferences prefs = getSharedPreferences("wave_onboarding", Context.MODE_PRIVATE);

        boolean onboardingCompleted = prefs.getBoolean("onboarding_completed", false);
        int onboardingVersion = prefs.getInt("onboarding_version", 0);
        
        // Onboarding counts as done only when it is marked completed with a stored version of at
        // least 1. An entry written with version 0 is ignored.
        boolean hasValidOnboardingCache = onboardingCompleted &&
                onboardingVersion >= 1;

        // Vérifier si la base de données est peuplée (avec cache de 12 heures)
        boolean databasePopulated = prefs.getBoolean("database_populated", false);
        long lastCheck = prefs.getLong("database_last_check", 0);
        // 43200000 ms is 12 hours. When no check has ever run, lastCheck is 0 and the difference
        // is huge, so the check runs.
        boolean needsDatabaseCheck = (System.currentTimeMillis() - lastCheck) > 43200000L;

        // A cached true is trusted for 12 hours. A cached false always triggers a new check.
        if (!databasePopulated || needsDatabaseCheck) {
            Runnable verificationTask = new AppIntroTask(this, 7);
            // Room rejects queries on the main thread unless the database allows them, so the
            // count runs on Room's query executor while the main thread waits at most 400 ms on
            // the latch. The AtomicBoolean starts with the cached value, so a timeout leaves that
            // value in place.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                try {
                    RoomDatabase db = AppDatabase.getInstance(this);
                    CountDownLatch latch = new CountDownLatch(1);
                    AtomicBoolean result = new AtomicBoolean(databasePopulated);
                    db.getQueryExecutor().execute(new ActivityLaunchTask(db, result, latch, 22));
                    if (latch.await(400, TimeUnit.MILLISECONDS)) {
                        databasePopulated = result.get();
                        // A positive result caches both the flag and the time. A negative result
                        // stores only the time, so the flag stays false and the next launch checks
                        // again anyway.
                        if (databasePopulated) {
                            prefs.edit()
                                    .putBoolean("database_populated", true)
                                    .putLong("database_last_check", System.currentTimeMillis())
                                    .apply();
                        } else {
                            prefs.edit()
                                    .putLong("database_last_check", System.currentTimeMillis())
                                    .apply();
                        }
                    } else {
                        // After a timeout, this launch decides from the cached value, and the
                        // verification task runs later on the query executor.
                        Log.w("OnboardingPreferences", "Playlist count timed out, scheduling async follow-up");
                        AppDatabase.getInstance(this).getQueryExecutor().execute(verificationTask);
                    }
                } catch (InterruptedException interruptedException) {
                    // Restores the thread's interrupt flag, which await cleared when it threw.
                    Thread.currentThread().interrupt();
                    Log.w("OnboardingPreferences", "Playlist count interrupted", interruptedException);
                    AppDatabase.getInstance(this).getQueryExecutor().execute(verificationTask);
                } catch (Exception ex) {
                    Log.w("OnboardingPreferences", "Unable to perform playlist count synchronously", ex);
                    AppDatabase.getInstance(this).getQueryExecutor().execute(verificationTask);
                }
            } else {
                // Off the main thread, blocking is acceptable, so the task runs inline and the
                // preference is read again afterwards.
                verificationTask.run();
                // Relire la préférence mise à jour par la vérification
                prefs = getSharedPreferences("wave_onboarding", Context.MODE_PRIVATE);
                databasePopulated = prefs.getBoolean("database_populated", databasePopulated);
            }
        }

        // Either signal is enough. For example, a fresh install restoring a populated database
        // counts as "skip" even though the cache is empty.
        boolean shouldSkipOnboarding = hasValidOnboardingCache || databasePopulated;

        Log.d("OnboardingPreferences", "Onboarding decision: completed=" + onboardingCompleted + 
              ", version=" + onboardingVersion + "/1" + 
              ", hasData=" + databasePopulated + ", shouldSkip=" + shouldSkipOnboarding);

        // Sent as the is_first_launch user property. The slides below are chosen from
        // skipWelcomeSlide.
        boolean isFirstLaunch = !shouldSkipOnboarding;
        // Read after applySavedLocale, so this is the language actually applied to the resources,
        // not necessarily the device language.
        String language = getResources().getConfiguration().getLocales().get(0).getLanguage();

        // Analytics tracking
        String firstLaunchValue = String.valueOf(isFirstLaunch);
        FirebaseAnalytics firebaseAnalytics = (FirebaseAnalytics) analyticsTracker.firebaseAnalytics;
        firebaseAnalytics.setUserProperty("is_first_launch", firstLaunchValue);
        firebaseAnalytics.setUserProperty("app_language", language);
        Log.d("OnboardingAnalytics", "User properties set: first_launch=" + isFirstLaunch + ", language=" + language);
        // Every later duration (time_since_start, time_spent, completion_time) is measured from
        // this timestamp.
        analyticsTracker.startTimestamp = System.currentTimeMillis();
        Bundle startBundle = new Bundle();
        startBundle.putLong("start_timestamp", analyticsTracker.startTimestamp);
        ((FirebaseAnalytics) analyticsTracker.firebaseAnalytics).logEvent("onboarding_started", startBundle);
        Log.d("OnboardingAnalytics", "Onboarding started");
        
        Log.d("AppIntroActivity", "AppIntro started - First launch: " + isFirstLaunch + ", Language: " + language);

        // Ajouter la slide de bienvenue seulement si elle n'est pas sautée
        if (!skipWelcomeSlide) {
            // With the welcome slide, position 0 is welcome and 1 is the connection menu. Without
            // it, the connection menu is position 0.
            addSlide(new WelcomeSlideFragment());
            Log.d("AppIntroActivity", "WelcomeSlide added for first onboarding");
        }


        connectionMenuFragment = new ConnectionMenuSlideFragment();
        // The fragment keeps a reference to this activity so it can hand scanned or typed data
        // back, for example through onQrCodeReceived.
        connectionMenuFragment.activity = this;
        addSlide(connectionMenuFragment);
        
        Log.d("AppIntroActivity", "Slides configured: " + (skipWelcomeSlide ? 1 : 2) + " slides added (skipWelcomeSlide: " + skipWelcomeSlide + ")");

        // Configuration pour navigation au clavier/télécommande
        setSwipeLock(false);
        setSystemBackButtonLocked(false);

        // Options visuelles - SANS bouton "passer"
        setVibrate(false);
        setSkipButtonEnabled(false); // Explicitement désactiver le bouton "passer"
        
        // Masquer le bouton skip après la configuration d'AppIntro
        findViewById(com.github.appintro.R.id.skip).post(new AppIntroTask(this, 0));
        setIndicatorColor(
                getResources().getColor(R.color.colorAccent),
                getResources().getColor(R.color.text_secondary)
        );

        findViewById(com.github.appintro.R.id.next).post(new AppIntroTask(this, 1));

        findViewById(com.github.appintro.R.id.done).post(new AppIntroTask(this, 2));

        Log.d("AppIntroActivity", "AppIntro configuration completed - TV optimized");
    }

    /**
     * Applique la langue sauvegardée aux ressources de l'Activity.
     * Appelé dans onCreate() et onConfigurationChanged().
     */
    public final void applySavedLocale() {
        // Modifies this activity's Resources in place. attachBaseContext covers the base context
        // at creation, and this covers the resources once the activity exists and after
        // configuration changes.
        String language = getSavedLanguage(this);
        if (language.equals("sys_def")) return; // Use system default

        Locale locale = new Locale(language);
        Locale.setDefault(locale);

        Resources resources = getResources();
        android.content.res.Configuration config = new android.content.res.Configuration(resources.getConfiguration());
        config.setLocale(locale);

        // Mettre à jour la configuration des ressources directement
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }

    /**
     * Lookup order: a non-empty saved choice in "wave_iptv_prefs", then the system language if it
     * is one of the seven supported codes, then "en". For example, with nothing saved, a German
     * device gets "de" and a Japanese device gets "en".
     */
    public static String getSavedLanguage(Context ctx) {
        android.content.SharedPreferences prefs = ctx.getSharedPreferences("wave_iptv_prefs", MODE_PRIVATE);
        String saved = prefs.getString("selected_language", "");
        
        // Si une langue a déjà été sauvegardée, l'utiliser
        if (!saved.isEmpty()) {
            return saved;
        }
        
        // Sinon, utiliser la langue système si elle est supportée
        String systemLanguage = Locale.getDefault().getLanguage();
        if (systemLanguage.equals("fr") || systemLanguage.equals("en") || systemLanguage.equals("es") || systemLanguage.equals("it") || systemLanguage.equals("pt") || systemLanguage.equals("de") || systemLanguage.equals("pl")) {
            return systemLanguage;
        }
        
        // Fallback vers anglais si la langue système n'est pas supportée
        return "en";
    }

    @Override
    public final void onBackPressed() {
        // Si le chargement est actif, proposer d'arrêter le chargement
        if (loadTask != null && !loadTask.isCancelled()) {
            Log.d("AppIntroActivity", "Back button pressed during loading - triggering stop confirmation");
            showStopLoadingConfirmation();
            return;
        }
        // Sur la slide de connexion, son callback (FragmentBackCallback) ferme d'abord le formulaire URL ou ID
        if (connectionMenuFragment != null && connectionMenuFragment.isVisible() && getOnBackPressedDispatcher().hasEnabledCallbacks()) {
            getOnBackPressedDispatcher().onBackPressed();
            return;
        }
        
        int currentItem = currentSlide; // Utiliser notre suivi manuel au lieu de getCurrentSlide()

        // Si on n'a qu'une slide (ConnectionMenu uniquement) :
        // - fermer pour un ajout de playlist ou un nouveau profil
        // - ignorer pour une première configuration
        if (skipWelcomeSlide) {
            if (isAdditionalPlaylist) {
                Log.d("AppIntroActivity", "Back button: returning to previous activity (additional playlist)");
                setResult(RESULT_CANCELED);
                finish();
            } else if (providedUserId == -1) {
                // Première configuration : le bouton retour ne ferme pas l'écran
                Log.d("AppIntroActivity", "Back button pressed but ignored on connection slide");
            } else {
                // Nouveau profil avec un profil existant : permettre de revenir
                Log.d("AppIntroActivity", "Back button: returning to previous activity (new profile)");
                setResult(RESULT_CANCELED);
                finish();
            }
        } else if (currentItem == 1) {
            goToPreviousSlide();
            Log.d("AppIntroActivity", "Back button: returning to slide 1");
        } else {
            // On est sur la première slide, fermer l'onboarding
            Log.d("AppIntroActivity", "Back button: closing onboarding from welcome slide");
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    /**
     * Order: clear old field errors, validate the credentials, show the overlay, choose the EPG
     * source and name, then start the foreground service and the task. startAfterEpg is used only
     * as the dismiss flag of the validation dialog.
     */
    public final void startXtreamImport(String serverUrl, String username, String password, String epgUrl, boolean startAfterEpg, String customPlaylistName) {
        // Réinitialiser les états d'erreur avant de commencer
        resetFieldErrors();
        
        String normalizedEpg = trimToNull(epgUrl);

        ParseResult result = XtreamUrls.fromCredentials(serverUrl, username, password);
        // Validation fails before the overlay is shown, so the error dialog appears over the form
        // without a loading screen behind it.
        if (!result.valid) {
            String errorMessage = (String) result.error;
            analyticsTracker.logConnectionFailure("xtream", "validation_error", errorMessage);
            showValidationError(errorMessage, startAfterEpg);
            return;
        }

        showLoadingDialog();

        // An EPG URL passed to this method wins. A blank one falls back to the EPG URL stored from
        // the last QR code.
        String epgUrlToUse = normalizedEpg != null ? normalizedEpg : trimToNull(customEpgUrl);
        
        // Utiliser le nom personnalisé si fourni, sinon le serveur
        String playlistName;
        // For example, a custom name "Home" with user "bob" gives "Home - bob". With no custom
        // name, the parsed server replaces "Home".
        if (customPlaylistName != null && !customPlaylistName.isEmpty()) {
            playlistName = customPlaylistName + " - " + username;
        } else {
            playlistName = (String) result.server + " - " + username;
        }

        PlaylistInfo playlistInfo = new PlaylistInfo(
                playlistName,
                "id",
                result.buildUrl(),
                (String) result.server,
                (String) result.username,
                (String) result.password,
                epgUrlToUse
        );

        Log.d("AppIntroActivity", "[XTREAM] Starting LoadM3UTask...");
        try {
            loadTask = new LoadM3UTask(this);
            Log.d("AppIntroActivity", "[XTREAM] LoadM3UTask instance created");
            // The foreground service is started before execute so it is running for the whole
            // import. On newer Android versions, startForegroundService requires the service to
            // call startForeground shortly after it starts.
            Intent serviceIntent = new Intent(this, PlaylistImportForegroundService.class);
            serviceIntent.setAction("com.albevo.wave_iptv.action.START_IMPORT_FOREGROUND");
            serviceIntent.putExtra("extra_playlist_name", playlistName);
            ContextCompat.startForegroundService(this, serviceIntent);
            loadTask.execute(playlistInfo);
            Log.d("AppIntroActivity", "[XTREAM] LoadM3UTask.execute() called");
        } catch (Exception e) {
            Log.e("AppIntroActivity", "[XTREAM] ERROR creating or executing LoadM3UTask", e);
        }
    }

    /**
     * Reçoit les données brutes du QR Code scanné et lance le traitement complet.
     */
    public final void onQrCodeReceived(String url, String epgUrl) {
        Log.d("AppIntroActivity", "[QR CODE] ========== QR Code data received in AppIntroActivity ==========");
        // maskCredentials keeps user names and passwords in QR URLs out of the log.
        Log.d("AppIntroActivity", "[QR CODE] URL received: " + (url == null ? "null" : UrlValidationUtils.maskCredentials(url)));
        Log.d("AppIntroActivity", "[QR CODE] URL is null: " + (url == null));
        Log.d("AppIntroActivity", "[QR CODE] URL is empty: " + (url != null && url.trim().isEmpty()));
        Log.d("AppIntroActivity", "[QR CODE] URL length: " + (url != null ? url.length() : 0));
        Log.d("AppIntroActivity", "[QR CODE] Current thread: " + Thread.currentThread().getName());
        Log.d("AppIntroActivity", "[QR CODE] Provided EPG URL: " + (epgUrl == null ? "null" : UrlValidationUtils.maskCredentials(epgUrl)));

        // Stored before validation, so even a rejected QR code replaces an earlier customEpgUrl. A
        // later startXtreamImport without its own EPG URL then uses this value.
        String normalizedEpg = trimToNull(epgUrl);
        customEpgUrl = normalizedEpg;

        // Validation de base
        if (url == null || url.trim().isEmpty()) {
            Log.e("AppIntroActivity", "[QR CODE] Invalid URL received - null or empty");
            showErrorDialog(
                    getString(R.string.qr_code_error_title),
                    getString(R.string.error_url_invalide_qr_code)
            );
            return;
        }

        Log.d("AppIntroActivity", "[QR CODE] About to call processUrlConnection with: " + UrlValidationUtils.maskCredentials(url));
        try {
            processUrlConnection(url, normalizedEpg);
            Log.d("AppIntroActivity", "[QR CODE] processUrlConnection completed successfully");
        } catch (Exception e) {
            Log.e("AppIntroActivity", "[QR CODE] Error in processUrlConnection", e);
            showErrorDialog(
                    getString(R.string.qr_code_error_title),
                    String.format(getString(R.string.error_traitement_url), e.getMessage())
            );
        }
    }

    public final void showErrorDialog(String title, String message) {
        // A plain dialog with one OK button; DismissClickListener is built with code 1.
        new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(getString(R.string.ui_ok), new DismissClickListener(1))
                .show();
    }

    /**
     * Traite une URL : validation, résolution éventuelle puis lancement de l'importation.
     */
    public final void processUrlConnection(String url, String epgUrl) {
        // Steps: syntax check and normalization, short-link resolution when needed, a second
        // validation, then either an Xtream import or a direct M3U import with host-specific link
        // rewriting.
        Log.d("AppIntroActivity", "[PROCESS URL] ========== Processing URL connection directly ==========");
        Log.d("AppIntroActivity", "[PROCESS URL] Input URL: " + UrlValidationUtils.maskCredentials(url));

        String normalizedEpg = trimToNull(epgUrl);
        Log.d("AppIntroActivity", "[PROCESS URL] Provided custom EPG URL: " + (normalizedEpg == null ? "null" : UrlValidationUtils.maskCredentials(normalizedEpg)));

        // Réinitialiser les états d'erreur avant de commencer
        resetFieldErrors();

        // ÉTAPE 1: Validation de l'URL
        SheetPostTask urlValidation = UrlValidationUtils.validateUrl(url);
        // The result's posted flag is the validity test, behavior holds the error message,
        // runnable holds the normalized URL, and pendingState 1 marks an Xtream URL.
        if (!urlValidation.posted) {
            String errorMessage = (String) urlValidation.behavior;
            Log.e("AppIntroActivity", "[PROCESS URL] URL validation failed: " + errorMessage);
            analyticsTracker.logConnectionFailure("url", "validation_error", errorMessage);
            showValidationError(errorMessage, true);
            return;
        }

        String normalizedUrl = (String) urlValidation.runnable;
        // Vérifier si URL raccourcie, si oui, la résoudre avant de continuer
        if (UrlValidationUtils.SHORTENER_PATTERN.matcher(normalizedUrl).find()) {
            showLoadingDialog();
            setLoadingMessage(getString(R.string.ui_resolving_short_url));
            CompletableFuture.supplyAsync(new TaskSupplier(this, normalizedUrl, 2), getExecutor()).thenAccept(new ViewUpdateConsumer(this, normalizedEpg, 4)).exceptionally(new AppIntroErrorHandler(this, 0));
            return;
        }
        // The normalized URL is validated again so that its Xtream flag is taken from the cleaned
        // form.
        SheetPostTask cleanUrlValidation = UrlValidationUtils.validateUrl(normalizedUrl);
        if (!cleanUrlValidation.posted) {
            String errorMessage = (String) cleanUrlValidation.behavior;
            Log.e("AppIntroActivity", "[PROCESS URL] URL validation failed after resolution: " + errorMessage);
            analyticsTracker.logConnectionFailure("url", "validation_error_post_resolution", errorMessage);
            showValidationError(errorMessage, true);
            return;
        }

        String cleanUrl = (String) cleanUrlValidation.runnable;
        Log.d("AppIntroActivity", "[PROCESS URL] Cleaned URL: " + UrlValidationUtils.maskCredentials(cleanUrl));

        // ÉTAPE 3: Décider du type d'import (Xtream vs M3U direct)
        boolean isXtreamUrl = cleanUrlValidation.pendingState == 1;

        if (isXtreamUrl) {
            Log.d("AppIntroActivity", "[PROCESS URL] URL detected as Xtream format");
            // Traitement Xtream
            ParseResult parseResult = XtreamUrls.parseXtreamUrl(cleanUrl);
            if (parseResult.valid) {
                Log.d("AppIntroActivity", "[PROCESS URL] Valid Xtream URL parsed - Server: " + (String) parseResult.server);
                startXtreamImport((String) parseResult.server, (String) parseResult.username, (String) parseResult.password, normalizedEpg, true, null);
            } else {
                String errorMessage = (String) parseResult.error;
                Log.e("AppIntroActivity", "[PROCESS URL] Xtream URL parsing failed: " + errorMessage);
                analyticsTracker.logConnectionFailure("xtream", "parsing_error", errorMessage);
                showValidationError(errorMessage, true);
            }
        } else {
            Log.d("AppIntroActivity", "[PROCESS URL] Processing as M3U direct URL");
            // Normalisation des liens GitHub/Dropbox
            String urlToVerify = cleanUrl;
            try {
                java.net.URL tmpUrl = new java.net.URL(cleanUrl);
                String host = tmpUrl.getHost();
                String path = tmpUrl.getPath() != null ? tmpUrl.getPath() : "";
                String query = tmpUrl.getQuery();
                // GitHub "blob" -> raw
                if (host.equalsIgnoreCase("github.com") && path.contains("/blob/")) {
                    urlToVerify = "https://raw.githubusercontent.com" + path.replaceFirst("/blob/", "/");
                } else if (host.equalsIgnoreCase("github.com") && query != null && query.contains("raw=1") && path.contains("/blob/")) {
                    urlToVerify = "https://raw.githubusercontent.com" + path.replaceFirst("/blob/", "/");
                } else if (host.equalsIgnoreCase("gist.github.com")) {
                    urlToVerify = cleanUrl.replace("gist.github.com", "gist.githubusercontent.com");
                } else if (host.equalsIgnoreCase("www.dropbox.com") || host.equalsIgnoreCase("dropbox.com")) {
                    // Utiliser dl.dropboxusercontent.com et remplacer dl=0 -> dl=1
                    String normalized = cleanUrl.replace("www.dropbox.com", "dl.dropboxusercontent.com")
                                                .replace("dropbox.com", "dl.dropboxusercontent.com");
                    if (normalized.contains("dl=0")) {
                        normalized = normalized.replace("dl=0", "dl=1");
                    }
                    urlToVerify = normalized;
                }
            } catch (Exception ignore) {
                // Garder l'URL nettoyée
            }

            if (!urlToVerify.equals(cleanUrl)) {
                Log.d("AppIntroActivity", "[PROCESS URL] Normalized direct URL: " + UrlValidationUtils.maskCredentials(urlToVerify));
            }

            // Validation syntaxique de l'URL
            try {
                // This check is syntax only. Reachability is first tested when the task downloads
                // the list.
                validateUrl(urlToVerify);
                Log.d("AppIntroActivity", "[PROCESS URL] M3U URL verified: " + (urlToVerify.equals(urlToVerify) ? "no change" : "with fallback"));
            } catch (OnboardingException nodeEx) {
                Log.e("AppIntroActivity", "[PROCESS URL] M3U URL network validation failed", nodeEx);
                analyticsTracker.logConnectionFailure("m3u", "network_validation_error", nodeEx.message);
                showValidationError(nodeEx.message, true);
                return;
            }

            Log.d("AppIntroActivity", "[PROCESS URL] Showing loading dialog...");
            // The overlay appears only after every check has passed, so validation errors never
            // show a loading screen.
            showLoadingDialog();

            // Extraire le nom de la playlist depuis l'URL
            String playlistName;
            try {
                URL urlObj = new URL(urlToVerify);
                String path = urlObj.getPath();
                if (path != null && path.contains("/")) {
                    playlistName = path.substring(path.lastIndexOf("/") + 1);
                    // Enlever l'extension si présente
                    if (playlistName.contains(".")) {
                        playlistName = playlistName.substring(0, playlistName.lastIndexOf("."));
                    }
                } else {
                    playlistName = getString(R.string.default_m3u_playlist_name);
                }
            } catch (Exception e) {
                Log.e("AppIntroActivity", "Error extracting playlist name from URL", e);
                playlistName = getString(R.string.default_m3u_playlist_name);
            }
            
            Log.d("AppIntroActivity", "[PROCESS URL] Extracted playlist name: " + playlistName);
            // The type is "M3U", with no server or credentials, unlike the "id" type used for
            // Xtream.
            PlaylistInfo playlistInfo = new PlaylistInfo(playlistName, "M3U", urlToVerify, null, null, null, normalizedEpg);
            Log.d("AppIntroActivity", "[PROCESS URL] Starting LoadM3UTask...");
            try {
                loadTask = new LoadM3UTask(this);
                Log.d("AppIntroActivity", "[PROCESS URL] LoadM3UTask instance created");
                Intent serviceIntent = new Intent(this, PlaylistImportForegroundService.class);
                serviceIntent.setAction("com.albevo.wave_iptv.action.START_IMPORT_FOREGROUND");
                serviceIntent.putExtra("extra_playlist_name", playlistName);
                ContextCompat.startForegroundService(this, serviceIntent);
                loadTask.execute(playlistInfo);
                Log.d("AppIntroActivity", "[PROCESS URL] LoadM3UTask.execute() called");
                Log.d("AppIntroActivity", "[PROCESS URL] LoadM3UTask status: " + loadTask.getStatus());
            } catch (Exception e) {
                Log.e("AppIntroActivity", "[PROCESS URL] ERROR creating or executing LoadM3UTask", e);
            }
        }
    }

    /**
     * Affiche une boîte de dialogue d'erreur pour les problèmes de QR code
     */
    public final void showQrCodeError(String errorMessage) {
        Log.e("AppIntroActivity", "========== QR CODE ERROR RECEIVED ==========");
        Log.e("AppIntroActivity", "QR Code error: " + errorMessage);
        Log.e("AppIntroActivity", "connectionMenuFragment is null: " + (connectionMenuFragment == null));

        String title = getString(R.string.qr_code_error_title);
        // All three exits (Correct, Cancel and dismissal) share one task, so every way out of the
        // dialog runs the same reactivation. The listeners only differ by their codes.
        AppIntroTask reactivateTask = new AppIntroTask(this, 3);
        String correctButtonText = getString(R.string.btn_corriger);
        String cancelButtonText = getString(R.string.btn_annuler);

        new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(errorMessage)
                .setPositiveButton(correctButtonText, new ConfirmClickListener(reactivateTask, 0))
                .setNegativeButton(cancelButtonText, new ConfirmClickListener(reactivateTask, 1))
                .setOnDismissListener(new DialogCancelListener(reactivateTask, 1))
                .show();
    }

    /** A playlist picked in the playlist choice dialog continues as navigateWithDelay does. */
    public final void onPlaylistSelected(boolean skipWelcomeSlide, boolean isAdditionalPlaylist, PlaylistEntity playlist, long userId, boolean isNewProfile) {
        navigateWithDelay(skipWelcomeSlide, isAdditionalPlaylist, playlist, userId, isNewProfile);
    }

    public final void navigateWithDelay(boolean skipWelcomeSlide, boolean isAdditionalPlaylist, PlaylistEntity dynPlaylistEntity, long userId, boolean isNewProfile) {
        // Delays: 1000 ms when the welcome slide was skipped and this is not an additional
        // playlist, 500 ms for an additional playlist, otherwise 3000 ms. For example, a first
        // setup that showed the welcome slide waits 3 s. The Handler uses the main looper, so the
        // runnable runs on the UI thread whichever thread calls this.
        new Handler(Looper.getMainLooper()).postDelayed(new PlaylistAddCompleteRunnable(this, userId, skipWelcomeSlide, isAdditionalPlaylist, isNewProfile, dynPlaylistEntity), skipWelcomeSlide&& !isAdditionalPlaylist ? 1000 : isAdditionalPlaylist ? 500 : 3000);
    }

    public final void showLoadingDialog() {
        // The overlay is found or created once and kept in loadingModal. Every call then resets
        // its title, indeterminate bar, message and stop button, so a second import starts from a
        // clean display.
        Log.d("AppIntroActivity", "[LOADING] ========== Showing loading dialog ==========");
        
        // Chercher d'abord la vue dans le layout, sinon la créer dynamiquement
        if (loadingModal == null) {
            loadingModal = findViewById(R.id.loadingModal);
            Log.d("AppIntroActivity", "[LOADING] LoadingModal found in layout: " + (loadingModal != null));
        }

        // When the activity layout has no overlay, one is inflated from m3u_loading_screen and
        // attached to the content root above the slides.
        if (loadingModal == null) {
            Log.d("AppIntroActivity", "[LOADING] LoadingModal not found, creating dynamically...");
            // Inflate modal view
            View inflated = getLayoutInflater().inflate(R.layout.m3u_loading_screen, null);
            Log.d("AppIntroActivity", "inflated has tvEpgBackgroundMessage = " + (inflated.findViewById(R.id.tvEpgBackgroundMessage) != null));
            loadingModal = inflated.findViewById(R.id.loadingModal);
            // Initialiser aussi la variable membre ici
            epgBackgroundMessage = loadingModal.findViewById(R.id.tvEpgBackgroundMessage);
            Log.d("AppIntroActivity", "tvEpgBackgroundMessage found in loadingModal = " + (epgBackgroundMessage != null));
            if (loadingModal == null) {
                Log.e("AppIntroActivity", "[LOADING] ERROR: Could not find loadingModal in m3u_loading_screen layout");
                return;
            }
            
            // Retirer la vue si elle a déjà un parent
            ViewGroup parent = (ViewGroup) loadingModal.getParent();
            if (parent != null) {
                parent.removeView(loadingModal);
                Log.d("AppIntroActivity", "[LOADING] Removed loadingModal from parent view");
            }
            ViewGroup root = findViewById(android.R.id.content);
            root.addView(loadingModal);
            Log.d("AppIntroActivity", "[LOADING] Added loadingModal to root view");
        }

        // S’assurer que la variable membre est bien liée (même si loadingModal existait déjà)
        if (epgBackgroundMessage == null) {
            epgBackgroundMessage = loadingModal.findViewById(R.id.tvEpgBackgroundMessage);
            Log.d("AppIntroActivity", "tvEpgBackgroundMessage found (second try) = " + (epgBackgroundMessage != null));
        }
        
        // Reconfigurer les vues à chaque fois
        TextView loadingTitle = loadingModal.findViewById(R.id.loadingTitle);
        ProgressBar progressBar = loadingModal.findViewById(R.id.progressBar);
        TextView loadingMessage = loadingModal.findViewById(R.id.loadingMessage);
        Button stopButton = loadingModal.findViewById(R.id.btnStopLoading);
        
        Log.d("AppIntroActivity", "[LOADING] Loading views found - Title: " + (loadingTitle != null) + 
              ", ProgressBar: " + (progressBar != null) + ", Message: " + (loadingMessage != null) + 
              ", StopButton: " + (stopButton != null));
        
        if (loadingTitle != null) {
            loadingTitle.setText(R.string.ui_loading_in_progress);
            Log.d("AppIntroActivity", "[LOADING] Loading title configured");
        }
        if (progressBar != null) {
            // The bar stays indeterminate until updateLoadingProgress first reports a percentage.
            progressBar.setIndeterminate(true);
            progressBar.setIndeterminateTintList(android.content.res.ColorStateList.valueOf(getResources().getColor(R.color.colorAccent)));
            Log.d("AppIntroActivity", "[LOADING] Progress bar configured");
        }
        if (loadingMessage != null) {
            loadingMessage.setText(R.string.ui_retrieving_channels);
            Log.d("AppIntroActivity", "[LOADING] Loading message configured");
        }
        if (stopButton != null) {
            stopButton.setOnClickListener(new ViewClickListener(this, 18));
            // Focus goes to the stop button so a remote's OK key can stop the import at once.
            stopButton.requestFocus();
            Log.d("AppIntroActivity", "[LOADING] Stop button configured and focused");
        }

        loadingModal.setVisibility(View.VISIBLE);
        Log.d("AppIntroActivity", "[LOADING] Loading dialog is now visible");
    }

    public final void setLoadingMessage(String message) {
        // Looks the overlay up by id instead of using the field, and does nothing unless it is
        // visible. The text change is queued on the UI thread.
        FrameLayout loadingModal = findViewById(R.id.loadingModal);
        if (loadingModal != null && loadingModal.getVisibility() == View.VISIBLE) {
            TextView loadingMessage = loadingModal.findViewById(R.id.loadingMessage);
            if (loadingMessage != null) {
                runOnUiThread(new TextViewUpdater(loadingMessage, message));
            }
        }
    }

    /**
     * Leaves onboarding for the main screen: the EPG download starts in the background, the
     * imported content is counted off the main thread, then ContentSummaryRunnable 1 opens the
     * guide (live channels only) or FilmsActivity.
     */
    public final void navigateToMain() {
        startEPGProcessingInBackground();
        // A failed count opens FilmsActivity (AppIntroCallback's error branch).
        AppIntroCallback route = new AppIntroCallback(this, 3);
        // route runs on an IO thread. Completion is ignored through the empty action, and an error
        // is passed to the same route object as a Throwable consumer.
        io.reactivex.rxjava3.core.Completable.fromAction(route).subscribeOn(Schedulers.io())
                .subscribe(io.reactivex.rxjava3.internal.functions.Functions.EMPTY_ACTION, route);
    }

    public final void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    /**
     * Synchronized so that two threads arriving after a shutdown cannot each create a replacement
     * executor.
     */
    public final synchronized ExecutorService getExecutor() {
        if (executor == null || executor.isShutdown() || executor.isTerminated()) {
            executor = Executors.newSingleThreadExecutor();
        }
        return executor;
    }

    /**
     * Retourne les statistiques d'importation depuis Room (filmsCount, seriesCount, channelsCount)
     */
    public final ContentCounts getImportStats() {
        ContentCounts counts = new ContentCounts();
        
        // -1 from either id means there is no active playlist.
        long userId = playlistSession.getActiveUserId();
        long channelId = playlistSession.getActivePlaylistId();
        
        // With an active user and playlist, the counts cover only that playlist. Otherwise each
        // count covers every row in its table.
        if (userId != -1 && channelId != -1) {
            // Requêtes COUNT() filtrées par playlist active
            counts.filmCount = appDatabase.getFilmDao().countFilms(userId, channelId);
            counts.seriesCount = appDatabase.getSerieDao().countAll(userId, channelId);
            counts.channelCount = appDatabase.getChaineTvDao().countBySource(userId, channelId);
        } else {
            // Fallback : compter tout si pas de playlist active
            counts.filmCount = appDatabase.getFilmDao().getCount();
            counts.seriesCount = appDatabase.getSerieDao().getCount();
            counts.channelCount = appDatabase.getChaineTvDao().getCount();
        }
        
        return counts;
    }

    /**
     * Réactive l'écoute des QR codes après une erreur ou fermeture du modal
     */
    public final void reactivateQrListener() {
        // Order: stop the old import and reset its API client, hide the overlay, clear the error
        // flag, and only then let the fragment scan again. This way a new QR code cannot start
        // while the old task is still alive.
        Log.d("AppIntroActivity", "========== REACTIVATE QR CODE LISTENER AFTER ERROR ==========");
        
        // Nettoyer complètement l'ancien état
        Log.d("AppIntroActivity", "Cleaning up error state...");
        
        // Annuler l'ancienne tâche et nettoyer son client IdAPI s'il existe
        if (loadTask != null) {
            if (!loadTask.isCancelled()) {
                // cancel(true) may interrupt the running worker. The task's own cancelled field is
                // set as well, for code that checks it.
                loadTask.cancel(true);
                loadTask.cancelled = true;
                if (loadTask.apiClient != null) {
                    try {
                        loadTask.apiClient.reset();
                        Log.d("AppIntroActivity", "Previous IdAPI cleaned up");
                    } catch (Exception e) {
                        Log.w("AppIntroActivity", "Error cleaning up IdAPI", e);
                    }
                }
            }
            // Cleared even when the task was already cancelled, so onBackPressed no longer treats
            // an import as running.
            loadTask = null;
            Log.d("AppIntroActivity", "Previous LoadM3UTask cleaned up");
        }
        
        FrameLayout loadingModal = findViewById(R.id.loadingModal);
        if (loadingModal != null) {
            loadingModal.setVisibility(View.GONE);
        }
        
        // Réinitialiser explicitement le flag d'erreur
        qrErrorActive = false;
        
        Log.d("AppIntroActivity", "Error state cleanup completed");
        
        // Réactiver l'écoute des QR codes dans le fragment
        try {
            if (connectionMenuFragment != null) {
                Log.d("AppIntroActivity", "ConnectionMenuSlideFragment found - calling reactivateQRCodeListener()");
                connectionMenuFragment.reactivateQrListener();
                Log.d("AppIntroActivity", "QR code listener reactivated after error dialog");
            } else {
                Log.w("AppIntroActivity", "ConnectionMenuSlideFragment is null, cannot reactivate QR code listener");
            }
        } catch (Exception e) {
            Log.e("AppIntroActivity", "Error reactivating QR code listener after error", e);
        }
    }

    public final void resetFieldErrors() {
        // Called at the start of each import attempt. A missing fragment or a failure only
        // produces a log entry, so resetting errors never blocks an import.
        try {
            if (connectionMenuFragment != null) {
                connectionMenuFragment.resetInputErrors();
                Log.d("AppIntroActivity", "Field error states reset after dialog dismissal");
            } else {
                Log.w("AppIntroActivity", "ConnectionMenuSlideFragment is null, cannot reset error states");
            }
        } catch (Exception e) {
            Log.e("AppIntroActivity", "Error resetting field error states", e);
        }
    }

    /**
     * Parse les données EPG par lots, chaque lot étant inséré séparément.
     */
    public final void parseEpgStream(PushbackInputStream inputStream, boolean eliminationRequise) {
        // Every exception, including an interrupt during the pause between batches, is logged and
        // rethrown; the caller publishes the failed status. Batches already inserted stay in the
        // database.
        try {
            Log.d("AppIntroActivity", "parseEpgStreamWithNonExclusiveTransactions - Configuration du parser XML");

            // setFeature throws for features the parser does not support. Relaxed mode is
            // therefore tried, and the parser stays strict when it is refused.
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser parser = factory.newPullParser();
            try {
                parser.setFeature("http://xmlpull.org/v1/doc/features.html#relaxed", true);
            } catch (Exception e) {
                Log.w("AppIntroActivity", "Parser relaxed feature not available, continuing with strict mode");
            }

            InputStream decoded = HttpFetcher.unwrapGzipLayers(inputStream, "AppIntroActivity");
            parser.setInput(decoded, "UTF-8");

            // Taille de lot en fonction du budget mémoire
            int batchSize = IptvUtils.getBatchBudget(this) / 2;
            if (batchSize < 1200) batchSize = 1200; // Minimum strict

            ArrayList<EPGEntity> programList = new ArrayList<>(batchSize);
            // Read once, so every programme of this run is tagged with the playlist that was
            // active when parsing began.
            long channelId = playlistSession.getActivePlaylistId();
            
            Log.d("AppIntroActivity", "EPG Background - Parsing pour playlist ID: " + channelId);

            String tag;
            EPGEntity program = null;
            // Only START_TAG and END_TAG events are handled. Text, comments and the document start
            // are skipped by the switch.
            int eventType = parser.getEventType();
            int totalProcessed = 0;
            
            // Pas de transaction globale - chaque batch sera une transaction séparée
            while (eventType != XmlPullParser.END_DOCUMENT) {
                tag = parser.getName();
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        // A programme needs a channel and both normalized timestamps. If any is
                        // null, program becomes null, so its title and desc are ignored and its
                        // end tag adds nothing.
                        if ("programme".equals(tag)) {
                            program = new EPGEntity();
                            program.setChannelName(parser.getAttributeValue(null, "channel"));
                            program.startTime = EpgTimeUtils.normalizeTimestamp(parser.getAttributeValue(null, "start"));
                            program.stopTime = EpgTimeUtils.normalizeTimestamp(parser.getAttributeValue(null, "stop"));

                            if (program.channelName == null || program.startTime == null || program.stopTime == null) {
                                program = null;
                                // This break leaves the switch, not the loop. Parsing continues
                                // with the next event.
                                break;
                            }
                        } else if (program != null) {
                            // Champs optionnels — les éléments mal formés ne doivent pas abandonner le programme entier.
                            if ("title".equals(tag)) {
                                program.title = readElementText(parser, "title");
                            } else if ("desc".equals(tag)) {
                                program.description = readElementText(parser, "desc");
                            }
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        if ("programme".equals(tag) && program != null) {
                            program.channelId = channelId;
                            if (program.isValid()) {
                                programList.add(program);
                                totalProcessed++;
                                
                                // Mise à jour du statut
                                if (totalProcessed % Math.max(2000, batchSize) == 0) {
                                    updateEpgStatus(
                                        getString(R.string.update_epg_processing_progress, totalProcessed), 
                                        totalProcessed, 
                                        -1, // Total inconnu pendant le parsing
                                        false
                                    );
                                }
                                
                                // Insertion par lot
                                if (programList.size() >= batchSize) {
                                    // A copy is inserted so that the clear below cannot empty the
                                    // list handed to insertProgrammes.
                                    ArrayList<EPGEntity> batchCopy = new ArrayList<>(programList);
                                    
                                    if (!batchCopy.isEmpty()) {
                                        IptvUtils.insertProgrammes(appDatabase, batchCopy, eliminationRequise, true);
                                    }
                                    
                                    programList.clear();
                                    
                                    // Courte pause entre deux lots
                                    Thread.sleep(1);
                                    
                                    // Logs only when a batch boundary falls on a multiple of 5000.
                                    // For example, with batches of 1200, inserts happen at 1200,
                                    // 2400 and so on, and the first log is at 6000.
                                    if (totalProcessed % 5000 == 0) {
                                        Log.d("AppIntroActivity", "EPG Background - Programmes traités: " + totalProcessed);
                                    }
                                }
                            }
                            program = null;
                        }
                        break;
                }
                eventType = parser.next();
            }

            // Insérer le dernier lot
            if (!programList.isEmpty() && !programList.isEmpty()) {
                IptvUtils.insertProgrammes(appDatabase, programList, eliminationRequise, true);
            }
            
            Log.i("AppIntroActivity", "EPG Background - Traitement terminé. Total programmes: " + totalProcessed);
            
            // Notification de fin
            updateEpgStatus(
                getString(R.string.update_epg_completed, totalProcessed), 
                totalProcessed, 
                totalProcessed, // Total connu à la fin
                true
            );

            // Diffuser ACTION_EPG_UPDATED
            try {
                long currentChannelId = playlistSession.getActivePlaylistId();
                Intent updatedIntent = new Intent("com.albevo.wave_iptv.ACTION_EPG_UPDATED");
                updatedIntent.putExtra("extra_epg_playlist_id", currentChannelId);
                // The threetenbp LocalDate.toString gives the ISO form yyyy-MM-dd for the device's
                // current day.
                updatedIntent.putExtra("extra_epg_date", LocalDate.now().toString());
                LocalBroadcastManager.getInstance(this).sendBroadcast(updatedIntent);
                Log.d("AppIntroActivity", "EPG Background - Broadcast ACTION_EPG_UPDATED envoyé");
            } catch (Exception e) {
                Log.w("AppIntroActivity", "EPG Background - Impossible d'envoyer le broadcast ACTION_EPG_UPDATED", e);
            }

        } catch (Exception e) {
            Log.e("AppIntroActivity", "Erreur lors du parsing EPG avec transactions non-exclusives", e);
            // Checked and unchecked failures both leave as RuntimeException.
            // processEPGInBackground catches them as Exception and rethrows.
            throw new RuntimeException(e);
        }
        // NOTE: Pas de fermeture de l'inputStream ici - elle est gérée par l'appelant
    }
    
    /**
     * Copie le flux EPG dans un fichier temporaire puis le parse depuis ce fichier.
     */
    public final void processEPGInBackground(InputStream inputStream) throws IOException {
        // Order: decide whether old data is replaced, suspend indexes if so, copy the network
        // stream to a temp file, parse from the file, and resume indexes. The finally block closes
        // the streams and deletes the file on every path.
        if (inputStream == null) {
            Log.w("AppIntroActivity", "processEPGInBackground - Stream EPG null");
            return;
        }

        // Déterminer si des données EPG existent déjà pour cette playlist
        long channelId = playlistSession.getActivePlaylistId();
        // Existing data is looked for only with a real playlist id. A first import therefore never
        // suspends indexes.
        boolean eliminationRequise = channelId > -1 && IptvUtils.hasEpgData(appDatabase, channelId);
        boolean indexesSuspended = false;

        File cacheFile = null;
        InputStream fileInputStream = null;
        PushbackInputStream decompressedInput = null;
        
        try {
            // Suspendre les index EPG uniquement si des données existantes sont à purger
            if (eliminationRequise) {
                IptvUtils.suspendEpgIndexes(appDatabase);
                indexesSuspended = true;
            }

            // Stocker le flux dans un fichier temporaire
            cacheFile = File.createTempFile("epg_cache_", ".xml", getCacheDir());
            Log.d("AppIntroActivity", "processEPGInBackground - Stockage temporaire du flux EPG dans " + cacheFile.getAbsolutePath());
            
            // Copier le flux dans le fichier temporaire
            try {
                try (BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(cacheFile))) {
                    // The copy uses a 64 KiB buffer and writes only the bytes actually read on
                    // each pass.
                    byte[] buffer = new byte[65536];
                    int read;
                    while ((read = inputStream.read(buffer)) != -1) {
                        bos.write(buffer, 0, read);
                    }
                    bos.flush();
                }
            } finally {
                // Fermer le flux source dès que la copie est terminée
                try {
                    inputStream.close();
                } catch (IOException e) {
                    Log.w("AppIntroActivity", "processEPGInBackground - Erreur lors de la fermeture du flux source EPG", e);
                }
            }
            
            // Relire le fichier local
            fileInputStream = new BufferedInputStream(new FileInputStream(cacheFile));
            // Once decompressedInput exists, the finally closes it instead of fileInputStream.
            // fileInputStream is closed directly only when wrapping never happened.
            decompressedInput = HttpFetcher.unwrapGzipLayers(fileInputStream, "AppIntroActivity");

            Log.d("AppIntroActivity", "processEPGInBackground - Début du parsing optimisé avec transactions non-exclusives");
            // A failed parse throws; the finally block below then drops the staged rows.
            parseEpgStream(decompressedInput, eliminationRequise);

            // Rétablir les index après le parsing
            if (eliminationRequise) {
                IptvUtils.resumeEpgIndexes(appDatabase, channelId, null);
                indexesSuspended = false; // Avoid re-suspend in finally block
            }
        } catch (Exception e) {
            Log.e("AppIntroActivity", "Erreur lors du traitement EPG en arrière-plan", e);
            // Java's precise rethrow allows throwing e under throws IOException, because the try
            // block can only throw IOException or unchecked exceptions.
            throw e;
        } finally {
            // Index suspendus mais jamais rétablis
            if (eliminationRequise && indexesSuspended) {
                IptvUtils.suspendEpgIndexes(appDatabase);
            }
            if (decompressedInput != null) {
                try { decompressedInput.close(); } catch (IOException e) { Log.w("AppIntroActivity", "Erreur lors de la fermeture du stream EPG", e); }
            } else if (fileInputStream != null) {
                try { fileInputStream.close(); } catch (IOException e) { Log.w("AppIntroActivity", "Erreur lors de la fermeture du flux EPG brut", e); }
            }
            // Nettoyer le fichier temporaire
            if (cacheFile != null && cacheFile.exists()) {
                boolean deleted = cacheFile.delete();
                if (!deleted) {
                    Log.w("AppIntroActivity", "processEPGInBackground - Impossible de supprimer le fichier temporaire EPG: " + cacheFile.getAbsolutePath());
                }
            }
        }
    }
    
    /**
     * The minimum gap between two non-final status publications.
     */
    private static final int MAX_STATUS_UPDATE_INTERVAL_MS = 500;
    /**
     * Compared with SystemClock.uptimeMillis, which never goes backwards when the wall clock is
     * changed.
     */
    public long lastStatusUpdate = 0;
    public int lastProgress = 0;
    
    /**
     * Publie l'état de la mise à jour EPG dans les SharedPreferences et par broadcast local.
     * 
     * @param message Message de statut à afficher
     * @param current Nombre de programmes traités
     * @param total Nombre total de programmes (-1 si inconnu)
     * @param isFinished Indique si le traitement est terminé
     */
    public final void updateEpgStatus(String message, int current, int total, boolean isFinished) {
        // Writes to the application context's preferences and local broadcasts, so listeners
        // outside this activity see EPG progress.
        Context context = getApplicationContext();
        if (context == null) return;

        // Throttling simple (500ms), sauf pour la mise à jour finale
        long now = SystemClock.uptimeMillis();
        // Non-final updates within 500 ms of the last published one are dropped. The final update
        // is always sent.
        if (!isFinished && (now - lastStatusUpdate) < MAX_STATUS_UPDATE_INTERVAL_MS) {
            return;
        }
        lastStatusUpdate = now;
        lastProgress = current;

        // Calculer le pourcentage global (80-100%)
        int percentage;
        // The EPG phase is mapped onto 80 to 100%. A known total gives 80 plus up to 19: 5000 of
        // 10000 gives 80+10=90, and current equal to total before the end gives 99. An unknown
        // total adds one point per 5000 programmes: 40000 gives 88, capped at 99. Only a finished
        // update gives 100.
        if (total <= 0) total = -1; // Normalisation : 0 ou moins = inconnu
        if (isFinished) {
            percentage = 100;
        } else if (total > 0) {
            int epgPercentage = Math.min(19, (int) ((current * 20.0f) / total));
            percentage = epgPercentage + 80;
        } else {
            // Si total inconnu, on estime progressivement sur 80-99%
            percentage = Math.min(99, 80 + (current / 5000));
        }

        // 1. Mettre à jour SharedPreferences
        SharedPreferences sharedPrefs = context.getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPrefs.edit();
        
        // Clés globales
        editor.putBoolean("is_updating", !isFinished);
        editor.putString("last_update_status", message);
        editor.putInt("last_update_progress", percentage);
        
        // Clés spécifiques à l'EPG
        editor.putString("last_update_content_type", "epg");
        editor.putInt("last_update_content_progress", percentage);
        editor.putInt("last_update_content_current", Math.max(0, current));
        editor.putInt("last_update_content_total", total);
        editor.putBoolean("last_update_content_completed", isFinished);
        editor.putString("last_update_content_status", message);
        
        // apply writes asynchronously, so the background parser is not blocked on disk.
        editor.apply();
        
        // 2. Envoyer la notification par broadcast local
        Intent statusIntent = new Intent("com.albevo.wave_iptv.UPDATE_STATUS");
        statusIntent.putExtra("status", message);
        statusIntent.putExtra("progress", percentage);
        statusIntent.putExtra("content_type", "epg");
        statusIntent.putExtra("content_progress", percentage);
        statusIntent.putExtra("content_current", Math.max(0, current));
        statusIntent.putExtra("content_total", total);
        statusIntent.putExtra("content_completed", isFinished);
        // LocalBroadcastManager delivers only inside this process.
        LocalBroadcastManager.getInstance(context).sendBroadcast(statusIntent);
        
        // UPDATE_COMPLETE is sent only for the final update, always with success true. Failures
        // are reported elsewhere.
        if (isFinished) {
            Intent completeIntent = new Intent("com.albevo.wave_iptv.UPDATE_COMPLETE");
            completeIntent.putExtra("success", true);
            completeIntent.putExtra("message", message);
            LocalBroadcastManager.getInstance(context).sendBroadcast(completeIntent);
        }
    }

    public static String readElementText(XmlPullParser parser, String tag) throws IOException {
        // nextText returns the text and leaves the parser on the element's end tag. On a parse
        // error, one token is skipped and "" is returned, so the programme is kept with an empty
        // title or description instead of null.
        try {
            return parser.nextText();
        } catch (XmlPullParserException e) {
            Log.w("AppIntroActivity", "EPG Parsing - Texte invalide dans <" + tag + ">, contenu ignoré.", e);
            // Avancer d'un jeton pour quitter le contenu invalide
            try {
                parser.nextToken();
            } catch (Exception ignored) {
                // best-effort recovery
            }
            return "";
        }
    }
    
    /**
     * Suit les redirections d'une URL (10 au plus) et retourne l'URL finale.
     * Effectue des requêtes réseau bloquantes : ne pas appeler depuis le thread UI.
     *
     * @param originalUrl URL à résoudre (peut être raccourcie ou normale)
     * @return URL finale après suivi des redirections
     * @throws OnboardingException si la résolution échoue
     */
    public final String resolveShortUrl(String originalUrl) throws OnboardingException {
        try {
            String currentUrl = originalUrl;
            int maxRedirects = 10; // Limite de sécurité
            
            for (int i = 0; i < maxRedirects; i++) {
                URL url = new URL(currentUrl);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                // Redirects are followed by hand so each hop counts toward the limit of 10 and
                // each Location header can be resolved against the current URL.
                connection.setInstanceFollowRedirects(false); // Gérer manuellement
                
                // Essayer HEAD en premier, puis GET si le serveur le refuse
                try {
                    // setRequestMethod throws ProtocolException only for an unknown method or a
                    // connection already made. The connection then keeps its default GET.
                    connection.setRequestMethod("HEAD");
                } catch (ProtocolException e) {
                    // HEAD non supporté
                }
                
                // Connect and read time out after 5 s each per hop.
                connection.setConnectTimeout(5000);
                connection.setReadTimeout(5000);
                connection.setRequestProperty("User-Agent", "Mozilla/5.0 (Android; Mobile) WaveIPTV");
                
                int responseCode;
                try {
                    responseCode = connection.getResponseCode();
                } catch (IOException e) {
                    connection.disconnect();
                    throw e;
                }
                
                // Codes de redirection
                if (responseCode == HttpURLConnection.HTTP_MOVED_PERM ||
                    responseCode == HttpURLConnection.HTTP_MOVED_TEMP ||
                    responseCode == HttpURLConnection.HTTP_SEE_OTHER ||
                    responseCode == 307 || // Temporary Redirect
                    responseCode == 308 || // Permanent Redirect
                    responseCode == 300) { // Multiple Choices
                    
                    // Extraire l'URL de redirection depuis le header
                    String location = connection.getHeaderField("Location");
                    connection.disconnect();
                    
                    if (location == null || location.trim().isEmpty()) {
                        String missingLocationMsg = getString(R.string.error_short_url_resolution_failed);
                        throw new OnboardingException(missingLocationMsg);
                    }
                    // Résoudre les URLs relatives
                    currentUrl = new URL(url, location).toString();
                } else if (responseCode == HttpURLConnection.HTTP_BAD_METHOD || responseCode == HttpURLConnection.HTTP_BAD_REQUEST) {
                    // Le serveur refuse HEAD → essayer avec GET
                    connection.disconnect();
                    
                    HttpURLConnection getConnection = (HttpURLConnection) url.openConnection();
                    getConnection.setInstanceFollowRedirects(false);
                    getConnection.setRequestMethod("GET");
                    getConnection.setConnectTimeout(5000);
                    getConnection.setReadTimeout(5000);
                    getConnection.setRequestProperty("User-Agent", "Mozilla/5.0 (Android; Mobile) WaveIPTV");
                    
                    int getResponseCode;
                    try {
                        getResponseCode = getConnection.getResponseCode();
                    } catch (IOException e) {
                        getConnection.disconnect();
                        throw e;
                    }
                    
                    if (getResponseCode == HttpURLConnection.HTTP_MOVED_PERM ||
                        getResponseCode == HttpURLConnection.HTTP_MOVED_TEMP ||
                        getResponseCode == HttpURLConnection.HTTP_SEE_OTHER ||
                        getResponseCode == 307 || getResponseCode == 308) {
                        
                        String location = getConnection.getHeaderField("Location");
                        getConnection.disconnect();
                        
                        if (location == null || location.trim().isEmpty()) {
                            String missingLocationMsg = getString(R.string.error_short_url_resolution_failed);
                            throw new OnboardingException(missingLocationMsg);
                        }
                        currentUrl = new URL(url, location).toString();
                        // A redirect reached through GET uses the same 10-hop budget as one
                        // reached through HEAD.
                        continue; // Continuer la boucle
                    }
                    // Code autre que redirect → URL finale
                    getConnection.disconnect();
                    return currentUrl;
                } else {
                    // Code de retour autre que redirect → URL finale
                    connection.disconnect();
                    return currentUrl;
                }
            }
            
            // Trop de redirections
            String tooManyRedirectsMsg = getString(R.string.error_short_url_resolution_failed);
            throw new OnboardingException(tooManyRedirectsMsg);
            
        } catch (OnboardingException e) {
            throw e; // Rethrow OnboardingException directly
        } catch (Exception e) {
            String failedMsg = getString(R.string.error_short_url_resolution_failed);
            e.getMessage();
            throw new OnboardingException(failedMsg);
        }
    }

    /**
     * Montre un dialogue de confirmation pour arrêter le chargement
     */
    public final void showStopLoadingConfirmation() {
        // The confirmation uses a custom layout on a transparent window. Cancel and Confirm use
        // AppIntroClickListener with codes 2 and 3 and receive the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_stop_loading_confirmation, null);
        
        builder.setView(dialogView);
        
        Button btnCancel = dialogView.findViewById(R.id.btnCancel);
        Button btnConfirm = dialogView.findViewById(R.id.btnConfirm);
        
        AlertDialog dialog = builder.create();
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        }
        
        btnCancel.setOnClickListener(new AppIntroClickListener(this, dialog, 2));
        btnConfirm.setOnClickListener(new AppIntroClickListener(this, dialog, 3));
        dialog.setOnShowListener(new DialogShowListener(this, btnConfirm, 6));
        dialog.setOnDismissListener(new AppIntroDismissListener(this, 2));
        
        // Empêcher la fermeture par le bouton retour
        dialog.setCancelable(false);
        
        dialog.show();
    }

    public final void validateUrl(String url) throws OnboardingException {
        // 1. Vérifier que l'URL n'est pas vide
        if (url == null || url.trim().isEmpty()) {
            String emptyMsg = getString(R.string.text_url_vide);
            String emptyDetail = getString(R.string.text_url_ne_peut_pas_etre_vide);
            throw new OnboardingException(emptyMsg);
        }
        
        // 2. Vérifier que l'URL commence par http:// ou https://
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            String invalidMsg = getString(R.string.text_url_invalide);
            String requirementMsg = getString(R.string.text_url_doit_commencer_par_http_ou_https);
            throw new OnboardingException(invalidMsg);
        }
        
        // 3. Valider la structure de l'URL sans faire de connexion
        try {
            java.net.URL validatedUrl = new java.net.URL(url);
            String host = validatedUrl.getHost();
            
            if (host == null || host.trim().isEmpty()) {
                String hostErrorMsg = getString(R.string.text_url_invalide);
                String hostDetail = getString(R.string.text_nom_dhote_invalide);
                throw new OnboardingException(hostErrorMsg);
            }
            
            // Log sans faire d'appel réseau
            checkUrlSyntax(url);
            
            // Aucun repli n'est appliqué : la condition est toujours fausse
            if (!url.equals(url)) {
                Log.i("AppIntroActivity", "Fallback HTTPS→HTTP appliqué: " + url + " → " + url);
            }
        } catch (OnboardingException e) {
            throw e; // Re-throw OnboardingException as is
        } catch (Exception e) {
            String generalError = getString(R.string.text_erreur_inattendue);
            String errorDetail = getString(R.string.text_erreur_technique_lors_de_la_validation, e.getMessage());
            throw new OnboardingException(generalError);
        }
    }

    public final void checkUrlSyntax(String url) throws OnboardingException {
        // Vérification basique sans connexion réseau
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            String invalidMsg = getString(R.string.text_url_invalide);
            String requirementMsg = getString(R.string.text_url_doit_commencer_par_http_ou_https);
            throw new OnboardingException(invalidMsg);
        }
        
        try {
            java.net.URL urlObj = new java.net.URL(url);
            String host = urlObj.getHost();
            
            if (host == null || host.trim().isEmpty()) {
                String hostError = getString(R.string.text_url_invalide);
                String hostDetail = getString(R.string.text_nom_dhote_invalide);
                throw new OnboardingException(hostError);
            }
            
            // La connexion réelle sera testée lors du téléchargement
            Log.d("AppIntroActivity", "URL syntaxically valid, will test during actual download: " + UrlValidationUtils.maskCredentials(url));
            
        } catch (MalformedURLException e) {
            String malformedMsg = getString(R.string.text_url_invalide);
            e.getMessage();
            throw new OnboardingException(malformedMsg);
        }
    }

    public final void showValidationError(String message, boolean startAfterDismiss) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_validation_error, null);
        builder.setView(dialogView);

        TextView tvErrorMessage = dialogView.findViewById(R.id.tvErrorMessage);
        Button btnOk = dialogView.findViewById(R.id.btnOk);
        tvErrorMessage.setText(message);
        AlertDialog showDialog = builder.create();
        if (showDialog.getWindow() != null) {
            showDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }
        // The same flag goes to the OK-button listener and the dismiss listener, so both ways of
        // closing the dialog receive it.
        btnOk.setOnClickListener(new DialogClickListener(this, showDialog, startAfterDismiss));
        showDialog.setOnDismissListener(new ActivityDismissListener(this, startAfterDismiss));
        showDialog.setOnShowListener(new FocusOnShowListener(btnOk, 6));
        showDialog.show();
    }

    public final void navigateToNextScreen() {
        // The EPG download and the background action run at the same time: the EPG on the activity
        // executor, and the Single on RxJava's IO scheduler, with its result delivered on the main
        // thread.
        Log.d("AppIntroActivity", "navigateToNextScreen() appelée");
        
        // ÉTAPE 1 : Lancer le traitement EPG en arrière-plan
        startEPGProcessingInBackground();
        
        // ÉTAPE 2 : exécuter AppIntroAction(4) sur le planificateur d'arrière-plan,
        // le résultat étant transmis à AppIntroAction(3) via le planificateur principal
        AppIntroAction resultAction = new AppIntroAction(this, 3);
        // Errors from the background action go to this callback instead of reaching RxJava's
        // global error handler.
        StatelessCallback fallback = new StatelessCallback(14);
        AppIntroAction backgroundAction = new AppIntroAction(this, 4);
        Single.fromCallable(backgroundAction)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(resultAction, fallback);
    }

    /**
     * Lance le traitement EPG en arrière-plan avec CompletableFuture
     */
    public final void startEPGProcessingInBackground() {
        Log.d("AppIntroActivity", "startEPGProcessingInBackground() - Démarrage du traitement EPG en arrière-plan");

        // Réinitialiser les flags
        epgInProgress = false;
        epgFinished = false;
        
        // Récupérer le contexte de la playlist active
        long channelId = playlistSession.getActivePlaylistId();
        if (channelId == -1) {
            Log.w("AppIntroActivity", "Aucune playlist active trouvée pour l'EPG");
            return;
        }
        
        // Afficher immédiatement le message de mise à jour EPG
        updateEpgStatus(getString(R.string.update_epg_downloading), 0, -1, false);
        
        // Runs on the single executor after any queued short-URL resolution. The result goes to
        // ActivityResultHandler and failures go to AppIntroErrorHandler.
        CompletableFuture.supplyAsync(new EpgSupplier(this, channelId, 1), getExecutor())
            .thenAccept(new ActivityResultHandler(this, 3))
            .exceptionally(new AppIntroErrorHandler(this, 1));
    }


    public final void showRenamePlaylistDialog(PlaylistEntity playlistEntity, boolean isAdditionalPlaylist, boolean skipWelcomeSlide, boolean isNewProfile) {
        // The field is prefilled with the current name, and both buttons carry the entity and the
        // navigation flags, so renaming and cancelling each continue the same flow.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_rename_playlist, null);
        EditText etRenamePlaylistName = dialogView.findViewById(R.id.etRenamePlaylistName);
        Button btnCancelRename = dialogView.findViewById(R.id.btnCancelRename);
        Button btnConfirmRename = dialogView.findViewById(R.id.btnConfirmRename);

        builder.setView(dialogView);
        etRenamePlaylistName.setText(playlistEntity.getName());
        etRenamePlaylistName.setSelection(etRenamePlaylistName.getText().length()); // Placer le curseur en fin de texte

        AlertDialog dialog = builder.create();
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }

        btnCancelRename.setOnClickListener(new PlaylistClickListener(this, dialog, isAdditionalPlaylist, skipWelcomeSlide, playlistEntity, isNewProfile));

        btnConfirmRename.setOnClickListener(new PlaylistSaveClickListener(this, etRenamePlaylistName, playlistEntity, dialog, isAdditionalPlaylist, skipWelcomeSlide, isNewProfile));

        // The dialog cannot be cancelled, so only its two buttons close it.
        dialog.setCancelable(false);
        dialog.show();
        etRenamePlaylistName.requestFocus();
    }

    @Override
    public final void onPageSelected(int position) {
        super.onPageSelected(position);
        
        // Mettre à jour notre suivi manuel de la slide actuelle
        currentSlide = position;

        // Analytics tracking
        String slideName;
        // Positions are mapped to names from the same slide order used in onCreate. Any position
        // outside it is reported as unknown.
        if (skipWelcomeSlide) {
            // Seulement ConnectionMenuSlideFragment
            slideName = (position == 0) ? getString(R.string.slide_connection_menu_name) : getString(R.string.slide_unknown_name);
        } else {
            // WelcomeSlide + ConnectionMenuSlideFragment
            slideName = (position == 0) ? getString(R.string.slide_welcome_name) : 
                        (position == 1) ? getString(R.string.slide_connection_menu_name) : getString(R.string.slide_unknown_name);
        }
        int slideNumber = position + 1;
        analyticsTracker.lastSlideTimestamp = System.currentTimeMillis();
        Bundle slideBundle = new Bundle();
        slideBundle.putInt("slide_number", slideNumber);
        slideBundle.putString("slide_name", slideName);
        slideBundle.putLong("time_since_start", analyticsTracker.lastSlideTimestamp - analyticsTracker.startTimestamp);
        ((FirebaseAnalytics) analyticsTracker.firebaseAnalytics).logEvent("slide_viewed", slideBundle);
        Log.d("OnboardingAnalytics", "Slide viewed: " + slideNumber + " (" + slideName + ")");

        // Boutons de navigation AppIntro : skip masqué, done masqué
        setSkipButtonEnabled(false);
        View nextBtn = findViewById(com.github.appintro.R.id.next);
        View doneBtn = findViewById(com.github.appintro.R.id.done);
        View skipBtn = findViewById(com.github.appintro.R.id.skip);
        
        if (skipBtn != null) skipBtn.setVisibility(View.GONE);
        
        // Déterminer si c'est la slide de bienvenue ou la dernière slide selon le mode
        boolean isFirst = !skipWelcomeSlide && position == 0;
        // For example, with the welcome slide skipped, position 0 is last and not first, so Done
        // is hidden but Next is not focused.
        boolean isLast = skipWelcomeSlide ? (position == 0) : (position == 1);
        
        // Done is hidden on both slides, so leaving the connection slide happens through the
        // import flow, not through the pager buttons.
        if (isFirst) {
            if (nextBtn != null) nextBtn.requestFocus();
            if (doneBtn != null) doneBtn.setVisibility(View.GONE);
        } else if (isLast) {
            if (doneBtn != null) doneBtn.setVisibility(View.GONE);
        }

        Log.d("AppIntroActivity", "Slide viewed: " + slideNumber + " (" + slideName + ")");
    }

    /**
     * Appelée quand l'utilisateur appuie sur le bouton "Passer"
     */
    @Override
    public final void onSkipPressed(Fragment currentFragment) {
        // Always records slide 1, whatever slide the fragment belongs to.
        super.onSkipPressed(currentFragment);

        // Analytics détaillé de l'abandon
        long timeSpent = System.currentTimeMillis() - analyticsTracker.startTimestamp;
        Bundle skipBundle = new Bundle();
        skipBundle.putInt("skipped_at_slide", 1);
        skipBundle.putString("skip_reason", "skip_button");
        skipBundle.putLong("time_spent_ms", timeSpent);
        skipBundle.putDouble("time_spent_seconds", timeSpent / 1000.0);
        ((FirebaseAnalytics) analyticsTracker.firebaseAnalytics).logEvent("onboarding_skipped", skipBundle);
        Log.w("OnboardingAnalytics", "Onboarding SKIPPED at slide 1 after " + timeSpent / 1000L + "s");
        
        // Incrémenter le compteur de skip
        android.content.SharedPreferences prefs = getSharedPreferences("wave_onboarding", Context.MODE_PRIVATE);
        // The skip counter is a read-then-write on "wave_onboarding". The last slide and timestamp
        // are stored with it.
        int currentSkipCount = prefs.getInt("skip_count", 0);
        prefs.edit()
            .putInt("skip_count", currentSkipCount + 1)
            .putString("last_skip_at_slide", String.valueOf(1))
            .putLong("last_skip_timestamp", System.currentTimeMillis())
            .apply();
        
        Log.w("OnboardingPreferences", "Skip count incremented to: " + (currentSkipCount + 1) + " at slide: 1");
        
        Log.w("AppIntroActivity", "Onboarding SKIPPED at slide 1");

        analyticsTracker.logMainInterfaceReached();

        // Lancer M3ULoadingActivity directement
        startActivity(new Intent(this, M3ULoadingActivity.class));
        finish();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * Appelée quand l'utilisateur appuie sur le bouton "Terminer"
     */
    @Override
    public final void onDonePressed(Fragment currentFragment) {
        // Only logs and marks onboarding completed; this method does not navigate anywhere.
        super.onDonePressed(currentFragment);
        
        // Analytics successful complete
        long completionTime = System.currentTimeMillis() - analyticsTracker.startTimestamp;
        Bundle doneBundle = new Bundle();
        doneBundle.putLong("completion_time_ms", completionTime);
        doneBundle.putDouble("completion_time_seconds", completionTime / 1000.0);
        doneBundle.putString("completion_status", "success");
        ((FirebaseAnalytics) analyticsTracker.firebaseAnalytics).logEvent("onboarding_completed", doneBundle);
        Log.d("OnboardingAnalytics", "Onboarding COMPLETED successfully in " + completionTime / 1000L + "s");

        // Marquer l'onboarding comme terminé
        TextFieldUtil.markOnboardingCompleted(this);

        Log.d("AppIntroActivity", "Onboarding COMPLETED successfully");
    }

    // ========== GESTION DU CYCLE DE VIE POUR LE TRACKING ABANDON ==========

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // An AlertDialog still showing when its activity is destroyed leaks its window, so the
        // setup dialog is closed first.
        dismissFirstUserSetupDialog();
        // Nettoyer l'executor
        if (executor != null && !executor.isShutdown()) {
            // shutdown lets a running EPG job finish but rejects new work. A later getExecutor
            // call would create a new executor.
            executor.shutdown();
        }

        // Détecter l'abandon par fermeture de l'activité sans finish()
        if (!isFinishing()) {
            long stopTimeMillis = System.currentTimeMillis();
            long timeSpent = stopTimeMillis - startTimeMillis;
            Bundle abandonBundle = new Bundle();
            abandonBundle.putString("abandonment_screen", "onboarding");
            abandonBundle.putLong("time_spent_ms", timeSpent);
            abandonBundle.putDouble("time_spent_seconds", timeSpent / 1000.0);
            abandonBundle.putString("last_user_action", "activity_destroyed");
            abandonBundle.putLong("abandonment_timestamp", System.currentTimeMillis());
            ((FirebaseAnalytics) analyticsTracker.firebaseAnalytics).logEvent("user_abandoned", abandonBundle);
            Log.w("OnboardingAnalytics", "User ABANDONED at onboarding after " + timeSpent / 1000L + "s, last action: activity_destroyed");
            Log.w("AppIntroActivity", "Onboarding activity destroyed unexpectedly");
        }
    }


    public final void dismissFirstUserSetupDialog() {
        // Dismisses only a showing dialog and then clears the field, so repeated calls do nothing.
        if (firstUserSetupDialog != null) {
            if (firstUserSetupDialog.isShowing()) {
                try {
                    firstUserSetupDialog.dismiss();
                } catch (Exception e) {
                    Log.w("AppIntroActivity", "Unable to dismiss first user setup dialog cleanly", e);
                }
            }
            firstUserSetupDialog = null;
        }
    }
}
