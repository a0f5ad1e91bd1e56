/*
 * Scrolls a dialog's list so its selected entry is in view once the dialog is shown. The adapter's
 * indexOfSelected gives the position and PreferencesFragment.scrollToPosition moves the
 * RecyclerView there. Every kind does the same thing, so the kind only tells instances apart.
 */
package app.epg;

import android.content.DialogInterface;

import androidx.recyclerview.widget.RecyclerView;

import app.util.MultiTypeAdapter;

import com.albevo.wave_iptv.PreferencesFragment;

public final class DialogShowListener2 implements DialogInterface.OnShowListener {
    public final MultiTypeAdapter adapter;
    public final int kind;
    public final RecyclerView recyclerView;

    public DialogShowListener2(PreferencesFragment preferencesFragment, RecyclerView recyclerView, MultiTypeAdapter multiTypeAdapter, int i) {
        this.kind = i;
        this.recyclerView = recyclerView;
        this.adapter = multiTypeAdapter;
    }

    @Override // android.content.DialogInterface.OnShowListener
    public final void onShow(DialogInterface dialogInterface) {
        switch (this.kind) {
            case 0:
                PreferencesFragment.scrollToPosition(this.recyclerView, this.adapter.indexOfSelected());
                break;
            case 1:
                PreferencesFragment.scrollToPosition(this.recyclerView, this.adapter.indexOfSelected());
                break;
            case 2:
                PreferencesFragment.scrollToPosition(this.recyclerView, this.adapter.indexOfSelected());
                break;
            default:
                PreferencesFragment.scrollToPosition(this.recyclerView, this.adapter.indexOfSelected());
                break;
        }
    }
}
