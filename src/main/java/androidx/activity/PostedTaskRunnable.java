package androidx.activity;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.emoji2.text.EmojiCompat;
import androidx.emoji2.text.MetadataRepo;
import androidx.recyclerview.widget.RecyclerView;

import com.albevo.wave_iptv.AutoScrollTextView;
import com.albevo.wave_iptv.ChannelVisibilityManagementFragment;
import com.albevo.wave_iptv.DirectUrlFragment;
import com.albevo.wave_iptv.EditPlaylistActivity;
import com.albevo.wave_iptv.FavoriteChannelsFragment;
import com.albevo.wave_iptv.entity.GroupEntity;
import com.albevo.wave_iptv.entity.UserEntity;
import com.albevo.wave_iptv.viewmodels.ProfileSelectionViewModel;
import com.google.android.material.sidesheet.SideSheetBehavior;

import app.background.ViewActionRunnable;
import app.util.SheetPostTask;

import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import kotlin.jvm.functions.Function0;

/**
 * One posted task, chosen by kind; the owner is cast to the type that kind's caller passes. The
 * two-argument form hands emoji metadata to a callback and then stops the loader's executor.
 */
public final class PostedTaskRunnable extends EmojiCompat.MetadataRepoLoaderCallback implements Runnable {
    public final int kind;
    public final Object owner;
    public final ThreadPoolExecutor executor;

    public PostedTaskRunnable(Object owner, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.executor = null;
    }

    /** Loader callback that shuts the executor down once the metadata loaded or failed. */
    public PostedTaskRunnable(EmojiCompat.MetadataRepoLoaderCallback callback, ThreadPoolExecutor executor) {
        this.kind = 0;
        this.owner = callback;
        this.executor = executor;
    }

    @Override
    public final void onLoaded(MetadataRepo metadataRepo) {
        try {
            ((EmojiCompat.MetadataRepoLoaderCallback) owner).onLoaded(metadataRepo);
        } finally {
            executor.shutdown();
        }
    }

    @Override
    public final void onFailed(Throwable throwable) {
        try {
            ((EmojiCompat.MetadataRepoLoaderCallback) owner).onFailed(throwable);
        } finally {
            executor.shutdown();
        }
    }

    @Override
    public final void run() {
        switch (kind) {
            case 17: {
                // Loads the profiles; with none left the screen asks for onboarding.
                ProfileSelectionViewModel viewModel = (ProfileSelectionViewModel) owner;
                try {
                    List<UserEntity> users = viewModel.userDao.getAllUsers();
                    viewModel.message.postValue(users);
                    viewModel.mutableCurrentProfile.postValue(users.isEmpty());
                } catch (Exception e) {
                    Log.e("ProfileSelectionVM", "Erreur lors du chargement des profils", e);
                }
                return;
            }
            case 18: {
                // Side sheet settling: the state is applied once the sheet stopped settling.
                SheetPostTask task = (SheetPostTask) owner;
                SideSheetBehavior behavior = (SideSheetBehavior) task.behavior;
                task.posted = false;
                if (behavior.getState() == SideSheetBehavior.STATE_SETTLING) {
                    task.schedule(task.pendingState);
                } else if (behavior.getState() != task.pendingState) {
                    behavior.setState(task.pendingState);
                }
                return;
            }
            case 19:
                ((AutoScrollTextView) owner).tryStart();
                return;
            case 21: {
                // Loads the playlist's live groups and whether the user has favourite channels, then
                // shows them as tabs (ViewActionRunnable kind 3), the favourites first.
                ChannelVisibilityManagementFragment fragment = (ChannelVisibilityManagementFragment) owner;
                long playlistId = fragment.playlistId;
                List<GroupEntity> loaded = fragment.groupDao.getGroupsOfType(playlistId, "LIVE");
                boolean hasFavorites = fragment.chaineFavoriteDao.countFavorites(fragment.pendingId, playlistId) > 0;
                RecyclerView tabs = fragment.tabsRecyclerView;
                if (tabs == null) {
                    return;
                }
                tabs.post(() -> {
                    // A playlist change while loading makes this result stale.
                    if (!fragment.isAdded() || fragment.playlistId != playlistId) {
                        return;
                    }
                    new ViewActionRunnable(fragment, hasFavorites, loaded, 3).run();
                });
                return;
            }
            case 22: {
                EditText field = ((DirectUrlFragment) owner).editTextDirectUrl;
                if (field != null) {
                    field.requestFocus();
                    showKeyboard(field);
                }
                return;
            }
            case 23:
                // Program guide with no active playlist: there is nothing to load.
                Log.w("ProgramGuide", "Aucune playlist active : programmes non chargés");
                return;
            case 24: {
                EditText field = ((EditPlaylistActivity) owner).playlistNameField;
                if (field != null) {
                    field.requestFocus();
                    field.setSelection(field.getText() != null ? field.getText().length() : 0);
                }
                return;
            }
            case 27:
                ((Function0<?>) owner).invoke();
                return;
            case 28: {
                FavoriteChannelsFragment fragment = (FavoriteChannelsFragment) owner;
                RecyclerView.ViewHolder first = fragment.recyclerView.findViewHolderForAdapterPosition(0);
                if (first != null) {
                    first.itemView.requestFocus();
                } else {
                    fragment.recyclerView.requestFocus();
                }
                return;
            }
            default:
                // Kind 29: the panel callback's own action, after the detail panel is hidden.
                ((Runnable) owner).run();
                return;
        }
    }

    private static void showKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }
}
