/*
 * Runnable for PlaylistLoadTask2 with two kinds. Kind 0 builds and shows the non-cancelable
 * first-profile setup dialog on the M3ULoadingActivity, with a horizontal avatar row. It passes
 * the task's user id, playlist, flags and cancelled state to the confirm button's
 * PlaylistSaveClickListener2. Any other kind names the loaded playlist and opens the task's rename
 * dialog, or, when the playlist is null, logs and has the task dismiss its loading state after a
 * delay.
 */
package app.epg;

import androidx.appcompat.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.haxapps.waveiptv.R;
import com.albevo.wave_iptv.M3ULoadingActivity;
import com.albevo.wave_iptv.entity.PlaylistEntity;


import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class PlaylistLoadRunnable implements Runnable {
    public final int kind;
    public final PlaylistLoadTask2 loader;
    public final PlaylistEntity playlist;
    public final Boolean autoName;

    /**
     * Passed through unchanged as the last boolean to the save listener, the rename dialog or the
     * dismiss call.
     */
    public final boolean flag;

    public PlaylistLoadRunnable(PlaylistLoadTask2 playlistLoadTask2, PlaylistEntity playlistEntity, Boolean bool, boolean z, int i) {
        this.kind = i;
        this.loader = playlistLoadTask2;
        this.playlist = playlistEntity;
        this.autoName = bool;
        this.flag = z;
    }

    @Override
    public final void run() {

        int i = 0;
        switch (kind) {
            case 0:

                PlaylistLoadTask2 playlistLoadTask2 = this.loader;
                PlaylistEntity playlistEntity = this.playlist;
                Boolean bool = this.autoName;
                boolean z = this.flag;
                M3ULoadingActivity m3ULoadingActivity = playlistLoadTask2.activity;
                long j = playlistLoadTask2.userId;
                // autoName is unboxed here, so it must not be null for kind 0.
                boolean booleanValue = bool;
                // The cancelled flag is read when the runnable runs, not when it was created.
                boolean z2 = playlistLoadTask2.cancelled;
                m3ULoadingActivity.getClass();
                AlertDialog.Builder builder = new AlertDialog.Builder(m3ULoadingActivity);
                View view = m3ULoadingActivity.getLayoutInflater().inflate(R.layout.dialog_first_user_setup, null);
                builder.setView(view);

                TextInputEditText textInputEditText = (TextInputEditText) view.findViewById(R.id.etFirstProfileName);
                TextInputLayout textInputLayout = (TextInputLayout) view.findViewById(R.id.tilFirstProfileName);
                RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.rvFirstAvatars);
                Button button = (Button) view.findViewById(R.id.btnConfirmFirstSetup);

                // The name field starts filled with the main-profile label.
                textInputEditText.setText(m3ULoadingActivity.getString(R.string.btn_profil_principal));

                m3ULoadingActivity.loadStep = 0;
                // Twenty-two avatars appear left to right in this order. Copying them into an
                // ArrayList gives the adapter a resizable list, since Arrays.asList is fixed-size.
                List avatars = Arrays.asList(Integer.valueOf(R.drawable.profil7), Integer.valueOf(R.drawable.profil8), Integer.valueOf(R.drawable.profil9), Integer.valueOf(R.drawable.profil10), Integer.valueOf(R.drawable.profil11), Integer.valueOf(R.drawable.profil12), Integer.valueOf(R.drawable.profil13), Integer.valueOf(R.drawable.profil14), Integer.valueOf(R.drawable.profil15), Integer.valueOf(R.drawable.profil16), Integer.valueOf(R.drawable.profil17), Integer.valueOf(R.drawable.profil18), Integer.valueOf(R.drawable.profil20), Integer.valueOf(R.drawable.profil21), Integer.valueOf(R.drawable.profil22), Integer.valueOf(R.drawable.profil23), Integer.valueOf(R.drawable.profil1), Integer.valueOf(R.drawable.profil2), Integer.valueOf(R.drawable.profil3), Integer.valueOf(R.drawable.profil4), Integer.valueOf(R.drawable.profil5), Integer.valueOf(R.drawable.profil6));

                ArrayList<Integer> arrayList = new ArrayList<>(avatars);
                // Avatar taps go to M3ULoadingTask kind 3 on the activity.
                m3ULoadingActivity.tabAvatarAdapter = new TabAvatarAdapter(arrayList, new M3ULoadingTask(m3ULoadingActivity, 3));
                // Orientation 0 is horizontal, and the layout is not reversed.
                recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext(), 0, false));
                recyclerView.setAdapter(m3ULoadingActivity.tabAvatarAdapter);
                recyclerView.setHasFixedSize(true);

                AlertDialog setupDialog = builder.create();

                // The window is null-checked; a transparent background leaves only the inflated
                // layout visible.
                if (setupDialog.getWindow() != null) {
                    setupDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                }





                button.setOnClickListener(new PlaylistSaveClickListener2(m3ULoadingActivity, textInputEditText, textInputLayout, j, setupDialog, playlistLoadTask2, playlistEntity, booleanValue, z2, z));
                // DialogFocusListener kind 0 receives the name field when the dialog shows.
                setupDialog.setOnShowListener(new DialogFocusListener(textInputEditText, i));

                // Non-cancelable, so back presses and outside taps leave it open.
                setupDialog.setCancelable(false);

                setupDialog.show();
                return;

            default:

                PlaylistLoadTask2 playlistLoadTask22 = this.loader;
                PlaylistEntity playlistEntity2 = this.playlist;
                Boolean bool2 = this.autoName;
                boolean z3 = this.flag;
                if (playlistEntity2 != null) {
                    String str = playlistLoadTask22.playlistName;
                    // A null name, or one starting with Playlist, is replaced by the numbered
                    // default. For example, playlistName Playlist 3 with playlist id 7 gives
                    // Playlist 7, while My TV stays My TV.
                    if (str == null || str.startsWith("Playlist")) {
                        playlistEntity2.setName("Playlist " + playlistEntity2.getPlaylistId());
                    } else {
                        playlistEntity2.setName(str);
                    }
                    playlistLoadTask22.showRenameDialog(playlistEntity2, bool2, playlistLoadTask22.cancelled, z3);
                } else {
                    // With no playlist, the dismiss call gets null and the task's playlistId
                    // instead.
                    Log.e("LoadM3UTask", "Impossible de récupérer la playlist (ID: " + playlistLoadTask22.playlistId + ") après chargement pour la nommer.");
                    playlistLoadTask22.dismissLoadingAfterDelay(bool2, playlistLoadTask22.cancelled, null, playlistLoadTask22.playlistId, z3);
                    return;
                }
                return;

        }
    }



}
