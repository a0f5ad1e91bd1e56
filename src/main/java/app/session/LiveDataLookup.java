/*
 * Maps an id to a LiveData for a SessionManager2. Kind 0 reads the input as a user id and observes
 * that user through the user DAO, and any other kind reads it as a playlist id and observes that
 * playlist. An id of -1 gets a new MutableLiveData with a posted null instead of a DAO query.
 */
package app.session;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import kotlin.jvm.functions.Function1;

public final class LiveDataLookup implements Function1 {
    public final int kind;

    public final SessionManager2 owner;

    public LiveDataLookup(SessionManager2 owner, int kind) {
        this.kind = kind;

        this.owner = owner;
    }

    @Override
    public final Object invoke(Object obj) {
        LiveData i;
        switch (this.kind) {
            case 0:
                SessionManager2 sessionManager2 = this.owner;
                // The input must be a Long: another type throws ClassCastException, and null
                // throws NullPointerException on unboxing.
                long user = ((Long) obj).longValue();

                // -1 : aucun utilisateur, LiveData vide
                if (user == -1) {
                    // -1 is the same "no selection" id that SessionTask uses. It never reaches the
                    // DAO. A fresh MutableLiveData is returned after postValue(null) instead.
                    MutableLiveData empty = new MutableLiveData();
                    empty.postValue(null);
                    i = empty;
                } else {
                    i = sessionManager2.database.getUserDao().observeUser(user);
                }

                return i;


            default:
                SessionManager2 sessionManager21 = this.owner;
                long playlist = ((Long) obj).longValue();

                // -1 : aucune playlist, LiveData vide
                if (playlist == -1) {
                    // As in the user branch, -1 means no playlist and never reaches the playlist
                    // DAO.
                    MutableLiveData empty = new MutableLiveData();
                    empty.postValue(null);
                    i = empty;
                } else {
                    i = sessionManager21.database.getPlaylistDao().observePlaylist(playlist);
                }

                return i;
        }
    }
}
