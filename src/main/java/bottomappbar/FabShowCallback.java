/*
 * Callback handed to the FAB when it is shown again; onShown only reads the static l0 of the
 * owner's bar.
 */
package bottomappbar;

import com.google.android.material.bottomappbar.BottomAppBar;

import fab.FabVisibilityCallback;

public final class FabShowCallback extends FabVisibilityCallback {
	public final FabTranslationCallback owner;

	public FabShowCallback(FabTranslationCallback owner) {
		this.owner = owner;
	}

	@Override
	public final void onShown() {
		BottomAppBar bar = owner.bar;
		int i = BottomAppBar.l0;
	}
}
