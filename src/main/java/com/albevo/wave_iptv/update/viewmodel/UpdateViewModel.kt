/*
 * Gives the UI access to the shared UpdateRepository and keeps the repository listening while the
 * view model lives. On creation it takes the repository singleton and its state reader, then
 * launches four coroutines in viewModelScope that run the repository's observe functions, so they
 * are cancelled when the view model is cleared. updateIptvData passes the chosen sync options on
 * to startUpdate in the order the repository expects. onCleared unbinds the repository's service
 * connection, but only if the repository reports it as bound.
 */
package com.albevo.wave_iptv.update.viewmodel

import android.app.Application
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch
import app.update.UpdateState
import app.update2.UpdateRepository
import app.update2.model.UpdateEvent
import com.albevo.wave_iptv.update.model.SyncOptions

class UpdateViewModel(application: Application) : AndroidViewModel(application) {

    val statusFlow = MutableSharedFlow<UpdateProgress>()
    @JvmField val repository: UpdateRepository = UpdateRepository.getInstance(application).apply {
        Log.d("UpdateViewModel", "UpdateViewModel créé avec repository: $this")

    }
    private val _updateStatus = MutableLiveData<UpdateState?>()
    @JvmField val updateStatus: LiveData<UpdateState?> = _updateStatus

    private val _updateComplete = MutableLiveData<UpdateEvent?>()
    @JvmField val updateComplete: LiveData<UpdateEvent?> = _updateComplete

    /**
     * state is the repository's stateReader object itself, since apply returns its receiver after
     * logging the current value.
     */
    @JvmField val state = repository.stateReader.apply {
        Log.d("UpdateViewModel", "État initial: ${repository.stateReader.value}")
    }

    val statusCollector = statusFlow.asSharedFlow()

    init {
        viewModelScope.launch {
            repository.observeStatusUpdates()
        }

        // Observe la complétion
        viewModelScope.launch {
            repository.observeCompletion()
        }
        viewModelScope.launch {
            repository.observeStateFlow()
        }

        viewModelScope.launch {
            repository.observeStatusFlow()
        }
    }
    /** Starts a manual update of the chosen contents through UpdateService. */
    fun updateIptvData(options: SyncOptions) {
        repository.startUpdate(options.films, options.series, options.channels, options.epgEnabled, options.keepFavorites)
    }

    override fun onCleared() {
        if (repository.serviceBound) {
            repository.context.unbindService(repository.serviceConnection)
            // The flag lives on the shared repository, so resetting it keeps any later clear from
            // unbinding a connection that is no longer bound.
            repository.serviceBound = false
            Log.d("UpdateRepository", "Service délié et callback supprimé")
        }
    }
}
