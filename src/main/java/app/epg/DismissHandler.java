/*
 * Dialog dismiss listener whose mode picks what happens to the stored target. Mode 0 counts down
 * the uiLatch of a PlaylistLoadTask2. Mode 1 only calls getClass on a VideoPlayerActivity_TV. Any
 * other mode hides the soft keyboard of an EditText.
 */
package app.epg;

import android.content.DialogInterface;
import android.widget.EditText;

import com.albevo.wave_iptv.M3ULoadingActivity;
import com.albevo.wave_iptv.VideoPlayerActivity_TV;

import app.util.TextFieldUtil;

public final class DismissHandler implements DialogInterface.OnDismissListener {
    /**
     * Picks the branch in onDismiss. The target must have the type that branch casts to, or
     * onDismiss throws ClassCastException.
     */
    public final int mode;
    public final Object target;

    public DismissHandler(Object target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        Object target = this.target;
        switch (mode) {
            case 0:
                {
                    int initialValue = M3ULoadingActivity.INITIAL_VALUE;
                    ((PlaylistLoadTask2) target).uiLatch.countDown();
                    return;
                }
            case 1:
                {
                    ((VideoPlayerActivity_TV) target).getClass();
                    return;
                }
            default:
                TextFieldUtil.hideKeyboard((EditText) target);
                return;
        }
    }
}
