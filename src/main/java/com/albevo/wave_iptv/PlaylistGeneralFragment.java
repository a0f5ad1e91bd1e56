package com.albevo.wave_iptv;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelStoreOwner;
import androidx.lifecycle.UpdatingStatePoll;

import app.util.DialogShowListener;

import com.haxapps.waveiptv.R;
import com.albevo.wave_iptv.update.viewmodel.UpdateViewModel;
import com.albevo.wave_iptv.entity.PlaylistEntity;

import app.epg.PlaylistGeneralTask;
import app.epg.PlaylistInfoTask;
import app.epg.ExpiryDisplayTask;
import app.epg.UpdateButtonListener;
import app.epg.PlaylistSwitchListener;
import app.epg.PlaylistObserver;
import app.epg.AutoUpdateTimeListener;
import app.epg.TimePickerClickListener;
import app.epg.ReceiverHandler;
import androidx.lifecycle.ViewModelProvider;

import api.IdApiClient;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.session.SessionManager2;
import app.session.SubscriptionManager;


import app.update.UpdateState;

import tasks.ViewPostTask;

/**
 * Settings tab that shows the active playlist's content counts, expiration, auto-update options
 * and network or server status. Counts and expiration are cached in static fields, so they outlive
 * a single view and are shared by every instance of this fragment.
 */
public class PlaylistGeneralFragment extends Fragment {

    public SubscriptionManager subscriptionManager;

    private static final String PREFS_NAME = "IPTVPrefs";

    public TextView lastUpdateView, filmsCountView, seriesCountView, channelsCountView,
            epgCountView, updateStatusView, expirationDateView;
    public ProgressBar updateProgressBar, statsProgressBar;
    public Button updateContentButton, stopUpdateButton;
    public Switch autoUpdateSwitch, keepFavoritesSwitch;
    public CheckBox autoUpdateFilmsBox, autoUpdateSeriesBox, autoUpdateChannelsBox, autoUpdateEpgBox;
    public TextView autoUpdateTimeView;

    public TextView subscriptionStatusView, remainingDaysView;
    public TextView serverStatusView, networkStatusView, authStatusView, serverSpeedView;
    public TextView appSubscriptionTypeView;

    public IdApiClient settingsSubscription;
    public AppDatabase database;
    public ExecutorService executor;
    public Handler mainHandler;

    /**
     * -1 means "not loaded yet". Any other value is the last count passed to showContentCounts.
     */
    public static int cachedFilmsCount = -1, cachedSeriesCount = -1, cachedChannelsCount = -1, cachedEpgCount = -1;
    /**
     * Null means expiration info is not loaded. It is shown only together with a positive
     * expirationTimestamp.
     */
    public static String expirationDate = null;
    /**
     * Epoch milliseconds, compared with System.currentTimeMillis(). -1 means unknown.
     */
    public static long expirationTimestamp = -1;
    /** The active playlist row, read with the content counts (PlaylistGeneralTask). */
    public static PlaylistEntity activePlaylist;

    /**
     * Static guards that stop a second background load from being queued while one is pending,
     * across instances too. They are cleared when a submit is rejected.
     */
    public static boolean statsLoading = false;
    public static boolean subscriptionLoading = false;

    /**
     * What the buttons currently show. syncUpdatingState compares it with the "is_updating"
     * preference and redraws only when the two differ.
     */
    public boolean isUpdatingShown = false;
    /**
     * Registered in onResume and unregistered in onPause, so it only receives broadcasts while the
     * fragment is resumed.
     */
    public final ReceiverHandler updateReceiver = new ReceiverHandler(this, 0);
    public View rootView;

    public String subscriptionStatusText;
    public String updateStatusText;

    public UpdateViewModel updateViewModel;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_playlist_general, container, false);

        // Initialiser la base de données
        database = AppDatabase.getInstance(requireContext());

        // Initialiser les vues
        lastUpdateView = rootView.findViewById(R.id.tvLastUpdate);
        filmsCountView = rootView.findViewById(R.id.tvFilmsCount);
        seriesCountView = rootView.findViewById(R.id.tvSeriesCount);
        channelsCountView = rootView.findViewById(R.id.tvChannelsCount);
        epgCountView = rootView.findViewById(R.id.tvEPGCount);
        updateStatusView = rootView.findViewById(R.id.tvUpdateStatus);
        expirationDateView = rootView.findViewById(R.id.tvExpirationDate);
        updateProgressBar = rootView.findViewById(R.id.progressUpdate);
        statsProgressBar = rootView.findViewById(R.id.progressStats);
        updateContentButton = rootView.findViewById(R.id.btnUpdateContent);
        stopUpdateButton = rootView.findViewById(R.id.btnStopUpdate);
        autoUpdateSwitch = rootView.findViewById(R.id.switchAutoUpdate);
        keepFavoritesSwitch = rootView.findViewById(R.id.switchKeepFavorites);
        autoUpdateTimeView = rootView.findViewById(R.id.tvAutoUpdateTime);
        autoUpdateFilmsBox = rootView.findViewById(R.id.cbAutoUpdateFilms);
        autoUpdateSeriesBox = rootView.findViewById(R.id.cbAutoUpdateSeries);
        autoUpdateChannelsBox = rootView.findViewById(R.id.cbAutoUpdateChannels);
        autoUpdateEpgBox = rootView.findViewById(R.id.cbAutoUpdateEPG);
        subscriptionStatusView = rootView.findViewById(R.id.tvSubscriptionStatus);
        remainingDaysView = rootView.findViewById(R.id.tvRemainingDays);
        serverStatusView = rootView.findViewById(R.id.tvServerStatus);
        networkStatusView = rootView.findViewById(R.id.tvNetworkStatus);
        authStatusView = rootView.findViewById(R.id.tvAuthStatus);
        serverSpeedView = rootView.findViewById(R.id.tvServerSpeed);
        ImageView ivSubscriptionStatus = rootView.findViewById(R.id.ivSubscriptionStatus);
        appSubscriptionTypeView = rootView.findViewById(R.id.tvAppSubscriptionType);

// Nettoyer les textes de statut
        subscriptionStatusText = null;
        updateStatusText = null;

        // A single thread, so the stats, subscription and last-update tasks run one at a time in
        // the order submitted. After onDestroy it rejects new work, which is why every execute
        // call catches RejectedExecutionException.
        if (executor == null || executor.isShutdown()) {
            executor = Executors.newSingleThreadExecutor();
        }
        mainHandler = new Handler(Looper.getMainLooper());

        // Afficher les dernières valeurs si elles existent
        if (cachedFilmsCount >= 0) filmsCountView.setText(String.format(Locale.getDefault(), getString(R.string.text_films_format), cachedFilmsCount));
        if (cachedSeriesCount >= 0) seriesCountView.setText(String.format(Locale.getDefault(), getString(R.string.text_series_format), cachedSeriesCount));
        if (cachedChannelsCount >= 0) channelsCountView.setText(String.format(Locale.getDefault(), getString(R.string.text_chaines_tv_format), cachedChannelsCount));
        if (cachedEpgCount >= 0) epgCountView.setText(String.format(Locale.getDefault(), getString(R.string.text_programmes_tv_format), cachedEpgCount));

        // A single missing count is enough to reload all four.
        if (cachedFilmsCount == -1 || cachedSeriesCount == -1 || cachedChannelsCount == -1 || cachedEpgCount == -1) {
            loadContentStats();
        }

        SharedPreferences prefs = requireContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        autoUpdateSwitch.setChecked(prefs.getBoolean("auto_update", true)); // Défaut: true
        keepFavoritesSwitch.setChecked(prefs.getBoolean("keep_favorites", true)); // Défaut: true

// Charger les checkboxes
        autoUpdateFilmsBox.setChecked(prefs.getBoolean("update_films", true));        // Défaut true
        autoUpdateSeriesBox.setChecked(prefs.getBoolean("update_series", true));      // Défaut true
        autoUpdateChannelsBox.setChecked(prefs.getBoolean("update_channels", true));  // Défaut true
        autoUpdateEpgBox.setChecked(prefs.getBoolean("update_epg", true));            // Défaut true


// Sauvegarder les défauts si pas encore définis (premier lancement)
        if (!prefs.contains("first_run")) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("auto_update", true);
            editor.putBoolean("keep_favorites", true);
            editor.putBoolean("update_films", true);
            editor.putBoolean("update_series", true);
            editor.putBoolean("update_channels", true);
            editor.putBoolean("update_epg", true);
            editor.putBoolean("first_run", true); // Marque le premier run

            editor.apply();
            Log.d("PlaylistGeneralFragment", getString(R.string.text_premier_demarrage_parametres_par_defaut_enregistres));
        }


        SharedPreferences prefss = requireContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        autoUpdateFilmsBox.setChecked(prefss.getBoolean("update_films", true));
        autoUpdateSeriesBox.setChecked(prefss.getBoolean("update_series", true));
        autoUpdateChannelsBox.setChecked(prefss.getBoolean("update_channels", true));
        autoUpdateEpgBox.setChecked(prefss.getBoolean("update_epg", true));


        // The cast throws ClassCastException if this fragment is hosted by any activity other than
        // SettingsActivity.
        if (expirationDate == null) {
            SettingsActivity activity = (SettingsActivity) getActivity();
            if (activity != null && activity.apiClient != null) {
                settingsSubscription = activity.apiClient;
                loadSubscriptionInfo(settingsSubscription);
            } else {
                // Si pas encore de données, afficher l'état d'attente
                showLoadingState();
            }
        } else {
            // Si on a déjà les données, les afficher directement
            showExpirationInfo();
        }
        loadLastUpdateTime();

        if (updateContentButton != null) {
            updateContentButton.setOnClickListener(new UpdateButtonListener(this, 0));
        }

        if (stopUpdateButton != null) {
            stopUpdateButton.setOnClickListener(new UpdateButtonListener(this, 1));
        }

        if (autoUpdateSwitch != null) {
            autoUpdateSwitch.setOnCheckedChangeListener(new PlaylistSwitchListener(this, 0));
        }

        if (keepFavoritesSwitch != null) {
            keepFavoritesSwitch.setOnCheckedChangeListener(new PlaylistSwitchListener(this, 1));
        }

        // Gérer les CheckBox
        PlaylistSwitchListener checkBoxListener = new PlaylistSwitchListener(this, 2);

        if (autoUpdateFilmsBox != null) {
            autoUpdateFilmsBox.setOnCheckedChangeListener(checkBoxListener);
        }

        if (autoUpdateSeriesBox != null) {
            autoUpdateSeriesBox.setOnCheckedChangeListener(checkBoxListener);
        }

        if (autoUpdateChannelsBox != null) {
            autoUpdateChannelsBox.setOnCheckedChangeListener(checkBoxListener);
        }

        if (autoUpdateEpgBox != null) {
            autoUpdateEpgBox.setOnCheckedChangeListener(checkBoxListener);
        }

        // Both views must exist before either listener is attached.
        if (rootView.findViewById(R.id.layoutAutoUpdateTime) != null) {
            if (autoUpdateTimeView != null) {
                rootView.findViewById(R.id.layoutAutoUpdateTime).setOnClickListener(new UpdateButtonListener(this, 2));
                autoUpdateTimeView.setOnClickListener(new UpdateButtonListener(this, 3));
            }
        }

        syncUpdatingState();

        // S'assurer que autoUpdateTimeView est bien initialisé
        autoUpdateTimeView = rootView.findViewById(R.id.tvAutoUpdateTime);

        // Gérer l'heure de la mise à jour automatique
        SharedPreferences prefs2 = requireContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // These 4:00 defaults must match the fallbacks in openAutoUpdateTimePicker and
        // scheduleAutoUpdate, or the shown time and the scheduled time can disagree.
        int hour = prefs2.getInt("auto_update_hour", 4);  // Défaut 4h00
        int minute = prefs2.getInt("auto_update_minute", 0);

        // Afficher l'heure sous forme lisible
        autoUpdateTimeView.setText(String.format(getString(R.string.text_02d02d), hour, minute));

        // Gérer le clic sur l'heure de mise à jour
        autoUpdateTimeView.setOnClickListener(new TimePickerClickListener(this, prefs2, hour, minute));

        // État initial : vérification
        setServerStatus(getString(R.string.text_test_en_cours), "#FFA500"); // Orange
        networkStatusView.setText(getString(R.string.text_verification));
        authStatusView.setText(getString(R.string.text_verification));
        serverSpeedView.setText("-");

        // nc stays null when the fragment is detached, when there is no active network, or when
        // the network has no capabilities. All of these take the offline branch.
        ConnectivityManager cm = null;
        NetworkCapabilities nc = null;
        if (isAdded() && getContext() != null) {
            cm = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm != null) {
                nc = cm.getNetworkCapabilities(cm.getActiveNetwork());
            }
        }
        // Only Wi-Fi, cellular and Ethernet count as connected. Any other transport is reported as
        // offline.
        if (nc != null && (nc.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                nc.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
                nc.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET))) {
            // Réseau connecté, mais l'accès Internet ou serveur n'est pas encore testé
            networkStatusView.setText(currentNetworkName());

            SessionManager2 sessionManager = SessionManager2.getInstance(requireContext());
            // Tied to the view lifecycle, so the observer is dropped when this view is destroyed.
            // It is only attached when a network was found.
            sessionManager.playlistIdChanges.observe(getViewLifecycleOwner(), new PlaylistObserver(this, 2));
        } else {
            // Pas de connexion active ou pas d'accès Internet
            setServerStatus(getString(R.string.text_hors_ligne), "#F44336"); // Rouge si hors ligne
            networkStatusView.setText(getString(R.string.text_non_connecte));
            authStatusView.setText(getString(R.string.text_non_teste));
            serverSpeedView.setText(getString(R.string.text_na));
        }

        // Réinitialiser les compteurs en cache et les indicateurs de chargement
        cachedFilmsCount = -1;
        cachedSeriesCount = -1;
        cachedChannelsCount = -1;
        cachedEpgCount = -1;
        statsLoading = false;
        subscriptionLoading = false;
        return rootView;
    }

    /**
     * Les vues sont prêtes : récupère le ViewModel de mise à jour et observe l'état de l'abonnement.
     *
     * @param view La vue créée par onCreateView
     * @param savedInstanceState L'instance sauvegardée ou null
     */
    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The ViewModel is obtained with the activity as its ViewModelStoreOwner. It is read by
        // loadContentStats and onResume to decide whether to skip the database query.
        updateViewModel = (UpdateViewModel) new ViewModelProvider((ViewModelStoreOwner) requireActivity()).get(UpdateViewModel.class);

        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new ViewPostTask(this, handler, 8));


        // Everything below needs a context. Returning early leaves the subscription views
        // untouched.
        if (!isAdded()) return;

        // Whether getInstance throws or returns null, the result is the same: the type shows
        // "unknown", the status shows "unknown status", and no observers are attached.
        SubscriptionManager subscriptionManager;
        try {
            subscriptionManager = SubscriptionManager.getInstance(requireContext());
            this.subscriptionManager = subscriptionManager;
        } catch (Exception e) {
            Log.e("PlaylistGeneralFragment", "Impossible d'initialiser SubscriptionManager", e);
            if (appSubscriptionTypeView != null) {
                appSubscriptionTypeView.setText(getString(R.string.ui_type_abonnement_inconnu));
            }

            // Nettoyer le statut de subscription en cas d'erreur
            String clean = getString(R.string.ui_statut_inconnu).trim();
            subscriptionStatusText = clean.isEmpty() ? null : clean;
            refreshSubtitle();
            return;
        }

        if (subscriptionManager == null) {
            if (appSubscriptionTypeView != null) {
                appSubscriptionTypeView.setText(getString(R.string.ui_type_abonnement_inconnu));
            }

            // Nettoyer le statut de subscription
            String clean = getString(R.string.ui_statut_inconnu).trim();
            subscriptionStatusText = clean.isEmpty() ? null : clean;
            refreshSubtitle();
            return;
        }

        // Both observers follow the view lifecycle, so they stop when the view is destroyed.
        subscriptionManager.premiumStateView.observe(getViewLifecycleOwner(), new PlaylistObserver(this, 0));

        this.subscriptionManager.skuLiveDataView.observe(getViewLifecycleOwner(), new PlaylistObserver(this, 1));

// Appel immédiat avec la dernière valeur connue
        applySubscriptionState((Boolean) this.subscriptionManager.premiumStateView.getValue());
        showSubscriptionType((Boolean) this.subscriptionManager.premiumStateView.getValue());
    }

    /**
     * Charge en arrière-plan la date de dernière mise à jour de la playlist active,
     * ou masque le bloc si aucune playlist n'est active.
     */
    public final void loadLastUpdateTime() {
        // -1 means no playlist is active.
        long playlistId = SessionManager2.getInstance(requireContext()).getActivePlaylistId();

        if (playlistId == -1) {
            // Masquer le bloc "Dernière mise à jour" si aucune playlist active
            if (lastUpdateView != null) {
                lastUpdateView.setVisibility(View.GONE);
            }
            return;
        }

        // A rejected submit is ignored, so the view keeps whatever text it already had.
        try {
            executor.execute(new ExpiryDisplayTask(this, playlistId, 0));
        } catch (java.util.concurrent.RejectedExecutionException ignored) {
            // Ignorer
        }
    }

    /**
     * Réinitialise l'état de l'interface utilisateur pour afficher par défaut l'état de chargement
     * (date d'expiration, texte du statut de playlist).
     */
    public final void showLoadingState() {
        if (expirationDateView != null) {
            expirationDateView.setText(getString(
                    R.string.btn_chargement_de_la_date_dexpiration));
            expirationDateView.setVisibility(View.VISIBLE);
        }

        if (remainingDaysView != null) {
            remainingDaysView.setText(getString( R.string.ui_chargement));
            remainingDaysView.setVisibility(View.VISIBLE);
            remainingDaysView.setTextColor(
                    ContextCompat.getColor(requireContext(), R.color.Settings_accent_color));
        }

        setStatusText(getString( R.string.ui_chargement));
    }

    /**
     * Réinitialise l'état de l'interface utilisateur pour afficher le message
     * "Playlist non configurée" lorsque aucune playlist active n'existe.
     */
    public final void showUnconfiguredState() {
        if (expirationDateView != null) {
            expirationDateView.setText(getString(
                    R.string.ui_playlist_non_configuree));
            expirationDateView.setVisibility(View.VISIBLE);
        }

        if (remainingDaysView != null) {
            remainingDaysView.setVisibility(View.GONE);
        }

        setStatusText(getString(R.string.ui_statut_inconnu));
    }

    /**
     * Affiche l'état de chargement puis récupère en arrière-plan les informations
     * d'expiration de la playlist. Ne fait rien si un chargement est déjà en cours.
     *
     * @param apiClient instance de IdApiClient pour les appels API
     */
    public final void loadSubscriptionInfo(IdApiClient apiClient) {
        // The flag is set before the task is queued. Here it is cleared only when the submit is
        // rejected; otherwise it stays true until something else resets it, and repeat calls do
        // nothing until then.
        if (subscriptionLoading) return;
        subscriptionLoading = true;
        if (expirationDateView != null) {
            expirationDateView.setText(getString(
                    R.string.btn_chargement_de_la_date_dexpiration));
            expirationDateView.setVisibility(View.VISIBLE);
        }

        if (remainingDaysView != null) {
            remainingDaysView.setText(getString(R.string.ui_chargement));
            remainingDaysView.setVisibility(View.VISIBLE);
            remainingDaysView.setTextColor(
                    ContextCompat.getColor(requireContext(), R.color.Settings_accent_color));
        }
        setStatusText(getString( R.string.ui_chargement));

        try {
            // This is where the expiration data is fetched.
            executor.execute(new PlaylistInfoTask(this, apiClient, 0));
        } catch (java.util.concurrent.RejectedExecutionException ignored) {
            subscriptionLoading = false;
        }
    }

    /**
     * Affiche le type d'abonnement de l'application selon l'offre active,
     * ou selon l'état premium lorsque l'offre est vide ou inconnue.
     *
     * @param isPremium vrai si Premium, faux sinon, null si inconnu
     */
    public final void showSubscriptionType(Boolean isPremium) {
        if (!isAdded()) return;

        if (appSubscriptionTypeView == null) return;

        SubscriptionManager subManager = subscriptionManager;
        if (subManager == null) {
            appSubscriptionTypeView.setText(getString(R.string.ui_type_abonnement_inconnu));
            return;
        }

        String planId;
        try {
            planId = subManager.getDefaultPlanId();
        } catch (Exception e) {
            Log.e("PlaylistGeneralFragment", "Erreur lors de la r\u00e9cup\u00e9ration du type d'abonnement", e);
            appSubscriptionTypeView.setText(getString(R.string.ui_type_abonnement_inconnu));
            return;
        }

        int resId;

        // An empty plan id means no known plan. In that case the premium flag decides: null gives
        // "unknown", true gives premium, false gives free. An id not listed below uses the same
        // fallback.
        if (planId.isEmpty()) {
            if (isPremium == null) {
                resId = R.string.ui_type_abonnement_inconnu;
            } else if (isPremium) {
                resId = R.string.ui_type_abonnement_premium;
            } else {
                resId = R.string.ui_type_abonnement_gratuit;
            }
        } else {
            switch (planId) {
                case "yearly":
                    resId = R.string.ui_type_abonnement_annuel;
                    break;
                // "free" and "free_trial" both show as the free tier.
                case "free":
                    resId = R.string.ui_type_abonnement_gratuit;
                    break;
                case "lifetime":
                    resId = R.string.ui_type_abonnement_lifetime;
                    break;
                case "monthly":
                    resId = R.string.ui_type_abonnement_mensuel;
                    break;
                case "free_trial":
                    resId = R.string.ui_type_abonnement_gratuit;
                    break;
                default:
                    if (isPremium == null) {
                        resId = R.string.ui_type_abonnement_inconnu;
                    } else if (isPremium) {
                        resId = R.string.ui_type_abonnement_premium;
                    } else {
                        resId = R.string.ui_type_abonnement_gratuit;
                    }
                    break;
            }
        }

        appSubscriptionTypeView.setText(getString(resId));
    }

    /**
     * Met à jour le texte de statut de l'abonnement (chargement, premium ou gratuit)
     * puis le type d'abonnement affiché.
     *
     * @param isPremium vrai si Premium, faux sinon, null si encore inconnu
     */
    public final void applySubscriptionState(Boolean isPremium) {
        if (!isAdded()) return;

        if (isPremium == null) {
            // Each branch trims the text and stores null for blank text, so refreshSubtitle leaves
            // that part out.
            String clean = getString( R.string.ui_chargement).trim();
            subscriptionStatusText = clean.isEmpty() ? null : clean;
            refreshSubtitle();
        } else if (isPremium) {
            String clean = getString(  R.string.ui_formule_premium).trim();
            subscriptionStatusText = clean.isEmpty() ? null : clean;
            refreshSubtitle();
        } else {
            String clean = getString(R.string.ui_formule_gratuite).trim();
            subscriptionStatusText = clean.isEmpty() ? null : clean;
            refreshSubtitle();
        }

        showSubscriptionType(isPremium);
    }

    /**
     * Enregistre la progression et le statut de la mise à jour en cours
     * dans les préférences partagées.
     *
     * @param progress le pourcentage de progression en %
     * @param status la description de la progression
     */
    public final void saveUpdateProgress(int progress, String status) {
        // requireContext would throw once the fragment is detached, so the write is skipped.
        if (!isAdded()) {
            return;
        }
        SharedPreferences prefs = requireContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        editor.putInt("last_update_progress", progress);
        editor.putString("last_update_status", status);
        editor.apply();
    }

    /**
     * Vérifie l'état actuel de la mise à jour et met à jour l'interface utilisateur
     * en conséquence (boutons d'actions) ou barre de progression.
     */
    public final void syncUpdatingState() {
        SharedPreferences prefs = requireContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        boolean currentlyUpdating = prefs.getBoolean("is_updating", false);

        // Acts only on a change. With both values false on the first call, the initial layout is
        // kept.
        if (currentlyUpdating != isUpdatingShown) {
            isUpdatingShown = currentlyUpdating;
            if (currentlyUpdating) {
                // Mise à jour en cours, mettre à jour l'UI
                showUpdatingState();
                // The progress and status saved by saveUpdateProgress are restored, so a recreated
                // view resumes where the update left off.
                int progress = prefs.getInt("last_update_progress", 0);
                String status = prefs.getString("last_update_status", getString(R.string.text_mise_a_jour_en_cours));
                if (updateProgressBar != null) {
                    updateProgressBar.setProgress(progress);
                }
                if (updateStatusView != null) {
                    updateStatusView.setText(status);
                }
            } else {
                // Pas de mise à jour en cours, réinitialiser l'UI
                showIdleState();
            }
        }
    }

    /**
     * Affiche l'état "mise à jour en cours" : désactive le bouton de mise à jour
     * et affiche le bouton d'arrêt.
     */
    public final void showUpdatingState() {
        if (!isAdded() || isDetached() || getContext() == null) return;
        isUpdatingShown = true;
        if (updateContentButton != null) {
            updateContentButton.setEnabled(false);
            updateContentButton.setText(getString( R.string.btn_mise_a_jour_en_cours));
        }
        if (stopUpdateButton != null) {
            stopUpdateButton.setEnabled(true);
            stopUpdateButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Affiche l'état inactif : réactive le bouton de mise à jour, masque le bouton d'arrêt,
     * la barre de progression et le texte de statut.
     */
    public final void showIdleState() {
        if (!isAdded() || isDetached() || getContext() == null) return;
        isUpdatingShown = false;
        if (updateContentButton != null) {
            updateContentButton.setEnabled(true);
            updateContentButton.setText(getString( R.string.btn_mettre_a_jour_le_contenu));
        }
        if (stopUpdateButton != null) {
            stopUpdateButton.setEnabled(false);
            stopUpdateButton.setVisibility(View.GONE);
        }
        if (updateProgressBar != null) {
            updateProgressBar.setVisibility(updateProgressBar.GONE);
        }
        if (updateStatusView != null) {
            updateStatusView.setVisibility(updateStatusView.GONE);
        }
    }

    /**
     * Affiche la date d'expiration de la playlist actuelle et le nombre de jours restants,
     * si ces données sont disponibles.
     */
    public final void showExpirationInfo() {
        // Does nothing until both the date and a positive timestamp are known.
        if (expirationDate != null && expirationTimestamp > 0) {
            expirationDateView.setText(getString(R.string.ui_date_dexpiration_playlist) + " " + expirationDate);
            expirationDateView.setVisibility(View.VISIBLE);

            // 86,400,000 ms per day. It fits in an int, and long subtraction keeps the result
            // exact. Integer division truncates toward zero. For example, 36 h left gives 1, 12 h
            // left gives 0, 12 h past also gives 0 ("expires today"), and 30 h past gives -1
            // ("expired").
            long daysLeft = (expirationTimestamp - System.currentTimeMillis()) / (1000 * 60 * 60 * 24);
            String remainingText;

            if (daysLeft > 0) {
                remainingText = daysLeft + " " + getString(  R.string.ui_jours_restants);
            } else if (daysLeft == 0) {
                remainingText = getString(  R.string.ui_expire_aujourd_hui);
            } else {
                remainingText = getString(  R.string.ui_expire);
            }

            if (remainingDaysView != null) {
                remainingDaysView.setText(remainingText);
                remainingDaysView.setVisibility(View.VISIBLE);

                // 0 or less is red, 1 to 7 days is orange, and more than 7 days uses the accent
                // color.
                if (daysLeft <= 0) {
                    remainingDaysView.setTextColor(ContextCompat.getColor(requireContext(), android.R.color.holo_red_dark));
                } else if (daysLeft <= 7) {
                    remainingDaysView.setTextColor(ContextCompat.getColor(requireContext(), android.R.color.holo_orange_dark));
                } else {
                    remainingDaysView.setTextColor(ContextCompat.getColor(requireContext(), R.color.Settings_accent_color));
                }
            }

            // On the day count 0, the status already says "expired" while the remaining line says
            // "expires today".
            if (daysLeft > 0) {
                setStatusText(getString(  R.string.ui_playlist_active));
            } else {
                setStatusText(getString( R.string.ui_playlist_expiree));
            }
        }
    }

    /**
     * Affiche les compteurs de contenu (films, séries, chaînes, programmes TV),
     * les garde en cache et masque la barre de progression des statistiques.
     */
    public final void showContentCounts(final int films, final int series, final int channels, final int epg) {
        // Vérifier si le fragment est attaché à une activité
        if (!isAdded()) {
            return; // Éviter les instabilités
        }
        // The same format strings as in onCreateView, so cached and fresh counts look the same.
        filmsCountView.setText(String.format(Locale.getDefault(), getString(R.string.text_films_format), films));
        seriesCountView.setText(String.format(Locale.getDefault(), getString(R.string.text_series_format), series));
        channelsCountView.setText(String.format(Locale.getDefault(), getString(R.string.text_chaines_tv_format), channels));
        epgCountView.setText(String.format(Locale.getDefault(), getString(R.string.text_programmes_tv_format), epg));

        // Cached statically so the next view can show them before any query runs.
        cachedFilmsCount = films;
        cachedSeriesCount = series;
        cachedChannelsCount = channels;
        cachedEpgCount = epg;

        if (statsProgressBar != null) {
            statsProgressBar.setVisibility(View.GONE);
        }
        // Clearing the flag lets the next loadContentStats queue a new query.
        statsLoading = false;
    }

    /**
     * Méthode principale qui déclenche la mise à jour des compteurs de contenu (Films, Séries, Chaînes, EPG).
     */
    public final void loadContentStats() {
        // Clears the flag when the fragment cannot show results, so a later call is not blocked.
        if (!isAdded() || getContext() == null || isDetached()) {
            statsLoading = false;
            return;
        }

        UpdateViewModel viewModel = this.updateViewModel;

        // Si une mise à jour est en cours dans le ViewModel
        if (viewModel != null && viewModel.state.getValue() != null
                && updateViewModel.state.getValue().isUpdating) {
            statsLoading = false;

            if (statsProgressBar != null) statsProgressBar.setVisibility(View.VISIBLE);

            if (filmsCountView != null) filmsCountView.setText(getString(R.string.btn_films));
            if (seriesCountView != null) seriesCountView.setText(getString(R.string.btn_séries));
            if (channelsCountView != null) channelsCountView.setText(getString(R.string.btn_chaînes_tv));
            if (epgCountView != null) epgCountView.setText(getString(R.string.btn_programmes_tv));

            return; // On n'exécute pas la requête DB
        }

        // Si une requête DB est déjà lancée, on n'en lance pas une autre
        if (statsLoading) return;

        // --- Mise à jour normale (sans ViewModel actif) ---
        statsLoading = true;
        if (statsProgressBar != null) statsProgressBar.setVisibility(View.VISIBLE);

        try {
            // Results come back through showContentCounts, which clears statsLoading.
            executor.execute(new PlaylistGeneralTask(this, 0));
        } catch (java.util.concurrent.RejectedExecutionException e) {
            statsLoading = false;
            // Clears both the flag and the spinner when the executor is already shut down, so a
            // later call can retry.
            if (statsProgressBar != null) statsProgressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Ouvre le sélecteur d'heure pour définir quand la mise à jour automatique doit s'effectuer quotidiennement.
     */
    public final void openAutoUpdateTimePicker() {
        if (autoUpdateTimeView == null) return;

        // Récupérer l'heure actuelle configurée (format "04:00")
        String currentTime = autoUpdateTimeView.getText().toString();
        int hour;
        int minute = 0;

        try {
            String[] parts = currentTime.split(":");
            hour = Integer.parseInt(parts[0]);
            minute = Integer.parseInt(parts[1]);
        } catch (Exception e) {
            // Heure par défaut si erreur de parsing
            hour = 4;
        }

        // Créer le TimePickerDialog
        TimePickerDialog timePickerDialog = new TimePickerDialog(
                requireContext(),
                new AutoUpdateTimeListener(this),
                hour,
                minute,
                true // Format 24h
        );

        timePickerDialog.setOnShowListener(new DialogShowListener(this, timePickerDialog, 3));

        timePickerDialog.show();
    }

    /**
     * Affiche l'heure configurée et reprogramme la mise à jour automatique quotidienne.
     */
    public final void scheduleAutoUpdate() {
        Context context = getContext();
        if (context == null) return;
        if (autoUpdateTimeView == null) return;

        // Any exception is swallowed. The shown time then stays as it was.
        try {
            // 1. Lire l'heure configurée
            SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            int hour = prefs.getInt("auto_update_hour", 4);
            int minute = prefs.getInt("auto_update_minute", 0);

            // 2. Mettre à jour l'UI
            String timeText = String.format(Locale.getDefault(), getString(R.string.text_02d02d), hour, minute);
            autoUpdateTimeView.setText(timeText);

            // 3. Programmer la mise à jour automatique
            UpdateService.scheduleAutoUpdate(context, false);

            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.HOUR_OF_DAY, hour);
            calendar.set(Calendar.MINUTE, minute);
            calendar.set(Calendar.SECOND, 0);

            // Moves the next run to tomorrow if the set time today has passed. For example, at
            // 10:15 a 04:00 setting becomes 04:00 tomorrow.
            if (calendar.getTimeInMillis() <= System.currentTimeMillis()) {
                calendar.add(Calendar.DAY_OF_YEAR, 1);
            }

            DateFormat.getDateTimeInstance(
                    DateFormat.MEDIUM,
                    DateFormat.SHORT,
                    Locale.getDefault()
            ).format(calendar.getTime());

        } catch (Exception ignored) {
        }
    }

    /**
     * Définit le texte de statut de la playlist,
     * le nettoie puis rafraîchit l'affichage du sous-titre.
     *
     * @param newStatusText texte du statut.
     */
    public final void setStatusText(String newStatusText) {
        // Null or blank text clears the status part of the subtitle.
        String clean = newStatusText != null ? newStatusText.trim() : null;
        this.updateStatusText = (clean == null || clean.isEmpty())
                ? null
                : clean;

        refreshSubtitle();
    }

    /**
     * Combine le statut de l'abonnement et le statut de la playlist (séparés par " - ")
     * et masque la vue lorsque les deux sont vides.
     */
    public final void refreshSubtitle() {
        // Possible results: "Premium - Active" when both parts are set, "Active" when only the
        // status is set, and the view hidden when neither is set.
        if (subscriptionStatusView == null) return;

        String subscriptionText = subscriptionStatusText;
        String statusText = updateStatusText;
        StringBuilder builder = new StringBuilder();
        if (subscriptionText != null) {
            builder.append(subscriptionText);
        }
        if (statusText != null) {
            if (builder.length() > 0) {
                builder.append(" - ");
            }
            builder.append(statusText);
        }

        if (builder.length() > 0) {
            subscriptionStatusView.setText(builder.toString());
            subscriptionStatusView.setVisibility(View.VISIBLE);
        } else {
            subscriptionStatusView.setText("");
            subscriptionStatusView.setVisibility(View.GONE);
        }
    }

    /**
     * Fonction primitive de sauvegarde des préférences utilisateur.
     */
    public final void saveBooleanPref(String key, boolean value) {
        // apply() updates the in-memory values at once and writes to disk in the background.
        SharedPreferences.Editor editor = requireContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    /**
     * Rafraîchit toutes les données de la playlist (compteurs, expiration, dernière mise à jour).
     */
    public final void refreshAll() {
        // The fragment must still be attached because requireContext is used below.
        if (!isAdded() || getContext() == null || isDetached()) return;

        try {
            /* ================= DONNÉES LOCALES ================= */
            cachedFilmsCount = -1;
            cachedSeriesCount = -1;
            cachedChannelsCount = -1;
            cachedEpgCount = -1;
            loadContentStats();


            /* ================= INFOS ABONNEMENT ================= */
            expirationDate = null;
            expirationTimestamp = -1;

            // settingsSubscription is only set in onCreateView when the activity already had a
            // client. Without it, only the loading state is shown.
            if (settingsSubscription != null) {
                loadSubscriptionInfo(settingsSubscription);
            } else {
                showLoadingState();
            }

            /* ================= AUTRES ================= */
            loadLastUpdateTime();
        }
        catch (IllegalStateException ignored) {
        }
    }

    /**
     * Affiche un message d'erreur.
     */
    public final void showErrorDialog(String message) {
        // requireContext throws if the fragment is not attached, so callers must be on an attached
        // fragment.
        new AlertDialog.Builder(requireContext())
                .setTitle(getString( R.string.text_erreur))
                .setMessage(message)
                .setPositiveButton(getString(R.string.text_ok), null)
                .show();
    }

    /**
     * Affiche un message de succès.
     */
    public final void showSuccessDialog(String message) {
        new AlertDialog.Builder(requireContext())
                .setTitle(getString( R.string.text_succes))
                .setMessage(message)
                .setPositiveButton(getString(R.string.text_ok), null)
                .show();
    }

    /** The account check's result in the auth status line, coloured like the server status. */
    public final void setAuthStatus(String text, String color) {
        if (!isAdded()) {
            return;
        }
        authStatusView.setText(text);
        GradientDrawable background = (GradientDrawable) authStatusView.getBackground();
        if (background != null) {
            background.setColor(Color.parseColor(color));
        }
    }

    /**
     * Affiche le statut du serveur avec la couleur de fond donnée (format "#RRGGBB").
     */
    public final void setServerStatus(String text, String color) {
        if (!isAdded()) {
            return;
        }
        serverStatusView.setText(text);
        // The cast requires the view background to be a GradientDrawable. Color.parseColor throws
        // IllegalArgumentException for strings like "orange", so callers pass values like
        // "#FFA500".
        GradientDrawable background = (GradientDrawable) serverStatusView.getBackground();
        if (background != null) {
            background.setColor(Color.parseColor(color));
        }
    }

    /**
     * Renvoie le nom du type de réseau actif (données mobiles, Wi-Fi, Ethernet),
     * "aucun" sans réseau, ou "inconnu" si le fragment n'est pas attaché.
     */
    public final String currentNetworkName() {
        if (isAdded() && getContext() != null) {
            ConnectivityManager cm = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm != null) {
                NetworkCapabilities nc = cm.getNetworkCapabilities(cm.getActiveNetwork());
                if (nc != null) {
                    // Cellular is checked first, so a network that reports several transports is
                    // named as mobile data.
                    if (nc.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                        return getString(R.string.validation_données_mobiles);
                    }
                    if (nc.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                        return getString(R.string.text_wi_fi);
                    }
                    if (nc.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
                        return getString(R.string.text_ethernet);
                    }
                }
            }
            // Attached but with no usable network.
            return getString(R.string.text_aucun);
        }
        return getString(R.string.text_inconnu);
    }

    /**
     * Nettoie automatiquement les ressources sensibles à la durée de vie
     * (executors, handlers, etc). S'assure que les objets sont arrêtés
     * lorsque le fragment est détruit.
     */
    @Override
    public final void onDestroy() {
        super.onDestroy();

        // shutdown() lets tasks already queued finish. Any later execute throws
        // RejectedExecutionException, which the loaders catch.
        if (executor != null && !executor.isShutdown()) {
            executor.shutdown();
        }

        if (mainHandler != null) {
            // The null token removes every pending callback and message on this handler.
            mainHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Désenregistre le receiver des mises à jour.
     */
    @Override
    public final void onPause() {
        super.onPause();
        try {
            // Unregistering a receiver that is not registered throws IllegalArgumentException,
            // which is ignored here.
            requireContext().unregisterReceiver(updateReceiver);
        } catch (IllegalArgumentException ignored) {
        }
    }

    /**
     * Enregistre le receiver des mises à jour et rafraîchit l'état affiché
     * (progression, compteurs, expiration).
     */
    @Override
    public final void onResume() {
        super.onResume();

        // Enregistrer le receiver pour recevoir les mises à jour de progression
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.albevo.wave_iptv.UPDATE_STATUS");
        filter.addAction("com.albevo.wave_iptv.UPDATE_COMPLETE");
        // Android 13 added the export flag. Apps that target Android 14 or later must pass a flag
        // for broadcasts that are not from the system, or registration throws.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            requireContext().registerReceiver(updateReceiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            requireContext().registerReceiver(updateReceiver, filter);
        }

        // Charger et afficher la progression si une mise à jour est en cours
        SharedPreferences prefs = requireContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (prefs.getBoolean("is_updating", false)) {
            String status = prefs.getString("last_update_status", "");
            int progress = prefs.getInt("last_update_progress", 0);
            if (updateProgressBar != null) {
                updateProgressBar.setProgress(progress);
            }
            if (updateStatusView != null) {
                updateStatusView.setText(status);
            }
        } else {
            loadContentStats();
        }

        // Redraws the expiration on each resume, so the remaining days stay current across a day
        // change.
        if (expirationDate != null && expirationTimestamp > 0) {
            showExpirationInfo();
        }

        // Runs after the preference reads above, so the buttons match the stored "is_updating"
        // value.
        syncUpdatingState();
        if (rootView != null) {
            rootView.requestFocus();
        }
// Mise à jour des vues immédiate (via le ViewModel)
        if (updateViewModel != null && updateViewModel.state.getValue() != null
                && updateViewModel.state.getValue().isUpdating) {
            // Montrer l'UI en mode "chargement immédiat" (Spinner activé + Labels)
            if (statsProgressBar != null) statsProgressBar.setVisibility(View.VISIBLE);

            if (filmsCountView != null) {
                filmsCountView.setText(getString(R.string.btn_films));
            }

            if (seriesCountView != null) {
                seriesCountView.setText(getString(R.string.btn_séries));
            }

            if (channelsCountView != null) {
                channelsCountView.setText(getString(R.string.btn_chaînes_tv));
            }

            if (epgCountView != null) {
                epgCountView.setText(getString(R.string.btn_programmes_tv));
            }
        } else {
            loadContentStats();
        }
        Handler handler = new Handler(Looper.getMainLooper());

        handler.post(new UpdatingStatePoll(this, handler));
    }
}
