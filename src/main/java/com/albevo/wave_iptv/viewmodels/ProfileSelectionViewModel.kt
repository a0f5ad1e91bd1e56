package com.albevo.wave_iptv.viewmodels

import android.app.Application
import android.util.Log
import androidx.activity.m_2
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.map
import app.background.ProfileLookupFunction
import com.albevo.wave_iptv.AppDatabase
import livedata.MutableStateLiveData
import app.session.SessionManager2
import java.util.Collections
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors

open class ProfileSelectionViewModel(application: Application) : AndroidViewModel(application) {
    private val database = AppDatabase.getInstance(application)
    val userDao = database.getUserDao()
    val playlistDao = database.getPlaylistDao()
    private val profileRepository = SessionManager2.getInstance(application)
    val message = MutableLiveData<NavigationDestination?>()
    val isLoading = MutableLiveData(false)
    val errorMessage = MutableLiveData<String?>()
    val selectedProfile = MutableLiveData<ProfileDatabase?>()
    val profiles = MutableStateLiveData<List<ProfileDatabase>>(0)
    val playlists = MutableStateLiveData<List<Playlist?>?>(0)
    val currentProfile = MutableStateLiveData<ProfileDatabase?>(0)
    private val _isDataLoaded = MutableLiveData(false)
    /**
     * One thread, so queued tasks run one at a time in submission order.
     */
    private val executor = Executors.newSingleThreadExecutor()
    val currentUser: LiveData<User?>
    val profileResult: LiveData<ProfileLoaderResult?>
    init {
        // map runs the function on the main thread for each new value, and only while the result
        // is observed.
        currentUser = profileRepository.userIdLiveData.map(ProfileLookupFunction(this, 0))

        profileResult = profileRepository.playlistIdChanges.map(ProfileLookupFunction(this, 1))

        // This startup task runs on the executor, off the main thread.
        executor.execute(m_2(this, 17))
    }

    override fun onCleared() {
        // Queued tasks still finish, but later submissions throw RejectedExecutionException.
        executor.shutdown()
    }
    fun updateSession(userId: Long, playlistId: Long) {
        profileRepository.setActiveUserAndPlaylist(userId, playlistId)
        Log.d(
            "ProfileSelectionVM",
            "Session mise à jour - Utilisateur: $userId, Playlist: $playlistId"
        )
    }
    fun getString(resId: Int): String {
        return getApplication<Application>().getString(resId)
    }
    companion object {
        /**
         * Can be changed from several threads at once. ConcurrentHashMap rejects null keys, so
         * adding null throws despite the String? type.
         */
        val activeSessions: MutableSet<String?> = Collections.newSetFromMap<String?>(
            ConcurrentHashMap<String?, Boolean?>()
        )
    }
}
