package com.albevo.wave_iptv.viewmodels

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class NavigationViewModel : ViewModel() {
    /**
     * Starts with no value, so observers receive nothing until one is set.
     */
    private val _destination = MutableLiveData<NavigationDestination>()
    val destination: LiveData<NavigationDestination> = _destination

    init {
        // Created but never kept
        MutableLiveData<Any>()
    }
}
