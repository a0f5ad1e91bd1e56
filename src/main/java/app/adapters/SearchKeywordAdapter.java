/*
 * Lists recent search keywords as strings, with an optional "clear keywords" row at position 0.
 * Unlike the history adapter, this row is shown even when keywords is empty. There is no
 * constructor, so keywords, activity and showClearButton are set through the public fields, and
 * keywords must be non-null before the RecyclerView asks for a count. The activity supplies the
 * inflater for both row layouts. Each bind attaches click and long-click handlers carrying the
 * holder and its keyword. The clear row gets its own click listener. A detach closes any popup
 * still showing.
 */
package app.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.RecyclerView;

import com.haxapps.waveiptv.R;
import com.albevo.wave_iptv.GlobalSearchActivity;

import app.epg.ClickHandler;
import app.epg.ItemLongClickListener3;

import java.util.ArrayList;

public final class SearchKeywordAdapter extends RecyclerView.Adapter {
    public ArrayList keywords;
    public ResultActionCallback clearAllListener;
    public ResultClickCallback keywordClickListener;
    public GlobalSearchActivity activity;
    public PopupWindow popupWindow;
    public boolean showClearButton;

    @Override
    public int getItemCount() {
        int count = keywords.size();
        // With showClearButton true, two keywords give a count of 3 and no keywords give 1.
        return showClearButton ? count + 1 : count;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0 && showClearButton) {
            return 0; // Vue pour "Clear keywords history"
        }
        return 1; // Vue pour un mot-clé
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int standardPosition;
        if (holder.getItemViewType() == 0) {
            ClearKeywordsViewHolder clearVH = (ClearKeywordsViewHolder) holder;
            clearVH.itemView.setOnClickListener(new com.google.android.material.datepicker.ViewClickListener(clearVH, 12));
        } else {
            if (showClearButton) {
                // Removes the clear row from the position: adapter position 1 maps to keywords
                // index 0.
                standardPosition = position - 1;
            } else {
                standardPosition = position;
            }
            // Elements are cast to String, so keywords must hold only strings.
            String keyword = (String) keywords.get(standardPosition);
            KeywordViewHolder keywordVH = (KeywordViewHolder) holder;
            keywordVH.keywordText.setText(keyword);
            // Handlers get codes 13 (click) and 6 (long click), with the holder and keyword they
            // were built for.
            keywordVH.itemView.setOnClickListener(new ClickHandler(keywordVH, keyword, 13));
            keywordVH.itemView.setOnLongClickListener(new ItemLongClickListener3(keywordVH, keyword, 6));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 0) {
            View view = LayoutInflater.from(activity).inflate(R.layout.item_clear_keywords, parent, false);
            return new ClearKeywordsViewHolder(this, view);
        } else {
            View view = LayoutInflater.from(activity).inflate(R.layout.item_recent_keyword, parent, false);
            return new KeywordViewHolder(this, view);
        }
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        // Dismissed here so the popup does not stay on screen after the list leaves the
        // RecyclerView.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    public void setOnClearAllClickListener(ResultActionCallback listener) {
        clearAllListener = listener;
    }

    public void setOnKeywordClickListener(ResultClickCallback listener) {
        keywordClickListener = listener;
    }
}
