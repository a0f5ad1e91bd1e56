/*
 * Returns one of the activity's view-model pieces: selector 0 gives the default factory, 1 the
 * store, and any other value the default creation extras.
 */
package app.epg

import com.albevo.wave_iptv.MainActivity2

internal class ViewModelProviderLambda(
    private val activity: MainActivity2,
    private val selector: Int
) : () -> Any {

    override fun invoke(): Any {
        return when (selector) {
            0 -> activity.defaultViewModelProviderFactory
            1 -> activity.viewModelStore
            else -> activity.defaultViewModelCreationExtras
        }
    }
}
