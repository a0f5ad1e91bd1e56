package com.albevo.wave_iptv;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * The time header above the guide: a horizontal list of time cells. It counts how far it has
 * scrolled, so the guide can align its rows and the time indicator with it.
 */
public class ProgramGuideTimelineRow extends RecyclerView {
    private int currentScrollOffset;

    public ProgramGuideTimelineRow(Context context) {
        this(context, null);
    }

    public ProgramGuideTimelineRow(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProgramGuideTimelineRow(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
    }

    /** Pixels scrolled from the start of the timeline. */
    public int getCurrentScrollOffset() {
        return currentScrollOffset;
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        currentScrollOffset += dx;
    }

    @Override
    public void setAdapter(@Nullable Adapter adapter) {
        // A new adapter lays out from its first cell again.
        currentScrollOffset = 0;
        super.setAdapter(adapter);
    }
}
