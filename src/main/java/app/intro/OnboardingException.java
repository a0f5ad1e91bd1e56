/*
 * Checked exception for onboarding errors that keeps its message in its own field as well.
 */
package app.intro;

public final class OnboardingException extends Exception {
    public final String message;

    public OnboardingException(String message) {
        super(message);
        this.message = message;
    }
}
