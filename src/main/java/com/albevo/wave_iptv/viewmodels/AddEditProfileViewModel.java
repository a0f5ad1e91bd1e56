/*
 * Holds the state of the profile add/edit screen. The constructor wires the user and playlist DAOs
 * from the shared database, the session preferences and a single-thread executor, creates the
 * empty event holders, and publishes the fixed list of avatar drawable ids. onCleared shuts down
 * the executor.
 */
package com.albevo.wave_iptv.viewmodels;


import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import app.session.SessionManager2;

import com.haxapps.waveiptv.R;
import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.dao.PlaylistDao;
import com.albevo.wave_iptv.dao.UserDao;
import com.albevo.wave_iptv.entity.UserEntity;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AddEditProfileViewModel extends AndroidViewModel {

    /**
     * Both DAOs come from the one AppDatabase instance fetched in the constructor.
     */
    public final UserDao userDao;
    public final PlaylistDao playlistDao;
    /**
     * A single thread, so tasks submitted here run one at a time in submission order.
     */
    public final ExecutorService executor;
    public final SessionManager2 preferences;
    /**
     * The profile being edited (null when adding), which the save updates. Starts null, unlike the
     * name text, which starts empty.
     */
    public final MutableLiveData<UserEntity> errorMessage = new MutableLiveData<>(null);
    public final MutableLiveData<String> nameText = new MutableLiveData<>("");
    /** The chosen avatar's drawable id. */
    public final MutableLiveData<Integer> nameHint = new MutableLiveData<>();
    /** True in edit mode, once the profile is loaded. */
    public final MutableLiveData<Boolean> isLoading = new MutableLiveData<>(false);
    /** Set when the profile to edit is not found. */
    public final MutableLiveData loadError;
    /**
     * Raw-typed event holders, each created without a value in the constructor.
     */
    public final MutableLiveData saveEvent;
    public final MutableLiveData deleteEvent;
    public final MutableLiveData navigateEvent;
    public final MutableLiveData closeEvent;
    public final MutableLiveData<List<Integer>> avatarOptions = new MutableLiveData<>();

    public AddEditProfileViewModel(Application application) {
        super(application);

        loadError = new MutableLiveData();
        saveEvent = new MutableLiveData();
        deleteEvent = new MutableLiveData();
        navigateEvent = new MutableLiveData();
        closeEvent = new MutableLiveData();

        AppDatabase database = AppDatabase.getInstance(application);
        userDao = database.getUserDao();
        playlistDao = database.getPlaylistDao();
        executor = Executors.newSingleThreadExecutor();
        preferences = SessionManager2.getInstance(application);

        // Arrays.asList gives a fixed-size list of 21 ids. The order written here is the order
        // published.
        List<Integer> avatarResIds = Arrays.asList(
            R.drawable.profil6,
            R.drawable.profil8,
            R.drawable.profil9,
            R.drawable.profil10,
            R.drawable.profil11,
            R.drawable.profil12,
            R.drawable.profil13,
            R.drawable.profil14,
            R.drawable.profil15,
            R.drawable.profil16,
            R.drawable.profil17,
            R.drawable.profil18,
            R.drawable.profil20,
            R.drawable.profil21,
            R.drawable.profil22,
            R.drawable.profil23,
            R.drawable.profil1,
            R.drawable.profil2,
            R.drawable.profil3,
            R.drawable.profil4,
            R.drawable.profil5
        );
        // postValue hands the list over to the main thread later rather than setting it at once.
        // LiveData keeps the latest value, so observers that attach after construction still
        // receive it.
        avatarOptions.postValue(avatarResIds);
    }

    @Override
    public final void onCleared() {
        // shutdown lets already queued tasks finish but rejects new ones.
        executor.shutdown();
    }
}
