/*
 * Runs the given action directly from a suspend context.
 */
package app.epg

suspend fun InvokeActionCoroutine(action: () -> Unit) = action()
