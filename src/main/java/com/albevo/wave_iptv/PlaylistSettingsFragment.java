/*
 * Implements the playlist settings screen. From it the user can start or stop a content update,
 * choose which content kinds (films, series, channels, EPG) to refresh, turn on a daily automatic
 * update at a chosen time, and open playlist or user management. Choices are kept in the
 * "IPTVPrefs" SharedPreferences. View creation binds the widgets, collapses three accordion
 * sections, attaches listeners and loads the stored choices. Update progress comes from an
 * activity-scoped UpdateViewModel: observers are registered on its LiveData, and applyUpdateState
 * turns an UpdateState into control states and per-category progress rows. onResume resynchronises
 * with the current state, and onDestroy releases the executor and database only when no update is
 * running.
 */
package com.albevo.wave_iptv;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelKt;

import com.haxapps.waveiptv.R;
import com.albevo.wave_iptv.update.viewmodel.UpdateViewModel;

import app.style.ButtonStyler;

import app.epg.DialogClickListener;
import androidx.lifecycle.ViewModelProvider;
import app.epg.FragmentUpdateTask;
import app.epg.PlaylistSettingsClickListener;
import app.epg.PlaylistStateObserver;
import app.epg.ReceiverHandler;
import app.epg.SettingsCheckListener;
import app.epg.TaskRunnable2;
import app.epg.UpdateDialogClickListener;
import app.epg.ViewKeyRouter;

import androidx.appcompat.app.AlertDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import androidx.core.content.ContextCompat;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

import observers.SessionChangeObserver;

import androidx.room.RoomDatabase;

import androidx.room.Room;

import app.session.SessionManager2;

import app.media.ContentType;
import app.update.UpdateState;
import app.update.UpdateStatus;

import app.util.ClickHandler;
import app.util.IptvUtils;

import viewmodels.ResumeStatusTask;
import viewmodels.UpdateViewModelFactory;

public class PlaylistSettingsFragment extends Fragment {

    // Paramètres de déduplication des messages
    private static final long MESSAGE_DEDUP_WINDOW_MS = 4000L;

    public View rootView;
    /**
     * Room database "iptv_database". It is built in onCreateView only while this field is null,
     * and onDestroy closes it only when no update is running.
     */
    public AppDatabase database;
    /**
     * Single-threaded, so submitted tasks run one after another. onCreateView and onViewCreated
     * recreate it when it is null or shut down.
     */
    public ExecutorService executor;

    public ViewGroup connectionHeader, updateHeader, optionsHeader;
    public ViewGroup connectionContent, updateContent, optionsContent;
    public ImageView connectionArrow, updateArrow, optionsArrow;

    public Button updateButton, stopButton;
    public Button manageUsersButton;
    public CheckBox filmsCheckBox, seriesCheckBox, channelsCheckBox, epgCheckBox;
    public Switch autoUpdateSwitch, keepFavoritesSwitch;
    public android.widget.TextView autoUpdateTimeText;

    // Mise à jour UI / état
    public ProgressBar updateProgress;
    public TextView updateStatusText;
    public ViewGroup progressLayout;
    public View filmsProgressRow;
    public TextView filmsProgressText;
    public ImageView filmsDoneIcon;
    public View seriesProgressRow;
    public TextView seriesProgressText;
    public ImageView seriesDoneIcon;
    public View channelsProgressRow;
    public TextView channelsProgressText;
    public ImageView channelsDoneIcon;
    /**
     * True between disableUpdateUi and the next enableUpdateUi. applyUpdateState compares it with
     * the incoming isUpdating to decide whether the controls must be toggled.
     */
    public boolean updateInProgress = false;
    /**
     * Read by scheduleAutoUpdate, which posts the delayed confirmation only while this is true and
     * resets it to false on every other path, including exceptions.
     */
    public boolean autoUpdatePending = false;
    /**
     * Raised only around programmatic setChecked calls on autoUpdateSwitch. CompoundButton fires
     * its change listener synchronously, so a listener reading this flag during such a call sees
     * true.
     */
    public boolean suppressSwitchListener = false;
    public boolean isSyncing = false;
    // Dédup messages
    public long lastMessageTime = 0;
    /**
     * Holds a signature such as "S|text" or "F|text" rather than the bare message, so the same
     * text reported once as success and once as failure counts as two different messages.
     */
    public String lastMessage = "";

    // Navigation vers d’autres écrans
    public Button managePlaylistsButton;

    // ViewModel pour gérer les mises à jour
    public UpdateViewModel updateViewModel;

    /**
     * Kept in a final field so that onPause and onDestroy pass the very same instance to
     * unregisterReceiver, which only matches the object that was registered.
     */
    public final ReceiverHandler statusReceiver = new ReceiverHandler(this, 1);


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Initialiser le ViewModel avec la factory
        UpdateViewModelFactory factory = new UpdateViewModelFactory(requireActivity().getApplication());
        // The provider is keyed on the activity, so every fragment of that activity shares one
        // UpdateViewModel, and it outlives this fragment's view while the activity lives.
        updateViewModel = new ViewModelProvider(requireActivity(), factory).get(UpdateViewModel.class);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_playlist_settings, container, false);

        // Initialiser la base de données
        if (database == null) {
            // Only built while the field is null, so recreating the view on the same fragment
            // instance reuses the already open database.
            RoomDatabase.Builder<AppDatabase> databaseBuilder = Room.databaseBuilder(requireContext(), AppDatabase.class, "iptv_database");
            // allowMainThreadQueries lets Room run queries on the UI thread instead of throwing an
            // IllegalStateException.
            databaseBuilder.allowMainThreadQueries();
            database = databaseBuilder.build();
        }

        // A shut-down executor rejects new tasks, so a fresh single-thread executor replaces it
        // here.
        if (executor == null || executor.isShutdown()) {
            executor = Executors.newSingleThreadExecutor();
        }
        android.os.Handler mainHandler = new android.os.Handler(android.os.Looper.getMainLooper());

        // Initialiser les vues
        bindViews(rootView);

        // Configurer les listeners
        setupListeners();

        // Configurer l'accordéon
        setupCollapsibleSections();

        // Charger les préférences
        loadPreferences();

        // Vérifier que le ViewModel est correctement initialisé
        if (updateViewModel == null) {
            // This fallback runs only when onCreate left the field null. It builds the same
            // activity-scoped model with the same factory.
            Log.e("PlaylistSettings", "UpdateViewModel n'est pas initialisé - utilisation de la Factory");
            UpdateViewModelFactory factory = new UpdateViewModelFactory(requireActivity().getApplication());
            updateViewModel = new ViewModelProvider(requireActivity(), factory).get(UpdateViewModel.class);
        }

        Log.d("PlaylistSettings", "UpdateViewModel: " + updateViewModel);

        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Initialiser l'executor
        if (executor == null || executor.isShutdown()) {
            executor = Executors.newSingleThreadExecutor();
        }

        // Initialiser le Handler pour le thread Main
        android.os.Handler mainHandler = new android.os.Handler(android.os.Looper.getMainLooper());

        // Initialiser les vues et préférences
        bindViews(view);
        // The view passed to onViewCreated is the one onCreateView returned, so bindViews points
        // the fields at the same widgets again. setupCollapsibleSections collapses every section
        // once more.
        setupCollapsibleSections();
        loadPreferences();

        // Charger l’état des checkboxes depuis SharedPreferences si le contexte est déjà disponible
        if (getContext() != null) {
            // When a key is absent, every content checkbox defaults to checked, the automatic
            // update defaults to off and the time defaults to 04:00.
            SharedPreferences prefs = requireContext().getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE);
            if (filmsCheckBox != null) filmsCheckBox.setChecked(prefs.getBoolean("update_films", true));
            if (seriesCheckBox != null) {
                boolean seriesEnabled = prefs.getBoolean("update_series", true);
                seriesCheckBox.setChecked(seriesEnabled);
                android.util.Log.d("FadeMove","Chargement préférence séries: " + seriesEnabled);
            }
            if (channelsCheckBox != null) channelsCheckBox.setChecked(prefs.getBoolean("update_channels", true));
            if (epgCheckBox != null) epgCheckBox.setChecked(prefs.getBoolean("update_epg", true));
        
            if (autoUpdateSwitch != null) {
                // The flag wraps the programmatic change so that restoring the stored value is
                // distinguishable from a user toggle.
                suppressSwitchListener = true;
                autoUpdateSwitch.setChecked(prefs.getBoolean("auto_update", false));
                suppressSwitchListener = false;
            }
        
            // Forcer l'activation du switch "Conserver les favoris"
            forceKeepFavorites();
        
            if (autoUpdateTimeText != null) {
                int hour = prefs.getInt("auto_update_hour", 4);
                int minute = prefs.getInt("auto_update_minute", 0);
                showAutoUpdateTime(hour, minute);
            }
        }
        
        // Configurer les listeners des boutons
        setupListeners();
        
        // Marquer la première vue créée
        firstViewCreated = false;
        
        // Observer les changements d'état via ViewModel
        updateViewModel.updateStatus.observe(getViewLifecycleOwner(), new PlaylistStateObserver(this, 0));
        
        // Observer la fin de mise à jour
        if (updateViewModel != null) {
            // Both observers are bound to getViewLifecycleOwner, so LiveData removes them when the
            // view is destroyed and they stop receiving states.
            updateViewModel.updateComplete.observe(getViewLifecycleOwner(), new PlaylistStateObserver(this, 1));
        }
    }

    /**
     * Looks every widget up by id under the given root. An id missing from the layout leaves its
     * field null, which is why most later code checks for null.
     */
    public void bindViews(View view) {
        connectionHeader = view.findViewById(R.id.headerConnection);
        updateHeader = view.findViewById(R.id.headerUpdate);
        optionsHeader = view.findViewById(R.id.headerOptions);

        connectionContent = view.findViewById(R.id.contentConnection);
        updateContent = view.findViewById(R.id.contentUpdate);
        optionsContent = view.findViewById(R.id.contentOptions);

        connectionArrow = view.findViewById(R.id.arrowConnection);
        updateArrow = view.findViewById(R.id.arrowUpdate);
        optionsArrow = view.findViewById(R.id.arrowOptions);

        EditText serverUrlInput = view.findViewById(R.id.etServerUrl);
        updateButton = view.findViewById(R.id.btnUpdateContent);
        stopButton = view.findViewById(R.id.btnStopUpdate);
        // The stop button starts hidden; disableUpdateUi shows it and enableUpdateUi hides it
        // again.
        if (stopButton != null) {
            stopButton.setVisibility(View.GONE);
        }

        filmsCheckBox = view.findViewById(R.id.cbAutoUpdateFilms);
        seriesCheckBox = view.findViewById(R.id.cbAutoUpdateSeries);
        channelsCheckBox = view.findViewById(R.id.cbAutoUpdateChannels);
        epgCheckBox = view.findViewById(R.id.cbAutoUpdateEPG);
        // Bound before the following forceKeepFavorites call so that call can hide, disable and
        // check the switch.
        keepFavoritesSwitch = view.findViewById(R.id.switchKeepFavorites);
        // Forcer l'activation du switch "Conserver les favoris"
        forceKeepFavorites();

        updateProgress = view.findViewById(R.id.progressUpdate);
        updateStatusText = view.findViewById(R.id.tvUpdateStatus);
        progressLayout = view.findViewById(R.id.layoutContentProgress);

        filmsProgressRow = view.findViewById(R.id.rowProgressFilms);
        filmsProgressText = view.findViewById(R.id.tvFilmsProgressValue);
        filmsDoneIcon = view.findViewById(R.id.ivFilmsDone);

        seriesProgressRow = view.findViewById(R.id.rowProgressSeries);
        seriesProgressText = view.findViewById(R.id.tvSeriesProgressValue);
        seriesDoneIcon = view.findViewById(R.id.ivSeriesDone);

        channelsProgressRow = view.findViewById(R.id.rowProgressChannels);
        channelsProgressText = view.findViewById(R.id.tvChannelsProgressValue);
        channelsDoneIcon = view.findViewById(R.id.ivChannelsDone);

        autoUpdateSwitch = view.findViewById(R.id.switchAutoUpdate);
        autoUpdateTimeText = view.findViewById(R.id.tvAutoUpdateTime);

        managePlaylistsButton = view.findViewById(R.id.btnManagePlaylists);
        manageUsersButton = view.findViewById(R.id.btnManageUsers);

        requireContext().getSharedPreferences("IdPrefs", Context.MODE_PRIVATE);
    }

    public void setupCollapsibleSections() {
        // Each section header also receives the first control inside that section, passed to its
        // click handler together with the content and the arrow.
        setupSection(connectionHeader, connectionContent, connectionArrow, manageUsersButton);
        setupSection(updateHeader, updateContent, updateArrow, filmsCheckBox);
        setupSection(optionsHeader, optionsContent, optionsArrow, autoUpdateSwitch);
    }

    public void setupSection(ViewGroup header, ViewGroup content, ImageView arrow, View firstFocusable) {
        // Every section starts collapsed, with its arrow at 0 degrees, whatever it showed before.
        content.setVisibility(View.GONE);
        arrow.setRotation(0f);

        header.setOnClickListener(new ClickHandler(4, this, content, arrow, firstFocusable));

        header.setOnKeyListener(new ViewKeyRouter(header, 15));
    }

    public void setupListeners() {
        // updateButton is dereferenced without a null check, so the layout must contain
        // btnUpdateContent. The same listener class is reused with a different integer for each
        // control.
        updateButton.setOnClickListener(new PlaylistSettingsClickListener(this, 2));
        if (managePlaylistsButton != null) {
            managePlaylistsButton.setOnClickListener(new PlaylistSettingsClickListener(this, 3));
        }
        if (manageUsersButton  != null) {
            manageUsersButton.setOnClickListener(new PlaylistSettingsClickListener(this, 4));
        }
        if (stopButton != null) stopButton.setOnClickListener(new PlaylistSettingsClickListener(this, 5));
        View layoutAutoUpdateTime = rootView.findViewById(R.id.layoutAutoUpdateTime);
        if (layoutAutoUpdateTime != null && autoUpdateTimeText != null) {
            View clickTarget = rootView.findViewById(R.id.layoutAutoUpdateTime);
            if (clickTarget != null) {
                // Both the time row and the time text inside it get a listener, with codes 0 and
                // 1.
                clickTarget.setOnClickListener(new PlaylistSettingsClickListener(this, 0));
                if (autoUpdateTimeText != null) {
                    autoUpdateTimeText.setOnClickListener(new PlaylistSettingsClickListener(this, 1));
                }
            }
        }

        if (autoUpdateSwitch != null) {
            autoUpdateSwitch.setOnCheckedChangeListener(new SettingsCheckListener(this, 1));
        }

        // A single listener instance is shared by all four content checkboxes.
        android.widget.CompoundButton.OnCheckedChangeListener dualChecker = 
            new SettingsCheckListener(this, 0);

        if (filmsCheckBox != null) {
            filmsCheckBox.setOnCheckedChangeListener(dualChecker);
        }
        if (seriesCheckBox != null) {
            seriesCheckBox.setOnCheckedChangeListener(dualChecker);
        }
        if (channelsCheckBox != null) {
            channelsCheckBox.setOnCheckedChangeListener(dualChecker);
        }
        if (epgCheckBox != null) {
            epgCheckBox.setOnCheckedChangeListener(dualChecker);
        }
    }

    public void loadPreferences() {
        SessionManager2 sessionManager = SessionManager2.getInstance(requireContext());
        // The observer is bound to the view lifecycle, so it is removed when the view is
        // destroyed.
        sessionManager.playlistIdChanges.observe(getViewLifecycleOwner(), new SessionChangeObserver(this, sessionManager, 1));

        SharedPreferences prefs = requireContext().getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE);
        forceKeepFavorites();
        boolean autoUpdate = prefs.getBoolean("auto_update", false);
        if (autoUpdateSwitch != null) {
            suppressSwitchListener = true;
            autoUpdateSwitch.setChecked(autoUpdate);
            suppressSwitchListener = false;
        }
        // With useDelay false, scheduleAutoUpdate reschedules and refreshes the time label but
        // never posts the confirmation message, and it clears autoUpdatePending.
        if (autoUpdate) scheduleAutoUpdate(false);

        int hour = prefs.getInt("auto_update_hour", 4);
        int minute = prefs.getInt("auto_update_minute", 0);
        showAutoUpdateTime(hour, minute);

        // The four content checkboxes default to checked when their keys are absent.
        filmsCheckBox.setChecked(prefs.getBoolean("update_films", true));
        seriesCheckBox.setChecked(prefs.getBoolean("update_series", true));
        channelsCheckBox.setChecked(prefs.getBoolean("update_channels", true));
        epgCheckBox.setChecked(prefs.getBoolean("update_epg", true));
    }

    /**
     * Builds today's date at the given hour and minute, with seconds and milliseconds zeroed, and
     * formats it with the pattern from IptvUtils.timeFormatPattern. Only hour and minute affect
     * the text.
     */
    public void showAutoUpdateTime(int hour, int minute) {
        if (autoUpdateTimeText == null) return;
        Context ctx = getContext();
        if (ctx == null) return; // éviter usage si non attaché
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        long ts = c.getTimeInMillis();
        String format = IptvUtils.timeFormatPattern(ctx);
        @SuppressLint("SimpleDateFormat") SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.getDefault());
        String timeStr = sdf.format(new Date(ts));
        autoUpdateTimeText.setText(timeStr);
    }

    public void showSuccessDialog(String message) {
        if (!isAdded()) return;
        // A null message falls back to the title text, so a null argument still gives a dialog
        // with a body.
        if (message == null) message = getString(R.string.dialog_succes);
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext(), R.style.AlertDialogTheme)
            .setTitle(getString(R.string.dialog_succes))
            .setMessage(message)
            .setPositiveButton(getString(R.string.btn_ok), null);
        
        AlertDialog dialog = builder.create();
        // ButtonStyler.style runs between create and show, so the buttons are styled before the
        // dialog first appears.
        ButtonStyler.style(dialog, null);
        dialog.show();
    }
    public void showErrorDialog(String message) {
        if (!isAdded()) return;
        // As in showSuccessDialog, a null message is replaced by the error title text.
        if (message == null) message = getString(R.string.dialog_erreur);
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext(), R.style.AlertDialogTheme)
            .setTitle(getString(R.string.dialog_erreur))
            .setMessage(message)
            .setPositiveButton(getString(R.string.btn_ok), null);
        
        AlertDialog dialog = builder.create();
        ButtonStyler.style(dialog, null);
        dialog.show();
    }

    /** A failed update is reported as a failed result (showUpdateResult). */
    public void handleUpdateError(String message) {
        // Passing true as the third argument routes the failure to the error dialog, not to a
        // toast.
        showUpdateResult(message, false, true);
    }

    /**
     * When showToast is true, the result is shown as a success or error dialog; when it is false,
     * it is shown as a toast, short for success and long for failure. Repeats inside the dedup
     * window are dropped.
     */
    public void showUpdateResult(String message, boolean success, boolean showToast) {
        if (!isAdded()) return;
        if (TextUtils.isEmpty(message)) {
            // Null or empty messages get a default text before the signature is built, so two
            // empty failures count as the same message.
            message = getString(success ? R.string.update_completed_success : R.string.toast_echec_de_la_mise_a_jour);
        }
        long now = SystemClock.elapsedRealtime();
        String signature = (success ? "S" : "F") + "|" + (message != null ? message : "");
        // Example: a failure "Timeout" at 10000 ms stores "F|Timeout". A repeat at 12000 ms (2000
        // < 4000) is dropped, while one at 14500 ms is shown and restarts the window.
        if (signature.equals(lastMessage) && (now - lastMessageTime) < MESSAGE_DEDUP_WINDOW_MS) {
            return;
        }
        lastMessage = signature;
        lastMessageTime = now;

        if (showToast) {
            if (success) {
                showSuccessDialog(message);
            } else {
                showErrorDialog(message);
            }
        } else if (getContext() != null) {
            // Reached only when showToast is false, and only while a context is still available.
            Toast.makeText(getContext(), message, success ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG).show();
        }
    }

    public void openPlaylistManagement() {
        try {
            Intent intent = new Intent(getActivity(), PlaylistManagementActivity.class);
            startActivity(intent);
        } catch (Exception e) {
            // Any exception from building or starting the intent is shown as an error dialog, with
            // the exception's message inserted into the text.
            showErrorDialog(getString(R.string.error_impossible_douvrir_la_gestion_des_playlists, e.getMessage()));
        }
    }

    /**
     * Hides, disables and checks the switch. The preference is written only when its stored value
     * reads false; a missing key reads as true and is left unwritten.
     */
    public void forceKeepFavorites() {
        if (keepFavoritesSwitch != null) {
            // Masquer complètement le switch car cette fonctionnalité doit rester active sans toggle
            keepFavoritesSwitch.setVisibility(View.GONE);
            keepFavoritesSwitch.setEnabled(false);
            if (!keepFavoritesSwitch.isChecked()) {
                keepFavoritesSwitch.setChecked(true);
            }
        }
        
        // Forcer également dans SharedPreferences
        Context context = getContext();
        if (context != null) {
            SharedPreferences prefs = context.getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE);
            boolean currentValue = prefs.getBoolean("keep_favorites", true);
            if (!currentValue) {
                prefs.edit().putBoolean("keep_favorites", true).apply();
            }
        }
    }

    public void refreshGeneralSettings() {
        try {
            // Only a SettingsActivity host is asked to refresh its general fragment; other hosts
            // are skipped. Exceptions are swallowed so that this refresh never fails the caller.
            if (getActivity() instanceof SettingsActivity) {
                PlaylistGeneralFragment generalFragment = ((SettingsActivity) getActivity()).getGeneralFragment();
                if (generalFragment != null) {
                    generalFragment.refreshAll();
                }
            }
        } catch (Exception e) {
            // silencieux: général doit rester robuste
        }
    }

    /**
     * Reads the saved time, refreshes the label, asks UpdateService to schedule, and then computes
     * the next run. That date and time are used only for the optional confirmation message.
     */
    public void scheduleAutoUpdate(boolean useDelay) {
        final Context ctx = getContext();
        if (ctx == null) return; // fragment détaché
        try {
            SharedPreferences prefs = ctx.getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE);
            int hour = prefs.getInt("auto_update_hour", 4);
            int minute = prefs.getInt("auto_update_minute", 0);

            // Afficher d’abord la nouvelle heure choisie
            showAutoUpdateTime(hour, minute);

            UpdateService.scheduleAutoUpdate(ctx, false);

            // Calculer la prochaine exécution
            Calendar next = Calendar.getInstance();
            next.set(Calendar.HOUR_OF_DAY, hour);
            next.set(Calendar.MINUTE, minute);
            next.set(Calendar.SECOND, 0);
            next.set(Calendar.MILLISECOND, 0);
            // Example: with 04:00 saved and the clock at 10:30, the next run is tomorrow at 04:00;
            // at 03:15 it is today at 04:00. At exactly 04:00:00.000 the <= test pushes it to
            // tomorrow.
            if (next.getTimeInMillis() <= System.currentTimeMillis()) {
                next.add(Calendar.DAY_OF_YEAR, 1);
            }

            // Date & heure de la prochaine exécution
            java.text.SimpleDateFormat dateFmt = new java.text.SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
            String dateStr = dateFmt.format(next.getTime());
            String timeFormat = IptvUtils.timeFormatPattern(ctx);
            @SuppressLint("SimpleDateFormat") java.text.SimpleDateFormat timeFmt = new java.text.SimpleDateFormat(timeFormat, Locale.getDefault());
            String timeStr = timeFmt.format(new Date(next.getTimeInMillis()));
            String dateTimeStr = dateStr + " " + timeStr;

            // Afficher un message avec un petit délai pour confirmation visuelle
            if (useDelay && getActivity() != null && isAdded() && !firstViewCreated && autoUpdatePending) {
                new android.os.Handler(android.os.Looper.getMainLooper()).postDelayed(
                    new TaskRunnable2(this, dateTimeStr, 12), 300);
            } else {
                // Clearing the flag keeps a later call from posting a confirmation for this
                // request.
                autoUpdatePending = false;
            }
        } catch (Exception e) {
            // Any failure while reading preferences, scheduling or formatting also drops the
            // pending confirmation.
            autoUpdatePending = false;
        }
    }

    public void showTimePickerDialog() {
        // Charger les préférences pour déterminer l'heure courante
        final Context ctx = getContext();
        // Nothing is shown while detached or when the time label is missing from the layout.
        if (ctx == null || autoUpdateTimeText == null) return;
        SharedPreferences prefs = ctx.getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE);
        int savedHour = prefs.getInt("auto_update_hour", 4);
        int savedMinute = prefs.getInt("auto_update_minute", 0);

        // Créer le TimePicker selon le format horaire choisi
        TimePicker timePicker = new TimePicker(ctx);
        Context themedContext = getContext();
        String timeFormatPref = ctx.getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE).getString("time_format_preference", "system");
        boolean is24Hour;
        // "12h" forces the 12-hour view and "24h" forces the 24-hour view. "system", and any other
        // stored value, follows DateFormat.is24HourFormat.
        switch (timeFormatPref) {
            case "12h":
                is24Hour = false;
                break;
            case "24h":
                is24Hour = true;
                break;
            case "system":
            default:
                is24Hour = DateFormat.is24HourFormat(themedContext);
                break;
        }
        timePicker.setIs24HourView(is24Hour);
        timePicker.setHour(savedHour);
        timePicker.setMinute(savedMinute);

        // Ajout de padding tout autour du TimePicker via un conteneur avec marge uniforme (24dp)
        FrameLayout container = new FrameLayout(themedContext);
        container.setClipToPadding(false);
        // Converts 24 dp to pixels with the display density; for example, density 2.0 gives 48 px
        // on each side.
        int paddingPx = Math.round(24 * themedContext.getResources().getDisplayMetrics().density);
        container.setPadding(paddingPx, paddingPx, paddingPx, paddingPx);
        FrameLayout.LayoutParams containerLp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
        );
        container.addView(timePicker, containerLp);

        timePicker.setBackground(null);
        timePicker.setBackgroundColor(Color.TRANSPARENT);

        // Rendre les en-têtes du TimePicker transparents/sans fond
        Context ctx2 = timePicker.getContext();
        if (ctx2 != null) {
            // getIdentifier returns 0 for a name this platform doesn't define. Such ids are
            // skipped, as are ids that findViewById can't find inside the picker.
            int[] headerIds = new int[] {
                    ctx2.getResources().getIdentifier("time_header", "id", "android"),
                    ctx2.getResources().getIdentifier("header", "id", "android"),
                    ctx2.getResources().getIdentifier("input_header", "id", "android"),
                    ctx2.getResources().getIdentifier("material_clock_display", "id", "android")
            };
            for (int id : headerIds) {
                if (id != 0) {
                    View header = timePicker.findViewById(id);
                    if (header != null) {
                        header.setBackground(null);
                        header.setBackgroundColor(Color.TRANSPARENT);
                    }
                }
            }
        }

        AlertDialog.Builder timePickerBuilder = new AlertDialog.Builder(ctx, R.style.AlertDialogTheme)
                .setTitle(getString(R.string.ui_heure_de_mise_à_jour))
                .setView(container) // on utilise le conteneur (pas timePicker directement)
                .setPositiveButton(getString(R.string.btn_ok), new DialogClickListener(this, timePicker, prefs, 0))
                .setNegativeButton(getString(R.string.btn_annuler), null);
        
        AlertDialog dialog = timePickerBuilder.create();
        ButtonStyler.style(dialog, null);
        dialog.show();
    }

    /**
     * Starts true and is set to false at the end of onViewCreated. Until then, scheduleAutoUpdate
     * never posts its confirmation.
     */
    public boolean firstViewCreated = true;

    // Mémoriser le dernier état pour éviter des reconfigurations UI inutiles
    public UpdateState lastState = null;

    /**
     * Applies one UpdateState to the screen in four steps: the enabled or disabled control set,
     * the overall progress bar and status text, an error dialog, and the per-category rows.
     */
    public void applyUpdateState(@NonNull UpdateState state) {
        // A state equal to the last applied one is ignored, which also keeps the error dialog from
        // reappearing for a repeated equal state.
        if (lastState != null && state.equals(lastState)) {
            return;
        }
        lastState = state;

        Log.d("PlaylistSettings", "=== applyUIState APPELÉ ===");
        boolean isUpdateRunning = state.isUpdating;
        int progress             = state.progress;
        String statusMessage     = state.statusMessage;
        Log.d("PlaylistSettings", "État reçu: isRunning=" + isUpdateRunning + ", status=" + statusMessage + ", progress=" + progress);
        Log.d("PlaylistSettings", "État actuel: isUpdateInProgress=" + updateInProgress);

        // Mise à jour de l'état global UI
        if (isUpdateRunning && !updateInProgress) {
            // Only transitions toggle the controls. Running while idle disables them, stopped
            // while in progress enables them, and any other combination leaves them as they are.
            Log.d("PlaylistSettings", "Désactivation de l'UI (mise à jour en cours)");
            disableUpdateUi();
        } else if (!isUpdateRunning && updateInProgress) {
            Log.d("PlaylistSettings", "Réactivation de l'UI (mise à jour terminée)");
            enableUpdateUi();
        } else {
            Log.d("PlaylistSettings", "Pas de changement d'état nécessaire");
        }

        // Progression globale
        if (updateInProgress && updateProgress != null) {
            // Progress and status text are written only while updateInProgress is true, after the
            // toggle above. An empty status message keeps the previous text.
            updateProgress.setProgress(progress);
            Log.v("PlaylistSettings", "Progression mise à jour: " + progress + "%");
        }

        // Statut principal
        if (updateInProgress && updateStatusText != null && !statusMessage.isEmpty()) {
            updateStatusText.setText(statusMessage);
            Log.v("PlaylistSettings", "Statut mis à jour: " + statusMessage);
        }

        // Gestion des erreurs via le modèle d'état structuré
        if (state.lastError != null) {
            // A lastError whose message is null is logged nowhere and shows no dialog.
            String msg = state.lastError.getMessage();
            if (msg != null) {
                Log.e("PlaylistSettings", "Erreur de mise à jour: " + msg);
                boolean retryable = state.lastError.isRetryable();
                if (isAdded()) {
                    AlertDialog.Builder b = new AlertDialog.Builder(requireContext(), R.style.AlertDialogTheme)
                            .setTitle(getString(R.string.dialog_erreur))
                            .setMessage(msg);
                    // A retryable error offers Retry, handled by UpdateDialogClickListener, plus
                    // Cancel; any other error offers only OK.
                    if (retryable) {
                        b.setPositiveButton(getString(R.string.btn_reessayer), new UpdateDialogClickListener(this, 0));
                        b.setNegativeButton(getString(R.string.btn_annuler), null);
                    } else {
                        b.setPositiveButton(getString(R.string.btn_ok), null);
                    }
                    AlertDialog d = b.create();
                    ButtonStyler.style(d, null);
                    d.show();
                }
            }
        }

        // Progression détaillée
        if (progressLayout != null && getContext() != null) {
            // The detail layout is shown only while running, while in progress, or in COMPLETED
            // status, and only if films, series or channels is active. A state where none of these
            // three is active keeps it hidden.
            boolean showLayout = false;

            boolean filmsEnabled = isSectionEnabled(state, ContentType.FILMS);
            boolean seriesEnabled = isSectionEnabled(state, ContentType.SERIES);
            boolean channelsEnabled = isSectionEnabled(state, ContentType.CHANNELS);
            boolean anySelected = filmsEnabled || seriesEnabled || channelsEnabled;

            if (isUpdateRunning || updateInProgress || state.status == UpdateStatus.COMPLETED) {
                showLayout = anySelected;
            }
            progressLayout.setVisibility(showLayout ? View.VISIBLE : View.GONE);

            if (showLayout) {
                getString(R.string.parallel_vod_processing);
                bindSectionRow(
                        state,
                        ContentType.FILMS,
                        filmsProgressRow,
                        filmsProgressText,
                        filmsDoneIcon
                );

                getString(R.string.parallel_series_processing);
                bindSectionRow(
                        state,
                        ContentType.SERIES,
                        seriesProgressRow,
                        seriesProgressText,
                        seriesDoneIcon
                );

                getString(R.string.parallel_live_processing);
                bindSectionRow(
                        state,
                        ContentType.CHANNELS,
                        channelsProgressRow,
                        channelsProgressText,
                        channelsDoneIcon
                );
            }
        }
    }

    /**
     * Returns false for a null state, a null map, a missing key, or a FALSE value; only an
     * explicit TRUE counts.
     */
    public static boolean isSectionEnabled(@Nullable UpdateState state, @Nullable ContentType section) {
        return state != null && state.categoryActive != null && Boolean.TRUE.equals(state.categoryActive.get(section));
    }

    public void bindSectionRow(
            @NonNull UpdateState state,
            @NonNull ContentType section,
            @Nullable View rowView,
            @Nullable TextView countView,
            @Nullable ImageView doneView
    ) {
        // Show/hide row visibility
        boolean enabled = isSectionEnabled(state, section);
        // A disabled section's row is hidden, its count text cleared and its done icon removed.
        if (rowView != null) {
            rowView.setVisibility(enabled ? View.VISIBLE : View.GONE);
        }

        // If not enabled, reset display
        if (!enabled) {
            if (countView != null) {
                countView.setText("");
            }
            if (doneView != null) {
                doneView.setVisibility(View.GONE);
            }
            return;
        }

        // Display count or idle status
        Context context = getContext();
        if (countView != null && context != null) {
            // A missing count becomes -1, which selects the status or idle text below instead of a
            // number.
            Integer countValue = state.itemsCurrent != null ? state.itemsCurrent.get(section) : null;
            int count = countValue != null ? countValue : -1;
            String status = state.categoryMessages != null ? state.categoryMessages.get(section) : null;
            // categoryCompleted is read without a null check, so an enabled section needs a non-null
            // map.
            boolean done = Boolean.TRUE.equals(state.categoryCompleted.get(section));

            String finalText;
            // Counts are grouped by the first configured locale; for example, 12345 shows as
            // "12,345" under an English locale.
            if (count >= 0) {
                if (!isAdded()) {
                    // Without attachment getResources can't be used, so the count is shown as
                    // plain digits.
                    finalText = String.valueOf(Math.max(0, count));
                } else {
                    java.text.NumberFormat nf = java.text.NumberFormat.getIntegerInstance(getResources().getConfiguration().getLocales().get(0));
                    nf.setGroupingUsed(true);
                    finalText = nf.format(Math.max(0, count));
                }
            } else {
                // No count available yet, show status or default idle text
                finalText = !TextUtils.isEmpty(status) ? status : getString(R.string.update_content_row_idle);
            }

            // Style by status
            int grayColor = ContextCompat.getColor(context, R.color.Settings_text_secondary);
            int errorColor = ContextCompat.getColor(context, R.color.error_color);
            countView.setTextColor(grayColor);
            // The color is reset to gray on every bind, then switched to the error color when the
            // lowercased status contains the lowercase error word from resources.
            if (!TextUtils.isEmpty(status) && status.toLowerCase(Locale.getDefault()).contains(getString(R.string.text_erreur_lowercase))) {
                countView.setTextColor(errorColor);
            }

            countView.setText(finalText);

            // Visibility of "done" icon
            if (doneView != null) {
                // INVISIBLE rather than GONE keeps the icon's space, so the row's text doesn't
                // shift when the section finishes.
                doneView.setVisibility(done ? View.VISIBLE : View.INVISIBLE);
            }
        }
    }


    public void refreshUpdateState() {
        if (updateViewModel != null) {
            try {
                // Takes a one-off snapshot of the model's current state and applies it. Any
                // exception is logged as a warning and not rethrown.
                UpdateState currentState = updateViewModel.state.getValue();
                if (currentState != null) {
                    applyUpdateState(currentState);
                }
            } catch (Exception e) {
                Log.w("PlaylistSettings", "Erreur lors de la vérification de l'état de mise à jour: " + e.getMessage());
            }
        }
    }

    public void disableUpdateUi() {
        // Returns without touching any field when the fragment is detached or has no context.
        if (!isAdded() || isDetached() || getContext() == null) {
            Log.w("PlaylistSettings", "Fragment détaché, impossible de désactiver l'UI");
            return;
        }
        
        Log.d("PlaylistSettings", "Désactivation de l'UI de mise à jour");
        
        updateInProgress = true;
        // Resetting the dedup memory lets the first message of a new run show, even if it equals
        // the previous run's last message within the 4-second window.
        lastMessage = ""; 
        lastMessageTime = 0;
        
        if (updateButton != null) {
            updateButton.setEnabled(false);
            updateButton.setText(getString(R.string.btn_mise_a_jour_en_cours));
            Log.d("PlaylistSettings", "Bouton de mise à jour désactivé");
        }
        if (updateProgress != null) {
            updateProgress.setVisibility(View.VISIBLE);
        }
        if (updateStatusText != null) {
            updateStatusText.setVisibility(View.VISIBLE);
        }
        if (filmsCheckBox != null) filmsCheckBox.setEnabled(false);
        if (seriesCheckBox != null) seriesCheckBox.setEnabled(false);
        if (channelsCheckBox != null) channelsCheckBox.setEnabled(false);
        if (epgCheckBox != null) epgCheckBox.setEnabled(false);

        // Afficher et activer le bouton d’arrêt
        if (stopButton != null) {
            stopButton.setEnabled(true);
            stopButton.setVisibility(View.VISIBLE);
        }
    }

    public void enableUpdateUi() {
        if (!isAdded() || isDetached() || getContext() == null) {
            Log.w("PlaylistSettings", "Fragment détaché, impossible de réactiver l'UI");
            return;
        }
        
        Log.d("PlaylistSettings", "Réactivation de l'UI de mise à jour");
        
        // Unlike disableUpdateUi, the dedup memory is kept, so a result repeated right after the
        // run still falls inside the window.
        updateInProgress = false;
        if (updateButton != null) {
            updateButton.setEnabled(true);
            updateButton.setText(getString(R.string.ui_mettre_à_jour_maintenant));
            Log.d("PlaylistSettings", "Bouton de mise à jour réactivé");
        }
        if (updateProgress != null) {
            updateProgress.setVisibility(View.GONE);
        }
        if (updateStatusText != null) {
            updateStatusText.setVisibility(View.GONE);
        }
        if (filmsCheckBox != null) filmsCheckBox.setEnabled(true);
        if (seriesCheckBox != null) seriesCheckBox.setEnabled(true);
        if (channelsCheckBox != null) channelsCheckBox.setEnabled(true);
        if (epgCheckBox != null) epgCheckBox.setEnabled(true);

        // Masquer le bouton d’arrêt
        if (stopButton != null) {
            stopButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            // unregisterReceiver throws IllegalArgumentException for a receiver that isn't
            // registered; that case is swallowed here.
            requireContext().unregisterReceiver(statusReceiver);
        } catch (IllegalArgumentException e) {
            // Récepteur non enregistré
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d("PlaylistSettings", "onResume appelé");

        try {
            // Récupérer l'état depuis le UpdateViewModel
            boolean isRunning = false;
            String statusMsg = "";
            int progressVal = 0;

            // Without a readable state, the defaults describe an idle screen: not running, an
            // empty message and 0 progress.
            if (updateViewModel != null && updateViewModel.state != null && updateViewModel.state.getValue() != null) {
                final UpdateState s = updateViewModel.state.getValue();
                isRunning = s.isUpdating;
                progressVal = s.progress;
                statusMsg = s.statusMessage;
            }


            // statusMsg is null only when the state held a null statusMessage; in that case no
            // synchronisation task is posted.
            if (statusMsg != null) {
                boolean finalIsRunning = isRunning;
                String finalStatusMsg = statusMsg;
                int finalProgressVal = progressVal;
                
                if (getActivity() != null) {
                    // onResume runs on the main thread, and runOnUiThread executes inline when
                    // called from the UI thread, so the task runs before the log line below.
                    getActivity().runOnUiThread(new FragmentUpdateTask(this, finalIsRunning, finalStatusMsg, finalProgressVal));
                }
                Log.d("PlaylistSettingsFragment", "Synchronisation forcée d'état terminée, état final via UpdateState: " + 
                      finalIsRunning + 
                      (finalIsRunning ? ", " + finalStatusMsg + ", " + finalProgressVal + "%" : ""));
            }
        } catch (Exception e) {
            // Des valeurs nulles indiquent que l’état n’était pas accessible.
        }

        // Lancer la tâche de reprise dans le scope du ViewModel
        UpdateViewModel model = updateViewModel;
        // Launched in the view model's scope, which is tied to the activity, so the task isn't
        // cancelled when this fragment pauses or loses its view.
        BuildersKt.launch(ViewModelKt.getViewModelScope(model), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new ResumeStatusTask(model, null));
    }

    @Override
    public void onDestroy() {
        // Si une mise à jour est en cours, ne pas libérer l'executor et la base de données
        boolean isUpdateRunning = (updateViewModel != null && updateViewModel.state != null
                && updateViewModel.state.getValue() != null) 
                && updateViewModel.state.getValue().isUpdating;
                
        // While an update runs, the executor and database stay open; only the "db_in_use_by_ui"
        // flag is reset to false.
        if (isUpdateRunning) {
            Log.d("FadeMove", "Mise à jour en cours - conservation des ressources de base de données");
            // Réinitialiser le flag
            try {
                SharedPreferences p = requireContext().getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE);
                p.edit().putBoolean("db_in_use_by_ui", false).apply();
            } catch (Exception ignored) {}
        } else {
            // Uniquement nettoyer les ressources si aucune mise à jour n'est en cours
            if (executor != null) {
                try { 
                    // shutdown lets already submitted tasks finish but accepts no new ones.
                    executor.shutdown(); 
                } catch (Exception ignored) {
                }
            }
        }
        
        // Désenregistrer le receiver si on a été inscrit
        try {
            if (getContext() != null) {
                try {
                    // Unregistering again after onPause raises IllegalArgumentException, which is
                    // caught here.
                    getContext().unregisterReceiver(statusReceiver);
                } catch (IllegalArgumentException iae) {
                    // Récepteur non enregistré
                }
            }
        } catch (Exception ignored) {}
        
        // Pour la base de données, ne la fermer que si aucune mise à jour n'est en cours
        if (!isUpdateRunning && database != null) {
            try { 
                // The field is nulled after closing so that the null check in onCreateView would
                // build a new database.
                database.close();
                database = null;
            } catch (Exception ignored) {}
        }
        // super.onDestroy runs last, after all cleanup, while getContext still returns the
        // attached context.
        super.onDestroy();
    }

}
