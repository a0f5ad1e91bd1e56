/*
 * Wraps a list row whose bind method attaches click, focus-change and key listeners to itemView,
 * replacing any set by an earlier bind.
 */
package app.epg;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public final class ItemViewHolder extends RecyclerView.ViewHolder {
	public void bind(Refreshable listener) {
		this.itemView.setOnClickListener(new com.google.android.material.datepicker.ViewClickListener(listener, 5));
		this.itemView.setOnFocusChangeListener(new FocusChangeListener2(3));
		this.itemView.setOnKeyListener(new KeyNavigationListener(2));
	}

	public ItemViewHolder(View itemView) {
		super(itemView);
	}
}
