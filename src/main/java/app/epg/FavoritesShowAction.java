package app.epg;

import android.util.Log;
import android.view.View;

import app.util.PremiumCallback;

/**
 * The premium step of the live player's favourites panel (kind 10, from ChannelFavoritesManager.show).
 * Confirm reloads the list and slides the panel in; FocusAnimationListener 0 marks it visible and
 * focuses the first row when the animation ends. Close only logs the refusal.
 */
public final class FavoritesShowAction implements PremiumCallback {
    public final ChannelFavoritesManager manager;
    public final int kind;

    public FavoritesShowAction(ChannelFavoritesManager manager, int kind) {
        this.manager = manager;
        this.kind = kind;
    }

    @Override
    public void onConfirm() {
        ChannelFavoritesManager manager = this.manager;
        manager.refresh(0);
        manager.panel.setVisibility(View.VISIBLE);
        manager.panel.startAnimation(manager.slideInAnimation);
    }

    @Override
    public void onClose() {
        Log.d("ChannelFavoritesManager", "Accès aux favoris refusé - utilisateur non premium");
    }
}
