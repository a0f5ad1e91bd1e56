package app.epg

import kotlinx.coroutines.CoroutineScope

/**
 * Bloc coroutine qui transmet au callback une copie de la map capturée.
 */
fun <K, V> mapCopyBlock(
	callback: (Map<K, V>) -> Unit,
	source: Map<K, V>
): suspend CoroutineScope.() -> Unit = {
	callback(source.toMap())
}
