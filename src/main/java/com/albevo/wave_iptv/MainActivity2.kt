/*
 * Hosts the EpgFragment in fragment_container and turns navigation intents into an EPG target on
 * the activity-scoped NavigationViewModel. Both the launch intent from onCreate and later intents
 * from onNewIntent go through handleIntent, which acts only on navigateTo "epg" with all three ids
 * present. On destroy it clears the db_in_use_by_ui preference unless UpdateRepository reports an
 * update in progress.
 */
package com.albevo.wave_iptv

import android.content.Intent
import android.os.Bundle
import android.util.Log
import androidx.lifecycle.ViewModelProvider
import com.haxapps.waveiptv.R
import com.albevo.wave_iptv.viewmodels.NavigationViewModel
import app.background.EpgNavigationTarget
import app.update2.UpdateRepository

class MainActivity2 : BaseActivity() {

    /**
     * Obtained lazily and scoped to this activity, so the instance and any epgTarget set on it
     * survive configuration changes.
     */
    private val navigationViewModel: NavigationViewModel by lazy { ViewModelProvider(this).get(NavigationViewModel::class.java) }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main2)
        // Traiter l'intent initial
        handleIntent(intent)
        // The fragment is added only on first creation. After recreation the fragment manager
        // restores it, and replacing it again would discard that restored instance.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().apply {
                replace(R.id.fragment_container, EpgFragment())
                commit()
            }
        }
    }
    override fun onDestroy() {
        super.onDestroy()
        // While an update is running, the preference is left as it is, so the database stays
        // marked as in use after this activity is gone.
        val isUpdating = UpdateRepository.getInstance(applicationContext).stateReader.value.isUpdating
        if (!isUpdating) {
            val prefs = getSharedPreferences("IPTVPrefs", android.content.Context.MODE_PRIVATE)
            prefs.edit().putBoolean("db_in_use_by_ui", false).apply()
            Log.d("MainActivity2", "Libération de la référence à la base de données")
        } else {
            Log.d("MainActivity2", "Mise à jour en cours - conservation de la base de données")
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // 1. Mettre à jour l'intent de l'activité pour qu'il soit cohérent
        setIntent(intent)
        // 2. Traiter le nouvel intent
        handleIntent(intent)
    }

    fun handleIntent(intent: Intent?) {
        intent ?: return

        val extra = intent.getStringExtra("navigateTo")
        // Intents without navigateTo set to "epg" are ignored, including the launch intent.
        if ("epg" == extra) {
            Log.d("MainActivity2", "handleIntent: Reçu instruction de naviguer vers EPG.")

            // Récupérer TOUS les IDs nécessaires, y compris playlistId
            val targetChannelId = intent.getIntExtra("targetChannelId", -1)
            val targetGroupId = intent.getLongExtra("targetGroupId", -1L)
            val targetPlaylistId = intent.getLongExtra("targetPlaylistId", -1L)

            Log.d(
                "MainActivity2",
                "handleIntent: IDs cibles reçus - Channel=$targetChannelId, Group=$targetGroupId, Playlist=$targetPlaylistId"
            )

            // Mettre à jour le ViewModel avec les 3 IDs
            val viewModel = navigationViewModel
            // A target is published only when all three ids differ from -1. For example, channel
            // 12, group 4, playlist -1 only logs a warning and leaves epgTarget unchanged.
            if (targetChannelId != -1 && targetGroupId != -1L && targetPlaylistId != -1L) {
                viewModel.epgTarget.value = EpgNavigationTarget(targetChannelId, targetGroupId, targetPlaylistId)
                Log.d(
                    "NavigationViewModel",
                    "setEpgTarget: Target set - Channel=$targetChannelId, Group=$targetGroupId, Playlist=$targetPlaylistId"
                )
            } else {
                Log.w("NavigationViewModel", "setEpgTarget: IDs invalides, target non défini.")
            }

        }
    }
}
