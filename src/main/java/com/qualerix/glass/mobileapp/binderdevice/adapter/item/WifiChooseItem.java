package com.qualerix.glass.mobileapp.binderdevice.adapter.item;

import com.qualerix.glass.mobileapp.lib.entity.bean.WifiBean;

/**
 * One row of the Wi-Fi list: the network and its shown SSID.
 */
public class WifiChooseItem {
    public String mSSID;
    private final WifiBean mData;

    public WifiChooseItem(WifiBean data) {
        mData = data;
        mSSID = data.getSsid();
    }

    public WifiBean getData() {
        return mData;
    }
}
