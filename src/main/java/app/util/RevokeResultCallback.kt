package app.util

import app.callbacks.SuccessHandler
import app.epg.EpisodeProgressInserter
import app.session.SubscriptionManager
import com.haxapps.waveiptv.R
import io.reactivex.rxjava3.functions.Consumer

/**
 * The licence server's answer to a device revoke (DialogClickHandler kind 6, kind 21 here): the
 * call's success, or the error result its failure maps to (CloudFunctionsRepository.toErrorResult).
 */
class RevokeResultCallback(
    @JvmField val target: Any?,
    @JvmField val kind: Int,
) : SuccessHandler, Consumer<Any> {

    /** The server removed this device from the code: the code gives it no premium any more. */
    override fun invoke(result: Any?) {
        val manager = target as SubscriptionManager
        manager.prefs.edit()
            .remove("remotePremiumAccessCode")
            .remove("remotePremiumOwnerUid")
            .apply()
        manager.refreshPremiumState(true)
        manager.revokeInProgress.postValue(false)
    }

    /** The call failed: the same messages as a revoke that could not be sent. */
    override fun accept(result: Any) {
        val manager = target as SubscriptionManager
        val ordinal = (result as? EpisodeProgressInserter)?.errorType?.ordinal ?: -1
        // Ordinals 1, 2 and 4 give the unavailable message; every other ordinal gives the failed message.
        val messageRes = if (ordinal != 1 && ordinal != 2 && ordinal != 4) {
            R.string.fire_revoke_device_failed
        } else {
            R.string.fire_revoke_device_unavailable
        }
        manager.errorMessage.postValue(manager.context.getString(messageRes))
        manager.revokeInProgress.postValue(false)
    }
}
