/*
 * Runs one of five background jobs chosen by kind: deleting a user profile, opening a film group
 * from an entity, selecting a group by id, checking an entered parental PIN, and saving a new PIN.
 * Every constructor fills the same five fields, and their meaning changes with the kind. run()
 * casts target, primary and secondary back to the types its branch expects, so a task built with
 * mismatched arguments fails with a ClassCastException only when it runs. The PIN branches do
 * their DAO work on the calling thread and report the outcome by posting a runnable to the owner's
 * Handler, not by returning a value.
 */
package app.background;

import android.os.Handler;
import android.util.Log;

import com.haxapps.waveiptv.R;
import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.FilmsActivity;
import com.albevo.wave_iptv.dao.ParentalCodeDao;
import com.albevo.wave_iptv.entity.GroupEntity;
import com.albevo.wave_iptv.entity.ParentalCodeEntity;
import com.albevo.wave_iptv.entity.UserEntity;
import com.albevo.wave_iptv.viewmodels.ProfileSelectionViewModel;

import app.epg.ActionRunnable;
import app.epg.FilmsLoadErrorTask;
import app.epg.GroupSelectTask;
import app.epg.SwitchRunnable;
import app.parental.ParentalDialogHolder;
import androidx.room.RoomDatabase;
import app.session.FilmDaoImpl;
import app.session.FragmentUpdateTask;
import app.session.LockState;
import app.session.SessionManager2;

import java.util.ArrayList;

/**
 * Runnable whose work is selected by {@code kind}; the other fields carry its arguments.
 */
public final class BackgroundTask2 implements Runnable {
    /**
     * Values 0 to 3 each pick their own case in run(). Every other value, including the 4 set by
     * the PIN-saving constructor, falls into the default save branch.
     */
    public final int kind;
    /**
     * Always the object the branch works on or reports to. Its required type depends on the kind:
     * a view model for 0, the films activity for 1 and 2, the DAO holder for 3 and the save
     * branch.
     */
    public final Object target;
    public final Object primary;
    /**
     * A user id for kind 0, kind 3 and the save branch, and a group id for kinds 1 and 2.
     */
    public final long id;
    public final Object secondary;

    /** Opens a group; target = activity, primary = group entity, id = group id, secondary = title. */
    public BackgroundTask2(FilmsActivity owner, GroupEntity group, long groupId, String title) {
        kind = 1;
        target = owner;
        primary = group;
        id = groupId;
        secondary = title;
    }

    /** Generic form; kind 0 deletes a profile, 2 selects a group, 3 checks a parental code. */
    public BackgroundTask2(Object owner, long id, Object primary, Object secondary, int kind) {
        this.kind = kind;
        target = owner;
        this.id = id;
        this.primary = primary;
        this.secondary = secondary;
    }

    /** Saves a parental code; target = DAO holder, primary = pin, secondary = fragment, id = user id. */
    public BackgroundTask2(FilmDaoImpl owner, String pin, androidx.fragment.app.PendingPinStep fragment, long userId) {
        kind = 4;
        target = owner;
        primary = pin;
        secondary = fragment;
        id = userId;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                UserEntity user = (UserEntity) primary;
                ArrayList selection = (ArrayList) secondary;
                ProfileSelectionViewModel owner = (ProfileSelectionViewModel) target;
                long userId = id;
                SessionManager2 sessionManager2 = owner.profileRepository;
                try {
                    // runInTransaction wraps the deletion work in one Room transaction, so a throw
                    // inside it rolls the whole deletion back before the catch below runs.
                    RoomDatabase database = AppDatabase.getInstance(owner.getApplication());
                    database.runInTransaction(new androidx.media3.exoplayer.audio.DataActionRunnable(database, userId, 3));
                    // The id of the deleted user is compared with the session manager's active id.
                    // On a match, clearing the session is queued on the session manager's own
                    // executor, so this thread does not wait for it.
                    if (sessionManager2.getActiveUserId() == user.getUserId()) {
                        Log.w("ProfileSelectionVM", "L'utilisateur actif a été supprimé. Effacement de la session.");
                        Log.i("SessionManager", "Effacement de la session active");
                        SwitchRunnable clearSession = new SwitchRunnable(sessionManager2, 27);
                        sessionManager2.executor.execute(clearSession);
                    }
                    // postValue, unlike setValue, may be called from a background thread. The flag
                    // is raised only when the user count drops to zero or below.
                    if (owner.userDao.countUsers() <= 0) {
                        owner.mutableCurrentProfile.postValue(Boolean.TRUE);
                    }
                } catch (Exception e) {
                    Log.e("ProfileSelectionVM", "Erreur lors de la suppression du profil", e);
                    // On failure, the selection list passed in is posted to message and the
                    // delete-profile error string to mutableProfiles.
                    owner.message.postValue(selection);
                    owner.mutableProfiles.postValue(owner.getString(R.string.profile_selection_error_delete_profile));
                } finally {
                    // This runs after both success and failure, so the id does not stay in
                    // activeSessions once this task has finished.
                    ProfileSelectionViewModel.activeSessions.remove(userId);
                }
                break;
            }
            case 1: {
                FilmsActivity owner = (FilmsActivity) target;
                GroupEntity group = (GroupEntity) primary;
                // Without an entity only the id and title are known, so the group is selected
                // directly, using the activity's current content type.
                if (group == null) {
                    owner.selectGroup(id, (String) secondary, owner.contentType);
                } else {
                    owner.getClass();
                    // The custom name wins when set. With a custom name "Kids" and an original
                    // name "KIDS_ALL", the select task receives "Kids".
                    String displayName = group.getCustomName() != null ? group.getCustomName() : group.getOriginalName();
                    String favoriteIndicator = FilmsActivity.favorisIndicator(group.getType());
                    owner.addItemToGroup(group, true, null, new GroupSelectTask(owner, group, displayName, favoriteIndicator, 1), new FilmsLoadErrorTask(owner, 12));
                }
                break;
            }
            case 2: {
                FilmsActivity owner = (FilmsActivity) target;
                // Here primary is the title and secondary is the content type. In kind 1,
                // secondary holds the title and the content type comes from the activity instead.
                owner.selectGroup(id, (String) primary, (String) secondary);
                break;
            }
            case 3: {
                ParentalDialogHolder completion = (ParentalDialogHolder) secondary;
                String pinCode = (String) primary;
                FilmDaoImpl owner = (FilmDaoImpl) target;
                long userId = id;
                // The owner's database object is cast to ParentalCodeDao, so it must implement
                // that interface.
                ParentalCodeDao parentalCodeDao = (ParentalCodeDao) owner.getDatabase();
                LockState state;
                try {
                    ParentalCodeEntity code = parentalCodeDao.getParentalCode(userId);
                    // Each outcome gets its own LockState code: 2 when no usable PIN is stored (no
                    // row, a null PIN, or a blank one after trim), 3 when a PIN exists but is
                    // inactive, 1 on a match, 4 on a mismatch, and 5 when anything throws.
                    if (code == null || code.getPinCode() == null || code.getPinCode().trim().isEmpty()) {
                        state = new LockState(false, 2);
                    } else if (!code.isActive()) {
                        state = new LockState(false, 3);
                    } else {
                        String pinCode2 = code.getPinCode();
                        // the stored code may be plain or a hash of the pin
                        if (pinCode2.equals(pinCode)) {
                            // A match clears the failed attempts. A failure to clear them is
                            // ignored so the unlock is still reported.
                            try { parentalCodeDao.resetFailedAttempts(userId); } catch (Exception ignored) {}
                            state = new LockState(true, 1);
                        } else {
                            // A null hash counts as a mismatch. The hash comparison ignores letter
                            // case, so a stored digest that differs from the computed one only in
                            // case still unlocks.
                            String sha256 = FilmDaoImpl.sha256(pinCode);
                            if (sha256 != null && pinCode2.equalsIgnoreCase(sha256)) {
                                try { parentalCodeDao.resetFailedAttempts(userId); } catch (Exception ignored2) {}
                                state = new LockState(true, 1);
                            } else {
                                // A wrong PIN counts a failed attempt, and this happens before the
                                // mismatch is reported.
                                try { parentalCodeDao.incrementFailedAttempts(userId); } catch (Exception ignored3) {}
                                state = new LockState(false, 4);
                            }
                        }
                    }
                } catch (Exception e) {
                    // Any exception from the lookup ends in code 5 instead of escaping to whatever
                    // runs this task.
                    e.getMessage();
                    state = new LockState(false, 5);
                }
                ((Handler) owner.getFavoriteStatement()).post(new ActionRunnable(completion, state, 8));
                break;
            }
            default: {
                String pinCode = (String) primary;
                androidx.fragment.app.PendingPinStep fragment = (androidx.fragment.app.PendingPinStep) secondary;
                FilmDaoImpl owner = (FilmDaoImpl) target;
                long userId = id;
                ParentalCodeDao parentalCodeDao = (ParentalCodeDao) owner.getDatabase();
                Handler handler = (Handler) owner.getFavoriteStatement();
                try {
                    // Only the hash of the PIN is ever written. If hashing yields null, nothing is
                    // stored and the fragment gets update code 0.
                    String sha256 = FilmDaoImpl.sha256(pinCode);
                    if (sha256 == null) {
                        handler.post(new FragmentUpdateTask(fragment, 0));
                    } else {
                        // When no row exists, a new active entity is upserted with zero failed
                        // attempts. An existing row is updated through setPinCode, which is given
                        // only the user id and the new hash.
                        if (parentalCodeDao.getParentalCode(userId) == null) {
                            ParentalCodeEntity entity = new ParentalCodeEntity();
                            entity.setUserId(userId);
                            entity.setPinCode(sha256);
                            entity.setActive(true);
                            entity.setFailedAttempts(0);
                            parentalCodeDao.upsertParentalCode(entity);
                        } else {
                            parentalCodeDao.setPinCode(userId, sha256);
                        }
                        // Code 1 reports a successful save. A DAO exception instead posts the
                        // exception itself to the fragment.
                        handler.post(new FragmentUpdateTask(fragment, 1));
                    }
                } catch (Exception e) {
                    handler.post(new ActionRunnable(fragment, e, 9));
                }
                break;
            }
        }
    }
}
