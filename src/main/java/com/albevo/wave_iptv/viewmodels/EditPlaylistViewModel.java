package com.albevo.wave_iptv.viewmodels;

import livedata.MutableStateLiveData;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.d0;

import app.session.SessionManager2;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.dao.PlaylistDao;
import com.albevo.wave_iptv.entity.PlaylistEntity;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Holds one playlist's editable fields, save and delete progress, and per-field errors.
 */
public class EditPlaylistViewModel extends AndroidViewModel {
    public final ExecutorService executor;
    public final PlaylistDao playlistDao;
    public final SessionManager2 preferences;
    /**
     * Null until a playlist is assigned.
     */
    public PlaylistEntity playlist;

    // UI state
    public final d0<String> playlistName = new d0<>();
    public final d0<String> urlText = new d0<>("");
    /**
     * Starts as the literal "id", unlike the other text fields, which start empty.
     */
    public final d0<String> idText = new d0<>("id");
    
    public final d0<String> usernameText = new d0<>("");
    public final d0<String> passwordText = new d0<>("");
    public final d0<String> portalText = new d0<>("");
    public final d0<String> epgUrlText = new d0<>("");
    public final d0<String> userAgentText = new d0<>("");
    public final d0<Boolean> isSaving = new d0<>(false);
    public final d0<Boolean> isDeleting = new d0<>(false);
    /**
     * Starts true, while the saving and deleting flags start false.
     */
    public final d0<Boolean> isEnabled = new d0<>(true);
    
    // Errors
public final MutableStateLiveData nameError = new MutableStateLiveData(0);
public final MutableStateLiveData urlError = new MutableStateLiveData(0);
public final MutableStateLiveData usernameError = new MutableStateLiveData(0);
public final MutableStateLiveData passwordError = new MutableStateLiveData(0);
public final MutableStateLiveData portalError = new MutableStateLiveData(0);


    public EditPlaylistViewModel(Application application) {
        super(application);
        new MutableStateLiveData(0);
        new MutableStateLiveData(0);
        new MutableStateLiveData(0);
        AppDatabase database = AppDatabase.getInstance(application);
        playlistDao = database.getPlaylistDao();
        preferences = SessionManager2.getInstance(application);
        // One thread runs database work in submission order.
        executor = Executors.newSingleThreadExecutor();
    }

    @Override
    public final void b() {
        // Stops new tasks; ones already queued still run.
        executor.shutdown();
    }
}
