package epg;

import android.util.Log;

import com.albevo.wave_iptv.RemoteControlMappingFragment;

import app.util.PremiumCallback;

/**
 * Answer of the premium prompt that the remote-control mapping screen shows when a locked user
 * opens a row (kind 13). Granted access unlocks the mappings; a closed prompt leaves them locked,
 * and the assign methods keep refusing changes.
 */
public final class PremiumPromptListener implements PremiumCallback {
    public final RemoteControlMappingFragment fragment;
    public final int kind;

    public PremiumPromptListener(RemoteControlMappingFragment fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public void onConfirm() {
        fragment.setPremiumUnlocked(true);
    }

    @Override
    public void onClose() {
        Log.d("RemoteControlMapping", "Accès premium refusé - raccourcis verrouillés");
    }
}
