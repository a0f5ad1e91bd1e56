package app.util;

import java.util.Map;

/**
 * This device's identity as sent to the cloud functions: the stable device id and its properties
 * (platform, manufacturer, model, OS and app version).
 */
public final class DeviceInfo {
    public final String deviceId;
    public final Map<String, Object> properties;

    public DeviceInfo(String deviceId, Map<String, Object> properties) {
        this.deviceId = deviceId;
        this.properties = properties;
    }
}
