/*
 * Moves focus in a trial dialog, preferring the subscribe button and falling back to the stay
 * button when subscribe is hidden. Most steps focus a button at once and post a FocusRequestTask
 * 100 ms later to reclaim focus if it moved. Step 3 instead posts another TrialButtonFocusTask at
 * step 4, which lands in the default branch.
 */
package app.util;

import android.util.Log;
import android.view.View;
import android.widget.Button;

public final class TrialButtonFocusTask implements Runnable {
    public final int step;
    public final Button btnSubscribe;
    public final Button btnStay;

    public TrialButtonFocusTask(Button btnSubscribe, Button btnStay, int INITIAL_STEP) {
        this.step = INITIAL_STEP;
        this.btnSubscribe = btnSubscribe;
        this.btnStay = btnStay;
    }

    @Override
    public void run() {
        // Steps 0 and 2 post FocusRequestTask steps that are even for subscribe and odd for stay;
        // step 0 posts 2 or 3, which repeat its TV-only guard, while step 2 posts 0 or 1.
        switch (step) {
            case 0:
                // Step 0 does nothing on a non-TV device, even when the buttons are visible.
                if (IptvUtils.isTvDevice) {
                    if (btnSubscribe.getVisibility() == View.VISIBLE) {
                        btnSubscribe.requestFocus();
                        btnSubscribe.postDelayed(new FocusRequestTask(btnSubscribe, 2), 100);
                    } else if (btnStay.getVisibility() == View.VISIBLE) {
                        btnStay.requestFocus();
                        btnStay.postDelayed(new FocusRequestTask(btnStay, 3), 100);
                    }
                }
                return;
            // Like step 0 but on any device; its follow-ups at steps 4 and 5 check only focus and
            // visibility.
            case 1:
                if (btnSubscribe.getVisibility() == View.VISIBLE) {
                    btnSubscribe.requestFocus();
                    btnSubscribe.postDelayed(new FocusRequestTask(btnSubscribe, 4), 100);
                } else if (btnStay.getVisibility() == View.VISIBLE) {
                    btnStay.requestFocus();
                    btnStay.postDelayed(new FocusRequestTask(btnStay, 5), 100);
                }
                return;
            case 2:
                if (btnSubscribe.getVisibility() == View.VISIBLE) {
                    btnSubscribe.requestFocus();
                    btnSubscribe.postDelayed(new FocusRequestTask(btnSubscribe, 0), 100);
                } else if (btnStay.getVisibility() == View.VISIBLE) {
                    btnStay.requestFocus();
                    btnStay.postDelayed(new FocusRequestTask(btnStay, 1), 100);
                }
                return;
            case 3:
                // Focuses subscribe without checking visibility, then runs the default branch 100
                // ms later as a backstop.
                btnSubscribe.requestFocus();
                btnSubscribe.postDelayed(new TrialButtonFocusTask(btnSubscribe, btnStay, 4), 100);
                return;
            default:
                // Acts only when neither button holds focus, so focus the user has moved to the
                // other button is kept.
                if (!btnSubscribe.hasFocus() && !btnStay.hasFocus()) {
                    btnSubscribe.requestFocus();
                    Log.d("TrialDialog", "Focus forc\u00e9 sur btnStay");
                }
        }
    }
}
