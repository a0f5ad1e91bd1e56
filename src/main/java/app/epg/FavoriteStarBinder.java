/*
 * Updates a favorite toggle row once a Boolean favorite state arrives. The star icon and label
 * switch between filled with remove text and empty with add text. The row is enabled, and a click
 * handler is attached that carries the state, the item and the extra value. The kind picks the
 * adapter and item types: 0 is a film and 1 a series in a films adapter, and 2 is a film and any
 * other kind a series in a history adapter. Each maps to its own ClickHandler code: 2, 3, 7 and 6.
 */
package app.epg;

import android.os.Parcelable;
import androidx.recyclerview.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.adapters.FilmHistoryAdapter;
import app.util.ClickHandler;

import com.haxapps.waveiptv.R;
import com.albevo.wave_iptv.FilmEntity;
import com.albevo.wave_iptv.SerieEntity;

import java.util.function.Consumer;

public final class FavoriteStarBinder implements Consumer {
    public final int kind;
    public final RecyclerView.Adapter holder;
    public final LinearLayout container;
    public final Object extra;
    public final Parcelable item;
    public final ImageView starView;
    public final TextView labelView;

    /**
     * The item is kept as a Parcelable and cast in accept to FilmEntity or SerieEntity by kind, so
     * the caller must pass the entity type that matches the kind.
     */
    public FavoriteStarBinder(RecyclerView.Adapter adapter, ImageView imageView, TextView textView, LinearLayout linearLayout, Parcelable parcelable, Object obj, int i) {
        this.kind = i;
        this.holder = adapter;
        this.starView = imageView;
        this.labelView = textView;
        this.container = linearLayout;
        this.item = parcelable;
        this.extra = obj;
    }

    @Override
    public final void accept(Object obj) {
        switch (this.kind) {
            case 0:
                // The state is unboxed with booleanValue, so the value passed to accept must be a
                // non-null Boolean.
                Boolean bool = (Boolean) obj;
                FilmsAdapter filmsAdapter = (FilmsAdapter) this.holder;
                // true gives the filled star with the remove-from-favorites text; false gives the
                // empty star with the add text.
                int i2 = bool.booleanValue() ? R.drawable.ic_star_filled : R.drawable.ic_star_empty;
                ImageView imageView = this.starView;
                imageView.setImageResource(i2);
                TextView textView = this.labelView;
                textView.setText(filmsAdapter.context.getString(bool.booleanValue() ? R.string.text_retirer_des_favoris : R.string.text_ajouter_aux_favoris));
                LinearLayout linearLayout = this.container;
                // The row is enabled here, after the state is known. The new listener captures
                // bool, so a click acts on the state just shown.
                linearLayout.setEnabled(true);
                linearLayout.setOnClickListener(new ClickHandler(2, filmsAdapter, bool, (FilmEntity) this.item, this.extra));
                break;
            case 1:
                Boolean bool2 = (Boolean) obj;
                FilmsAdapter filmsAdapter2 = (FilmsAdapter) this.holder;
                int i5 = bool2.booleanValue() ? R.drawable.ic_star_filled : R.drawable.ic_star_empty;
                ImageView imageView3 = this.starView;
                imageView3.setImageResource(i5);
                TextView textView2 = this.labelView;
                textView2.setText(filmsAdapter2.context.getString(bool2.booleanValue() ? R.string.text_retirer_des_favoris : R.string.text_ajouter_aux_favoris));
                LinearLayout linearLayout2 = this.container;
                linearLayout2.setEnabled(true);
                linearLayout2.setOnClickListener(new ClickHandler(3, filmsAdapter2, bool2, (SerieEntity) this.item, this.extra));
                break;
            case 2:
                Boolean bool3 = (Boolean) obj;
                // The history adapter cases mirror the films adapter ones but read the label text
                // through the history adapter's context.
                FilmHistoryAdapter filmHistoryAdapter = (FilmHistoryAdapter) this.holder;
                int i8 = bool3.booleanValue() ? R.drawable.ic_star_filled : R.drawable.ic_star_empty;
                ImageView imageView5 = this.starView;
                imageView5.setImageResource(i8);
                TextView textView3 = this.labelView;
                textView3.setText(filmHistoryAdapter.context.getString(bool3.booleanValue() ? R.string.text_retirer_des_favoris : R.string.text_ajouter_aux_favoris));
                LinearLayout linearLayout3 = this.container;
                linearLayout3.setEnabled(true);
                linearLayout3.setOnClickListener(new ClickHandler(7, filmHistoryAdapter, bool3, (FilmEntity) this.item, this.extra));
                break;
            default:
                Boolean bool4 = (Boolean) obj;
                FilmHistoryAdapter filmHistoryAdapter2 = (FilmHistoryAdapter) this.holder;
                int i11 = bool4.booleanValue() ? R.drawable.ic_star_filled : R.drawable.ic_star_empty;
                ImageView imageView7 = this.starView;
                imageView7.setImageResource(i11);
                TextView textView4 = this.labelView;
                textView4.setText(filmHistoryAdapter2.context.getString(bool4.booleanValue() ? R.string.text_retirer_des_favoris : R.string.text_ajouter_aux_favoris));
                LinearLayout linearLayout4 = this.container;
                linearLayout4.setEnabled(true);
                linearLayout4.setOnClickListener(new ClickHandler(6, filmHistoryAdapter2, bool4, (SerieEntity) this.item, this.extra));
                break;
        }
    }
}
