/*
 * Reacts to focus changes in one of three ways chosen by focusType. Code 0 animates the view's
 * scale to 1.1 on focus and back to 1.0 on loss over 150 ms. Code 1 does nothing. Every other code
 * copies the focus state into the view's selected state.
 */
package app.ui;

import android.view.View;

/**
 * Listener de focus : animation d'échelle (1.0 / 1.1) ou état sélectionné selon le type.
 */
public final class FocusScaleListener implements View.OnFocusChangeListener {

    public final int focusType;

    public FocusScaleListener(int focusType) {
        this.focusType = focusType;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        switch (focusType) {
            case 0:
                // Agrandit légèrement la vue lors du focus
                float scale = hasFocus ? 1.1f : 1.0f;

                // scaleX and scaleY animate to absolute targets, so repeated focus events never
                // compound. Losing focus always returns the view to 1.0, even if an earlier
                // animation was cut short.
                v.animate()
                        .scaleX(scale)
                        .scaleY(scale)
                        .setDuration(150)
                        .start();
                break;
            case 1:
                // Code 1 deliberately ignores focus; ProfileViewHolder uses it on the add-profile
                // item view.
                break;
            case 2:
                v.setSelected(hasFocus);
                break;
            case 3:
                v.setSelected(hasFocus);
                break;
            case 4:
                v.setSelected(hasFocus);
                break;
            default:
                v.setSelected(hasFocus);
                break;
        }
    }
}
