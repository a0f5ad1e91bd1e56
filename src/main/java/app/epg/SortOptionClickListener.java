/*
 * Click listener for one entry of the sort dialog: it sorts the FilmsActivity content by a fixed
 * key chosen through kind and then dismisses the dialog.
 */
package app.epg;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;

import com.albevo.wave_iptv.FilmsActivity;

public final class SortOptionClickListener implements View.OnClickListener
{
    public final int kind;
    public final FilmsActivity activity;
    public final View anchor;
    public final AlertDialog dialog;

    public SortOptionClickListener(FilmsActivity activity, View anchor, AlertDialog dialog, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.anchor = anchor;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        Dialog sortDialog = this.dialog;
        View anchorView = this.anchor;
        FilmsActivity filmsActivity = this.activity;
        // Kind 0 sorts by nom, 1 by date_sortie, 2 by date_ajout and any other value by note; the
        // anchor view is passed to sortItems unchanged.
        switch (this.kind) {
            case 0:
                filmsActivity.sortItems(anchorView, "nom");
                // Dismissal comes after sortItems returns, so the dialog stays open while the sort
                // runs.
                sortDialog.dismiss();
                break;
            case 1:
                filmsActivity.sortItems(anchorView, "date_sortie");
                sortDialog.dismiss();
                break;
            case 2:
                filmsActivity.sortItems(anchorView, "date_ajout");
                sortDialog.dismiss();
                break;
            default:
                filmsActivity.sortItems(anchorView, "note");
                sortDialog.dismiss();
                break;
        }
    }
}
