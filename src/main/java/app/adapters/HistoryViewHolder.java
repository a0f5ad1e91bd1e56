/*
 * Row holder for the film history list that installs a focus-change listener and a key router on
 * the row view as soon as it is created; the router is given this holder.
 */
package app.adapters;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.epg.FocusChangeListener2;
import app.epg.ViewKeyRouter;

public final class HistoryViewHolder extends RecyclerView.ViewHolder {
    public final FilmHistoryAdapter adapter;

    public HistoryViewHolder(FilmHistoryAdapter filmHistoryAdapter, View view) {
        super(view);
        this.adapter = filmHistoryAdapter;
        view.setOnFocusChangeListener(new FocusChangeListener2(28));
        view.setOnKeyListener(new ViewKeyRouter(this, 17));
    }
}
