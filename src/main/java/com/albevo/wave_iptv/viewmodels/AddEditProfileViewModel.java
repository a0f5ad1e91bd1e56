package com.albevo.wave_iptv.viewmodels;

import livedata.MutableStateLiveData;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.d0;

import app.session.SessionManager2;

import com.haxapps.waveiptv.R;
import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.dao.PlaylistDao;
import com.albevo.wave_iptv.dao.UserDao;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Holds the add/edit profile form: name text and hint, loading and error state, event holders and
 * the avatar choices.
 */
public class AddEditProfileViewModel extends AndroidViewModel {

    public final UserDao userDao;
    public final PlaylistDao playlistDao;
    public final ExecutorService executor;
    public final SessionManager2 preferences;
    /**
     * Starts null, unlike the name text, which starts empty.
     */
    public final d0<String> errorMessage = new d0<>(null);
    public final d0<String> nameText = new d0<>("");
    public final d0<String> nameHint = new d0<>();
    public final d0<Boolean> isLoading = new d0<>(false);
    public final MutableStateLiveData saveEvent;
    public final MutableStateLiveData deleteEvent;
    public final MutableStateLiveData navigateEvent;
    public final MutableStateLiveData closeEvent;
    public final d0<List<Integer>> avatarOptions = new d0<>();

    public AddEditProfileViewModel(Application application) {
        super(application);

        new MutableStateLiveData(0);
        saveEvent = new MutableStateLiveData(0);
        deleteEvent = new MutableStateLiveData(0);
        navigateEvent = new MutableStateLiveData(0);
        closeEvent = new MutableStateLiveData(0);

        AppDatabase database = AppDatabase.getInstance(application);
        userDao = database.getUserDao();
        playlistDao = database.getPlaylistDao();
        // One thread runs database tasks one at a time, in the order they are submitted.
        executor = Executors.newSingleThreadExecutor();
        preferences = SessionManager2.getInstance(application);

        // Entries are drawable resource ids, and their order here is the order published.
        // Arrays.asList gives a fixed-size list, so adding or removing entries throws.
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
        avatarOptions.i(avatarResIds);
    }

    @Override
    public final void b() {
        // Already queued tasks still run after shutdown, but new ones are rejected.
        executor.shutdown();
    }
}
