/*
 * Runs one of many unrelated UI and background steps, chosen by kind, on a target and an argument
 * both given at construction. Most kinds work directly on their screen. Kinds 3 (group visibility
 * list) and 22 read the database on the calling thread and then post the view changes to the UI
 * thread. Kind 21 counts down a latch so a waiting thread knows the executor reached this point.
 * Kinds 10 and 14 hand their database work to a view model's executor. Any kind without its own
 * case goes to the default, the TV player's source picker.
 */
package app.epg;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.recyclerview.widget.RecyclerView;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.ChaineTVEntity;
import com.albevo.wave_iptv.EditPlaylistActivity;
import com.albevo.wave_iptv.GroupVisibilityListFragment;
import com.albevo.wave_iptv.LoadingActivity;
import com.albevo.wave_iptv.PlaylistManagementActivity;
import com.albevo.wave_iptv.PlaylistSettingsFragment;
import com.albevo.wave_iptv.ProfileSelectionActivity;
import com.albevo.wave_iptv.SerieEntity;
import com.albevo.wave_iptv.SplashActivity;
import com.albevo.wave_iptv.UpdateService;
import com.albevo.wave_iptv.VideoPlayerActivity;
import com.albevo.wave_iptv.VideoPlayerActivity_TV;
import com.albevo.wave_iptv.dao.ParentalCodeDao;
import com.albevo.wave_iptv.entity.ParentalCodeEntity;
import com.albevo.wave_iptv.entity.PlaylistEntity;
import com.albevo.wave_iptv.entity.UserEntity;
import com.albevo.wave_iptv.viewmodels.PlaylistManagementViewModel;
import com.albevo.wave_iptv.viewmodels.ProfileSelectionViewModel;
import com.google.android.material.textfield.TextInputEditText;
import com.haxapps.waveiptv.R;

import app.background.BackgroundTask2;
import app.background.PlaylistAuthRequest;
import app.session.FilmDaoImpl;
import app.util.TextFieldUtil;
import app.util.ParseResult;
import com.albevo.wave_iptv.M3ULoadingActivity;
import com.albevo.wave_iptv.entity.GroupEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

/**
 * Runnable with several actions: `kind` chooses the action run on `target` with `arg`.
 */
public final class TaskRunnable2 implements Runnable {
    /**
     * The object the action works on. Its class depends on kind, and a mismatch fails with
     * ClassCastException at the cast.
     */
    public final Object target;
    /**
     * The action's second input, cast per kind: a Set, View, String, List, latch, player and so
     * on. Only kind 26 checks it for null.
     */
    public final Object arg;
    /**
     * Selects the branch in run. Values without a case, such as 2 or 5, reach the default branch.
     */
    public final int kind;

    /**
     * Only stores its inputs; nothing happens until run.
     */
    public TaskRunnable2(Object target, Object arg, int kind) {
        this.target = target;
        this.arg = arg;
        this.kind = kind;
    }

    @Override
    public final void run() {
        // Every case ends in return, so no case falls through into the next.
        switch (kind) {
            case 1: {
                // Notifies only the group rows whose id changed.
                GroupAdapter adapter = (GroupAdapter) target;
                // The raw set is matched with equals. Its ids must therefore be the same boxed
                // type that getId returns.
                Set changedIds = (Set) arg;
                // Every matching position is notified. For example, ids {4} against groups [2, 4,
                // 7] notify position 1 only. Null entries are skipped.
                for (int i = 0; i < adapter.groups.size(); i++) {
                    GroupEntity group = adapter.groups.get(i);
                    if (group != null && changedIds.contains(group.getId())) {
                        adapter.notifyItemChanged(i);
                    }
                }
                return;
            }
            case 3: {
                // Kind 3 serves two screens, told apart by instanceof. Any target that is not an
                // EditPlaylistActivity is treated as the group visibility fragment.
                if (target instanceof EditPlaylistActivity) {
                    // D-pad center on a text field: the keyboard opens for it, with its cursor.
                    EditPlaylistActivity activity = (EditPlaylistActivity) target;
                    View view = (View) arg;
                    // getSystemService can return null, hence the check before showSoftInput.
                    InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
                    }
                    if (view instanceof TextInputEditText) {
                        ((TextInputEditText) view).setCursorVisible(true);
                    }
                    // The flag is set even when no input method manager was found.
                    activity.isKeyboardVisible = true;
                    return;
                }
                // Parental button of the group visibility list (on the fragment's executor): an
                // unlocked list locks again; otherwise the PIN is created or asked for.
                GroupVisibilityListFragment fragment = (GroupVisibilityListFragment) target;
                FilmDaoImpl store = (FilmDaoImpl) arg;
                // lastChangeTime is used as the user id, both for the code lookup and for the PIN
                // dialog.
                long userId = fragment.lastChangeTime;
                ParentalCodeEntity code = null;
                try {
                    // A failed read is logged and leaves code null, which the next line counts as
                    // having no PIN.
                    code = ((ParentalCodeDao) store.getDatabase()).getParentalCode(userId);
                } catch (Exception e) {
                    Log.e("GroupVisibilityListFrag", "Lecture du code parental impossible", e);
                }
                // A PIN counts only if the code is active and its PIN is non-null and non-empty.
                // An inactive code, or an empty PIN, leads to the create-PIN dialog.
                final boolean hasPin = code != null && code.isActive() && code.getPinCode() != null && !code.getPinCode().isEmpty();
                // Checked before posting, because requireActivity throws on a detached fragment.
                if (!fragment.isAdded() || fragment.getActivity() == null) return;
                fragment.requireActivity().runOnUiThread(() -> {
                    // Checked again on the UI thread, since the fragment may have left between the
                    // post and this run.
                    if (!fragment.isAdded()) return;
                    // This test comes first, so an unlocked list locks again without asking for
                    // the PIN, whatever hasPin is.
                    if (fragment.parentalUnlocked) {
                        fragment.parentalUnlocked = false;
                        fragment.updateParentalButton();
                    } else if (!hasPin) {
                        // The list unlocks only from this callback, which the create dialog runs.
                        fragment.showCreatePinDialog(() -> {
                            fragment.parentalUnlocked = true;
                            fragment.updateParentalButton();
                        });
                    } else {
                        // The outcome of the check goes to ParentalAccessCallback. The list is not
                        // unlocked here.
                        TextFieldUtil.showPinDialog(fragment.requireActivity(), userId,
                                fragment.getString(R.string.dialog_parental_verify_title),
                                fragment.getString(R.string.dialog_parental_verify_message),
                                fragment.getString(R.string.dialog_parental_verify_button),
                                new ParentalAccessCallback(fragment), null, null);
                    }
                });
                return;
            }
            case 4: {
                // Loading error: the message is shown and the screen closes.
                LoadingActivity activity = (LoadingActivity) target;
                // A finishing screen shows no message and is not finished again.
                if (activity.isFinishing()) return;
                Toast.makeText(activity, (String) arg, Toast.LENGTH_LONG).show();
                activity.finish();
                return;
            }
            case 6: {
                // An Xtream URL from the QR code that could not be parsed.
                M3ULoadingActivity activity = (M3ULoadingActivity) target;
                ParseResult result = (ParseResult) arg;
                // The parse result's error text is the message shown.
                activity.showValidationError(result.error);
                return;
            }
            case 7: {
                // Authentication failure of the import: the server's message is shown.
                PlaylistLoadTask2 task = (PlaylistLoadTask2) target;
                // No message is shown on a finishing import screen.
                if (task.activity.isFinishing()) return;
                task.activity.showValidationError((String) arg);
                return;
            }
            case 10: {
                // Confirmed deletion of a playlist: its row goes (its content with it), then the
                // list is loaded again. The activity's deletePlaylist is the rows' activate step.
                PlaylistManagementViewModel model = ((PlaylistManagementActivity) target).viewModel;
                PlaylistEntity playlist = ((PlaylistAuthRequest) arg).playlist;
                // Both calls run in one task, so the list reloads only after removePlaylist has
                // returned.
                model.executor.execute(() -> {
                    model.playlistDao.removePlaylist(playlist);
                    model.loadPlaylists();
                });
                return;
            }
            case 11: {
                // The expanded section's header is scrolled into view.
                View header = (View) arg;
                // The rectangle is the header's own bounds in its coordinates. Passing false lets
                // the scroll animate instead of jumping.
                header.requestRectangleOnScreen(new Rect(0, 0, header.getWidth(), header.getHeight()), false);
                return;
            }
            case 12: {
                // Confirms when the next automatic update runs.
                PlaylistSettingsFragment fragment = (PlaylistSettingsFragment) target;
                // The flag is cleared before the attachment check, so it resets even when no toast
                // can be shown.
                fragment.autoUpdatePending = false;
                if (!fragment.isAdded() || fragment.getContext() == null) return;
                // arg is the formatted time that the string resource takes as its argument.
                Toast.makeText(fragment.requireContext(), fragment.getString(R.string.toast_prochaine_mise_a_jour, (String) arg), Toast.LENGTH_LONG).show();
                return;
            }
            case 13: {
                // Focus goes to the active profile, or the first one.
                ProfileSelectionActivity activity = (ProfileSelectionActivity) target;
                List profiles = (List) arg;
                // position stays 0 when no profile matches or the list is empty. For example, ids
                // [3, 8, 12] with active id 8 give position 1.
                long activeId = activity.userSession.getActiveUserId();
                int position = 0;
                for (int i = 0; i < profiles.size(); i++) {
                    if (((UserEntity) profiles.get(i)).getUserId() == activeId) {
                        position = i;
                        break;
                    }
                }
                RecyclerView recycler = activity.profilesRecycler;
                RecyclerView.LayoutManager layoutManager = recycler.getLayoutManager();
                // findViewByPosition returns null for a row not laid out yet. The list then
                // scrolls to it and the recycler takes focus itself.
                View view = layoutManager != null ? layoutManager.findViewByPosition(position) : null;
                if (view != null) {
                    view.requestFocus();
                } else {
                    recycler.scrollToPosition(position);
                    recycler.requestFocus();
                }
                return;
            }
            case 14: {
                // Confirmed deletion of a profile: the row leaves the list at once, the delete runs
                // on the view model's executor (a failure posts the old list back).
                ProfileSelectionActivity activity = (ProfileSelectionActivity) target;
                UserEntity user = (UserEntity) arg;
                ProfileSelectionViewModel viewModel = activity.viewModel;
                String key = String.valueOf(user.getUserId());
                // add returns false when a delete for this id is already under way, so a repeated
                // confirmation does nothing.
                if (!ProfileSelectionViewModel.activeSessions.add(key)) return;
                // previous keeps the untouched list for restoring; only remaining is edited.
                // remove uses equals, and leaves the list unchanged if no entry matches.
                List current = viewModel.message.getValue();
                ArrayList previous = current != null ? new ArrayList(current) : new ArrayList();
                ArrayList remaining = new ArrayList(previous);
                remaining.remove(user);
                // The shortened list is published before the delete has even started.
                viewModel.message.setValue(remaining);
                // The task gets the old list, so it can post that list back if the delete fails.
                viewModel.executor.execute(new BackgroundTask2(viewModel, user.getUserId(), user, previous, 0));
                return;
            }
            case 20: {
                // Session recovery failed: handled as "no session".
                ((SplashActivity) target).onSessionLoaded(null, (String) arg);
                return;
            }
            case 21: {
                // Runs on the single executor: once reached, everything queued before has run. It
                // opens the service's database when the service holds none (ensureDatabase).
                UpdateService service = (UpdateService) target;
                // The database opens only when missing, so an existing instance is kept.
                if (service.database == null) {
                    service.database = AppDatabase.getInstance(service.getApplicationContext());
                }
                ((CountDownLatch) arg).countDown();
                return;
            }
            case 22: {
                // Episode without a date: the series' air date is looked up.
                VideoPlayerActivity activity = (VideoPlayerActivity) target;
                TextView releaseDate = (TextView) arg;
                String date = null;
                try {
                    // Any exception in the lookup, including one from a missing episode, is
                    // caught. It leaves date null, which hides the field.
                    SerieEntity serie = AppDatabase.getInstance(activity.getApplicationContext()).getSerieDao().findByIdString(activity.episode.getSerieId());
                    if (serie != null) {
                        date = serie.airDate;
                    }
                } catch (Exception e) {
                    Log.e("VideoPlayerActivity", "Date de sortie introuvable", e);
                }
                final String found = date;
                // The view is changed only on the UI thread.
                activity.runOnUiThread(() -> {
                    // An empty date is treated like a missing one and hides the field.
                    if (found != null && !found.isEmpty()) {
                        VideoPlayerActivity.setFormattedDate(releaseDate, found);
                    } else {
                        releaseDate.setVisibility(View.GONE);
                    }
                });
                return;
            }
            case 24: {
                // The first row, once laid out, takes the focus.
                RecyclerView.LayoutManager layoutManager = (RecyclerView.LayoutManager) target;
                RecyclerView recyclerView = (RecyclerView) arg;
                // Row 0 may not be laid out yet. The RecyclerView then takes focus itself.
                View first = layoutManager.findViewByPosition(0);
                if (first != null) {
                    first.requestFocus();
                } else {
                    recyclerView.requestFocus();
                }
                return;
            }
            case 25: {
                // Related films of the category, sorted: shown beside the current film.
                VideoPlayerActivity activity = (VideoPlayerActivity) target;
                if (activity.relatedAdapter != null) {
                    // Nothing happens when the panel has no adapter yet.
                    activity.relatedAdapter.updateData((ArrayList) arg, activity.film, null);
                }
                return;
            }
            case 26: {
                // After the controls fade in, they take the focus for the D-pad.
                View controls = (View) arg;
                // No request is made when focus is already inside, so the focused child keeps it.
                if (controls != null && !controls.hasFocus()) {
                    controls.requestFocus();
                }
                return;
            }
            case 27: {
                // Releases the player on the UI thread.
                VideoPlayerActivity activity = (VideoPlayerActivity) target;
                ExoPlayer player = (ExoPlayer) arg;
                // Release happens first. The field is cleared only if it still holds this player:
                // if player A is released while activity.player is now B, B stays.
                player.release();
                if (activity.player == player) {
                    activity.player = null;
                }
                return;
            }
            default: {
                // Several channels share the tvg id: the user picks the source to watch.
                VideoPlayerActivity_TV activity = (VideoPlayerActivity_TV) target;
                List channels = (List) arg;
                // A finishing screen opens no dialog.
                if (activity.isFinishing()) return;
                String[] names = new String[channels.size()];
                // -1 leaves no entry preselected when no channel matches.
                int checked = -1;
                for (int i = 0; i < channels.size(); i++) {
                    ChaineTVEntity channel = (ChaineTVEntity) channels.get(i);
                    names[i] = channel.getNom();
                    // The current channel is matched by logo, not by id. Channels with a null logo
                    // never match, and if several share the logo, the last one is checked.
                    if (activity.currentChannel != null && channel.logo != null && channel.logo.equals(activity.currentChannel.logo)) {
                        checked = i;
                    }
                }
                new AlertDialog.Builder(activity)
                        .setSingleChoiceItems(names, checked, (dialog, which) -> {
                            // which indexes names, and names follows the order of channels, so the
                            // same index picks the channel.
                            dialog.dismiss();
                            activity.switchToChannel((ChaineTVEntity) channels.get(which));
                        })
                        .show();
            }
        }
    }
}
