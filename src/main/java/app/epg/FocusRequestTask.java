package app.epg;

import android.util.Log;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.albevo.wave_iptv.FilmsActivity;
import com.albevo.wave_iptv.IdFragment;

/**
 * Focus request for IdFragment. Kind 0 targets the URL field and any other kind the password
 * field. A failed request is only logged and not retried.
 * Built with a FilmsActivity, the kind is a mode instead: 0 only logs when focus is not on
 * targetView, and any other value puts focus back on targetView.
 */
public final class FocusRequestTask implements Runnable
{
    public final int kind;
    public final IdFragment fragment;
    public final FilmsActivity activity;
    public final View targetView;

    public FocusRequestTask(IdFragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
        this.activity = null;
        this.targetView = null;
    }

    public FocusRequestTask(FilmsActivity filmsActivity, View view, int mode) {
        this.kind = mode;
        this.fragment = null;
        this.activity = filmsActivity;
        this.targetView = view;
    }

    @Override
    public final void run() {
        // Both owners number their kinds from 0, so the owner set by the constructor picks the
        // switch.
        if (this.activity != null) {
            View view = this.targetView;
            FilmsActivity filmsActivity = this.activity;
            switch (this.kind) {
                default: {
                    RecyclerView recyclerView;
                    // For the activity's list, focusedIndex reaches o0 only when an adapter is set and
                    // 0 <= focusedIndex < item count. FilmsLoadErrorTask 22 is posted either way.
                    if (view == (recyclerView = filmsActivity.recyclerView)) {
                        if (filmsActivity.focusedIndex >= 0 && recyclerView.getAdapter() != null && filmsActivity.focusedIndex < filmsActivity.recyclerView.getAdapter().getItemCount()) {
                            filmsActivity.recyclerView.scrollToPosition(filmsActivity.focusedIndex);
                        }
                        filmsActivity.recyclerView.post(new FilmsLoadErrorTask(filmsActivity, 22));
                        return;
                    }
                    // Any other non-null view just requests focus; a null target does nothing.
                    if (view == null) return;
                    view.requestFocus();
                    return;
                }
                case 0: {
                    // Mode 0 never moves focus; it only logs the view that holds it, or null.
                    View currentFocus = filmsActivity.getCurrentFocus();
                    if (currentFocus != view) {
                        String message = "\ud83d\udea8 ALERTE BACK - Focus perdu ! Actuel: ";
                        if (currentFocus != null) {
                            String withClass = message + currentFocus.getClass().getSimpleName();
                            String idPart = " (ID: " + currentFocus.getId() + ")";
                            message = withClass + idPart;
                        } else {
                            message = message + "null";
                        }
                        Log.e("FilmsActivity", message);
                    }
                }
            }
            return;
        }
        switch (this.kind) {
            case 0:
                if (this.fragment.urlEditText.requestFocus()) {
                    Log.d("IdFragment", "RequestFocus successful for editTextServerUrl");
                } else {
                    Log.w("IdFragment", "RequestFocus FAILED for editTextServerUrl");
                }
                break;
            default:
                IdFragment idFragment = this.fragment;
                Log.d("IdFragment", "Executing requestFocus post runnable for Password field (UP nav)");
                if (idFragment.passwordEditText.requestFocus()) {
                    Log.d("IdFragment", "RequestFocus successful for editTextPassword (UP nav)");
                } else {
                    Log.w("IdFragment", "RequestFocus FAILED for editTextPassword (UP nav)");
                }
                break;
        }
    }
}
