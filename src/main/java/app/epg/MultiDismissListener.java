/*
 * Popup dismiss listener whose target type depends on kind: an EpgFragment for 0, a FilmsAdapter
 * for 1, a FilmHistoryAdapter for 2, and a Kotlin Function0 for any other kind. The first three
 * give focus back to a stored view when one is set. Kind 0 also clears the fragment's popup
 * fields. The last kind invokes the callback when the callback is not null.
 */
package app.epg;

import android.view.View;
import android.widget.PopupWindow;

import app.adapters.FilmHistoryAdapter;

import com.albevo.wave_iptv.EpgFragment;

import kotlin.jvm.functions.Function0;

public final class MultiDismissListener implements PopupWindow.OnDismissListener {
    public final int kind;
    /**
     * Must match the type that kind expects, since onDismiss casts it without checking.
     */
    public final Object target;

    public MultiDismissListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onDismiss() {
        switch (kind) {
            case 0:
                EpgFragment epgFragment = (EpgFragment) target;
                View viewToFocus = epgFragment.focusOnDismiss;
                if (viewToFocus != null) {
                    viewToFocus.requestFocus();
                }
                // Both fragment fields are cleared after the focus request, so a later dismissal
                // with the same listener requests no focus.
                epgFragment.popupView = null;
                epgFragment.focusOnDismiss = null;
                break;
            case 1:
                FilmsAdapter adapter = (FilmsAdapter) target;
                View anchorView = adapter.popupAnchor;
                if (anchorView != null) {
                    anchorView.requestFocus();
                }
                break;
            case 2:
                FilmHistoryAdapter historyAdapter = (FilmHistoryAdapter) target;
                View targetView = historyAdapter.anchorView;
                if (targetView != null) {
                    targetView.requestFocus();
                }
                break;
            default:
                Function0 listener = (Function0) target;
                if (listener != null) {
                    listener.invoke();
                }
                break;
        }
    }
}
