package app.epg;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.google.android.material.snackbar.Snackbar;

import com.haxapps.waveiptv.R;
import com.albevo.wave_iptv.GroupListFragment;
import com.albevo.wave_iptv.PlaylistSettingsFragment;

/**
 * Posts a result back to a fragment. Kind 0 is a group rename on GroupListFragment, and kind 1 is
 * playlist status and progress on PlaylistSettingsFragment. Which constructor is called fixes the
 * kind.
 */
public final class FragmentUpdateTask implements Runnable {
    public final Fragment item;
    public final int kind;
    public final boolean success;
    public final String text;
    public final int index;
    public FragmentUpdateTask(GroupListFragment oArg, boolean flag, int value, String name) { this.kind = 0; this.item = oArg; this.success = flag; this.index = value; this.text = name; }
    public FragmentUpdateTask(PlaylistSettingsFragment oArg, boolean flag, String name, int value) { this.kind = 1; this.item = oArg; this.success = flag; this.text = name; this.index = value; }
    @Override public final void run() { Fragment obj = this.item;
        switch (this.kind) {
            case 0: { 
            GroupListFragment fragment = (GroupListFragment) obj; 
             // The index must still be valid in groups. The name is set before notifyItemChanged
             // so the row rebinds with the new text.
             if (this.success) { ((GroupItem) fragment.groups.get(this.index)).label = this.text; 
             RecyclerView.Adapter adapter = fragment.adapter; 
              if (adapter != null) adapter.notifyItemChanged(this.index); 
             View view = fragment.getView(); 
             if (view != null) { Snackbar.make(view, fragment.getString(R.string.ui_groupe_renomm_avec_succs), -1).show(); } 
             // Envoi du broadcast pour signaler le changement de nom du groupe
              Intent intent = new Intent("com.albevo.wave_iptv.ACTION_GROUP_NAME_CHANGED"); 
              // The rename broadcast is sent only after a success and only while the fragment has
              // a context.
              if (fragment.getContext() != null) { LocalBroadcastManager.getInstance(fragment.requireContext()).sendBroadcast(intent); } } else { View view = fragment.getView(); 
              if (view != null) { Snackbar.make(view, fragment.getString(R.string.error_erreur_lors_du_renommage), 0).show(); } } return; }
            default: { 
            PlaylistSettingsFragment fragment = (PlaylistSettingsFragment) obj; 
               // Nothing happens if the fragment is not added. On failure the text is cleared and
               // hidden, and progress resets to 0 and hides.
               if (fragment.isAdded()) { if (fragment.updateStatusText != null) { fragment.updateStatusText.setText(this.success ? this.text : ""); 
               // Text shows only on success with non-empty text. A null text on success would
               // throw here.
               fragment.updateStatusText.setVisibility(this.success && !this.text.isEmpty() ? View.VISIBLE : View.GONE); } if (fragment.updateProgress != null) 
               { fragment.updateProgress.setProgress(this.success ? this.index : 0); 
                // The bar shows only on success with index above 0, so a progress of 0 hides it.
                fragment.updateProgress.setVisibility(this.success && this.index > 0 ? View.VISIBLE : View.GONE); } } return; } } }
}
