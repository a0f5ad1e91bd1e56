/*
 * Wraps a view's context in the theme overlay named by materialThemeOverlay in its attributes or
 * default style. A theme set through android:theme or the app theme attribute is then reapplied on
 * top, so it overrides the overlay. If no overlay is declared, or the context already carries that
 * overlay, the context is returned unchanged.
 */
package app.theme;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.haxapps.waveiptv.R;

import androidx.appcompat.view.ContextThemeWrapper;

public abstract class ThemeOverlayHelper {

    public static final int[] themeAttrs = new int[] {android.R.attr.theme, R.attr.theme};
    public static final int[] overlayAttrs = new int[] {R.attr.materialThemeOverlay};

    // Enveloppe le contexte avec le thème overlay déclaré, sauf s'il l'est déjà
    public static Context wrapContext(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        TypedArray a = context.obtainStyledAttributes(attrs, overlayAttrs, defStyleAttr, defStyleRes);
        int themeOverlayId = a.getResourceId(0, 0);
        a.recycle();
        // Comparing the wrapper's theme resource id avoids stacking a second identical wrapper
        // when the context already comes from this overlay.
        boolean isOverlaidAlready = context instanceof ContextThemeWrapper
                && ((ContextThemeWrapper) context).getThemeResId() == themeOverlayId;
        if (themeOverlayId != 0 && !isOverlaidAlready) {
            Context wrapped = new ContextThemeWrapper(context, themeOverlayId);
            a = context.obtainStyledAttributes(attrs, themeAttrs);
            int androidThemeId = a.getResourceId(0, 0);
            int appCompatThemeId = a.getResourceId(1, 0);
            a.recycle();
            // android:theme takes precedence over the app theme attribute: values 0 and X give X,
            // while Y and X give Y. applyStyle with force set to true lets it override values from
            // the overlay.
            int theme = androidThemeId != 0 ? androidThemeId : appCompatThemeId;
            if (theme != 0) {
                wrapped.getTheme().applyStyle(theme, true);
            }
            return wrapped;
        } else {
            return context;
        }
    }
}
