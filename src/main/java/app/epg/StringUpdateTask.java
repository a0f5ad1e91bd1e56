/*
 * Runnable that passes one string to a FilmsActivity action picked by kind: 0 and any value other
 * than 1 or 2 call scheduleRefresh, 1 sets the active playlist label, and 2 calls fadeOutTitles.
 */
package app.epg;

import android.widget.TextView;

import com.albevo.wave_iptv.FilmsActivity;

public final class StringUpdateTask implements Runnable
{
    public final int kind;
    public final FilmsActivity activity;
    public final String text;

    public StringUpdateTask(FilmsActivity activity, String text, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.text = text;
    }

    @Override
    public final void run() {
        String id = this.text;
        FilmsActivity filmsActivity = this.activity;
        switch (this.kind) {
            case 0:
                filmsActivity.scheduleRefresh(id);
                break;
            case 1:
                TextView textView = filmsActivity.activePlaylistLabel;
                // The label may be absent, and then nothing happens; a null text is shown as an
                // empty string.
                if (textView != null) {
                    if (id == null) {
                        id = "";
                    }
                    textView.setText(id);
                    break;
                }
                break;
            case 2:
                filmsActivity.fadeOutTitles(id);
                break;
            default:
                filmsActivity.scheduleRefresh(id);
                break;
        }
    }
}
