package app.epg;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

import androidx.appcompat.widget.SearchView;

import com.google.android.material.textfield.TextInputLayout;
import com.albevo.wave_iptv.AddEditProfileActivity;


/**
 * Second declaration of app.epg.MultiTextWatcher: the text watchers of library widgets that R8
 * merged into it (material TextInputLayout: end icon, counter and placeholder follow the text;
 * appcompat SearchView: query text, submit/clear/voice buttons and the query listener). They
 * reach package-private members of those widgets, which add these watchers themselves; no app
 * code creates modes 2 and 3. It stays out of the build; MultiTextWatcher.java (modes 0 and 1) is
 * the copy that is compiled.
 */
public final class MultiTextWatcher implements TextWatcher {
    public final int mode;
    public final Object target;

    public MultiTextWatcher(Object obj, int i) {
        this.mode = i;
        this.target = obj;
    }

    @Override
    public final void afterTextChanged(Editable editable) {
        // Only the TextInputLayout mode acts after an edit. The profile and playlist modes do
        // their work in onTextChanged.
        switch (this.mode) {
            case 2:
                TextInputLayout textInputLayout = (TextInputLayout) this.target;
                textInputLayout.u(!textInputLayout.C0, false);
                if (textInputLayout.n) {
                    textInputLayout.n(editable);
                }
                if (textInputLayout.v) {
                    textInputLayout.v(editable);
                }
                break;
            default:
                return;
        }
    }

    @Override
    public final void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
        switch (this.mode) {
            case 0:
                return;
            case 1:
                return;
            case 2:
                return;
            default:
                return;
        }
    }

    @Override
    public final void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
        switch (this.mode) {
            case 2:
                return;
            default:
                SearchView searchView = (SearchView) this.target;
                Editable text = searchView.s.getText();
                searchView.d0 = text;
                boolean isEmpty = TextUtils.isEmpty(text);
                searchView.y(!isEmpty);
                // Starts as GONE (8). It becomes VISIBLE only when b0 is set, R is not, and the
                // query is empty, and in that case x is hidden.
                int visibility = 8;
                if (searchView.b0 && !searchView.R && isEmpty) {
                    searchView.x.setVisibility(8);
                    visibility = 0;
                }
                searchView.z.setVisibility(visibility);
                searchView.u();
                searchView.x();
                // N is notified only when the text differs from the value last stored in c0, so
                // repeated identical callbacks are not forwarded.
                if (!(searchView.N == null || TextUtils.equals(charSequence, searchView.c0))) {
                    searchView.N.g(charSequence.toString());
                }
                searchView.c0 = charSequence.toString();
                return;
        }
    }
}