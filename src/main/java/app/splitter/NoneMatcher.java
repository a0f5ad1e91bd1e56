package app.splitter;

/**
 * Matches no character: the trimmer of a splitter that keeps tokens as they are.
 */
public final class NoneMatcher extends NamedMatcher {
    public static final NoneMatcher INSTANCE = new NoneMatcher();

    private NoneMatcher() {
        super("CharMatcher.none()");
    }

    @Override
    public final boolean matches(char c) {
        return false;
    }
}
