package app.epg;

import android.app.AlertDialog;
import android.app.Dialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.util.DialogShowListener;

import com.haxapps.waveiptv.R;
import com.albevo.wave_iptv.GlobalSearchActivity;

import java.util.Arrays;
import java.util.List;

/**
 * Click listener for the global search screen, chosen by action. 0 is the action button, and 1 and
 * 2 open the search view from the EditText or the fallback view. Any other value opens the search
 * mode chooser.
 */
public final class SearchClickListener implements View.OnClickListener {
    public final int action;
    public final GlobalSearchActivity activity;
    public SearchClickListener(GlobalSearchActivity oArg, int varArg) { this.action = varArg; this.activity = oArg; }
    @Override public final void onClick(View view) { GlobalSearchActivity activity = this.activity;
        switch (this.action) {
            case 0: { activity.showSearchInput(); return; }
            case 1: { Log.d("GlobalSearchActivity", "EditText SearchView cliqu\u00e9 (OnClick)"); activity.showKeyboard(); return; }
            case 2: { Log.d("GlobalSearchActivity", "SearchView (fallback) cliqu\u00e9 (OnClick)"); activity.showKeyboard(); return; }
            default: { 
                 AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.AlertDialogTheme); 
                 LayoutInflater inflater = LayoutInflater.from(activity); 
                   View dialogView = inflater.inflate(R.layout.dialog_quality_chooser, null); 
                    builder.setView(dialogView); 
                  Dialog dialog = builder.create(); 
                 TextView tvQualityTitle = dialogView.findViewById(R.id.tvQualityTitle); 
                  TextView tvQualitySubtitle = dialogView.findViewById(R.id.tvQualitySubtitle); 
                  // The two text views are null-checked, but rvQualityVariants is used without a
                  // check, so the layout must contain it.
                  if (tvQualityTitle != null) tvQualityTitle.setText(activity.getString(R.string.ui_mode_de_recherche)); 
                  if (tvQualitySubtitle != null) tvQualitySubtitle.setText(activity.getString(R.string.ui_choisir_le_mode_de_recherche)); 
                   RecyclerView rvQualityVariants = dialogView.findViewById(R.id.rvQualityVariants); 
                   rvQualityVariants.setLayoutManager(new LinearLayoutManager(rvQualityVariants.getContext(), 1, false)); 
      // The options are listed in this order: title only, description only, then title and
      // description. The adapter also receives the dialog.
      List<String> options = Arrays.asList
              (activity.getString(R.string.ui_titre_uniquement), 
              activity.getString(R.string.ui_description_uniquement), 
              activity.getString(R.string.ui_titre_et_description)); 
      MultiTypeAdapter adapter = new MultiTypeAdapter
              (activity, options, dialog, 0); 
                rvQualityVariants.setAdapter(adapter); 
                // The show listener is set before show() so it runs on the first display.
                dialog.setOnShowListener(new DialogShowListener
                        (activity, rvQualityVariants, 2)); 
                dialog.show(); return; }
       } } }
