package com.albevo.wave_iptv.viewmodels

import android.app.Application
import android.util.Log
import androidx.activity.PostedTaskRunnable
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.map
import androidx.lifecycle.switchMap
import app.background.ProfileLookupFunction
import com.albevo.wave_iptv.AppDatabase
import com.albevo.wave_iptv.entity.PlaylistEntity
import com.albevo.wave_iptv.entity.UserEntity
import app.session.SessionManager2
import java.util.Collections
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors

open class ProfileSelectionViewModel(application: Application) : AndroidViewModel(application) {
    private val database = AppDatabase.getInstance(application)
    @JvmField val userDao = database.getUserDao()
    @JvmField val playlistDao = database.getPlaylistDao()
    @JvmField val profileRepository = SessionManager2.getInstance(application)
    /** The profiles to show. */
    @JvmField val message = MutableLiveData<List<UserEntity>?>()
    @JvmField val isLoading = MutableLiveData(false)
    /** The active playlists of the chosen profile, when there are several to choose from. */
    @JvmField val errorMessage = MutableLiveData<List<PlaylistEntity>?>()
    /** The id of the profile whose playlists are offered. */
    @JvmField val selectedProfile = MutableLiveData<Long?>()
    /** Error texts of the profile list and of the profile choice. */
    @JvmField val mutableProfiles = MutableLiveData<String?>()
    @JvmField val mutablePlaylists = MutableLiveData<String?>()
    /** True once no profile is left, which sends the user to onboarding. */
    @JvmField val mutableCurrentProfile = MutableLiveData<Boolean?>()
    private val _isDataLoaded = MutableLiveData(false)
    /**
     * One thread, so queued tasks run one at a time in submission order.
     */
    @JvmField val executor = Executors.newSingleThreadExecutor()
    /** The playlists of the active user. */
    @JvmField val currentUser: LiveData<List<PlaylistEntity>>
    /** The name of the active playlist. */
    @JvmField val profileResult: LiveData<String>
    init {
        // The functions run on the main thread for each new value, and only while the result is
        // observed: the user id gives that user's playlists, the active playlist row its name.
        @Suppress("UNCHECKED_CAST")
        currentUser = profileRepository.userIdLiveData.switchMap(ProfileLookupFunction(this, 0) as (Long) -> LiveData<List<PlaylistEntity>>)

        @Suppress("UNCHECKED_CAST")
        profileResult = (profileRepository.activePlaylist as LiveData<PlaylistEntity?>).map(ProfileLookupFunction(this, 1) as (PlaylistEntity?) -> String)

        // This startup task runs on the executor, off the main thread.
        executor.execute(PostedTaskRunnable(this, 17))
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
        @JvmField val activeSessions: MutableSet<String?> = Collections.newSetFromMap<String?>(
            ConcurrentHashMap<String?, Boolean?>()
        )
    }
}
