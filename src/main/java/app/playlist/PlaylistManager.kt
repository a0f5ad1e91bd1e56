package app.playlist

import android.content.Context
import app.session.SessionManager2

/**
 * Answers which playlist is current, from the active session. -1 means there is none.
 */
class PlaylistManager private constructor(context: Context) {
    private val session = SessionManager2.getInstance(context.applicationContext)

    fun getCurrentPlaylistId(): Long = session.activePlaylistId

    companion object {
        @Volatile
        private var instance: PlaylistManager? = null

        @JvmStatic
        fun getInstance(context: Context): PlaylistManager =
            instance ?: synchronized(this) {
                instance ?: PlaylistManager(context).also { instance = it }
            }
    }
}
