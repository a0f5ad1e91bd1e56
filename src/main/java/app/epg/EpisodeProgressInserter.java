package app.epg;

import android.database.sqlite.SQLiteDatabase;
import android.content.ContentValues;

import androidx.lifecycle.MutableLiveData;
import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.albevo.wave_iptv.dao.ContinueWatchingDao;
import com.albevo.wave_iptv.dao.ReminderDao;
import com.albevo.wave_iptv.entity.ReminderEntity;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import app.cloudsync.RedeemErrorType;
import app.playlist.update.ProgressListener;
import app.service.ServiceCallbackHost;

/**
 * One class for several small roles; the kind given to the constructor picks the role:
 * 11 the playlist update's progress listener of UpdateService (second holds the success flag),
 * 14 the continue_watching DAO and 15 the reminders DAO (first holds the database),
 * 19 the completion listener that drops a finished call from ServiceCallbackHost's pending calls,
 * 25 a licence-server result (errorType, detail, success).
 * The shared instance of getInstance() carries the progress-change signals of the films screen.
 */
public final class EpisodeProgressInserter implements ContinueWatchingDao, ReminderDao, ProgressListener, OnCompleteListener<Object> {
    private static volatile EpisodeProgressInserter instance;

    /** Kind 11's first: the service running the playlist update (UpdateService). */
    public interface UpdateHost {
        /** Sends the update's progress (0-100) and status text to the screens that follow it. */
        void broadcastUpdateStatus(int progress, String status);

        /** True while the update may go on. */
        boolean shouldContinueUpdate();
    }

    public final int kind;
    public final Object first;
    public final Object second;
    /** Kind 25: the error category of a refused request. */
    public final RedeemErrorType errorType;
    /** Kind 25: the error text, or the server's answer when the request succeeded. */
    public final String detail;
    /** Kind 25: true when the server accepted the request. */
    public final boolean success;
    /** Film progress changed (true): the history lists reload. */
    public final MutableLiveData<Boolean> primaryProgress = new MutableLiveData<>();
    /** Series progress changed (true): the history lists reload. */
    public final MutableLiveData<Boolean> secondaryProgress = new MutableLiveData<>();
    private SharedSQLiteStatement deleteByUserStatement;

    /** Kinds 14 and 15: the DAO of the given database. */
    public EpisodeProgressInserter(Object database, int kind) {
        this(database, null, false, kind);
        if (kind == 14) {
            deleteByUserStatement = new SqlQueryStatement((RoomDatabase) database, 15);
        }
    }

    /** Kind 25 with an accepted request (type, answer), kind 11 (service, success flag). */
    public EpisodeProgressInserter(Object first, Object second, int kind) {
        this(first, second, true, kind);
    }

    /** Kind 25 (type, detail, success) and kind 19 (host, call, unused flag). */
    public EpisodeProgressInserter(Object first, Object second, boolean flag, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.errorType = first instanceof RedeemErrorType ? (RedeemErrorType) first : null;
        this.detail = second instanceof String ? (String) second : null;
        this.success = flag;
    }

    public static EpisodeProgressInserter getInstance() {
        if (instance == null) {
            synchronized (EpisodeProgressInserter.class) {
                if (instance == null) {
                    instance = new EpisodeProgressInserter(null, null, false, 0);
                }
            }
        }
        return instance;
    }

    @Override // ContinueWatchingDao
    public void deleteByUser(long userId) {
        RoomDatabase database = (RoomDatabase) first;
        database.assertNotSuspendingTransaction();
        SupportSQLiteStatement statement = deleteByUserStatement.acquire();
        statement.bindLong(1, userId);
        try {
            database.beginTransaction();
            try {
                statement.executeUpdateDelete();
                database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
            }
        } finally {
            deleteByUserStatement.release(statement);
        }
    }

    @Override // ReminderDao
    public void saveReminder(ReminderEntity reminder) {
        RoomDatabase database = (RoomDatabase) first;
        ContentValues values = new ContentValues();
        if (reminder.id != 0) {
            values.put("id", reminder.id);
        }
        values.put("userId", reminder.userId);
        values.put("contentId", reminder.contentId);
        values.put("contentType", reminder.contentType);
        values.put("title", reminder.title);
        values.put("scheduledAt", reminder.scheduledAt == null ? null : reminder.scheduledAt.toString());
        values.put("note", reminder.note);
        values.put("isRecurring", reminder.isRecurring ? 1 : 0);
        values.put("isActive", reminder.isActive ? 1 : 0);
        long id = database.getOpenHelper().getWritableDatabase().insert("reminders", SQLiteDatabase.CONFLICT_REPLACE, values);
        if (id != -1) {
            reminder.id = id;
        }
    }

    @Override // ProgressListener (kind 11)
    public void reportProgress(int progressLoading, String message) {
        ((UpdateHost) first).broadcastUpdateStatus(progressLoading, message);
    }

    @Override // ProgressListener (kind 11)
    public void finish(String message, boolean isSuccess) {
        ((boolean[]) second)[0] = isSuccess;
        if (message != null) {
            ((UpdateHost) first).broadcastUpdateStatus(isSuccess ? 100 : 0, message);
        }
    }

    @Override // ProgressListener (kind 11): true while the update may go on
    public boolean isCancelled() {
        return ((UpdateHost) first).shouldContinueUpdate();
    }

    @Override // OnCompleteListener (kind 19)
    public void onComplete(Task<Object> task) {
        ServiceCallbackHost host = (ServiceCallbackHost) first;
        synchronized (host.lock) {
            host.pendingCalls.remove((TaskCompletionSource) second);
        }
    }
}
