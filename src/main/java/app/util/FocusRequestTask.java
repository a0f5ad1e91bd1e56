/*
 * Runnable posted to a button so it can reclaim focus after a delay, with the step choosing which
 * guard applies first.
 */
package app.util;

import android.view.View;
import android.widget.Button;

public final class FocusRequestTask implements Runnable {
    public final int step;
    public final Button buttonView;

    public FocusRequestTask(Button buttonView, int INITIAL_STEP) {
        this.step = INITIAL_STEP;
        this.buttonView = buttonView;
    }

    @Override
    public void run() {
        // Steps 0, 1, 4 and 5 refocus only when the button lacks focus and is visible. Steps 2 and
        // 3 also require a TV device. Any other step requests focus with no check.
        switch (step) {
            case 0:
            case 1:
            case 4:
            case 5:
                if (!buttonView.hasFocus() && buttonView.getVisibility() == View.VISIBLE) {
                    buttonView.requestFocus();
                }
                return;
            case 2:
            case 3:
                if (!buttonView.hasFocus() && IptvUtils.isTvDevice && buttonView.getVisibility() == View.VISIBLE) {
                    buttonView.requestFocus();
                }
                return;
            default:
                buttonView.requestFocus();
        }
    }
}
