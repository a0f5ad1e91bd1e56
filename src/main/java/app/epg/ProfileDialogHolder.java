/*
 * Pairs a ProfileSelectionActivity with an AlertDialog array and stores the array reference
 * itself, not a copy.
 */
package app.epg;

import android.app.AlertDialog;

import com.albevo.wave_iptv.ProfileSelectionActivity;

public final class ProfileDialogHolder {
    public final ProfileSelectionActivity activity;
    public final AlertDialog[] dialogs;

    public ProfileDialogHolder(ProfileSelectionActivity activity, AlertDialog[] dialogs) {
        this.activity = activity;
        this.dialogs = dialogs;
    }
}
