/*
 * Animator listener for a BottomAppBar whose action picks the field cleared at animation end: 0
 * clears b0, 1 clears c0, and any other value falls back to the default handler.
 */
package bottomappbar;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.google.android.material.bottomappbar.BottomAppBar;

public final class BottomAppBarAnimatorListener extends AnimatorListenerAdapter {
	public final BottomAppBar bar;
	public final int action;

	public BottomAppBarAnimatorListener(BottomAppBar bar, int action) {
		this.action = action;
		this.bar = bar;
	}

	@Override
	public void onAnimationEnd(Animator animation) {
		BottomAppBar bar = this.bar;
		switch (action) {
			case 0 -> {
				int i = BottomAppBar.l0;
				bar.b0 = null;
			}
			case 1 -> {
				int i = BottomAppBar.l0;
				bar.c0 = null;
			}
			default -> super.onAnimationEnd(animation);
		}
	}

	/**
	 * For actions 0 and 1 the start callback only reads the static l0 and changes nothing.
	 */
	@Override
	public final void onAnimationStart(Animator animation) {
		switch (action) {
			case 0 -> {
				int i = BottomAppBar.l0;
			}
			case 1 -> {
				int i = BottomAppBar.l0;
			}
			default -> {
				bar.getClass();
				throw null;
			}
		}
	}
}
