package app.epg;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.appcompat.app.AlertDialog;
import app.util.ActionClickListener;
import app.util.ClickHandler;

import com.haxapps.waveiptv.R;
import com.albevo.wave_iptv.PreferencesFragment;

/**
 * Confirm handler of the language dialog. It applies the language, asks for confirmation, or only
 * dismisses, depending on the checked button.
 */
public final class LanguageChooseListener implements View.OnClickListener {
    public final String[] codes;
    public final RadioButton[] buttons;
    public final RadioGroup group;
    public final AlertDialog dialog;
    public final String currentCode;
    public final PreferencesFragment fragment;
    public final String[] labels;
    public LanguageChooseListener(PreferencesFragment oArg, RadioGroup value, RadioButton[] arr, String[] vals, String[] labelsArray, String current, AlertDialog dlg) { this.fragment = oArg; this.group = value; this.buttons = arr; this.codes = vals; this.labels = labelsArray; this.currentCode = current; this.dialog = dlg; }
    @Override public final void onClick(View view) { PreferencesFragment fragment = this.fragment;
                    int checkedId = group.getCheckedRadioButtonId();
                    String code = null;
                    String label = null;
                   // Exactly 11 buttons are scanned, so buttons, codes and labels must each hold
                   // at least 11 entries aligned by index.
                   for (int i = 0; i < 11; i++) { if (buttons[i].getId() == checkedId) { code = codes[i]; label = labels[i]; break; }
                 }
                 // If no button matches or the current language is chosen, the dialog only closes.
                 if (code != null && !code.equals(currentCode)) {
                    dialog.dismiss();
                    SharedPreferences prefs = fragment.requireContext().getSharedPreferences("wave_iptv_prefs", 0);
                    // A language postponed before is applied at once without asking again. The
                    // flag is stored per code in "wave_iptv_prefs".
                    boolean postponed = prefs.getBoolean("postponed_language_" + code, false);
                    if (postponed) fragment.applyLanguage(code, label);
                     else {
                    // propose d'appliquer plus tard ou de redémarrer maintenant
                       AlertDialog.Builder b = new AlertDialog.Builder(fragment.requireContext(), R.style.AlertDialogTheme);
                  View confirm = LayoutInflater.from(fragment.requireContext()).inflate(R.layout.dialog_language_change, null);
                       b.setView(confirm);
                    Dialog confirmDialog = b.create();
                       Button btnLater = confirm.findViewById(R.id.btnLater);
                   Button btnRestart = confirm.findViewById(R.id.btnRestart);
                     // Later gets the code, while Restart gets both code and label. Both share the
                     // confirm dialog.
                     btnLater.setOnClickListener(new ActionClickListener(fragment, code, confirmDialog, 4));
                       btnRestart.setOnClickListener(new ClickHandler(5, fragment, code, label, confirmDialog));
                   // Restart takes focus so it is the default for key navigation.
                   btnRestart.requestFocus();
                    confirmDialog.show();
                } }
                 else { dialog.dismiss(); } }
}
