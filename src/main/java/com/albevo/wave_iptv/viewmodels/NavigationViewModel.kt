package com.albevo.wave_iptv.viewmodels

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.background.EpgNavigationTarget

class NavigationViewModel : ViewModel() {
    /**
     * Starts with no value, so observers receive nothing until one is set.
     */
    private val _destination = MutableLiveData<EpgNavigationTarget>()
    val destination: LiveData<EpgNavigationTarget> = _destination

    /** The channel MainActivity2 was asked to show; the EPG screen consumes it by setting null. */
    val epgTarget: MutableLiveData<EpgNavigationTarget?>

    init {
        epgTarget = MutableLiveData<EpgNavigationTarget?>()
    }
}
