package common

/**
 * Refresh of the guide's favourites: EpgFragment hands its favourites step (`favoritesListener`,
 * which reloads the favourite channels of the shown day) and it runs at once.
 */
object FavoritesHelper {
    @JvmStatic
    fun refresh(listener: Runnable) {
        listener.run()
    }
}
