package app.epg;

import android.view.View;

import com.albevo.wave_iptv.FilmsActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Clears the activity's group picker popup and gives focus back to the view.
 */
public final class ResetFocusCallback implements Function0 {
    public final FilmsActivity activity;
    public final View view;

    public ResetFocusCallback(FilmsActivity activity, View view) {
        this.activity = activity;
        this.view = view;
    }

    /**
     * Clearing the reference first lets the next request open a new popup. Unit is returned to
     * satisfy Kotlin's Function0.
     */
    @Override
    public Object invoke() {
        activity.groupPickerPopup = null;
        view.requestFocus();
        return Unit.INSTANCE;
    }
}
