/*
 * Per-frame listener that animates a sheet margin. Each update interpolates between startMargin
 * and 0 using the animated fraction via AnimationMath.lerp. It writes the result through
 * setSheetSideMargin on the behavior's field a, then requests layout.
 */
package sidesheet;

import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.material.sidesheet.SideSheetBehavior;

import anim.AnimationMath;
import ui.ButtonStyler;

public final class SideSheetMarginAnimator implements ValueAnimator.AnimatorUpdateListener {
	public final SideSheetBehavior behavior;
	public final ViewGroup.MarginLayoutParams params;
	public final int startMargin;
	public final View view;

	public SideSheetMarginAnimator(SideSheetBehavior sideSheetBehavior, ViewGroup.MarginLayoutParams marginLayoutParams, int i, View view) {
		this.behavior = sideSheetBehavior;
		this.params = marginLayoutParams;
		this.startMargin = i;
		this.view = view;
	}

	@Override
	public final void onAnimationUpdate(ValueAnimator animation) {
		ButtonStyler sideSheetEdgeCallback = this.behavior.a;
		int i = AnimationMath.lerp(animation.getAnimatedFraction(), this.startMargin, 0);
		sideSheetEdgeCallback.setSheetSideMargin(this.params, i);
		// Changed margin fields take effect only after a layout pass, which requestLayout
		// schedules.
		this.view.requestLayout();
	}
}
