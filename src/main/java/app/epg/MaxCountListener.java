/*
 * A choice-dialog listener that saves the picked number to shared preferences and shows it in a
 * label. The clicked index n picks from values, so n must lie within the array. Mode 0 stores the
 * number under history_max_count and any other mode under favorites_max_count. apply() writes
 * asynchronously, so the label updates without waiting for the disk write.
 */
package app.epg;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.TextView;

public final class MaxCountListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final int[] values;
    public final SharedPreferences preferences;
    public final TextView label;

    public MaxCountListener(final int[] array, final SharedPreferences sharedPreferences, final TextView textView, final int n) {
        this.mode = n;
        this.values = array;
        this.preferences = sharedPreferences;
        this.label = textView;
    }

    @Override
    public final void onClick(final DialogInterface dialogInterface, final int n) {
        switch (this.mode) {
            default: {
                int n3 = this.values[n];
                this.preferences.edit().putInt("favorites_max_count", n3).apply();
                String text = String.valueOf(n3);
                this.label.setText(text);
                return;
            }
            case 0: {
                int n3 = this.values[n];
                this.preferences.edit().putInt("history_max_count", n3).apply();
                String text = String.valueOf(n3);
                this.label.setText(text);
                return;
            }
        }
    }
}
