package com.albevo.wave_iptv;

/**
 * One entry of the portal list: {"id", "name", "url"} as PortalLoader reads it.
 */
public class Portal {
    private final String id;
    private final String name;
    private final String url;

    public Portal(String id, String name, String url) {
        this.id = id;
        this.name = name;
        this.url = url;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }
}
