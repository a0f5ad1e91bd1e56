/*
 * Splits a character sequence into a list of strings at each occurrence of one separator
 * character. on wraps a SingleCharMatcher in the strategy and uses NoneMatcher.INSTANCE as the
 * trimmer. splitToList drains a SplitterIterator into an unmodifiable list.
 */
package app.splitter;

import app.tagged.MultiWrapper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public final class Splitter {

    public final MultiWrapper strategy;
    public final NamedMatcher trimmer;

    public Splitter(MultiWrapper strategy, NamedMatcher trimmer) {
        this.strategy = strategy;
        this.trimmer = trimmer;
    }

    public static Splitter on(char separator) {
        return new Splitter(new MultiWrapper(new SingleCharMatcher(separator), 29), NoneMatcher.INSTANCE);
    }

    public final List<String> splitToList(CharSequence sequence) {
        // Null input fails here, before any iterator is created.
        Objects.requireNonNull(sequence);
        SplitterIterator iterator = new SplitterIterator(strategy, this, sequence);
        List<String> result = new ArrayList<>();
        while(iterator.hasNext()) {
            result.add(iterator.next());
        }
        return Collections.unmodifiableList(result);
    }
}
