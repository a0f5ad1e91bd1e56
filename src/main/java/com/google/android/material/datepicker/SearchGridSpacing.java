package com.google.android.material.datepicker;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/** Even spacing around the cells of the search results grid. */
public final class SearchGridSpacing extends RecyclerView.ItemDecoration {
    /** Half of the gap between two cells, in dp. */
    private static final int HALF_GAP_DP = 4;

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state) {
        int half = Math.round(HALF_GAP_DP * view.getResources().getDisplayMetrics().density);
        outRect.set(half, half, half, half);
    }
}
