package app.epg;

/**
 * Immutable holder for two boolean values.
 */
public final class BooleanPair {
	public final boolean first;
	public final boolean second;

	/**
	 * @param first  first element
	 * @param second second element
	 */
	public BooleanPair(boolean first, boolean second) {
		this.first = first;
		this.second = second;
	}
}
