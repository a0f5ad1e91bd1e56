package app.epg;

import android.view.View;
import android.widget.Button;

import app.session.LoadResult;

import com.albevo.wave_iptv.FilmEntity;
import com.albevo.wave_iptv.GlobalSearchActivity;
import com.albevo.wave_iptv.SerieEntity;
import com.albevo.wave_iptv.SplashActivity;
import com.albevo.wave_iptv.onboarding.AppIntroActivity;

import java.util.List;
import java.util.function.Consumer;

/**
 * ViewUpdateConsumer - Consumer partagé par plusieurs écrans.
 *
 * Le paramètre numéro identifie le cas :
 * 0 = visibilité de l'overlay d'un film
 * 1 = visibilité de l'overlay d'une série
 * 2 = sélection d'un bouton de filtre dans GlobalSearchActivity
 * 3 = résultat de chargement dans SplashActivity
 * autre = message dans AppIntroActivity
 */
public final class ViewUpdateConsumer implements Consumer {

    public final int kind;
    public final Object target;
    public final Object param;

    /**
     * @param target   FilmViewHolder (cas 0/1) | GlobalSearchActivity (cas 2) | SplashActivity (cas 3) | AppIntroActivity (autre)
     * @param param    FilmEntity (cas 0) | SerieEntity (cas 1) | liste de boutons (cas 2) | String (cas 3) | String (autre)
     * @param kind     0=FilmEntity, 1=SerieEntity, 2=GlobalSearchActivity, 3=SplashActivity, autre=AppIntroActivity
     */
    public ViewUpdateConsumer(Object target, Object param, int kind) {
        this.kind = kind;
        this.target = target;
        this.param = param;
    }

    @Override
    public void accept(Object x) {
        // kind decides how target, param and x are cast, as listed in the constructor doc. A
        // mismatch throws ClassCastException.
        switch (kind) {
            case 0: { // FilmEntity
                // x is unboxed, so a null Boolean throws NullPointerException.
                Boolean b = (Boolean) x;
                FilmViewHolder h = (FilmViewHolder) target;
                FilmEntity e = (FilmEntity) param;
                h.statusView.setVisibility(b ? View.VISIBLE : View.GONE);
                int charHash = e.streamId;
                break;
            }
            case 1: { // SerieEntity
                Boolean b = (Boolean) x;
                FilmViewHolder h = (FilmViewHolder) target;
                SerieEntity e = (SerieEntity) param;
                h.statusView.setVisibility(b ? View.VISIBLE : View.GONE);
                int charHash = e.seriesId;
                break;
            }
            case 2: { // selected -> selectChip(selected)
                Button selected = (Button) x;
                int constant = GlobalSearchActivity.FILTER_MOVIES;
                GlobalSearchActivity act = (GlobalSearchActivity) target;
                List<?> currentButtons = (List<?>) param;
                // Only the button identical to selected ends up selected and activated. If
                // selected is not in the list, all buttons are cleared.
                for (Object item : currentButtons) {
                    Button b = (Button) item;
                    b.setSelected(b == selected);
                    b.setActivated(b == selected);
                }
                act.defaultFilterButton = selected;
                break;
            }
            case 3: { // SplashActivity
                LoadResult result = (LoadResult) x;
                String errorMsg = (String) param;
                int constant = SplashActivity.defaultFlag;
                SplashActivity act = (SplashActivity) target;
                // runOnUiThread runs the task at once when already on the main thread and posts it
                // otherwise.
                act.runOnUiThread(new ActivityLaunchTask(act, result, errorMsg, 11));
                break;
            }
            default: { // AppIntroActivity
                String errorMsg = (String) x;
                int constant = AppIntroActivity.defaultFlag;
                AppIntroActivity act = (AppIntroActivity) target;
                // The argument order differs from case 3: param goes in as the first String and x
                // as the second.
                act.runOnUiThread(new ActivityLaunchTask(20, act, (String) param, errorMsg));
                break;
            }
        }
    }
}
