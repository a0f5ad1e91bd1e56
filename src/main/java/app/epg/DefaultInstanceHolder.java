package app.epg;

public final class DefaultInstanceHolder extends app.ui.UiResult {
    /**
     * Single shared instance, reached through INSTANCE.
     */
    public static final DefaultInstanceHolder INSTANCE = new DefaultInstanceHolder();
}
