/*
 * Handles clicks on two dialogs of the playlist settings fragment, selected by kind. Kind 0
 * retries an update only when the current state holds an error that reports canRetry. It first
 * replaces the repository state with a reset copy, then launches RetryUpdateBlock in the view
 * model's scope. Any other kind opens playlist management.
 */
package app.epg;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlin.coroutines.EmptyCoroutineContext;
import androidx.lifecycle.ViewModelKt;

import android.content.DialogInterface;

import com.albevo.wave_iptv.PlaylistSettingsFragment;
import com.albevo.wave_iptv.update.viewmodel.UpdateViewModel;

import kotlinx.coroutines.flow.MutableStateFlow;
import app.update.RetryUpdateBlock;
import app.update2.model.UpdateError;
import app.update.UpdateState;

/** Lambda fusionnée (dialogue de mise à jour + ouverture de la gestion des playlists). */
public final class UpdateDialogClickListener implements DialogInterface.OnClickListener {
    public final int kind;

    public final PlaylistSettingsFragment fragment;

    public UpdateDialogClickListener(PlaylistSettingsFragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(DialogInterface d, int which) {
        switch (this.kind) {
            case 0: {
                UpdateViewModel vm = fragment.updateViewModel;
                UpdateState state = (UpdateState) vm.state.getValue();
                UpdateError err = state.error;
                // A null error, or one that cannot be retried, makes the click do nothing.
                if (err != null && err.canRetry()) {
                    MutableStateFlow mut = vm.repository.state;
                    // The compare-and-set loop rereads the state and tries again until no other
                    // writer changed it in between, so the reset is not lost to a concurrent
                    // update.
                    while (true) {
                        Object cur = mut.getValue();
                        UpdateState next = UpdateState.copy((UpdateState) cur, false, 0, null, null, null, 0L, null, null, null, null, null, null, 32751);
                        if (mut.compareAndSet(cur, next)) break;
                    }
                    BuildersKt.launch(ViewModelKt.getViewModelScope(vm), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new RetryUpdateBlock(vm));
                }
                break;
            }
            default:
                fragment.openPlaylistManagement();
                break;
        }
    }

}
