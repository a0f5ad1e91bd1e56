package app.epg

import android.view.ViewConfiguration

/**
 * Provider du timeout de long press Android.
 */
object LongPressTimeoutProvider : () -> Int {
    /**
     * Returns the platform long-press timeout in milliseconds.
     */
    override fun invoke(): Int = ViewConfiguration.getLongPressTimeout()
}
