/*
 * Key handler for a dialog with two buttons, driven by remote or keyboard keys, with two
 * behaviours chosen by mode. In mode 0 it keeps D-pad focus on a visible button, and Back
 * dismisses the shared dialog and calls the target's close callback. Any other mode moves focus
 * between the two buttons with left and right, and Back dismisses the target dialog. Only key-down
 * events can be consumed; every other action returns false.
 */
package app.util;

import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.albevo.wave_iptv.ui.activities.PremiumTrialPresentationActivity;

import androidx.appcompat.app.AlertDialog;

public final class FocusKeyListener implements View.OnKeyListener {
    public final Button firstButton;
    public final Button secondButton;
    /**
     * The type this must have depends on mode: a PremiumCallback in mode 0 and an AlertDialog
     * otherwise. A mismatch fails with ClassCastException when Back is pressed.
     */
    public final Object target;
    public final int mode;

    public FocusKeyListener(Object target, Button firstButton, Button secondButton, int mode) {
        this.mode = mode;
        this.target = target;
        this.firstButton = firstButton;
        this.secondButton = secondButton;
    }

    @Override
    public final boolean onKey(View view, int keyCode, KeyEvent event) {
        boolean z = false;
        View secondView = secondButton;
        View firstView = firstButton;
        switch (mode) {
            case 0:
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode != KeyEvent.KEYCODE_BACK) {
                        // Enter and D-pad center are not consumed, so the focused button still
                        // receives its click.
                        if (keyCode == KeyEvent.KEYCODE_ENTER) {
                            return false;
                        }
                        switch (keyCode) {
                            case KeyEvent.KEYCODE_DPAD_UP:
                            case KeyEvent.KEYCODE_DPAD_DOWN:
                            case KeyEvent.KEYCODE_DPAD_LEFT:
                            case KeyEvent.KEYCODE_DPAD_RIGHT: {
                                boolean firstVisible = firstView.getVisibility() == View.VISIBLE;
                                boolean secondVisible = secondView.getVisibility() == View.VISIBLE;
                                // With neither button visible, the event is still consumed and
                                // focus stays where it is.
                                if (!firstVisible && !secondVisible) {
                                    break;
                                }
                                // If a visible button already holds focus, returning false lets
                                // normal D-pad navigation move between the buttons.
                                if (firstVisible && firstView.hasFocus() || secondVisible && secondView.hasFocus()) {
                                    return false;
                                }
                                // Ramène le focus sur un des boutons visibles
                                if (firstVisible) {
                                    // The first button wins when both are visible.
                                    firstView.requestFocus();
                                    break;
                                }
                                if (secondVisible) {
                                    secondView.requestFocus();
                                }
                                break;
                            }
                            case KeyEvent.KEYCODE_DPAD_CENTER:
                                return false;
                            // Any other key drops to the consume step below, so the dialog never
                            // sees it.
                            default:
                                break;
                        }
                    } else {
                        // Back closes the shared dialog first and then notifies the callback.
                        IptvUtils.dismissDialog();
                        ((PremiumCallback) target).onClose();
                    }
                    // Reached by Back and by every key-down that did not return false above, so
                    // all of those are consumed.
                    z = true;
                }
                return z;
            default:
                int initialStep = PremiumTrialPresentationActivity.INITIAL_STEP;
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode != KeyEvent.KEYCODE_BACK) {
                        // Left moves focus from the first button to the second, and right moves it
                        // from the second back to the first. If the expected button lacks focus,
                        // the key passes through.
                        if (keyCode != KeyEvent.KEYCODE_DPAD_LEFT) {
                            if (keyCode != KeyEvent.KEYCODE_DPAD_RIGHT) {
                                // Keys other than Back, left and right are not consumed.
                                return false;
                            }
                            if (!secondView.hasFocus()) {
                                return false;
                            }
                            firstView.requestFocus();
                            z = true;
                        } else {
                            if (!firstView.hasFocus()) {
                                return false;
                            }
                            secondView.requestFocus();
                            z = true;
                        }
                    } else {
                        ((AlertDialog) target).dismiss();
                        // Back here dismisses the target dialog directly and calls no callback.
                        z = true;
                    }
                }
                return z;
        }
    }
}
