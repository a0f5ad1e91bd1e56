/*
 * Turns update broadcasts into repository calls: a status broadcast passes its progress and status
 * text to handleProgressUpdate, a completion broadcast passes its message and success flag to
 * notifyStatus, and a null intent or any other action is ignored.
 */
package com.albevo.wave_iptv.update.repository

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import app.update2.UpdateRepository

class UpdateBroadcastReceiver(  private val repository: UpdateRepository
) : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {
        intent?.let {
            when (it.action) {
                "com.albevo.wave_iptv.UPDATE_STATUS" -> {
                    // A missing extra becomes an empty status and a progress of 0, so a bare
                    // status broadcast still reaches the repository.
                    val status = it.getStringExtra("status") ?: ""
                    val progress = it.getIntExtra("progress", 0)
                    repository.handleProgressUpdate(progress, status)

                }
                "com.albevo.wave_iptv.UPDATE_COMPLETE" -> {
                    val success = it.getBooleanExtra("success", false)
                    val message = it.getStringExtra("message") ?: ""
                    repository.notifyStatus(message, success)
                }
            }
        }
    }
}
