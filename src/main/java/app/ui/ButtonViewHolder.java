/*
 * Bare row holder for a button item. The constructor never assigns addButton, so it stays null
 * until something outside sets it.
 */
package app.ui;

import android.view.View;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

public final class ButtonViewHolder extends RecyclerView.ViewHolder {
    public Button addButton;

    public ButtonViewHolder(View itemView) {
        super(itemView);
    }
}
