/*
 * Pair of two strings whose equality, hash and text depend on which constructor built it. The
 * two-argument one keeps Object identity behavior, while the no-argument one leaves both fields
 * null and compares by value.
 */
package app.epg;

import java.util.Objects;

import androidx.core.util.Pair;

public final class Pair2 {
    public final int kind;
    public String first;
    public String second;

    public Pair2(String a, String b) {
        this.kind = 0;
        this.first = a;
        this.second = b;
    }

    public Pair2() {
        this.kind = 1;
    }

    @Override
    public boolean equals(Object o) {
        switch (this.kind) {
            case 0:
                return super.equals(o);
            default: {
                // Kind 1 equality holds only against an androidx.core.util.Pair whose first and
                // second match these fields by Objects.equals.
                if (!(o instanceof Pair)) {
                    return false;
                }
                Pair<?, ?> other = (Pair<?, ?>) o;
                return Objects.equals(other.first, this.first) && Objects.equals(other.second, this.second);
            }
        }
    }

    @Override
    public int hashCode() {
        switch (this.kind) {
            case 0:
                return super.hashCode();
            default: {
                // XOR of both field hashes, null counting as 0. Example: first "a" (hash 97) with
                // second null gives 97, and two equal fields give 0.
                int hash = 0;
                hash ^= (this.first == null) ? 0 : this.first.hashCode();
                hash ^= (this.second == null) ? 0 : this.second.hashCode();
                return hash;
            }
        }
    }

    @Override
    public String toString() {
        switch (this.kind) {
            case 0:
                return super.toString();
            default: {
                return "Pair{" + this.first + " " + this.second + "}";
            }
        }
    }
}
