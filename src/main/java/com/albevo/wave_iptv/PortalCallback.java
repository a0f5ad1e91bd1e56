package com.albevo.wave_iptv;

import java.util.List;

/**
 * Result of PortalLoader.fetchPortals, delivered on the main thread.
 */
public interface PortalCallback {
    void onPortalsLoaded(List<Portal> portals);

    void onError(String message);
}
