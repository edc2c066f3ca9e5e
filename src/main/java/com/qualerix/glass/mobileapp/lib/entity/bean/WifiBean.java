package com.qualerix.glass.mobileapp.lib.entity.bean;

/**
 * A Wi-Fi network: its SSID (without quotes) and BSSID.
 */
public class WifiBean extends BaseBean {
    private String ssid;
    private String bssid;

    public WifiBean(String ssid, String bssid) {
        this.ssid = ssid;
        this.bssid = bssid;
    }

    public String getSsid() {
        return ssid;
    }

    public String getBssid() {
        return bssid;
    }
}
