package app.epg;

import android.view.View;

import androidx.activity.OnBackPressedCallback;

import com.haxapps.waveiptv.R;
import com.albevo.wave_iptv.EpgFragment;

/**
 * Handler de back press personnalisé.
 */
public final class BackPressHandler extends OnBackPressedCallback {
    /**
     * Time of the last back press while a horizontal menu button had focus; 0 until the first such
     * press.
     */
    public long lastBackPressTime = 0;
    public final EpgFragment fragment;

    public BackPressHandler(EpgFragment fragment) {
        // Enabled from construction so it receives back presses.
        super(true);
        this.fragment = fragment;
    }

    @Override
    public void handleOnBackPressed() {
        // Checks run in priority order. Each branch handles the press and does not fall through to
        // the next.
        long currentTime = System.currentTimeMillis();

        // PRIORITÉ 1: Fermer le menu vertical s'il est ouvert
        if (fragment.verticalMenuOpen) {
            if (fragment.verticalMenuOpen) {
                fragment.closeVerticalMenu(new EpgFocusAction(4, fragment));
            }
        } else if (fragment.getFavoritesPanel().isShowing()) {
            // PRIORITÉ 2: Fermer les favoris s'ils sont visibles
            fragment.favoritesClosedByBack = true;
            if (fragment.menuView != null) {
                fragment.menuView.requestFocus();
            }
            fragment.hideFavorites();
        } else {
            // PRIORITÉ 3: Vérifier si le focus est sur un élément du menu horizontal
            View view = fragment.getView();
            if (view != null) {
                // IDs des boutons du menu horizontal
                int[] menuButtonIds = {
                    R.id.menuFilmsClickable,
                    R.id.menuSeriesClickable,
                    R.id.menuChainesClickable,
                    R.id.menuFavorisClickableEpg,
                    R.id.menuSearchClickable,
                    R.id.menuSettingsClickable,
                    R.id.menuProfileClickableEpg
                };

                boolean hasFocusOnMenu = false;
                for (int buttonId : menuButtonIds) {
                    View button = view.findViewById(buttonId);
                    if (button != null && button.hasFocus()) {
                        hasFocusOnMenu = true;
                        break;
                    }
                }

                if (hasFocusOnMenu) {
                    // Double appui en moins d'une seconde
                    if (currentTime - lastBackPressTime > 1000) {
                        lastBackPressTime = currentTime;
                    } else {
                        fragment.exitOnDoubleBack();
                    }
                    return;
                }
            }

            // PRIORITÉ 4: Retour au menu si demandé
            if (fragment.menuReturnPending) {
                fragment.returnToMenu(true);
            }
            // PRIORITÉ 5: Sinon, retour au menu s'il n'a pas le focus, puis comportement par défaut
            else {
                if (!fragment.menuReturnPending) {
                    // Back first moves focus to the menu. Default handling runs only when the menu
                    // already has focus.
                    if (fragment.menuView != null && !fragment.menuView.hasFocus()) {
                        fragment.returnToMenu(true);
                        return;
                    }
                }
                if (isEnabled()) {
                    // The callback is disabled around the dispatcher call and enabled again
                    // afterwards, so it still handles later presses.
                    setEnabled(false);
                    fragment.requireActivity().getOnBackPressedDispatcher().onBackPressed();
                    setEnabled(true);
                }
            }
        }
    }
}
