/*
 * Produces, one at a time, the text between separators matched by the strategy's target, trimming
 * each token with the splitter's trimmer. hasNext computes the next token and caches it in
 * nextToken. It tracks progress in searchPos, which becomes -1 once the final token is taken, and
 * in the state code. next hands out the cached token and resets the state, so the following
 * hasNext computes another. Adjacent separators and a trailing separator produce empty tokens.
 */
package app.splitter;

import app.tagged.MultiWrapper;
import app.util.EpgPromoteState;

import java.util.Iterator;
import java.util.NoSuchElementException;

public final class SplitterIterator implements Iterator<String> {

    public final MultiWrapper strategy;
    public final NamedMatcher trimmer;
    /**
     * Counts down once per token; when it reaches 1, the next token takes the rest of the input.
     */
    public int limit;
    public final CharSequence input;
    // 1 = token ready, 2 = not computed yet, 3 = done, 4 = computing
    public int state;
    public String nextToken;
    public int searchPos;

    public SplitterIterator(MultiWrapper strategy, Splitter splitter, CharSequence input) {
        this.strategy = strategy;
        this.state = 2;
        this.searchPos = 0;
        this.trimmer = splitter.trimmer;
        this.limit = Integer.MAX_VALUE;
        this.input = input;
    }

    @Override
    public final boolean hasNext() {
        // Calling hasNext while a token is being computed is an error, not a recursive
        // recomputation.
        if (state == 4) throw new IllegalStateException();
        switch (EpgPromoteState.ordinal(state)) {
            case 0:
                return true;
            case 2:
                return false;
        }
        state = 4; // Flag to prevent re-entrance
        // start is where the token begins: 0 on the first call, otherwise just past the previous
        // separator.
        int start = this.searchPos;
        String token;
        while (true) {
            int end = this.searchPos;
            // A searchPos of -1 means the token that reached the end of input was already
            // produced, so iteration finishes without a token.
            if (end == -1) {
                this.state = 3;
                token = null;
                break;
            }
            // Find the first separator at or after the current position.
            SingleCharMatcher matcher = (SingleCharMatcher) strategy.target;
            CharSequence seq = this.input;
            int n = seq.length();
            // searchPos must lie within 0..length; a position equal to length is allowed and
            // simply finds no separator.
            if (end < 0 || end > n) throw new IndexOutOfBoundsException("index " + end + ", size " + n);
            while (true) {
                if (end >= n) {
                    end = -1;
                    break;
                }
                if (matcher.matches(seq.charAt(end))) {
                    break;
                }
                end++;
            }
            // With no separator left, the token runs to the end and searchPos becomes -1. For
            // example, "a," yields "a" and then an empty token, and empty input yields one empty
            // token.
            if (end == -1) {
                end = seq.length();
                this.searchPos = -1;
            } else {
                // Resumes one character past the separator. For "a,b" the first token ends at 1,
                // so searchPos becomes 2.
                this.searchPos = end + 1;
            }
            if (this.searchPos == start) {
                // Advance past separator to avoid infinite loop.
                this.searchPos++;
                if (this.searchPos > seq.length()) {
                    this.searchPos = -1;
                }
                continue;
            }
            while (start < end && trimmer.matches(seq.charAt(start))) start++;
            while (end > start && trimmer.matches(seq.charAt(end - 1))) end--;
            // Trimming moves inward from both ends without crossing. At limit 1 the token instead
            // stretches to the end of input and is trimmed again only on the right, since start
            // was already trimmed.
            if (this.limit == 1) {
                // The limit has been reached, return the rest of the input line.
                end = seq.length();
                this.searchPos = -1;
                while (end > start && trimmer.matches(seq.charAt(end - 1))) end--;
            } else {
                this.limit--;
            }
            token = seq.subSequence(start, end).toString();
            break;
        }
        this.nextToken = token;
        // state is 3 only if the end was reached above; otherwise the computed token is marked
        // ready.
        if (this.state != 3) {
            this.state = 1;
            return true;
        }
        return false;
    }

    @Override
    public final String next() {
        // hasNext computes the token if needed, so next works without a separate hasNext call.
        if (!hasNext()) throw new NoSuchElementException();
        // Resetting to 2 makes the following hasNext compute a fresh token, and clearing nextToken
        // drops the reference to the returned string.
        this.state = 2;
        String result = this.nextToken;
        this.nextToken = null;
        return result;
    }

    @Override
    public final void remove() {
        throw new UnsupportedOperationException();
    }
}
