package app.splitter;

/**
 * Matches one given character, the splitter's separator.
 */
public final class SingleCharMatcher extends CharMatcher {
    public final char match;

    public SingleCharMatcher(char match) {
        this.match = match;
    }

    @Override
    public final boolean matches(char c) {
        return c == match;
    }
}
