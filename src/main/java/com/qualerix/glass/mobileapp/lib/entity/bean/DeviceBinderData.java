/*
 * Holds the data for binding a device (user id, Wi-Fi credentials and a creation time) and turns
 * it into JSON through BaseBean. The single-letter field names become the JSON keys. Builder fills
 * the user and Wi-Fi fields and stamps the creation time when build is called. ID and TS are set
 * only through the plain setters.
 */
package com.qualerix.glass.mobileapp.lib.entity.bean;

import java.util.Date;

public class DeviceBinderData extends BaseBean {
    // Field names are the JSON keys: B = wifi bssid, D = creation date, P = wifi password,
    // S = wifi ssid, TS = timestamp, U = user id
    private String B;
    private String D;
    private String ID;
    private String P;
    private String S;
    /**
     * As a primitive, TS is 0 until set and always appears in the JSON. Gson by default omits the
     * String fields while they are null.
     */
    private long TS;
    private String U;

    public DeviceBinderData() {
    }

    public String getB() {
        return this.B;
    }

    public void setB(String wifiBssid) {
        this.B = wifiBssid;
    }

    public String getP() {
        return this.P;
    }

    public void setP(String wifiPwd) {
        this.P = wifiPwd;
    }

    public String getS() {
        return this.S;
    }

    public void setS(String wifiSsid) {
        this.S = wifiSsid;
    }

    public String getU() {
        return this.U;
    }

    public void setU(String userId) {
        this.U = userId;
    }

    public String getID() {
        return this.ID;
    }

    public void setID(String id) {
        this.ID = id;
    }

    public long getTS() {
        return this.TS;
    }

    public void setTS(long timestamp) {
        this.TS = timestamp;
    }

    public String getD() {
        return this.D;
    }

    public void setD(String createTime) {
        this.D = createTime;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * Builder changes one shared instance, so calling build twice returns the same object, with D
     * overwritten by the later time.
     */
    public static class Builder {
        private DeviceBinderData data;

        public Builder() {
            this.data = new DeviceBinderData();
        }

        public Builder userId(String userId) {
            this.data.U = userId;
            return this;
        }

        public Builder wifiSsid(String wifiSsid) {
            this.data.S = wifiSsid;
            return this;
        }

        public Builder wifiBssid(String wifiBssid) {
            this.data.B = wifiBssid;
            return this;
        }

        public Builder wifiPwd(String wifiPwd) {
            this.data.P = wifiPwd;
            return this;
        }


        public DeviceBinderData build() {
            // D holds the text form of the current Date in the default time zone, not epoch
            // milliseconds. The numeric TS is left untouched.
            this.data.D = new Date().toString();
            return this.data;
        }
    }
}
