/*
 * Click handler for the profile selection screen, with behaviour chosen by mode. Mode 0 opens the
 * playlist management screen. Any other mode builds a dialog that lists the activity's profiles in
 * a vertical RecyclerView and wires an item listener, a cancel button and a deferred step posted
 * to the list. When there is nothing to list, it shows a toast instead.
 */
package app.epg;

import android.app.AlertDialog;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.haxapps.waveiptv.R;
import com.albevo.wave_iptv.PlaylistManagementActivity;
import com.albevo.wave_iptv.ProfileSelectionActivity;

import java.util.List;

public final class ProfileSelectionClickListener implements View.OnClickListener {
    public final int mode;
    public final ProfileSelectionActivity activity;

    public ProfileSelectionClickListener(ProfileSelectionActivity profileSelectionActivity, int i) {
        this.mode = i;
        this.activity = profileSelectionActivity;
    }

    @Override
    public final void onClick(View view) {
        ProfileSelectionActivity activity = this.activity;
        switch (this.mode) {
            case 0:
                Log.d("ProfileSelectionAct",
                        "Clic sur G\u00e9rer les playlists -> Lancement PlaylistManagementActivity");
                activity.startActivity(new Intent(activity, PlaylistManagementActivity.class));
                return;
            default:
                List playlists = activity.profiles;
                if (playlists != null && !playlists.isEmpty()) {
                    View dialogView = LayoutInflater.from(activity).inflate(R.layout.dialog_playlist_selection, null);
                    RecyclerView recyclerView = (RecyclerView) dialogView.findViewById(R.id.rvDialogPlaylists);
                    Button cancelButton = (Button) dialogView.findViewById(R.id.btnDialogCancel);
                    // The active playlist id goes to both the adapter and the deferred step posted
                    // below.
                    long currentPlaylistId = activity.userSession.getActivePlaylistId();
                    // Holder so the item listener can dismiss the dialog created below.
                    AlertDialog[] dialogHolder = new AlertDialog[1];
                    // The item listener gets the holder while it is still empty, because the
                    // dialog does not exist yet.
                    PlaylistAdapter adapter = new PlaylistAdapter(activity.profiles, currentPlaylistId,
                            new ProfileDialogHolder(activity, dialogHolder));
                    recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext(), 1, false));
                    recyclerView.setAdapter(adapter);
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.PlaylistSelectionDialogTheme);
                    builder.setView(dialogView);
                    AlertDialog dialog = builder.create();
                    // The holder is filled here, after create() and before show(), so by the time
                    // items can be clicked it points at this dialog.
                    dialogHolder[0] = dialog;
                    cancelButton.setOnClickListener(new DialogDismissListener(dialog, 5));
                    // post() queues the step rather than running it now, so it runs only after
                    // this handler returns, which is after show() below.
                    recyclerView.post(new androidx.media3.exoplayer.video.DeferredStepRunnable(activity, currentPlaylistId, recyclerView, 5));
                    dialog.show();
                } else {
                    // A null or empty profile list shows this toast instead of an empty dialog.
                    Toast.makeText(activity,
                            activity.getString(R.string.toast_aucune_playlist_disponible_pour_cet_utilisateur),
                            Toast.LENGTH_SHORT).show();
                }
                return;
        }
    }
}
