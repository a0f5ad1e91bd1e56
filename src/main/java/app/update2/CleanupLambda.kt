package app.update2

/**
 * Lance la synchronisation du UpdateRepository.
 */
class CleanupLambda(
    private val repository: UpdateRepository
) {
    /**
     * Suspends until syncWithService returns and does nothing else.
     */
    suspend fun run() {
        repository.syncWithService()
    }
}
