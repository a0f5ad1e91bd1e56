package app.update2.model

/**
 * Why an update failed, taken from the failure message. Only an authentication failure cannot be
 * retried as it is: the credentials have to change first.
 */
sealed class UpdateError(val message: String?) {
    open val isRetryable: Boolean get() = true

    /** The retry dialog's form of [isRetryable]. */
    fun canRetry(): Boolean = isRetryable

    override fun toString(): String = "${javaClass.simpleName}($message)"
}

class NetworkError(message: String?) : UpdateError(message)

class AuthError(message: String?) : UpdateError(message) {
    override val isRetryable: Boolean get() = false
}

class DatabaseError2(message: String?) : UpdateError(message)

class UnknownError(message: String?) : UpdateError(message)
