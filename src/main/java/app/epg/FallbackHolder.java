/*
 * Shared stateless UiResult, used through the single INSTANCE.
 */
package app.epg;

import app.ui.UiResult;

public final class FallbackHolder extends UiResult {
    public static final FallbackHolder INSTANCE = new FallbackHolder();
}
