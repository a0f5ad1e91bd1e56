/*
 * Reacts to LiveData updates on the profile selection screen, with kind choosing the expected
 * value type and the change made to the activity. Kinds 0 and 2 leave the screen on a true
 * Boolean. Kind 1 diffs a new profile list into the adapter, and kind 3 opens a playlist choice
 * dialog. Kinds 4 and 5 show an error toast or the selector label, kind 6 stores the playlist list
 * and enables the selector, and other kinds set the adapter's selected id. Each cast assumes the
 * observer is attached to LiveData of the matching type; a wrong pairing throws ClassCastException
 * on the first update.
 */
package app.epg;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.ProfileAdapter;
import app.util.ClickHandler2;
import app.util.FocusRunnable;
import app.util.MultiTypeAdapter;

import com.haxapps.waveiptv.R;
import com.albevo.wave_iptv.ProfileSelectionActivity;
import com.albevo.wave_iptv.onboarding.AppIntroActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Observer of the LiveData values shown by the profile selection screen;
 * {@code kind} selects the body.
 */
public final class ProfileObserver implements Observer {

    public final int kind;
    public final ProfileSelectionActivity activity;

    public ProfileObserver(ProfileSelectionActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onChanged(Object x) {
        ProfileSelectionActivity activity = this.activity;
        switch (kind) {
            case 0: {
                    Boolean needsOnboarding = (Boolean) x;
                    // Boolean.TRUE.equals treats null as false, so only a true value starts the
                    // intro and finishes this screen.
                    if (Boolean.TRUE.equals(needsOnboarding)) {
                        Intent intent = new Intent(activity, AppIntroActivity.class);
                        intent.putExtra("skip_welcome_slide", true);
                        activity.startActivity(intent);
                        activity.finish();
                    }
                    break;
                }
            case 1: {
                    List newProfiles = (List) x;
                    final ProfileAdapter adapter = activity.profileAdapter;
                    // The shown list is copied before it is cleared, because DiffUtil must compare
                    // against the rows the adapter displayed. A null update counts as an empty
                    // list.
                    ArrayList old = new ArrayList(adapter.profiles);
                    ArrayList nw = new ArrayList();
                    if (newProfiles != null) nw.addAll(newProfiles);
    
                    DiffUtil.DiffResult diff =
                            DiffUtil.calculateDiff(new ItemDiffCallback2(old, nw, 1));
    
                    // The adapter's data is replaced before dispatchUpdatesTo, so the
                    // notifications describe contents already in place.
                    adapter.profiles.clear();
                    adapter.profiles.addAll(nw);
                    diff.dispatchUpdatesTo(adapter);
                    if (newProfiles != null && !newProfiles.isEmpty()) {
                        // View.post runs this on a later UI-thread turn, after the pending row
                        // updates. An empty or null list posts nothing.
                        activity.profilesRecycler.post(new TaskRunnable2(activity, newProfiles, 13));
                    }
                    break;
                }
            case 2: {
                    Boolean isValid = (Boolean) x;
                    // Null counts as false, as does an explicit false.
                    if (isValid != null && isValid) {
                        // getCallingActivity is non-null only when this screen was started for a
                        // result. In that case OK goes back to the caller; otherwise the startup
                        // screen opens.
                        if (activity.getCallingActivity() != null) {
                            activity.setResult(android.app.Activity.RESULT_OK);
                            activity.finish();
                        } else {
                            activity.openStartupScreen();
                        }
                    }
                    break;
                }
            case 3: {
                    List profiles = (List) x;
                    // A null or empty list opens no dialog.
                    if (profiles == null || profiles.isEmpty()) return;
                    if (profiles.isEmpty()) {
                        return;
                    }
                    // Créer le dialogue de sélection de playlist
                    android.content.Context context = activity;
                    LayoutInflater inflater = LayoutInflater.from(context);
                    View dialogView = inflater.inflate(R.layout.dialog_multiple_playlist_selection, null);
                    RecyclerView rvPlaylists = dialogView.findViewById(R.id.rvDialogPlaylists);
                    Button btnCancel = dialogView.findViewById(R.id.btnDialogCancel);
                    TextView tvTitle = dialogView.findViewById(R.id.tvDialogTitle);
                    if(tvTitle != null) tvTitle.setText(activity.getString(R.string.dialog_choisir_playlist_title));
                    // A one-element array lets the row holder reach the dialog, which is created
                    // only after the adapter that needs it.
                    AlertDialog[] alertDialogHolder = new AlertDialog[1];
                    MultiTypeAdapter selection_dialog_adapter = new MultiTypeAdapter(profiles, new ProfileDialogHolder(activity, alertDialogHolder));
                    rvPlaylists.setLayoutManager(new LinearLayoutManager(context));
                    rvPlaylists.setAdapter(selection_dialog_adapter);
                    AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.PlaylistSelectionDialogTheme);
                    builder.setView(dialogView);
                    builder.setCancelable(true);
                    AlertDialog dialog = builder.create();
                    alertDialogHolder[0] = dialog;
                    btnCancel.setOnClickListener(new ClickHandler2(activity, dialog, 28));
                    // With setCancelable(true), back or an outside touch cancels the dialog and
                    // reaches DialogCancelListener; the Cancel button has its own handler.
                    dialog.setOnCancelListener(new DialogCancelListener(activity, 0));
                    // Posted before show but run on a later UI-thread turn, so focus is requested
                    // after the dialog has been shown.
                    rvPlaylists.post(new FocusRunnable(rvPlaylists, 8));
                    dialog.show();
                    break;
                }
            case 4: {
                    String errorMsg = (String) x;
                    // A null or empty message shows nothing.
                    if (errorMsg != null && !errorMsg.isEmpty()) {
                        Toast.makeText(activity, errorMsg, Toast.LENGTH_LONG).show();
                    }
                    break;
                }
            case 5: {
                    String name = (String) x;
                    // A null name brings back the default prompt.
                    activity.playlistSelector.setText(name != null ? name : activity.getString(R.string.text_selectionner_une_playlist));
                    break;
                }
            case 6: {
                    List profiles = (List) x;
                    if (profiles != null) {
                        activity.profiles = profiles;
                        // An empty list disables the selector and dims it to half opacity; a
                        // non-empty one restores full opacity.
                        activity.playlistSelector.setEnabled(!profiles.isEmpty());
                        activity.playlistSelector.setAlpha(!profiles.isEmpty() ? 1.0f : 0.5f);
                    } else {
                        // A null update empties the list already held by the activity in place
                        // rather than replacing it.
                        activity.profiles.clear();
                        activity.playlistSelector.setEnabled(false);
                        activity.playlistSelector.setAlpha(0.5f);
                    }
                    break;
                }
            default: {
                    Long selectedId = (Long) x;
                    // Both null and -1 mean no selection. notifyDataSetChanged rebinds every row,
                    // so the previously and newly selected rows both refresh.
                    if (selectedId != null && selectedId != -1L) {
                        // Restaurer la sélection
                        ProfileAdapter adapter = activity.profileAdapter;
                        adapter.selectedId = selectedId;
                        adapter.notifyDataSetChanged();
                    } else {
                        // Effacer la sélection
                        ProfileAdapter adapter = activity.profileAdapter;
                        adapter.selectedId = -1L;
                        adapter.notifyDataSetChanged();
                    }
                    break;
                }
        }
    }
}
