/*
 * After a reboot, reschedules or cancels the daily automatic update. When auto_update is on in
 * IPTVPrefs, it computes the delay to the next stored hour and minute, enqueues a 24-hour periodic
 * UpdateWorker under one unique name, saves that time and broadcasts it; otherwise it cancels that
 * work.
 */
package com.albevo.wave_iptv

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.concurrent.TimeUnit
import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.NetworkType
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import com.albevo.wave_iptv.workers.UpdateWorker

/**
 * Reçoit l'événement de démarrage du système pour déclencher
 * la vérification des mises à jour automatiques si nécessaire
 */
class BootReceiver : BroadcastReceiver() {

    companion object {
        private const val TAG = "BootReceiver"
        private const val UPDATE_WORK_NAME = "auto_update_work"
    }

    override fun onReceive(context: Context, intent: Intent) {
        // Reacts to the standard boot action and to the quick-boot action string; any other action
        // does nothing.
        if (intent.action == Intent.ACTION_BOOT_COMPLETED ||
            intent.action == "android.intent.action.QUICKBOOT_POWERON") {

            Log.d(TAG, "Boot completed - vérification des mises à jour automatiques")

            // A missing auto_update key counts as off, so a fresh install only cancels the work.
            val prefs = context.getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE)
            val autoUpdateEnabled = prefs.getBoolean("auto_update", false)

            if (autoUpdateEnabled) {
                Log.d(TAG, "Mise à jour automatique activée")

                // Récupérer l'heure programmée
                val hour = prefs.getInt("auto_update_hour", 4)
                val minute = prefs.getInt("auto_update_minute", 0)
                
                // Calculer le délai initial
                val now = Calendar.getInstance()
                val target = Calendar.getInstance()
                target.set(Calendar.HOUR_OF_DAY, hour)
                target.set(Calendar.MINUTE, minute)
                target.set(Calendar.SECOND, 0)
                target.set(Calendar.MILLISECOND, 0)
                
                // Si l'heure est déjà passée aujourd'hui, programmer pour demain
                if (target.timeInMillis <= now.timeInMillis) {
                    target.add(Calendar.DAY_OF_YEAR, 1)
                }
                
                // A target equal to now also moves a day ahead, so the delay is never zero. For
                // example, at 10:30 with 04:00 stored, the target becomes tomorrow at 04:00,
                // giving 17.5 h, or 63,000,000 ms.
                val delay = target.timeInMillis - now.timeInMillis
                
                // Programmer la tâche, réseau connecté requis
                val constraints = Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build()

                // Only the first run follows the computed delay; later runs follow the 24-hour
                // period, not the clock. Retries back off exponentially from 24 s (24, 48, 96 s),
                // and CANCEL_AND_REENQUEUE replaces any work under this name, so repeated boots
                // leave a single schedule.
                val updateWork = PeriodicWorkRequest.Builder(UpdateWorker::class.java, 24, TimeUnit.HOURS)
                    .setInitialDelay(delay, TimeUnit.MILLISECONDS)  // Premier déclenchement à l'heure programmée
                    .setBackoffCriteria(BackoffPolicy.EXPONENTIAL, 24, TimeUnit.SECONDS)
                    .setConstraints(constraints)
                    .addTag("auto_update")
                    .build()

                // Enregistrer la tâche sous son nom unique
                WorkManager.getInstance(context)
                    .enqueueUniquePeriodicWork(UPDATE_WORK_NAME, ExistingPeriodicWorkPolicy.CANCEL_AND_REENQUEUE, updateWork)
                
                Log.d(TAG, "Mise à jour automatique programmée pour: ${SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(Date(target.timeInMillis))}")
                
                // Sauvegarder le prochain déclenchement
                prefs.edit().putLong("next_auto_update", target.timeInMillis).apply()
                
                // Envoyer la notification de réprogrammation
                val rescheduledIntent = Intent("com.albevo.wave_iptv.UPDATE_SCHEDULED")
                // Carries the same epoch-millisecond value that was saved as next_auto_update.
                rescheduledIntent.putExtra("next_update_time", target.timeInMillis)
                context.sendBroadcast(rescheduledIntent)
            } else {
                // Cancelling a name that has no work does nothing.
                Log.d(TAG, "Mise à jour automatique désactivée")
                // Annuler les tâches existantes si désactivées
                WorkManager.getInstance(context).cancelUniqueWork(UPDATE_WORK_NAME)
            }
        }
    }
}
