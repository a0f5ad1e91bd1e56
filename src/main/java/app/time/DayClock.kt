package app.time

/** The guide's clock: the current time in ms. */
object DayClock {
    @JvmStatic
    fun now(): Long = System.currentTimeMillis()
}
