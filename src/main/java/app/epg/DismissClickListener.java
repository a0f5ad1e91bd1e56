/*
 * Click listener that closes the AlertDialog it was built with, whatever the kind value; kind only
 * decides which static value from another screen is read just before dismiss() is called.
 */
package app.epg;

import android.app.AlertDialog;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.albevo.wave_iptv.EpgFragment;
import com.albevo.wave_iptv.FilmsActivity;
import com.albevo.wave_iptv.GlobalSearchActivity;
import com.albevo.wave_iptv.ProfileSelectionActivity;

/**
 * DismissClickListener - Ferme un AlertDialog au clic (bouton Annuler, etc.).
 */
public final class DismissClickListener implements View.OnClickListener {

    public final int kind;
    public final AlertDialog dialog;

    public DismissClickListener(AlertDialog dialog, int kind) {
        this.kind = kind;

        this.dialog = dialog;
    }

    /**
     * Any kind other than 0 to 4, negative values included, falls to the default branch, so every
     * click ends with dialog.dismiss() and no value leaves the dialog open.
     */
    @Override
    public void onClick(View v) {
        switch (kind) {
            case 0:
                dialog.dismiss();
                break;
            case 1:
                int i = EpgFragment.DEFAULT_VALUE;
                dialog.dismiss();
                break;
            case 2:
                DecelerateInterpolator mediumInterp = FilmsActivity.DECELERATE;
                dialog.dismiss();
                break;
            case 3:
                DecelerateInterpolator mediumInterp2 = FilmsActivity.DECELERATE;
                dialog.dismiss();
                break;
            case 4:
                int i3 = GlobalSearchActivity.FILTER_MOVIES;
                dialog.dismiss();
                break;
            default:
                int i2 = ProfileSelectionActivity.DEFAULT_VALUE;
                dialog.dismiss();
                break;
        }
    }
}
