package com.qualerix.glass.mobileapp.lib.base.wifi;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.qualerix.glass.mobileapp.lib.entity.bean.WifiBean;

/**
 * The phone's Wi-Fi. BaseLibrary.initialize must run before getInstance is used.
 */
public class WifiEngine {
    private static final String UNKNOWN_SSID = "<unknown ssid>";
    private static WifiEngine mInstance;
    private final WifiManager mWifiManager;

    private WifiEngine(Context context) {
        mWifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
    }

    public static void init(Context context) {
        mInstance = new WifiEngine(context.getApplicationContext());
    }

    public static WifiEngine getInstance() {
        return mInstance;
    }

    /**
     * True when Wi-Fi is switched on.
     */
    public boolean getWifiState() {
        return mWifiManager.isWifiEnabled();
    }

    /**
     * The network the phone is connected to, or null when there is none.
     */
    public WifiBean getConnectWifiInfo() {
        WifiInfo info = mWifiManager.getConnectionInfo();
        if (info == null || info.getNetworkId() == -1) {
            return null;
        }
        String ssid = info.getSSID();
        if (ssid == null || UNKNOWN_SSID.equals(ssid)) {
            return null;
        }
        if (ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            ssid = ssid.substring(1, ssid.length() - 1);
        }
        return new WifiBean(ssid, info.getBSSID());
    }
}
