/*
 * Routes a soft-keyboard editor action to one screen's handler, chosen by kind: kind 0 saves a
 * profile, kind 1 hides the playlist screen's keyboard, and any other kind redeems a code on the
 * subscription screen. The held activity is cast to that screen's class on every call, so the
 * activity given to the constructor must match the kind, or a ClassCastException is thrown. Every
 * branch returns false, so the editor's own default handling still runs after the handler.
 */
package app.epg;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.albevo.wave_iptv.AddEditProfileActivity;
import com.albevo.wave_iptv.BaseActivity;
import com.albevo.wave_iptv.EditPlaylistActivity;
import com.albevo.wave_iptv.ui.activities.SubscriptionActivity;

/**
 * Editor action listener shared by the profile, playlist and subscription screens;
 * {@code kind} selects the screen. The event is never consumed.
 */
public final class ActivityEditorActionListener
        implements TextView.OnEditorActionListener {


    public final int kind;
    public final BaseActivity activity;

    public ActivityEditorActionListener(BaseActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        switch (kind) {

            case 0: {
                AddEditProfileActivity a = (AddEditProfileActivity) activity;
                // DONE, GO and NEXT all trigger the save, so moving on to the next field also
                // saves. Other action ids do nothing here.
                if (actionId == EditorInfo.IME_ACTION_DONE
                        || actionId == EditorInfo.IME_ACTION_GO
                        || actionId == EditorInfo.IME_ACTION_NEXT) {
                    a.save();
                }
                return false;
            }

            case 1: {
                EditPlaylistActivity a = (EditPlaylistActivity) activity;
                if (actionId == EditorInfo.IME_ACTION_DONE
                        || actionId == EditorInfo.IME_ACTION_GO
                        || actionId == EditorInfo.IME_ACTION_NEXT) {
                    a.hideKeyboard(view, true);
                }
                return false;
            }

            default: {
                // Submit on DONE/GO or on an Enter key press
                SubscriptionActivity a = (SubscriptionActivity) activity;
                boolean submit = actionId == EditorInfo.IME_ACTION_DONE
                        || actionId == EditorInfo.IME_ACTION_GO;
                // The event is null when the action comes from an IME button rather than a key, so
                // the null check must come before the Enter test. Only ACTION_DOWN counts, so the
                // key-up of the same press cannot submit a second time through this test.
                boolean enter  = event != null
                        && event.getAction()  == KeyEvent.ACTION_DOWN
                        && event.getKeyCode() == KeyEvent.KEYCODE_ENTER;
                if (submit || enter) a.redeemFireCode();
                return false;
            }
        }
    }
}
