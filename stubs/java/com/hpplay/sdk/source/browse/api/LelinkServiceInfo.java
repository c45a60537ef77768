package com.hpplay.sdk.source.browse.api;

/**
 * Stand-in for the Lelink casting SDK's device description (com.hpplay, not served on Maven
 * Central).
 */
public class LelinkServiceInfo {
    private final String uid;
    private final String name;
    private final String ip;
    private final String types;
    private final String manufacturer;
    private boolean connect;

    public LelinkServiceInfo(String uid, String name, String ip, String types, String manufacturer) {
        this.uid = uid;
        this.name = name;
        this.ip = ip;
        this.types = types;
        this.manufacturer = manufacturer;
    }

    public String getUid() {
        return uid;
    }

    public String getName() {
        return name;
    }

    public String getAlias() {
        return name;
    }

    public String getIp() {
        return ip;
    }

    public String getTypes() {
        return types;
    }

    public String getManufacturer() {
        return manufacturer;
    }

    public boolean isConnect() {
        return connect;
    }

    public void setConnect(boolean connect) {
        this.connect = connect;
    }

    /**
     * Always true in this stub, whatever the device's network; the real class reports whether the
     * device is on the local Wi-Fi.
     */
    public boolean isLocalWifi() {
        return true;
    }

    public boolean isOnLine() {
        return true;
    }
}
