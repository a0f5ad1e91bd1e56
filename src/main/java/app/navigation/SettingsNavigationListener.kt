/*
 * Routes settings-drawer selections to fragments and bridges a completed Play services Task to a
 * coroutine, depending on what target holds. For navigation, the selected item's id picks a
 * fragment, a container tag and a toolbar title. A few fragments are cached on the activity and
 * the rest are made anew each time. The fragment then replaces the content of settings_container,
 * the activity's current tag and sync state are updated, and the item is checked again. For a
 * Task, target is a CancellableContinuation that is resumed or cancelled from the task's outcome.
 */
package app.navigation

import android.content.Intent
import android.util.Log
import android.view.MenuItem
import androidx.fragment.app.Fragment
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.android.material.navigation.NavigationView
import com.haxapps.waveiptv.R
import com.albevo.wave_iptv.AppVersionFragment
import com.albevo.wave_iptv.ChannelVisibilityManagementFragment
import com.albevo.wave_iptv.ConnectionTestFragment
import com.albevo.wave_iptv.GroupManagementFragment
import com.albevo.wave_iptv.GroupVisibilityFragment
import com.albevo.wave_iptv.InfoHelpFragment
import com.albevo.wave_iptv.PlaylistGeneralFragment
import com.albevo.wave_iptv.PlaylistSettingsFragment
import com.albevo.wave_iptv.PreferencesFragment
import com.albevo.wave_iptv.RemoteControlMappingFragment
import com.albevo.wave_iptv.SettingsActivity
import com.albevo.wave_iptv.fragments.PrivacyFragment
import com.albevo.wave_iptv.fragments.TermsFragment
import com.albevo.wave_iptv.ui.activities.SubscriptionActivity
import kotlinx.coroutines.CancellableContinuation
import java.util.concurrent.SynchronousQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import java.util.concurrent.ThreadFactory as PoolThreadFactory

/**
 * Écouteur à usages multiples : navigation du menu des paramètres (changement de fragment
 * dans le conteneur settings_container), fin d'une Task et création d'objets.
 */
class SettingsNavigationListener(
    val target: Any?
) : OnCompleteListener<Any?>, NavigationView.OnNavigationItemSelectedListener {

    /**
     * Makes target a cached-style pool: no core threads, no practical thread limit, and idle
     * threads end after 60 seconds. The SynchronousQueue hands each task straight to a thread, so
     * every submit reuses an idle thread or starts a new one. Built this way, the object cannot
     * serve either callback, since both casts of target would throw.
     */
    constructor(threadFactory: PoolThreadFactory) : this(
        ThreadPoolExecutor(0, Int.MAX_VALUE, 60L, TimeUnit.SECONDS, SynchronousQueue<Runnable>(), threadFactory)
    )

    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        // target is the SettingsActivity whose drawer reports the selection; any other target
        // throws on the cast.
        val activity = target as SettingsActivity
        var title: String = activity.getString(R.string.text_parametres)
        val itemId = item.itemId
        // Read before any change, so the subscription and cloud sync branches can put the
        // highlight back on the item that was showing.
        val selectedItem = activity.navigationView.checkedItem
        val fragment: Fragment?
        var newTag: String? = null
        when (item.itemId) {
            R.id.nav_playlist_general -> {
                // General, settings, remote mapping and app version fragments are stored on the
                // activity and reused, so they keep their instance across switches. Every other
                // branch builds a new fragment each time.
                if (activity.generalFragment == null) {
                    activity.generalFragment = PlaylistGeneralFragment()
                }
                fragment = activity.generalFragment
                newTag = "general"
                title = activity.getString(R.string.text_playlist_informations)
            }

            R.id.nav_preferences -> {
                fragment = PreferencesFragment()
                newTag = "preferences"
                title = activity.getString(R.string.menu_preferences)
            }

            // Subscription opens its own activity instead of a fragment. The previously checked
            // item is restored so the drawer never stays marked on subscription, and it falls back
            // to general when nothing was checked.
            R.id.nav_subscription -> {
                activity.startActivity(Intent(activity, SubscriptionActivity::class.java))
                activity.drawerLayout?.closeDrawers()
                if (selectedItem != null) {
                    activity.navigationView.setCheckedItem(selectedItem.itemId)
                    activity.selectMenuItem(selectedItem.itemId)
                } else {
                    activity.selectMenuItem(R.id.nav_playlist_general)
                }
                return true
            }

            // Cloud sync only restores the earlier highlight (general if none) and closes the
            // drawer. It returns before any transaction.
            R.id.nav_cloud_sync -> {
                val idToReselect = selectedItem?.itemId ?: R.id.nav_playlist_general
                activity.navigationView.setCheckedItem(idToReselect)
                activity.selectMenuItem(idToReselect)
                activity.drawerLayout?.closeDrawers()
                return true
            }

            R.id.nav_playlist_settings -> {
                if (activity.settingsFragment == null) {
                    activity.settingsFragment = PlaylistSettingsFragment()
                }
                fragment = activity.settingsFragment
                newTag = "settings"
                title = activity.getString(R.string.text_playlist_configuration)
            }

            R.id.nav_remote_mapping -> {
                if (activity.remoteMappingFragment == null) {
                    activity.remoteMappingFragment = RemoteControlMappingFragment()
                }
                fragment = activity.remoteMappingFragment
                newTag = "remote_mapping"
                title = activity.getString(R.string.menu_remote_mapping)
            }

            R.id.nav_group_management -> {
                fragment = GroupManagementFragment()
                newTag = "group_management"
                title = activity.getString(R.string.menu_gestion_des_groupes)
            }

            R.id.nav_group_visibility -> {
                fragment = GroupVisibilityFragment()
                newTag = "group_visibility"
                title = activity.getString(R.string.menu_visibilité_des_groupes)
            }

            R.id.nav_channel_visibility_management -> {
                fragment = ChannelVisibilityManagementFragment()
                newTag = "channel_visibility_management"
                title = activity.getString(R.string.menu_gestion_des_chaines)
            }

            R.id.nav_connection_test -> {
                fragment = ConnectionTestFragment()
                newTag = "connection_test"
                title = activity.getString(R.string.menu_test_de_connexion)
            }

            R.id.nav_terms -> {
                fragment = TermsFragment()
                newTag = "terms"
                title = activity.getString(R.string.menu_conditions_dutilisation)
            }

            R.id.nav_privacy -> {
                fragment = PrivacyFragment()
                newTag = "privacy"
                title = activity.getString(R.string.menu_politique_de_confidentialité)
            }

            R.id.nav_app_version -> {
                if (activity.appVersionFragment == null) {
                    activity.appVersionFragment = AppVersionFragment()
                }
                fragment = activity.appVersionFragment
                newTag = "app_version"
                title = activity.getString(R.string.menu_app_version)
            }

            R.id.nav_version -> {
                fragment = InfoHelpFragment()
                newTag = "info_help"
                title = activity.getString(R.string.menu_info_aide)
            }

            else -> {
                // Unknown ids skip the transaction and the re-check but still close the drawer and
                // report the event as handled.
                fragment = null
            }
        }

        if (fragment != null) {
            val tag = newTag
            val transaction = activity.fragmentManager.beginTransaction()
            // replace removes whatever sits in settings_container and adds this fragment under the
            // tag, so the tag identifies the shown screen. commit only schedules the change, so it
            // applies asynchronously.
            transaction.replace(R.id.settings_container, fragment, tag)
            transaction.commit()
            activity.toolbarTitle.text = title
            // An exception from the tag update, syncUpdateState or the log is swallowed. The
            // remaining steps in this block are skipped, but the menu check and drawer close below
            // still run.
            try {
                // ✅ IMPORTANT : Mettre à jour le tag courant
                activity.currentFragmentTag = tag

                activity.syncUpdateState()

                Log.d("FadeMove", "Fragment actif changé pour : $tag")
            } catch (e: Exception) {
                // Les erreurs de notification sont ignorées
            }

            // Checked after the commit so the drawer highlight matches the fragment just shown.
            activity.navigationView.setCheckedItem(itemId)
            activity.selectMenuItem(itemId)
        }

        activity.drawerLayout?.closeDrawers()
        // Returning true tells NavigationView to show the item as selected, even for ids that were
        // not handled.
        return true
    }

    @Suppress("UNCHECKED_CAST")
    override fun onComplete(task: Task<Any?>) {
        val exception = task.exception
        val continuation = target as CancellableContinuation<Any?>
        if (exception == null) {
            if (task.isCanceled) {
                continuation.cancel(null)
            } else {
                continuation.resumeWith(Result.success(task.result))
            }
        } else {
            continuation.resumeWith(Result.failure(exception))
        }
    }
}
