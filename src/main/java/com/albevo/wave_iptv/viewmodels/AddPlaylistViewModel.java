/*
 * Holds the form state of the add-playlist screen: text fields for name, URL, credentials and
 * portal, the source type, a loading flag, one error holder per field, and holders for messages,
 * the EPG URL and the save result. The constructor wires the user and playlist DAOs, the session
 * preferences and a single-thread executor, and onCleared shuts the executor down.
 */
package com.albevo.wave_iptv.viewmodels;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import app.session.SessionManager2;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.dao.PlaylistDao;
import com.albevo.wave_iptv.dao.UserDao;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AddPlaylistViewModel extends AndroidViewModel {
    public final UserDao userDao;
    public final PlaylistDao playlistDao;
    public final ExecutorService executor;
    public final SessionManager2 preferences;
    
    /**
     * Starts at -1 until assigned; it is not LiveData, so changes are not observed.
     */
    public long playlistId = -1;
    

    // UI State
    public final MutableLiveData<String> nameText = new MutableLiveData<>("");
    public final MutableLiveData<String> urlText = new MutableLiveData<>("");
    public final MutableLiveData<String> usernameText = new MutableLiveData<>("");
    public final MutableLiveData<String> passwordText = new MutableLiveData<>("");
    public final MutableLiveData<String> portalText = new MutableLiveData<>("");
    /**
     * The source type is kept as a string that starts as "M3U_URL", while the text fields start
     * empty.
     */
    public final MutableLiveData<String> sourceType = new MutableLiveData<>("M3U_URL");
    public final MutableLiveData<Boolean> isLoading = new MutableLiveData<>(false);
    
/**
 * Each field has its own error holder, empty until an error is set.
 */
public final MutableLiveData nameError = new MutableLiveData();
public final MutableLiveData urlError = new MutableLiveData();
public final MutableLiveData usernameError = new MutableLiveData();
public final MutableLiveData passwordError = new MutableLiveData();
public final MutableLiveData portalError = new MutableLiveData();
/** Messages that are only toasted, the EPG URL, the source-type error and the save result. */
public final MutableLiveData errorMessage;
public final MutableLiveData<String> epgUrl;
public final MutableLiveData typeError;
public final MutableLiveData saveResult;


    /**
     * The four holders declared without initializers are created here, before the database and
     * preferences are looked up.
     */
    public AddPlaylistViewModel(Application application) {
        super(application);
        errorMessage = new MutableLiveData();
        epgUrl = new MutableLiveData<>();
        typeError = new MutableLiveData();
        saveResult = new MutableLiveData();
        AppDatabase database = AppDatabase.getInstance(application);
        userDao = database.getUserDao();
        playlistDao = database.getPlaylistDao();
        preferences = SessionManager2.getInstance(application);
        // A single thread, so queued tasks run one at a time in order.
        executor = Executors.newSingleThreadExecutor();
    }

    @Override
    public final void onCleared() {
        // Queued tasks may still finish, but no new ones are accepted after this.
        executor.shutdown();
    }
}
