/*
 * Lists the active user's playlists in a RecyclerView fed by PlaylistManagementViewModel and lets
 * the user add or delete them. onCreate binds the views, registers the result launcher for the add
 * wizard (registration has to happen before the activity starts) and observers on the view model's
 * playlist and reload data, then hands the title lookup to a single-thread executor. The list is
 * refreshed on create and again on every resume, and refreshPlaylists posts its UI work to the
 * RecyclerView. A user id of -1 from the session means no active user: the default title is shown
 * and adding is refused with a toast.
 */
package com.albevo.wave_iptv;

import app.callbacks.CallbackAdapter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.lifecycle.ViewModelStoreOwner;
import androidx.media3.exoplayer.audio.DataActionRunnable;
import androidx.media3.exoplayer.audio.UiActionRunnable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.haxapps.waveiptv.R;
import com.albevo.wave_iptv.dao.UserDao;
import com.albevo.wave_iptv.entity.PlaylistEntity;
import com.albevo.wave_iptv.onboarding.AppIntroActivity;
import com.albevo.wave_iptv.viewmodels.PlaylistManagementViewModel;

import app.background.PlaylistAuthRequest;
import app.background.PlaylistLoadTask;

import androidx.lifecycle.ViewModelProvider;
import app.epg.MultiTypeAdapter;
import app.epg.PlaylistClickListener2;
import app.epg.PlaylistObserver3;
import app.epg.ScrollIdleListener;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.session.SessionManager2;

/**
 * Activité indépendante pour la gestion des playlists.
 */
public class PlaylistManagementActivity extends BaseActivity {

    public static final int DEFAULT_VALUE = 0;

    public RecyclerView playlistRecycler;
    public TextView titleView;

    public PlaylistManagementViewModel viewModel;
    public MultiTypeAdapter adapter;
    public SessionManager2 userSession;
    public UserDao userDao;

    // Executor local pour les opérations en arrière-plan
    public final ExecutorService executor = Executors.newSingleThreadExecutor();

    // Launcher pour AppIntroActivity (Ajout de playlist)
    public ActivityResultLauncher intentLauncher;

    public LinearLayoutManager layoutManager;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_playlist_management);

        // Initialisation ViewModel & Session
        viewModel = (PlaylistManagementViewModel) new ViewModelProvider((ViewModelStoreOwner) this).get(
                PlaylistManagementViewModel.class
        );
        userSession = SessionManager2.getInstance(this);
        userDao = AppDatabase.getInstance(this).getUserDao();

        // Bindings
        playlistRecycler = (RecyclerView) findViewById(R.id.rvPlaylistsManagement);
        titleView = (TextView) findViewById(R.id.tvPlaylistManagementTitle);
        View btnAdd = findViewById(R.id.btnAddPlaylistTop);

        // Configuration UI
        if (btnAdd != null) {
            // setFocusable makes the add button reachable by directional focus, not only by touch.
            btnAdd.setOnClickListener(new PlaylistClickListener2(this, 0));
            btnAdd.setFocusable(true);
        }

        adapter = new MultiTypeAdapter(this, this);
        layoutManager = new LinearLayoutManager(this);
        playlistRecycler.setLayoutManager(layoutManager);
        playlistRecycler.setAdapter(adapter);
        // Tells RecyclerView that content changes do not change its own size, which saves layout
        // passes.
        playlistRecycler.setHasFixedSize(true);
        playlistRecycler.addOnScrollListener(new ScrollIdleListener());

        // Initialisation du Launcher pour résultat d'activity
        intentLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                (androidx.activity.result.ActivityResultCallback) new CallbackAdapter(this, 27)
        );

        // Observers ViewModel
        viewModel.playlistsLiveData.observe(this, new PlaylistObserver3(this, 0));
        // Both observers share one class, told apart by index 0 and 1, and are bound to this
        // activity's lifecycle.
        viewModel.reloadEvent.observe(this, new PlaylistObserver3(this, 1));

        // Titre (utilisateur actif)
        long userId = userSession.getActiveUserId();
        // -1 is the session's no-user value; only a real id sends the title lookup to the
        // background executor.
        if (userId != -1) {
            executor.execute(new DataActionRunnable(this, userId, 6));
        } else {
            titleView.setText(R.string.manage_playlists);
        }

        // Chargement initial
        refreshPlaylists(false);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Tasks already queued, such as the title lookup, may still finish after the screen is
        // gone.
        if (executor != null && !executor.isShutdown()) executor.shutdown();
    }

    @Override
    public final void onResume() {
        super.onResume();
        // S'assurer que la liste est fraîche à chaque retour (ex: retour depuis l'ajout)
        refreshPlaylists(false);
    }

    // --- Logique Métier ---

    /** While busy the list takes no input; the screen has no other progress view. */
    public final void setLoading(boolean loading) {
        if (playlistRecycler != null) {
            playlistRecycler.setEnabled(!loading);
        }
    }

    /**
     * Rafraîchit la liste des playlists.
     */
    public final void refreshPlaylists(boolean fullReload) {
        // A full reload (after an add or an edit) reads the user's playlists again; the observer's
        // own refresh passes false, so it does not load them once more.
        if (fullReload) viewModel.loadPlaylists();
        // Posting to the RecyclerView runs the UI part on the main thread once the view is
        // attached, with fullReload passed along unchanged.
        playlistRecycler.post(new UiActionRunnable(
                6,
                this,
                fullReload
        ));
    }

    public final void openAddPlaylist() {
        Intent intent = new Intent(this, AppIntroActivity.class);
        long userId = userSession.getActiveUserId();

        // Only an active user can own a new playlist; the extras mark it as an additional playlist
        // and skip the wizard's welcome slide.
        if (userId != -1) {
            intent.putExtra("user_id", userId);
            intent.putExtra("is_additional_playlist", true);
            intent.putExtra("skip_welcome_slide", true);
            intentLauncher.launch(intent); // Lance le wizard
        } else {
            Toast.makeText(this, getString(R.string.toast_aucun_utilisateur_actif_slectionn), Toast.LENGTH_SHORT).show();
        }
    }

    public final void deletePlaylist(PlaylistAuthRequest item) {
        PlaylistManagementViewModel model = viewModel;
        PlaylistEntity playlist = item.playlist;
        long userOwnerId = playlist.getUserOwnerId();
        long playlistId = playlist.getPlaylistId();
        // The delete is queued on the view model's executor, not this activity's, keyed by the
        // playlist's owner id and playlist id.
        model.executor.execute(new PlaylistLoadTask(model, userOwnerId, playlistId, 1));
        refreshPlaylists(false); // Actualiser l'UI après suppression
    }
}
