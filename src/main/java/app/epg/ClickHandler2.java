/*
 * Handles clicks for the main screen with one listener class. Kind, fixed at construction, picks
 * the action: 0 shows a short toast saying channels were selected, 1 shows a short toast saying
 * series were selected, and any other value opens FilmsActivity.
 */
package app.epg;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.haxapps.waveiptv.R;
import com.albevo.wave_iptv.FilmsActivity;
import com.albevo.wave_iptv.MainActivity;

public final class ClickHandler2 implements View.OnClickListener {
    public final int kind;
    public final MainActivity activity;

    public ClickHandler2(com.albevo.wave_iptv.MainActivity mainActivity, int i) {
        this.kind = i;
        this.activity = mainActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // Only 0 and 1 are matched explicitly, so negative or larger kinds all fall to the default
        // and start FilmsActivity.
        switch (this.kind) {
            case 0:
                Context context = this.activity;
                Toast.makeText(context, context.getString(R.string.toast_channels_selected), 0).show();
                return;
            case 1:
                Context context2 = this.activity;
                Toast.makeText(context2, context2.getString(R.string.toast_series_selected), 0).show();
                return;
            default:
                Context context3 = this.activity;
                context3.startActivity(new Intent(context3, FilmsActivity.class));
                return;
        }
    }
}
