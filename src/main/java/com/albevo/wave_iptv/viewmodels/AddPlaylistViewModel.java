package com.albevo.wave_iptv.viewmodels;

import livedata.MutableStateLiveData;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.d0;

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
     * Stays -1 until a playlist id is assigned.
     */
    public long playlistId = -1;
    

    // UI State
    public final d0<String> nameText = new d0<>("");
    public final d0<String> urlText = new d0<>("");
    public final d0<String> usernameText = new d0<>("");
    public final d0<String> passwordText = new d0<>("");
    public final d0<String> portalText = new d0<>("");
    /**
     * New forms default to the M3U_URL source type.
     */
    public final d0<String> sourceType = new d0<>("M3U_URL");
    public final d0<Boolean> isLoading = new d0<>(false);
    
/**
 * Each field has its own error holder, starting at 0.
 */
public final MutableStateLiveData nameError = new MutableStateLiveData(0);
public final MutableStateLiveData urlError = new MutableStateLiveData(0);
public final MutableStateLiveData usernameError = new MutableStateLiveData(0);
public final MutableStateLiveData passwordError = new MutableStateLiveData(0);
public final MutableStateLiveData portalError = new MutableStateLiveData(0);


    public AddPlaylistViewModel(Application application) {
        super(application);
        new MutableStateLiveData(0);
        new d0<>();
        new MutableStateLiveData(0);
        new MutableStateLiveData(0);
        AppDatabase database = AppDatabase.getInstance(application);
        userDao = database.getUserDao();
        playlistDao = database.getPlaylistDao();
        preferences = SessionManager2.getInstance(application);
        // One thread keeps database work in submission order.
        executor = Executors.newSingleThreadExecutor();
    }

    @Override
    public final void b() {
        // Stops new tasks; ones already queued still run.
        executor.shutdown();
    }
}
