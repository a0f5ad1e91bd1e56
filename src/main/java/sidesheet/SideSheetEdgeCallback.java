/*
 * Supplies side-specific geometry and margin handling for a SideSheetBehavior. Action 0 works with
 * left edges and leftMargin, and any other action with right edges and rightMargin. Open and
 * closed positions come from the behavior's fields o, p, q and r. computeSlideFraction,
 * isCloserToHidden and getMinPosition build on those positions, so changing either position
 * changes all three.
 */
package sidesheet;

import android.view.View;
import android.view.ViewGroup;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.sidesheet.SideSheetBehavior;

import ui.ButtonStyler;

public final class SideSheetEdgeCallback extends ButtonStyler {
	public final int action;
	public final SideSheetBehavior behavior;

	public SideSheetEdgeCallback(SideSheetBehavior behavior, int action) {
		this.action = action;
		this.behavior = behavior;
	}

	@Override
	public final boolean isSignificantHorizontalFling(float xVelocity, float yVelocity) {
		switch (action) {
			case 0:
				// A fling counts only when it is more horizontal than vertical and exceeds 500 in
				// magnitude; both actions use the same test.
				if (Math.abs(xVelocity) > Math.abs(yVelocity)) {
					float absXVel = Math.abs(xVelocity);
					behavior.getClass();
					if (absXVel > 500) {
						return true;
					}
				}
				return false;
			default:
				if (Math.abs(xVelocity) > Math.abs(yVelocity)) {
					float absXVel = Math.abs(xVelocity);
					behavior.getClass();
					if (absXVel > 500) {
						return true;
					}
				}
				return false;
		}
	}

	@Override
	public final boolean shouldHideOnRelease(View child, float stateSettlingTrackingBottom) {
		switch (action) {
			case 0: {
				float childLeft = child.getLeft();
				SideSheetBehavior behavior = this.behavior;
				// Adds the velocity scaled by behavior.n to the child's left edge and reports a
				// hide when the result's magnitude exceeds 0.5.
				float f = (stateSettlingTrackingBottom * behavior.n) + childLeft;
				behavior.getClass();
				return Math.abs(f) > 0.5f;
			}
			default: {
				float childRight = child.getRight();
				SideSheetBehavior behavior = this.behavior;
				float f = (stateSettlingTrackingBottom * behavior.n) + childRight;
				behavior.getClass();
				return Math.abs(f) > 0.5f;
			}
		}
	}

	@Override
	public final void setSheetSideMargin(ViewGroup.MarginLayoutParams marginLayoutParams, int i) {
		switch (action) {
			case 0:
				marginLayoutParams.leftMargin = i;
				return;
			default:
				marginLayoutParams.rightMargin = i;
		}
	}

	@Override
	public final void adjustSiblingMargin(ViewGroup.MarginLayoutParams marginLayoutParams, int i, int hiddenPeek) {
		switch (action) {
			case 0:
				// The sibling margin changes only while i is at most behavior.p. Action 0 sets it
				// to hiddenPeek, and other actions set it to p minus i; for example, p 1080 and i
				// 900 give 180.
				if (i > behavior.p) {
					return;
				}
				marginLayoutParams.leftMargin = hiddenPeek;
				return;
			default:
				int hiddenEdge = behavior.p;
				if (i > hiddenEdge) {
					return;
				}
				marginLayoutParams.rightMargin = hiddenEdge - i;
		}
	}

	@Override
	public final int getSheetSideMargin(ViewGroup.MarginLayoutParams marginLayoutParams) {
		switch (action) {
			case 0:
				return marginLayoutParams.leftMargin;
			default:
				return marginLayoutParams.rightMargin;
		}
	}

	@Override
	public final float computeSlideFraction(int currentLeft) {
		switch (action) {
			case 0: {
				float min = getClosedPosition();
				// Maps currentLeft linearly from the closed position (0) to the open position (1);
				// for example, closed -300 and open 0 put -150 at 0.5.
				return (currentLeft - min) / (getOpenPosition() - min);
			}
			default: {
				float i = behavior.p;
				// Mirrored for the other side: p 1080 and open 780 put 930 at 0.5.
				return (i - currentLeft) / (i - getOpenPosition());
			}
		}
	}

	@Override
	public final int getSiblingSheetSideMargin(ViewGroup.MarginLayoutParams marginLayoutParams) {
		switch (action) {
			case 0:
				return marginLayoutParams.leftMargin;
			default:
				return marginLayoutParams.rightMargin;
		}
	}

	@Override
	public final int getOpenPosition() {
		switch (action) {
			case 0: {
				SideSheetBehavior behavior = this.behavior;
				return Math.max(0, behavior.q + behavior.r);
			}
			default: {
				SideSheetBehavior behavior = this.behavior;
				// Clamped at zero so the open position never goes negative.
				return Math.max(0, (behavior.p - behavior.o) - behavior.r);
			}
		}
	}

	@Override
	public final int getClosedPosition() {
		switch (action) {
			case 0: {
				SideSheetBehavior behavior = this.behavior;
				return (-behavior.o) - behavior.r;
			}
			default:
				return this.behavior.p;
		}
	}

	@Override
	public final int getMaxPosition() {
		switch (action) {
			case 0:
				return behavior.r;
			default:
				return behavior.p;
		}
	}

	@Override
	public final int getMinPosition() {
		switch (action) {
			case 0:
				return -behavior.o;
			default:
				return getOpenPosition();
		}
	}

	@Override
	public final int getSheetOuterEdge(View child) {
		switch (action) {
			case 0:
				return child.getRight() + behavior.r;
			default:
				return child.getLeft() - behavior.r;
		}
	}

	@Override
	public final int getParentEdge(CoordinatorLayout parent) {
		switch (action) {
			case 0:
				return parent.getLeft();
			default:
				return parent.getRight();
		}
	}

	@Override
	public final int getEdgeSide() {
		switch (action) {
			case 0:
				return 1;
			default:
				return 0;
		}
	}

	@Override
	public final boolean isOpeningDirection(float xVel) {
		switch (action) {
			case 0:
				return xVel > 0;
			default:
				return xVel < 0;
		}
	}

	@Override
	public final boolean isCloserToHidden(View child) {
		switch (action) {
			case 0:
				// Action 0 tests the right edge against half the distance from closed to open.
				// Other actions test the left edge against the midpoint of open and p; for
				// example, open 780 and p 1080 give 930.
				return child.getRight() < (getOpenPosition() - getClosedPosition()) / 2;
			default: {
				int left = child.getLeft();
				int hiddenEdge = behavior.p;
				return left > (getOpenPosition() + hiddenEdge) / 2;
			}
		}
	}
}
