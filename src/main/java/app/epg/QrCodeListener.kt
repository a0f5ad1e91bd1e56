package app.epg

import android.util.Log
import com.albevo.wave_iptv.onboarding.slides.ConnectionMenuSlideFragment
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import com.haxapps.waveiptv.R

/**
 * Listens to the intro's QR-code node (ConnectionMenuSlideFragment.startListening). The node holds
 * the playlist URL, either as a plain String or in a Map (its first "http" value; an entry whose
 * key names the EPG is the optional EPG URL). Received data goes to the intro screen through
 * ActivityLaunchTask 23, a cancelled listener to ActionRunnable 15.
 */
class QrCodeListener(@JvmField val fragment: ConnectionMenuSlideFragment) : ValueEventListener {

    override fun onDataChange(snapshot: DataSnapshot) {
        if (!snapshot.exists()) {
            Log.d("ConnectionMenuSlideFragment", "QR Code data snapshot does not exist")
            return
        }
        var url: String? = null
        var epgUrl: String? = null
        when (val value = snapshot.value) {
            is String -> url = value
            is Map<*, *> -> for ((key, item) in value) {
                if (item !is String || !item.startsWith("http")) continue
                if (key.toString().contains("epg", ignoreCase = true)) {
                    if (epgUrl == null) epgUrl = item
                } else if (url == null) {
                    url = item
                }
            }
        }
        // An empty URL counts as missing: the status shows the error and nothing is posted.
        if (url.isNullOrEmpty()) {
            Log.w("ConnectionMenuSlideFragment", "QR Code data received but URL is null or empty")
            fragment.qrStatusText?.setText(R.string.qr_status_error)
            return
        }
        fragment.qrStatusText?.setText(R.string.qr_status_received)
        fragment.mainHandler.post(ActivityLaunchTask(this, url, epgUrl, 23))
    }

    override fun onCancelled(error: DatabaseError) {
        Log.e("ConnectionMenuSlideFragment", "Firebase listener cancelled: " + error.message)
        fragment.mainHandler.post(ActionRunnable(this, error, 15))
    }
}
