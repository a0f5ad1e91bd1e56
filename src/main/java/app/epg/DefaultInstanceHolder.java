package app.epg;

public final class DefaultInstanceHolder extends app.state.UiResult {
    /**
     * Single shared instance, reached through INSTANCE.
     */
    public static final DefaultInstanceHolder INSTANCE = new DefaultInstanceHolder();
}
