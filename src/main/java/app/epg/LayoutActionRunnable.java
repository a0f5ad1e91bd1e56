/*
 * Runs a deferred action on a layout: mode 0 requests focus if the layout is non-null, and any
 * other mode hides it with GONE without a null check.
 */
package app.epg;

import android.view.View;
import android.widget.LinearLayout;

public final class LayoutActionRunnable implements Runnable {
	public final int mode;
	public final LinearLayout view;

	public LayoutActionRunnable(LinearLayout view, int mode) {
		this.mode = mode;
		this.view = view;
	}

	@Override
	public final void run() {
		View view = this.view;
		switch (mode) {
			case 0 -> {
				if (view != null) {
					view.requestFocus();
				}
			}
			default -> {
				view.setVisibility(View.GONE);
			}
		}
	}
}
