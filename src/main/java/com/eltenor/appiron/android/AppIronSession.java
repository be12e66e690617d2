package com.eltenor.appiron.android;

/**
 * Result of a passed inspection: the session key and device id that AppIronClient reads from the
 * native side after the server answered 0000.
 */
public class AppIronSession {
    private String sessionKey;
    private String deviceId;

    public String getSessionKey() {
        return this.sessionKey;
    }

    void setSessionKey(String sessionKey) {
        this.sessionKey = sessionKey;
    }

    public String getDeviceId() {
        return this.deviceId;
    }

    void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }
}
