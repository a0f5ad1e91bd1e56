/*
 * Radio-group listener that switches a playlist form between an M3U URL source and an id source.
 * Kind 0 drives an AddPlaylistActivity: it toggles the id fields and the M3U container and writes
 * the source type into its view model. Any other kind drives an EditPlaylistActivity: it sets
 * idText, isDeleting and isEnabled in its view model and moves focus to the field for the chosen
 * source unless a save is running.
 */
package app.epg;

import android.view.View;
import android.widget.RadioGroup;

import com.haxapps.waveiptv.R;
import com.albevo.wave_iptv.AddPlaylistActivity;
import com.albevo.wave_iptv.BaseActivity;
import com.albevo.wave_iptv.EditPlaylistActivity;
import com.albevo.wave_iptv.viewmodels.AddPlaylistViewModel;
import com.albevo.wave_iptv.viewmodels.EditPlaylistViewModel;

public final class PlaylistTypeListener implements RadioGroup.OnCheckedChangeListener
{
    public final int kind;
    /**
     * Cast to AddPlaylistActivity or EditPlaylistActivity depending on kind, so the kind passed to
     * the constructor must match the activity given.
     */
    public final BaseActivity activity;

    public PlaylistTypeListener(BaseActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onCheckedChanged(RadioGroup radioGroup, int i) {
        BaseActivity baseActivity = this.activity;
        // Stays empty when the checked id is neither button, so kind 0 then writes an empty source
        // type.
        String str = "";
        switch (this.kind) {
            case 0:
                AddPlaylistActivity addPlaylistActivity = (AddPlaylistActivity) baseActivity;
                if (i == R.id.rbM3uUrl) {
                    addPlaylistActivity.findViewById(R.id.IdFields).setVisibility(View.GONE);
                    addPlaylistActivity.m3uUrlContainer.setVisibility(View.VISIBLE);
                    str = "M3U_URL";
                } else if (i == R.id.rbId) {
                    addPlaylistActivity.findViewById(R.id.IdFields).setVisibility(View.VISIBLE);
                    addPlaylistActivity.m3uUrlContainer.setVisibility(View.GONE);
                    addPlaylistActivity.idField.setText("");
                    str = "id";
                }
                AddPlaylistViewModel addPlaylistViewModel = addPlaylistActivity.viewModel;
                addPlaylistViewModel.sourceType.setValue(str);
                // Any earlier URL error is cleared on every source change.
                addPlaylistViewModel.urlError.setValue(null);
                break;
            default:
                EditPlaylistActivity editPlaylistActivity = (EditPlaylistActivity) baseActivity;
                EditPlaylistViewModel editPlaylistViewModel = editPlaylistActivity.viewModel;
                androidx.lifecycle.MutableLiveData isEnabled = editPlaylistViewModel.isEnabled;
                androidx.lifecycle.MutableLiveData isDeleting = editPlaylistViewModel.isDeleting;
                androidx.lifecycle.MutableLiveData idText = editPlaylistViewModel.idText;
                // M3U sets isDeleting true and isEnabled false, id sets the reverse, and any other
                // checked id leaves all three unchanged.
                if (i == R.id.rbM3uUrl) {
                    idText.setValue("M3U");
                    isDeleting.setValue(Boolean.TRUE);
                    isEnabled.setValue(Boolean.FALSE);
                } else if (i == R.id.rbId) {
                    idText.setValue("id");
                    isDeleting.setValue(Boolean.FALSE);
                    isEnabled.setValue(Boolean.TRUE);
                }
                // Focus is left alone while isSaving is set, and a null target field is skipped.
                if (!editPlaylistActivity.isSaving) {
                    if (i == R.id.rbId && editPlaylistActivity.serverUrlField != null) {
                        editPlaylistActivity.serverUrlField.requestFocus();
                    } else if (i == R.id.rbM3uUrl && editPlaylistActivity.m3uUrlField != null) {
                        editPlaylistActivity.m3uUrlField.requestFocus();
                    }
                }
                break;
        }
    }
}
