package app.epg

/**
 * Bloc coroutine qui transmet au callback une copie de la map capturée.
 */
fun <K, V> mapCopyBlock(
	callback: (Map<K, V>) -> Unit,
	source: Map<K, V>
): suspend mc.e0_2.() -> Unit = {
	callback(source.toMap())
}
