package app.events

import com.albevo.wave_iptv.update.viewmodel.UpdateProgress

/**
 * The event after which the guide refreshes its programmes (EpgFlowCollector branch 0): a playlist
 * and EPG update that ended with success, as UpdateViewModel's status flow reports it.
 */
typealias RefreshEvent = UpdateProgress.Success
