/*
 * Holds the row that clears keyword history in SearchKeywordAdapter, keeping the owning adapter
 * and giving its view a FocusChangeListener2 with code 29.
 */
package app.adapters;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.epg.FocusChangeListener2;

public final class ClearKeywordsViewHolder extends RecyclerView.ViewHolder {
    public final SearchKeywordAdapter owner;

    public ClearKeywordsViewHolder(SearchKeywordAdapter adapter, View view) {
        super(view);
        this.owner = adapter;
        view.setOnFocusChangeListener(new FocusChangeListener2(29));
    }
}
