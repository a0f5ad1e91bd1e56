/*
 * Holds a mini-EPG row's name, time and progress views, and updates its progress bar and its
 * selected state.
 */
package app.epg;

import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.util.ProgramProgress;

public final class MiniEpgViewHolder extends RecyclerView.ViewHolder {
    public TextView nameView;
    public TextView timeView;
    public ProgressBar progressBar;

    public final void bindProgress(ProgramProgress programProgress) {
        ProgressBar progressBar = this.progressBar;
        // The bar shows only for a live programme whose hasDuration() is true; a null progress
        // hides it (GONE) like every other case.
        boolean visible = programProgress != null && programProgress.live && programProgress.hasDuration();
        if (visible) {
            progressBar.setProgress(programProgress.progressPercent);
            progressBar.setVisibility(0);
        } else {
            progressBar.setVisibility(8);
        }
    }
    public final void setSelectionState(boolean isSelected) {
        // Selection is set on the row and separately on timeView, then logged with the holder's
        // adapter position.
        this.itemView.setSelected(isSelected);
        this.timeView.setSelected(isSelected);
        Log.v("MiniEpgAdapter", "ViewHolder " + this.getBindingAdapterPosition() + " - updateSelectionState: " + isSelected);
    }

    public MiniEpgViewHolder(View view) {
        super(view);
    }
}
