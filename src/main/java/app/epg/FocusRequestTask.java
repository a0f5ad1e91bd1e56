package app.epg;

import android.util.Log;

import com.albevo.wave_iptv.IdFragment;

/**
 * Focus request for IdFragment. Kind 0 targets the URL field and any other kind the password
 * field. A failed request is only logged and not retried.
 */
public final class FocusRequestTask implements Runnable
{
    public final int kind;
    public final IdFragment fragment;

    public FocusRequestTask(IdFragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public final void run() {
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
