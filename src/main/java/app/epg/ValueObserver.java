/*
 * LiveData observer: action 0 ignores each value, and any other action logs the value as the
 * active product.
 */
package app.epg;

import android.util.Log;

import androidx.lifecycle.Observer;

public final class ValueObserver implements Observer<Object> {
    public final int action;

    public ValueObserver(int i) {
        this.action = i;
    }

    @Override // androidx.lifecycle.Observer
    public final void onChanged(Object obj) {
        switch (this.action) {
            case 0:
                // Value is ignored
                return;
            default:
                // Casts to String, so a non-string value throws ClassCastException, while null is
                // logged as "null".
                String str = (String) obj;
                Log.d("FadeMove", "Produit actif mis \u00e0 jour: " + str);
                return;
        }
    }
}
