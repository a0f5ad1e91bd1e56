package app.update2.model

/**
 * One-off update events sent through UpdateRepository.eventChannel, each shown once by the screen
 * that receives it.
 */
sealed class UpdateEvent

object UpdateCompletedEvent : UpdateEvent()

/** Carries the result text shown when the run ends, cancelled or finished. */
class UpdateCancelledEvent(@JvmField val result: String?) : UpdateEvent()

class UpdateFailedEvent(@JvmField val error: UpdateError) : UpdateEvent()

/** Sent after an authentication failure so the user can fix the playlist credentials. */
class AuthRequiredEvent(@JvmField val message: String?) : UpdateEvent()

/** Asks the settings screen to reload its general settings. */
object RefreshSettingsEvent : UpdateEvent()
