/*
 * Once the FAB finishes hiding, moves it horizontally to bar.D(action) and shows it again, passing
 * a FabShowCallback that refers back to this callback.
 */
package bottomappbar;

import com.google.android.material.bottomappbar.BottomAppBar;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import fab.FabVisibilityCallback;

public final class FabTranslationCallback extends FabVisibilityCallback {
	public final BottomAppBar bar;
	public final int action;

	public FabTranslationCallback(BottomAppBar bar, int action) {
		this.bar = bar;
		this.action = action;
	}

	@Override
	public final void onHidden(FloatingActionButton fab) {
		int i = BottomAppBar.l0;
		fab.setTranslationX(bar.D(action));
		fab.show(new FabShowCallback(this));
	}
}
