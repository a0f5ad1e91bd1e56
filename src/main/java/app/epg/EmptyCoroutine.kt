package app.epg

/**
 * Has no effect, so calling it any number of times changes nothing.
 */
internal fun EmptyCoroutine()
{
    // Intentionally empty.
}
