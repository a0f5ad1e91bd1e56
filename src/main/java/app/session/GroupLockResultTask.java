package app.session;

import android.content.Intent;
import android.widget.Toast;

import app.epg.PendingRequest;
import app.util.SheetPostTask;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.haxapps.waveiptv.R;
import com.albevo.wave_iptv.GroupVisibilityListFragment;

/**
 * Action finale après la modification du lock dans la base de données.
 * 1. Succès: Met à jour l'état local du groupe, notifie l'adaptateur, affiche
 * un Toast et diffuse un intent de changement de verrouillage.
 * 2. Échec: Affiche un Toast d'erreur générique.
 */
public final class GroupLockResultTask implements Runnable {

    /**
     * Kind 0 is success and 1 is failure. The exception passed in is not kept, so a failure only
     * shows a generic message.
     */
    public final int kind;
    public final SheetPostTask request;

    /**
     * Constructeur pour le succès.
     */
    public GroupLockResultTask(SheetPostTask request) {
        this.kind = 0;
        this.request = request;
    }

    /**
     * Constructeur pour l'échec (prend une exception comme paramètre).
     */
    public GroupLockResultTask(SheetPostTask request, Exception exception) {
        this.kind = 1;
        this.request = request;
    }

    /**
     * Exécute l'action UI/Broadcast.
     */
    @Override
    public final void run() {

        switch (this.kind) {
            case 0: // Succès de l'opération

                // request.behavior must be a GroupVisibilityListFragment, otherwise the cast
                // throws ClassCastException.
                GroupVisibilityListFragment fragment = (GroupVisibilityListFragment) request.behavior;

                // This runs after a background write, and the fragment may have been detached in
                // the meantime. requireContext would throw then, which is why isAdded guards both
                // branches.
                if (fragment.isAdded()) {
                    final PendingRequest group = (PendingRequest) request.runnable;
                    // posted carries the requested lock state. It drives both the row's pending
                    // flag and which toast string is shown.
                    final boolean locked = request.posted;

                    // Étape 1: Mettre à jour l'état local de l'objet représentant le groupe
                    group.pending = locked;

                    // Étape 2: Notifier l'adaptateur pour mettre à jour le groupe à sa position
                    if (fragment.adapter != null) {
                        // pendingState serves as the adapter position of the changed row, so it
                        // must still point at that row when this task runs.
                        fragment.adapter.notifyItemChanged(request.pendingState);
                    }

                    // Étape 3: Afficher le Toast de confirmation
                    Toast.makeText(
                            fragment.requireContext(),
                            fragment.getString(
                                    locked
                                    ? R.string.toast_group_locked
                                    : R.string.toast_group_unlocked,
                                    group.name
                            ),
                            Toast.LENGTH_SHORT
                    ).show();

                    // Étape 4: Diffuser l'intent pour notifier les autres composants
                    Intent intent = new Intent("com.albevo.wave_iptv.ACTION_GROUP_LOCK_CHANGED");
                    intent.putExtra("extra_playlist_id", fragment.lastLoadTime);
                    intent.putExtra("extra_group_id", group.timestamp);
                    intent.putExtra("extra_user_id", fragment.lastChangeTime);
                    intent.putExtra("extra_is_locked", locked);
                    LocalBroadcastManager.getInstance(fragment.requireContext()).sendBroadcast(intent);
                }
                break;

            default: // Échec de l'opération

                GroupVisibilityListFragment errorFragment = (GroupVisibilityListFragment) request.behavior;

                // The failure toast uses LENGTH_LONG, unlike success. Nothing is shown if the
                // fragment is no longer added.
                if (errorFragment.isAdded()) {
                    // Affiche un message d'erreur générique
                    Toast.makeText(
                            errorFragment.requireContext(),
                            errorFragment.getString(
                                    R.string.error_pin_generic
                            ),
                            Toast.LENGTH_LONG
                    ).show();
                }

                break;
        }
    }
}
