package com.albevo.wave_iptv

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/**
 * Met à jour l'indicateur de chargement de l'EpgFragment selon l'état de la mise à jour du contenu.
 */
class UpdateStatusReceiver(private val fragment: EpgFragment) : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        // A null intent is ignored.
        intent ?: return
        when (intent.action) {
            "com.albevo.wave_iptv.UPDATE_STATUS" -> {
                // A missing content_completed extra reads as false, which turns the loading
                // indicator on.
                val contentCompleted = intent.getBooleanExtra("content_completed", false)
                if (contentCompleted) {
                    // La mise à jour est terminée
                    fragment.setLoadingState(false)
                } else {
                    // La mise à jour est en cours
                    fragment.setLoadingState(true)
                }
            }

            "com.albevo.wave_iptv.UPDATE_COMPLETE" -> {
                // UPDATE_COMPLETE always clears the indicator, whatever its extras.
                fragment.setLoadingState(false)
            }
        }
    }
}
