/*
 * Handles a click on one of three preference rows in PreferencesFragment by rereading the stored
 * value and opening a chooser for it. The kind picks both the SharedPreferences key and the
 * dialog. When premiumAccessible is false, kinds 0 and 2 call showTimezoneSelector instead of
 * opening a chooser. Kind 1 does nothing unless the fragment is added. Each chooser receives the
 * same preferences and valueView, so the code that handles the choice can use them.
 */
package app.epg;

import androidx.appcompat.app.AlertDialog;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.util.MultiTypeAdapter;
import app.util.OptionListAdapter;
import com.haxapps.waveiptv.R;
import com.albevo.wave_iptv.PreferencesFragment;

import java.util.ArrayList;

/**
 * Opens the chooser for the startup screen (kind 0), the time format (kind 1) or the default
 * search filter (other kinds).
 */
public final class PreferenceClickListener3 implements View.OnClickListener {
    /**
     * Must be 0, 1 or 2, which is the length of the key table in onClick; any other value throws
     * ArrayIndexOutOfBoundsException there.
     */
    public final int kind;
    public final PreferencesFragment fragment;
    public final SharedPreferences preferences;
    public final TextView valueView;
    /**
     * Starts as the constructor's value and is overwritten from preferences on every click. It is
     * the fallback when the key is not stored.
     */
    public String currentValue;

    public PreferenceClickListener3(PreferencesFragment preferencesFragment, SharedPreferences sharedPreferences, TextView textView, String str) {
        // This constructor always builds the time-format listener.
        this.kind = 1;
        this.fragment = preferencesFragment;
        this.preferences = sharedPreferences;
        this.valueView = textView;
        this.currentValue = str;
    }

    public PreferenceClickListener3(PreferencesFragment preferencesFragment, String str, SharedPreferences sharedPreferences, TextView textView, int i) {
        this.kind = i;
        this.fragment = preferencesFragment;
        this.currentValue = str;
        this.preferences = sharedPreferences;
        this.valueView = textView;
    }

    @Override
    public final void onClick(View view) {
        // Rereading on each click picks up a value saved by an earlier dialog. The key is indexed
        // by kind, so kind 1 reads time_format_preference.
        this.currentValue = this.preferences.getString(new String[]{"startup_screen", "time_format_preference", "default_search_filter"}[this.kind], this.currentValue);
        switch (this.kind) {
            case 0:
                PreferencesFragment preferencesFragment = this.fragment;
                if (!preferencesFragment.premiumAccessible) {
                    preferencesFragment.showTimezoneSelector(preferencesFragment.getString(R.string.prefs_startup_screen));
                    return;
                }
                String[] strArr = {preferencesFragment.getString(R.string.prefs_startup_screen_last), preferencesFragment.getString(R.string.prefs_startup_screen_epg), preferencesFragment.getString(R.string.prefs_startup_screen_films), preferencesFragment.getString(R.string.prefs_startup_screen_series)};
                String[] strArr2 = {"last", "epg", "films", "series"};
                AlertDialog.Builder compatDialogBuilder = new AlertDialog.Builder(preferencesFragment.requireContext()).setTitle(preferencesFragment.getString(R.string.prefs_startup_screen));
                // -1 leaves no option checked when the stored value matches none of the four
                // codes.
                int selectedIndex = -1;
                int i = 0;
                while (true) {
                    if (i >= 4) {
                        break;
                    }
                    // Codes are matched ignoring case, so a stored EPG preselects index 1.
                    if (strArr2[i].equalsIgnoreCase(this.currentValue)) {
                        selectedIndex = i;
                        break;
                    }
                    i++;
                }
                // OK and Cancel have no listeners and only close the dialog.
                // PreferenceChoiceListener kind 0 receives the option taps together with the code
                // array.
                compatDialogBuilder.setSingleChoiceItems(strArr, selectedIndex, new PreferenceChoiceListener(preferencesFragment, strArr2, this.preferences, this.valueView, 0)).setPositiveButton(android.R.string.ok, null).setNegativeButton(android.R.string.cancel, null).show();
                return;
            case 1:
                PreferencesFragment preferencesFragment2 = this.fragment;
                // requireContext throws when the fragment is detached, so the dialog is skipped
                // for a fragment that is not added.
                if (preferencesFragment2.isAdded()) {
                    View viewInflate = LayoutInflater.from(preferencesFragment2.requireContext()).inflate(R.layout.dialog_buffer_presets, null, false);
                    AlertDialog dialogCreate = new AlertDialog.Builder(preferencesFragment2.requireContext(), R.style.AlertDialogTheme).setView(viewInflate).create();
                    TextView textView = (TextView) viewInflate.findViewById(R.id.tvBufferDialogTitle);
                    TextView textView2 = (TextView) viewInflate.findViewById(R.id.tvBufferDialogSubtitle);
                    RecyclerView recyclerView = (RecyclerView) viewInflate.findViewById(R.id.rvBufferPresets);
                    textView.setText(preferencesFragment2.getString(R.string.prefs_time_format));
                    if (textView2 != null) {
                        String string = preferencesFragment2.getString(R.string.prefs_time_format_desc);
                        textView2.setText(string);
                        // 8 is View.GONE and 0 is View.VISIBLE, so an empty description hides the
                        // subtitle row.
                        textView2.setVisibility(string.isEmpty() ? 8 : 0);
                    }
                    preferencesFragment2.requireContext();
                    // 1 is vertical orientation, and false keeps the normal item order.
                    recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext(), 1, false));
                    ArrayList arrayList = new ArrayList();
                    String string2 = preferencesFragment2.getString(R.string.prefs_time_format_system);
                    String string3 = preferencesFragment2.getString(R.string.prefs_timezone_recommended_badge);
                    String current = this.currentValue;
                    // Selection uses case-sensitive equals here, unlike kind 0, so a null or
                    // unknown current value leaves all three options unchecked. Only the system
                    // option carries the recommended badge.
                    arrayList.add(new SelectionItem("system", string2, "", string3, "system".equals(current)));
                    String string4 = preferencesFragment2.getString(R.string.prefs_time_format_12h);
                    arrayList.add(new SelectionItem("12h", string4, "", null, "12h".equals(current)));
                    String string5 = preferencesFragment2.getString(R.string.prefs_time_format_24h);
                    arrayList.add(new SelectionItem("24h", string5, "", null, "24h".equals(current)));
                    PreferenceSelectionListener preferenceSelectionListener = new PreferenceSelectionListener(preferencesFragment2, this.preferences, this.valueView, dialogCreate, 1);
                    MultiTypeAdapter multiTypeAdapter = new MultiTypeAdapter(arrayList, preferenceSelectionListener);
                    recyclerView.setAdapter(multiTypeAdapter);
                    // The show listener is set before show() so that it runs for this showing.
                    dialogCreate.setOnShowListener(new DialogShowListener2(preferencesFragment2, recyclerView, multiTypeAdapter, 2));
                    dialogCreate.show();
                    preferencesFragment2.resizeDialogToScreen(dialogCreate);
                    return;
                }
                return;
            default:
                PreferencesFragment preferencesFragment3 = this.fragment;
                if (!preferencesFragment3.premiumAccessible) {
                    preferencesFragment3.showTimezoneSelector(preferencesFragment3.getString(R.string.pref_search_default_filter));
                    return;
                }
                // Labels and codes are parallel arrays; label index 3 pairs with the code
                // channels.
                String[] strArr3 = {preferencesFragment3.getString(R.string.pref_search_filter_all), preferencesFragment3.getString(R.string.pref_search_filter_movies), preferencesFragment3.getString(R.string.pref_search_filter_series), preferencesFragment3.getString(R.string.pref_search_filter_channels), preferencesFragment3.getString(R.string.pref_search_filter_programs)};
                String[] strArr4 = {"all", "movies", "series", "channels", "programs"};
                AlertDialog.Builder builder = new AlertDialog.Builder(preferencesFragment3.requireContext(), R.style.AlertDialogTheme);
                View viewInflate2 = LayoutInflater.from(preferencesFragment3.requireContext()).inflate(R.layout.dialog_quality_chooser, null);
                builder.setView(viewInflate2);
                AlertDialog dialogCreate2 = builder.create();
                TextView textView3 = (TextView) viewInflate2.findViewById(R.id.tvQualityTitle);
                TextView textView4 = (TextView) viewInflate2.findViewById(R.id.tvQualitySubtitle);
                // Both header views are null-checked and get the same title string, but the
                // RecyclerView is used without such a check.
                if (textView3 != null) {
                    textView3.setText(preferencesFragment3.getString(R.string.pref_search_default_filter));
                }
                if (textView4 != null) {
                    textView4.setText(preferencesFragment3.getString(R.string.pref_search_default_filter));
                }
                RecyclerView recyclerView2 = (RecyclerView) viewInflate2.findViewById(R.id.rvQualityVariants);
                preferencesFragment3.requireContext();
                recyclerView2.setLayoutManager(new LinearLayoutManager(recyclerView2.getContext(), 1, false));
                // OptionListAdapter receives the labels, the codes, the current value, the
                // preferences, the row label and the dialog itself.
                recyclerView2.setAdapter(new OptionListAdapter(preferencesFragment3, strArr3, strArr4, this.currentValue, this.preferences, this.valueView, dialogCreate2));
                // DialogShowListener3 gets the codes and the current value as they were when the
                // dialog was built.
                dialogCreate2.setOnShowListener(new DialogShowListener3(preferencesFragment3, recyclerView2, strArr4, this.currentValue, 0));
                dialogCreate2.show();
                return;
        }
    }
}
