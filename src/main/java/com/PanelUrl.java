package com;

/**
 * Address of the portal list that PortalLoader.fetchPortals reads (JSON
 * {"portals":[{id,name,url}]}). The list's server is not part of the project, so the address is a
 * setting: the system property "wave.panel_url", by default a server on this machine.
 */
public final class PanelUrl {
    public static String _panelUrl = System.getProperty("wave.panel_url", "http://localhost:8080/portals");

    private PanelUrl() {
    }
}
