/*
 * Custom D-pad handling for the connection slide, with one listener per view and its behaviour
 * chosen by mode. Returning true consumes the key, so Android's default focus search does not run;
 * returning false lets that search and text entry go ahead. Modes 3 to 8 and the default branch
 * first send back keys to handleKeyDismiss. For key-down events that are not typing keys, those
 * branches move focus left to a method card and swallow right so that focus stays in the form.
 */
package app.onboarding;

import android.view.KeyEvent;
import android.view.View;

import com.albevo.wave_iptv.onboarding.slides.ConnectionMenuSlideFragment;

public final class ConnectionMenuKeyListener implements View.OnKeyListener {
    public final int mode;
    public final ConnectionMenuSlideFragment fragment;

    public ConnectionMenuKeyListener(ConnectionMenuSlideFragment fragment, int mode) {
        this.mode = mode;
        this.fragment = fragment;
    }

    @Override
    public final boolean onKey(View v, int keyCode, KeyEvent event) {
        boolean handled;
        switch (mode) {
            case 0:
                ConnectionMenuSlideFragment fragment = this.fragment;
                fragment.getClass();
                handled = false;
                // Right from this field jumps to secondaryInput, but only while the Xtream panel
                // is visible and the field exists (the slide sets none: the server is a spinner).
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && (fragment.xtreamInputView.getVisibility()) == View.VISIBLE && fragment.secondaryInput != null) {
                    fragment.secondaryInput.requestFocus();
                    handled = true;
                }
                return handled;
            case 1:
                fragment = this.fragment;
                fragment.getClass();
                // In Android's KeyEvent numbering, action 0 is ACTION_DOWN, 21 is DPAD_LEFT and 20
                // is DPAD_DOWN. Left moves to the URL method card, and down is consumed so that
                // focus does not move.
                if (event.getAction() == 0) {
                    if (keyCode == 21) {
                        fragment.urlMethodCard.requestFocus();
                        return true;
                    }
                    if (keyCode == 20) {
                        return true;
                    }
                }
                return false;
            case 2:
                fragment = this.fragment;
                handled = false;
                // Right moves into the URL field only while the URL panel is visible; otherwise
                // the key falls through to default navigation.
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && (fragment.urlInputView.getVisibility()) == View.VISIBLE) {
                    fragment.urlInput.requestFocus();
                    handled = true;
                }
                return handled;
            case 3:
                fragment = this.fragment;
                fragment.getClass();
                // Back keys are checked before the ACTION_DOWN test, so handleKeyDismiss sees
                // every back event and its result decides whether the key is consumed.
                if (ConnectionMenuSlideFragment.isBackKey(keyCode)) {
                    return ConnectionMenuSlideFragment.handleKeyDismiss(v, event);
                }
                // This test lets typing keys through to the field. Android codes 29 to 54 are
                // letters, 7 to 16 digits, and 66, 67, 62, 56, 69, 18 and 76 are Enter, Del,
                // Space, period, minus, pound and slash. For example, pressing A (29) returns
                // false and the field receives the letter, while 21 moves focus.
                if (event.getAction() == 0 && (keyCode < 29 || keyCode > 54) && ((keyCode < 7 || keyCode > 16) && keyCode != 66 && keyCode != 67 && keyCode != 62 && keyCode != 56 && keyCode != 69 && keyCode != 18 && keyCode != 76)) {
                    if (keyCode == 21) {
                        fragment.idMethodCard.requestFocus();
                        return true;
                    }
                    if (keyCode == 22) {
                        // DPAD_RIGHT is consumed without moving focus, which keeps focus inside
                        // the field.
                        return true;
                    }
                }
                return false;
            case 4:
                fragment = this.fragment;
                fragment.getClass();
                if (ConnectionMenuSlideFragment.isBackKey(keyCode)) {
                    return ConnectionMenuSlideFragment.handleKeyDismiss(v, event);
                }
                if (event.getAction() == 0 && (keyCode < 29 || keyCode > 54) && ((keyCode < 7 || keyCode > 16) && keyCode != 66 && keyCode != 67 && keyCode != 62 && keyCode != 56 && keyCode != 69 && keyCode != 18 && keyCode != 76)) {
                    if (keyCode == 21) {
                        fragment.idMethodCard.requestFocus();
                        return true;
                    }
                    if (keyCode == 22) {
                        return true;
                    }
                }
                return false;
            case 5:
                fragment = this.fragment;
                fragment.getClass();
                if (ConnectionMenuSlideFragment.isBackKey(keyCode)) {
                    return ConnectionMenuSlideFragment.handleKeyDismiss(v, event);
                }
                if (event.getAction() == 0 && (keyCode < 29 || keyCode > 54) && ((keyCode < 7 || keyCode > 16) && keyCode != 66 && keyCode != 67 && keyCode != 62 && keyCode != 56 && keyCode != 69 && keyCode != 18 && keyCode != 76)) {
                    if (keyCode == 21) {
                        fragment.idMethodCard.requestFocus();
                        return true;
                    }
                    if (keyCode == 22) {
                        // Right moves to the end icon only when that icon exists and is visible,
                        // but the key is consumed either way.
                        View endIconView = fragment.endIconView;
                        if (endIconView != null && (endIconView.getVisibility()) == View.VISIBLE) {
                            fragment.endIconView.requestFocus();
                        }
                        return true;
                    }
                }
                return false;
            case 6:
                fragment = this.fragment;
                fragment.getClass();
                if (ConnectionMenuSlideFragment.isBackKey(keyCode)) {
                    return ConnectionMenuSlideFragment.handleKeyDismiss(v, event);
                }
                if (event.getAction() == 0 && (keyCode < 29 || keyCode > 54) && ((keyCode < 7 || keyCode > 16) && keyCode != 66 && keyCode != 67 && keyCode != 62 && keyCode != 56 && keyCode != 69 && keyCode != 18 && keyCode != 76)) {
                    if (keyCode == 21) {
                        fragment.idMethodCard.requestFocus();
                        return true;
                    }
                    if (keyCode == 22) {
                        return true;
                    }
                }
                return false;
            case 7:
                fragment = this.fragment;
                fragment.getClass();
                if (ConnectionMenuSlideFragment.isBackKey(keyCode)) {
                    return ConnectionMenuSlideFragment.handleKeyDismiss(v, event);
                }
                if (event.getAction() == 0 && (keyCode < 29 || keyCode > 54) && ((keyCode < 7 || keyCode > 16) && keyCode != 66 && keyCode != 67 && keyCode != 62 && keyCode != 56 && keyCode != 69 && keyCode != 18 && keyCode != 76)) {
                    if (keyCode == 21) {
                        // Modes 7 and 8 send left back to the URL method card instead of the ID
                        // card.
                        fragment.urlMethodCard.requestFocus();
                        return true;
                    }
                    if (keyCode == 22) {
                        return true;
                    }
                }
                return false;
            case 8:
                fragment = this.fragment;
                fragment.getClass();
                if (ConnectionMenuSlideFragment.isBackKey(keyCode)) {
                    return ConnectionMenuSlideFragment.handleKeyDismiss(v, event);
                }
                if (event.getAction() == 0 && (keyCode < 29 || keyCode > 54) && ((keyCode < 7 || keyCode > 16) && keyCode != 66 && keyCode != 67 && keyCode != 62 && keyCode != 56 && keyCode != 69 && keyCode != 18 && keyCode != 76)) {
                    if (keyCode == 21) {
                        fragment.urlMethodCard.requestFocus();
                        return true;
                    }
                    if (keyCode == 22) {
                        return true;
                    }
                }
                return false;
            default:
                fragment = this.fragment;
                fragment.getClass();
                if (ConnectionMenuSlideFragment.isBackKey(keyCode)) {
                    // Back is handled against passwordInput rather than the view that received the
                    // key.
                    return ConnectionMenuSlideFragment.handleKeyDismiss(fragment.passwordInput, event);
                }
                // This branch has no typing-key filter: left moves focus to the password field,
                // right is swallowed, and every other key falls through.
                if (event.getAction() == 0) {
                    if (keyCode == 21) {
                        fragment.passwordInput.requestFocus();
                        return true;
                    }
                    if (keyCode == 22) {
                        return true;
                    }
                }
                return false;
        }
    }
}
