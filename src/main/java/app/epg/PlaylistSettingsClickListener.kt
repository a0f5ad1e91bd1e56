/*
 * Handles clicks on the playlist settings screen, with mode choosing the action. Modes 0 and 1
 * open the time picker, 2 starts a data update, 3 opens playlist management, 4 opens profile
 * selection, and any other value stops a running update. The update path first disables the button
 * and shows a preparing status with indeterminate progress. It undoes both and shows an error
 * dialog when no category is checked or no view model exists. Otherwise it builds SyncOptions from
 * the four checkboxes and the keep_favorites preference, launches the update, and marks the
 * fragment as updating.
 */
package app.epg

import android.content.Context
import android.content.Intent
import android.util.Log
import android.view.View
import androidx.lifecycle.viewModelScope
import com.haxapps.waveiptv.R
import com.albevo.wave_iptv.PlaylistSettingsFragment
import com.albevo.wave_iptv.ProfileSelectionActivity
import com.albevo.wave_iptv.UpdateService
import com.albevo.wave_iptv.update.model.SyncOptions
import kotlinx.coroutines.launch

class PlaylistSettingsClickListener(
    private val fragment: PlaylistSettingsFragment, private val mode: Int
) : android.view.View.OnClickListener {
    override fun onClick(view: android.view.View) {
        when (mode) {
            0 -> fragment.showTimePickerDialog()
            1 -> fragment.showTimePickerDialog()
            2 -> {
                Log.d("PlaylistSettings", "Bouton de mise à jour cliqué")
                fragment.updateButton.isEnabled = false
                fragment.updateStatusText?.let {
                    it.text = fragment.getString(R.string.update_preparation)
                    it.visibility = View.VISIBLE
                }
                fragment.updateProgress?.let {
                    it.isIndeterminate = true
                    it.visibility = View.VISIBLE
                }
                val viewModel = fragment.updateViewModel
                val noneSelected =
                    !fragment.filmsCheckBox.isChecked && !fragment.seriesCheckBox.isChecked && !fragment.channelsCheckBox.isChecked && !fragment.epgCheckBox.isChecked
                // The category check runs before the view model check, so when both fail only the
                // category error is shown.
                if (noneSelected) {
                    Log.w(
                        "PlaylistSettings", "Aucune catégorie sélectionnée pour la mise à jour"
                    )
                    fragment.updateButton.isEnabled = true
                    fragment.updateStatusText?.visibility = View.GONE
                    fragment.updateProgress?.visibility = View.GONE
                    fragment.showErrorDialog(fragment.getString(R.string.error_veuillez_selectionner_au_moins_un_contenu_a_mettre_a_jour))
                    return
                }
                if (viewModel == null) {
                    Log.e(
                        "PlaylistSettings",
                        "UpdateViewModel est null, impossible de démarrer la mise à jour"
                    )
                    fragment.updateButton.isEnabled = true
                    fragment.updateStatusText?.visibility = View.GONE
                    fragment.updateProgress?.visibility = View.GONE
                    fragment.showErrorDialog(fragment.getString(R.string.error_update_system_not_initialized))
                    return
                }
                Log.d("PlaylistSettings", "Préparation des options de mise à jour")
                // keep_favorites defaults to true both when the key is absent and when the
                // fragment has no context.
                val keepFavorites =
                    fragment.context?.getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE)
                        ?.getBoolean(
                            "keep_favorites", true
                        ) ?: true
                val films = fragment.filmsCheckBox.isChecked
                val series = fragment.seriesCheckBox.isChecked
                val channels = fragment.channelsCheckBox.isChecked
                val epg = fragment.epgCheckBox.isChecked
                val syncOptions = SyncOptions(
                    films,
                    series,
                    channels,
                    epg,
                    keepFavorites
                )
                Log.d(
                    "PlaylistSettings",
                    "Options créées: films=$films, " + "series=$series, " + "channels=$channels, " + "epg=$epg, " + "keepFavorites=$keepFavorites"
                )
                Log.d("PlaylistSettings", "Démarrage de la mise à jour via UpdateViewModel")
                // launch returns at once, so the lines after it run before the update finishes,
                // and the UI is disabled immediately.
                viewModel.viewModelScope.launch {
                    viewModel.updateIptvData(syncOptions)
                }
                Log.d("PlaylistSettings", "Désactivation immédiate de l'UI")
                fragment.updateInProgress = true
                fragment.disableUpdateUi()
            }

            3 -> {
                fragment.openPlaylistManagement()
            }

            4 -> {
                // Gestion des utilisateurs (ouvrir ProfileSelectionActivity)
                try {
                    // Any exception while building the intent or starting the activity is shown in
                    // an error dialog that includes its message.
                    val intent = Intent(
                        fragment.activity,
                        ProfileSelectionActivity::class.java
                    )
                    fragment.startActivity(intent)
                } catch (e: Exception) {
                    fragment.showErrorDialog(
                        fragment.getString(
                            R.string.error_impossible_douvrir_la_gestion_des_utilisateurs,
                            e.message
                        )
                    )
                }
            }

            else -> {
                // The stop button is disabled first. Stopping then asks the repository to stop in
                // the view model's scope, if a view model exists, and separately sends the stop
                // action to UpdateService, if a context is attached. Any exception is swallowed,
                // which leaves the stop button disabled.
                try {
                    fragment.stopButton.isEnabled = false
                    val viewModel = fragment.updateViewModel
                    viewModel?.let {
                        it.viewModelScope.launch {
                            it.repository.stopUpdate()
                        }
                    }
                    val context = fragment.context
                    if (context != null) {
                        val intent = Intent(
                            context,
                            UpdateService::class.java
                        )
                        intent.action = "com.albevo.wave_iptv.STOP_UPDATE"
                        context.startService(intent)
                    }
                } catch (se: Exception) {
                    // Échec silencieux de l'arrêt
                }
            }
        }
    }
}
