package a1;

import android.util.Log;
import android.widget.Toast;

import com.haxapps.waveiptv.R;

import app.epg.EpgLoader;
import io.reactivex.rxjava3.functions.Consumer;

/**
 * Error of a background load of the search results, chosen by kind. Kind 25: the channel of a
 * picked programme could not be read; the user is told the item cannot be opened.
 */
public final class LoadErrorConsumer implements Consumer<Throwable> {
    public final Object owner;
    public final int kind;

    public LoadErrorConsumer(Object owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public void accept(Throwable error) {
        EpgLoader adapter = (EpgLoader) owner;
        Log.e("GlobalSearchAdapter", "Chargement de la chaîne du programme échoué", error);
        Toast.makeText(adapter.activity, adapter.activity.getString(R.string.toast_impossible_douvrir_cet_element),
                Toast.LENGTH_SHORT).show();
    }
}
