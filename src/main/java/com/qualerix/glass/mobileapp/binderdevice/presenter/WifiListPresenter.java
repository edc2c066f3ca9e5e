/*
 * Reads the latest Wi-Fi scan from WifiEngine when asked to load data, wraps each network in a row
 * item and hands the list to the activity, or tells it to show the empty view.
 */
package com.qualerix.glass.mobileapp.binderdevice.presenter;

import com.qualerix.glass.mobileapp.appbase.mvp.QualerixActivityPresenter;
import com.qualerix.glass.mobileapp.binderdevice.activity.WifiListActivity;
import com.qualerix.glass.mobileapp.binderdevice.adapter.item.WifiChooseItem;
import com.qualerix.glass.mobileapp.lib.base.util.CollectionUtils;
import com.qualerix.glass.mobileapp.lib.base.wifi.WifiEngine;
import com.qualerix.glass.mobileapp.lib.entity.bean.WifiBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Fills the Wi-Fi list from a scan: one row a network, or the empty view when none is found.
 */
public class WifiListPresenter extends QualerixActivityPresenter<WifiListActivity> {

    public WifiListPresenter(WifiListActivity activity) {
        super(activity);
    }

    @Override
    public void onLoadData() {
        List<WifiBean> wifiList = WifiEngine.getInstance().getScanWifiList();
        // When the scan holds no networks, only the empty view is requested.
        if (CollectionUtils.isEmpty(wifiList)) {
            getActivity().showWifiEmptyView();
            return;
        }
        // One item per scanned network, in scan order, with no filtering of duplicates or blank
        // SSIDs.
        List<WifiChooseItem> itemList = new ArrayList<>();
        for (WifiBean wifi : wifiList) {
            itemList.add(new WifiChooseItem(wifi));
        }
        getActivity().setWifiItemView(itemList);
    }
}
