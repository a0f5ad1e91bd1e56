/*
 * Focus listener for views in FilmsActivity. Kinds 0 and 1 both pass the view and its focus state
 * to applyFocusState. Any other kind tints the view itself: the accent color while it has focus,
 * white when it loses it.
 */
package app.epg;

import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.haxapps.waveiptv.R;
import com.albevo.wave_iptv.FilmsActivity;

public final class FilmsFocusListener implements View.OnFocusChangeListener {
    public final int kind;
    public final FilmsActivity activity;

    public FilmsFocusListener(FilmsActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        FilmsActivity activity = this.activity;
        switch (kind) {
            case 0:
                DecelerateInterpolator decelerateInterpolator = FilmsActivity.DECELERATE;
                activity.applyFocusState(view, hasFocus);
                break;
            case 1:
                DecelerateInterpolator decelerateInterpolator2 = FilmsActivity.DECELERATE;
                activity.applyFocusState(view, hasFocus);
                break;
            // This branch requires the view to be an ImageView, because the cast happens on every
            // focus change. Colors are resolved through ContextCompat against the activity.
            default:
                DecelerateInterpolator decelerateInterpolator3 = FilmsActivity.DECELERATE;
                activity.getClass();
                if (hasFocus) {
                    ((ImageView) view).setColorFilter(ContextCompat.getColor(activity, R.color.accent_color));
                } else {
                    ((ImageView) view).setColorFilter(ContextCompat.getColor(activity, android.R.color.white));
                }
                break;
        }
    }
}
