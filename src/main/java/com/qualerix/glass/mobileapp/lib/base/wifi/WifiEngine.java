package com.qualerix.glass.mobileapp.lib.base.wifi;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.qualerix.glass.mobileapp.lib.entity.bean.WifiBean;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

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

    /**
     * Asks for a new scan and returns the networks of the latest results, one per SSID, in the
     * order found; hidden networks (no SSID) are left out.
     */
    public List<WifiBean> getScanWifiList() {
        mWifiManager.startScan();
        List<WifiBean> wifiList = new ArrayList<>();
        Set<String> seen = new HashSet<>();
        for (ScanResult result : mWifiManager.getScanResults()) {
            if (result.SSID != null && !result.SSID.isEmpty() && seen.add(result.SSID)) {
                wifiList.add(new WifiBean(result.SSID, result.BSSID));
            }
        }
        return wifiList;
    }
}
