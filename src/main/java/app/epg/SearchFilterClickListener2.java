/*
 * Click handler for one option in a search-filter choice dialog. It saves options[index] under
 * "default_search_filter" in the given preferences, updates the label with the display text for
 * that value and closes the dialog.
 */
package app.epg;

import androidx.appcompat.app.AlertDialog;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import app.util.OptionListAdapter;
import com.albevo.wave_iptv.PreferencesFragment;

public final class SearchFilterClickListener2 implements View.OnClickListener {
    public final OptionListAdapter fragmentHolder;
    public final String[] options;
    public final int index;
    public final SharedPreferences prefs;
    public final TextView label;
    public final AlertDialog dialog;


    public SearchFilterClickListener2(OptionListAdapter fragmentHolder, String[] options, int index, SharedPreferences prefs, TextView label, AlertDialog dialog) {
        this.fragmentHolder = fragmentHolder;
        this.options = options;
        this.index = index;
        this.prefs = prefs;
        this.label = label;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        final OptionListAdapter fragmentHolder = this.fragmentHolder;
        fragmentHolder.getClass();
        final String[] options = this.options;
        final int index = this.index;
        final String nextSearchFilter = options[index];
        // apply() updates the in-memory preferences at once and writes them to disk in the
        // background.
        this.prefs.edit().putString("default_search_filter", nextSearchFilter).apply();
        // The holder's uriOrFragment field is cast to PreferencesFragment, so this listener needs
        // a holder built with that fragment.
        final String searchFilterLabel = ((PreferencesFragment) fragmentHolder.uriOrFragment).getSearchFilterLabel(nextSearchFilter);
        this.label.setText(searchFilterLabel);
        this.dialog.dismiss();
    }
}
