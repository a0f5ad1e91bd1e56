/*
 * Holds the state of the edit-playlist screen: the loaded playlist, text holders for its URL,
 * credentials, portal, EPG URL and user agent, saving, deleting and enabled flags, and one error
 * holder per field. The constructor wires the playlist DAO, the session preferences and a
 * single-thread executor, and onCleared shuts the executor down.
 */
package com.albevo.wave_iptv.viewmodels;


import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import app.session.SessionManager2;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.dao.PlaylistDao;
import com.albevo.wave_iptv.entity.PlaylistEntity;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class EditPlaylistViewModel extends AndroidViewModel {
    public final ExecutorService executor;
    public final PlaylistDao playlistDao;
    public final SessionManager2 preferences;
    /**
     * Plain field, null until assigned, and not observed by the UI.
     */
    public PlaylistEntity playlist;

    // UI state
    /** The loaded playlist row, which the screen shows (PlaylistObserver2 mode 11). */
    public final MutableLiveData<PlaylistEntity> playlistName = new MutableLiveData<>();
    public final MutableLiveData<String> urlText = new MutableLiveData<>("");
    /**
     * Starts as "id", unlike the other text holders, which start empty.
     */
    public final MutableLiveData<String> idText = new MutableLiveData<>("id");
    
    public final MutableLiveData<String> usernameText = new MutableLiveData<>("");
    public final MutableLiveData<String> passwordText = new MutableLiveData<>("");
    public final MutableLiveData<String> portalText = new MutableLiveData<>("");
    public final MutableLiveData<String> epgUrlText = new MutableLiveData<>("");
    public final MutableLiveData<String> userAgentText = new MutableLiveData<>("");
    /**
     * Saving and deleting start false and the enabled flag starts true.
     */
    public final MutableLiveData<Boolean> isSaving = new MutableLiveData<>(false);
    public final MutableLiveData<Boolean> isDeleting = new MutableLiveData<>(false);
    public final MutableLiveData<Boolean> isEnabled = new MutableLiveData<>(true);
    
    // Errors
public final MutableLiveData nameError = new MutableLiveData();
/**
 * Each error holder is raw-typed and starts without a value.
 */
public final MutableLiveData urlError = new MutableLiveData();
public final MutableLiveData usernameError = new MutableLiveData();
public final MutableLiveData passwordError = new MutableLiveData();
public final MutableLiveData portalError = new MutableLiveData();


    public EditPlaylistViewModel(Application application) {
        super(application);
        new MutableLiveData();
        new MutableLiveData();
        new MutableLiveData();
        AppDatabase database = AppDatabase.getInstance(application);
        // Taken from the shared AppDatabase instance.
        playlistDao = database.getPlaylistDao();
        preferences = SessionManager2.getInstance(application);
        // A single thread, so queued work runs in order.
        executor = Executors.newSingleThreadExecutor();
    }

    @Override
    public final void onCleared() {
        // Lets queued tasks finish but accepts no new ones.
        executor.shutdown();
    }
}
