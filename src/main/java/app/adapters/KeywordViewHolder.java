/*
 * Holds one recent-keyword row for SearchKeywordAdapter. It looks up the tvKeyword text view once
 * at creation and gives the row view a ViewFocusListener with code 13.
 */
package app.adapters;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.haxapps.waveiptv.R;

import app.epg.ViewFocusListener;

public final class KeywordViewHolder extends RecyclerView.ViewHolder {
    public final TextView keywordText;
    public final SearchKeywordAdapter owner;

    public KeywordViewHolder(SearchKeywordAdapter adapter, View view) {
        super(view);
        this.owner = adapter;
        this.keywordText = (TextView) view.findViewById(R.id.tvKeyword);
        view.setOnFocusChangeListener(new ViewFocusListener(this, 13));
    }
}
