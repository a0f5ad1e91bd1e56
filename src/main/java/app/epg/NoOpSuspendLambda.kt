/*
 * Suspending extension on a coroutine scope whose body does nothing.
 */
package app.epg

import kotlinx.coroutines.CoroutineScope

suspend fun CoroutineScope.noOpSuspendLambda() {
                    }
