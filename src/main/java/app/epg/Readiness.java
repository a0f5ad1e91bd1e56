/*
 * Declares a single check, isReady, that implementers answer with a boolean.
 */
package app.epg;

public interface Readiness {
    boolean isReady();
}
