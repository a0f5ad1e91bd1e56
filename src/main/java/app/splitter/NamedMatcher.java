package app.splitter;

/**
 * A character matcher whose {@code toString} returns the name given at
 * construction.
 */
public abstract class NamedMatcher extends CharMatcher {

    /**
     * Fixed at construction and returned as is by toString.
     */
    public final String name;

    public NamedMatcher(String name) {
        this.name = name;
    }

    @Override
    public final String toString() {
        return name;
    }
}
