package app.splitter;

/**
 * Decides for one character whether it belongs to a set: separators for the splitter, characters
 * to trim for its trimmer.
 */
public abstract class CharMatcher {
    public abstract boolean matches(char c);
}
