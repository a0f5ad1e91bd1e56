package app.epg;

import android.util.Log;
import android.view.View;

import app.util.PremiumCallback;
import com.albevo.wave_iptv.FilmsActivity;

/**
 * The premium step of a FilmsActivity menu button. Confirm opens the section the kind names (10 =
 * watch history, 11 = favourites) and keeps the pressed view as the one to return to. Close only
 * logs the refusal.
 */
public final class FilmsFilterClickListener implements PremiumCallback {
    public final FilmsActivity activity;
    public final View view;
    public final int kind;

    public FilmsFilterClickListener(FilmsActivity activity, View view, int kind) {
        this.activity = activity;
        this.view = view;
        this.kind = kind;
    }

    @Override
    public void onConfirm() {
        FilmsActivity activity = this.activity;
        activity.lastFocusedView = view;
        if (kind == 10) {
            activity.showHistory();
        } else {
            activity.showFavorites();
        }
        if (view != null) view.requestFocus();
    }

    @Override
    public void onClose() {
        Log.d("FilmsActivity", "Accès à la section refusé - utilisateur non premium");
    }
}
